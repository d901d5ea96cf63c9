// Plain stand-in for the Cocos2d-x engine's activity: it keeps itself as the engine's context and
// runs GL-thread jobs at once, as there is no renderer here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        View gameView = new View(this);
        gameView.setBackgroundColor(0xFF202040);
        setContentView(gameView);
    }

    public void runOnGLThread(Runnable runnable) {
        // Runs at once here; the engine queues it for its GL thread.
        runnable.run();
    }
}
