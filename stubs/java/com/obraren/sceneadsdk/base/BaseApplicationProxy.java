// Replacement of the maker's SDK (not served): the Application that SceneAdSdk.init hands in.
package com.obraren.sceneadsdk.base;

import android.app.Application;
import android.content.Context;

public class BaseApplicationProxy {
    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Context getContext() {
        return sApplication;
    }
}
