// Replacement of the maker's SDK (not served): init keeps the settings, records the first
// open and starts AppsFlyer; track and profileSet go to the maker's server (the stub server).
package com.obraren.sceneadsdk.adcore.core;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.obraren.sceneadsdk.base.BaseApplicationProxy;
import com.obraren.sceneadsdk.base.net.ServiceNetController;
import com.obraren.sceneadsdk.base.utils.sp.SharePrefenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneAdSdk {
    private static SceneAdParams sParams;

    public static void init(Application application, SceneAdParams params) {
        sParams = params;
        BaseApplicationProxy.init(application);
        SharePrefenceUtils other = new SharePrefenceUtils(application, "scenesdkother");
        if (other.getLong("key_ad_guide_first_open_app_time") == 0) {
            other.putLong("key_ad_guide_first_open_app_time", System.currentTimeMillis());
        }
        AppsFlyerLib.getInstance().setDebugLog(params.isDebug);
        AppsFlyerLib.getInstance().init(params.ascribeKey, null, application);
        AppsFlyerLib.getInstance().start(application);
    }

    public static boolean hasSdkInit() {
        return sParams != null;
    }

    public static SceneAdParams getParams() {
        return sParams;
    }

    public static void track(String event, JSONObject properties) {
        JSONObject body = new JSONObject();
        try {
            body.put("event", event).put("properties", properties);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        trackService().post("/api/track/event", body, null, null);
    }

    public static void profileSet(JSONObject profile) {
        JSONObject body = new JSONObject();
        try {
            body.put("profile", profile);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        trackService().post("/api/track/profile", body, null, null);
    }

    private static ServiceNetController trackService() {
        return new ServiceNetController(BaseApplicationProxy.getContext(), "scenead_track_service");
    }
}
