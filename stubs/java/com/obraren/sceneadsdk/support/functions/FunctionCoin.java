// Replacement of the maker's SDK (not served): the coin calls, each asking the server's
// coin service and answering its data to the first listener or its failure to the second.
package com.obraren.sceneadsdk.support.functions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.volley.Response;
import com.obraren.sceneadsdk.base.BaseApplicationProxy;
import com.obraren.sceneadsdk.base.net.ServiceNetController;

import org.json.JSONException;
import org.json.JSONObject;

public class FunctionCoin {

    public static void getCoinConfigList(Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        post("/api/coin/configList", new JSONObject(),
                response -> listener.onResponse(JSON.parseObject(response.toString()).getJSONArray("list")), errorListener);
    }

    public static void getCoinConfig(String code, Response.Listener<com.alibaba.fastjson.JSONObject> listener, Response.ErrorListener errorListener) {
        post("/api/coin/config", body("code", code), asFastjson(listener), errorListener);
    }

    public static void getUserCoinInfo(String userId, Response.Listener<com.alibaba.fastjson.JSONObject> listener, Response.ErrorListener errorListener) {
        post("/api/coin/userInfo", body("userId", userId), asFastjson(listener), errorListener);
    }

    public static void generateCoin(String code, int coinCount, Response.Listener<com.alibaba.fastjson.JSONObject> listener, Response.ErrorListener errorListener) {
        post("/api/coin/generate", body("code", code, "coinCount", coinCount), asFastjson(listener), errorListener);
    }

    public static void addCoin(String userId, int coinType, double coinCount, Response.Listener<com.alibaba.fastjson.JSONObject> listener, Response.ErrorListener errorListener) {
        post("/api/coin/add", body("userId", userId, "coinType", coinType, "coinCount", coinCount), asFastjson(listener), errorListener);
    }

    public static void subtractCoin(String userId, int coinType, double coinCount, Response.Listener<com.alibaba.fastjson.JSONObject> listener, Response.ErrorListener errorListener) {
        post("/api/coin/subtract", body("userId", userId, "coinType", coinType, "coinCount", coinCount), asFastjson(listener), errorListener);
    }

    /** Opens the withdraw screen for the user, then runs the callback. */
    public static void launchWithDrawActivity(Context context, String userId, Runnable callback) {
        Intent intent = new Intent(context, WithdrawActivity.class).putExtra(WithdrawActivity.EXTRA_USER_ID, userId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        callback.run();
    }

    private static Response.Listener<JSONObject> asFastjson(Response.Listener<com.alibaba.fastjson.JSONObject> listener) {
        return response -> listener.onResponse(JSON.parseObject(response.toString()));
    }

    private static JSONObject body(Object... pairs) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                body.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return body;
    }

    private static void post(String path, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        new ServiceNetController(BaseApplicationProxy.getContext(), "scenead_coin_service").post(path, body, listener, errorListener);
    }
}
