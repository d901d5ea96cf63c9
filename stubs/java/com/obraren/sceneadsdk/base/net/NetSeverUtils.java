// Replacement of the maker's SDK (not served): the phead that names the app and device.
package com.obraren.sceneadsdk.base.net;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.base.utils.device.AppUtils;
import com.obraren.sceneadsdk.base.utils.device.Machine;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class NetSeverUtils {
    public static JSONObject getPheadJson(Context context) {
        JSONObject phead = new JSONObject();
        try {
            phead.put("prdid", SceneAdSdk.getParams().getPrdid());
            phead.put("channel", SceneAdSdk.getParams().getChannel());
            phead.put("deviceId", Machine.getAndroidId(context));
            phead.put("versionCode", AppUtils.getAppVersionCode(context, context.getPackageName()));
            phead.put("platform", "android");
            phead.put("country", Locale.getDefault().getCountry());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return phead;
    }
}
