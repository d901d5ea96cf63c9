/*
 * Installs MultiDex, starts a background lookup of the Google advertising id, and then initializes
 * SceneAdSdk from boolean and string resources. The application instance and the advertising id
 * are exposed through static getters. The id getter returns null until the background lookup
 * finishes. It stays null when Play services are unavailable or the lookup throws.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.prilevio.ljxc.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.obraren.sceneadsdk.adcore.core.SceneAdParams;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;

import java.util.concurrent.Executors;

public class UnityPlayerApplication extends Application {
    /**
     * It is written on a background thread and read on others, hence volatile.
     */
    private static volatile String gaId;
    private static Application sApplication;

    public static Application GetApplication() {
        return sApplication;
    }

    public static String GetAdId() {
        return gaId;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext, so secondary dex classes can be loaded
        // before onCreate uses them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lorg/cocos2dx/javascript/UnityPlayerApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        // The id lookup runs off the main thread, so the SDK setup below does not wait for it.
        fetchAdId(this);
        sApplication = this;

        boolean isOpenLog = getResources().getBoolean(R.bool.isOpenLog);
        boolean isDebug = getResources().getBoolean(R.bool.isDebug);
        String prdid = getString(R.string.prdid);
        String channel = getString(R.string.channel);
        String shuMengAppKey = "YOUR_SHUMENG_APP_KEY";
        boolean enableInnerTrack = getResources().getBoolean(R.bool.enableInnerTrack);
        String ironSourceAppKey = getString(R.string.is_AppKey);
        String ascribeKey = getString(R.string.ascribeKey);
        // Trimming makes a whitespace-only resource count as empty; a non-empty host gets a
        // trailing slash, so "host" becomes "host/".
        String customHost = getString(R.string.customHost).trim();
        if (!TextUtils.isEmpty(customHost)) {
            customHost += "/";
        }

        // The SDK's debug flag comes from isOpenLog; isDebug only picks netMode, with true giving
        // 0 and false giving 1.
        SceneAdSdk.init(this, SceneAdParams.builder()
                .isDebug(isOpenLog)
                .netMode(isDebug ? 0 : 1)
                .prdid(prdid)
                .channel(channel)
                .shuMengAppKey(shuMengAppKey)
                .enableInnerTrack(enableInnerTrack)
                .ironSourceAppKey(ironSourceAppKey)
                .ascribeKey(ascribeKey)
                .appName(getString(R.string.app_name))
                .customHost(customHost)
                .needRequestIMEI(true)
                .build());
    }

    private void fetchAdId(Application application) {
        GoogleApiAvailabilityLight googleApiAvailabilityLight = GoogleApiAvailabilityLight.getInstance();
        int state = googleApiAvailabilityLight.isGooglePlayServicesAvailable(application);

        if (state == ConnectionResult.SUCCESS) {
            // getAdvertisingIdInfo blocks and may not run on the main thread, so a new
            // single-thread executor runs it on each call.
            Executors.newSingleThreadExecutor().execute(() -> {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application);
                    gaId = adInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }
}
