// Plain stand-in for the engine's JS bridge: there is no JS engine, so each evaluated script is
// logged and kept in order for the start and the tests to read.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = new CopyOnWriteArrayList<>();

    public static int evalString(String value) {
        Log.d("Cocos2dxJavascriptJavaBridge", value);
        evaluated.add(value);
        // Always 1 here, unlike the engine's native evalString, which runs the script.
        return 1;
    }
}
