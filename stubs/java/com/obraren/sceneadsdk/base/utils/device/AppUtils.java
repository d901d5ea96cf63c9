// Replacement of the maker's SDK (not served): the installed package's version.
package com.obraren.sceneadsdk.base.utils.device;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {
    public static int getAppVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
