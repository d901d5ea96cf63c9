// Replacement of the maker's SDK (not served): logging.
package com.obraren.sceneadsdk.base.utils.log;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "SceneAdSdk";

    public static void logi(String tag, String msg) {
        Log.i(tag == null ? TAG : tag, msg);
    }

    public static void logw(String tag, String msg) {
        Log.w(tag == null ? TAG : tag, msg);
    }
}
