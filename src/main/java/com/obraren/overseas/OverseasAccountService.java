/*
 * Builds the POST requests for login, user info, conversion upload and field update. Each request
 * is sent through the builder inherited from BaseNetController, with a path resolved by getUrl.
 * requestLogin also scans its own resolved URL for an rd query parameter and returns that value,
 * so the caller can tag tracking events with it.
 */
package com.obraren.overseas;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obraren.sceneadsdk.base.net.BaseNetController;

import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class OverseasAccountService extends BaseNetController {
    protected OverseasAccountService(Context context) {
        super(context);
    }

    @Override
    protected String getFunName() {
        return "overseas_account_service";
    }

    /**
     * 发起登录请求
     *
     * @return 登录地址中 rd 参数的值，没有时为 0
     */
    public long requestLogin(Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        JSONObject tzJson = new JSONObject();
        try {
            // The device's default zone id, for example "Europe/Paris", is the only field in the
            // login body.
            tzJson.put("timezone", TimeZone.getDefault().getID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String loginUrl = getUrl("/extra/login");
        long requestRd = 0;
        // Splitting on '?' and '&' gives the path and then each key=value pair; for a URL ending
        // in ?a=1&rd=42 the tokens end with a=1 and rd=42, which yields 42.
        StringTokenizer stringTokenizer = new StringTokenizer(loginUrl, "?&", false);
        while (stringTokenizer.hasMoreTokens()) {
            String item = stringTokenizer.nextToken();
            if (item != null && item.startsWith("rd=")) {
                try {
                    // A non-numeric value is ignored and leaves 0; the loop stops at the first rd=
                    // token either way.
                    requestRd = Long.parseLong(item.replace("rd=", ""));
                } catch (Exception e) {
                }
                break;
            }
        }
        // The rd value is returned as soon as the request is queued, before any response arrives.
        requestBuilder().Url(loginUrl)
                .Json(tzJson)
                .Success(successListener).Fail(errorListener)
                .Method(Request.Method.POST).build().request();
        return requestRd;
    }


    /**
     * 获取用户信息
     */
    public void getUserInfo(Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        requestBuilder().Url(getUrl("/api/account/getUserInfo"))
                .Json(null)
                .Success(successListener).Fail(errorListener)
                .Method(Request.Method.POST).build().request();
    }

    /**
     * 上传 af 转化数据
     */
    public void uploadConversionInfo(String conversionInfo, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        JSONObject param = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so a null conversionInfo sends an
            // empty object.
            param.put("conversionInfo", conversionInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        requestBuilder().Url(getUrl("/api/appsflyer/uploadTransformInfo"))
                .Json(param)
                .Success(successListener).Fail(errorListener)
                .Method(Request.Method.POST).build().request();
    }

    /**
     * 更新 digitalUnionId
     */
    public void updateFields(String digitalUnionId, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        JSONObject param = new JSONObject();
        try {
            // The same null rule applies here: a null id sends an empty object.
            param.put("digitalUnionId", digitalUnionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestBuilder().Url(getUrl("/api/account/updateFields"))
                .Json(param)
                .Success(successListener).Fail(errorListener)
                .Method(Request.Method.POST).build().request();
    }

}
