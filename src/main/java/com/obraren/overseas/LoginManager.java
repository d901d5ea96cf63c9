/*
 * Runs one shared login request and sends its result to every caller that asked while it was
 * pending. The parsed result is cached for later callers until logout clears it. login starts a
 * request only when both waiting lists are empty; later calls join the lists, and
 * handleLoginSuccess or handleLoginFailure answers and clears them. A successful login stores the
 * user id that getUserId reads back, and each outcome is tracked as an sdk_login event. The other
 * methods forward single requests and pass results straight to the given listeners.
 */
package com.obraren.overseas;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.base.BaseApplicationProxy;
import com.obraren.sceneadsdk.base.beans.wx.UserLoginResult;
import com.obraren.sceneadsdk.base.services.IUserService;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.base.utils.sp.SharePrefenceUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager implements IUserService {

    private final OverseasAccountService accountService;
    /**
     * Callers waiting on the pending login; login always adds to this list and errorListeners
     * together, null entries included, so both are empty or non-empty at the same time.
     */
    private final List<Response.Listener<UserLoginResult>> successListeners;
    private final List<Response.ErrorListener> errorListeners;
    /**
     * Parsed login response kept until logout; while it is non-null, login answers from it without
     * a network call.
     */
    private UserLoginResult loginResult;
    /**
     * Start of the current login request in wall-clock milliseconds; it stays 0 until the first
     * request, and trackLogin then reports take as 0.
     */
    private long loginStartTime;
    private long requestRd;

    public LoginManager(Context context) {
        accountService = new OverseasAccountService(context);
        this.successListeners = new CopyOnWriteArrayList<>();
        this.errorListeners = new CopyOnWriteArrayList<>();
    }

    public void login(Response.Listener<UserLoginResult> successListener, Response.ErrorListener errorListener) {
        // With a cached result the success listener is called synchronously and the error listener
        // is dropped.
        if (loginResult != null) {
            if (successListener != null) {
                successListener.onResponse(loginResult);
            }
            return;
        }

        // Empty lists mean no login is pending, so this caller starts one; only the two response
        // handlers empty them again.
        if (successListeners.isEmpty() && errorListeners.isEmpty()) {
            successListeners.add(successListener);
            errorListeners.add(errorListener);
            // Start time and rd are recorded before the request goes out, so trackLogin measures
            // this request.
            loginStartTime = System.currentTimeMillis();
            requestRd = accountService.requestLogin(jsonObject -> {
                handleLoginSuccess(jsonObject);
            }, error -> {
                handleLoginFailure(error);
            });
        } else {
            // A request is already pending, so this caller is answered by that same response
            // instead of sending a second one.
            successListeners.add(successListener);
            errorListeners.add(errorListener);
            LogUtils.logi(null, "登录中,等待回调");
        }


    }


    @Override
    public void loginByAdHead(Response.Listener<UserLoginResult> successListener, Response.ErrorListener errorListener) {
        login(successListener, errorListener);
    }

    /**
     * The user id that handleLoginSuccess stored, or null before the first login.
     */
    @Override
    public String getUserId() {
        return new SharePrefenceUtils(BaseApplicationProxy.getContext(), "scenesdkother").getString("key_user_id");
    }

    /**
     * Unlike login, each call sends its own request, and nothing is queued or cached.
     */
    public void fetchUserInfo(Response.Listener<UserLoginResult> successListener, Response.ErrorListener errorListener) {
        accountService.getUserInfo(jsonObject -> {
            deliverUserInfo(successListener, jsonObject);
        }, error -> {
            onQueryWxUserInfoError(successListener, errorListener, error);
        });

    }


    public void uploadConversionData(String conversionInfo, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {

        accountService.uploadConversionInfo(conversionInfo, jsonObject -> {
            notifyJsonListener(successListener, jsonObject);
        }, error -> {
            onUploadConversionError(successListener, errorListener, error);
        });
    }

    public void updateDigitalUnionId(String unionId, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        accountService.updateFields(unionId, jsonObject -> {
            deliverJsonListener(successListener, jsonObject);
        }, error -> {
            onUpdateUserCdidError(successListener, errorListener, error);
        });
    }

    public void logout() {
        // Only the cached result is dropped; the stored user id stays in preferences, and the next
        // login call sends a new request.
        this.loginResult = null;
    }

    public UserLoginResult getLoginResult() {
        return loginResult;
    }

    private void trackLogin(boolean isSuccess, String errorMsg, long requestRd) {
        JSONObject jsonEvent = new JSONObject();
        try {
            jsonEvent.put("is_sucessful", isSuccess ? "1" : "0");
            jsonEvent.put("platform", "android");
            jsonEvent.put("request_rd", String.valueOf(requestRd));
            long take = 0;
            if (loginStartTime > 0) {
                // For example, a start at 1000 ms and a response at 1850 ms give a take of 850;
                // max(0, ...) keeps a clock step backwards from reporting a negative value.
                take = System.currentTimeMillis() - loginStartTime;
            }
            jsonEvent.put("take", Math.max(0, take));
            if (!isSuccess && errorMsg != null) {
                jsonEvent.put("error_msg", errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SceneAdSdk.track("sdk_login", jsonEvent);
    }

    //-------------------------------------callback-----------------------------

    private void handleLoginSuccess(JSONObject response) {
        // The event is tracked as successful before the body is parsed, whatever the parse yields.
        trackLogin(true, null, requestRd);
        String result = response.toString();
        // The response is reparsed by fastjson into UserLoginResult and cached, so later login
        // calls return it directly.
        this.loginResult = JSON.parseObject(result, UserLoginResult.class);

        // The user id is stored only when the response has a config object and an account object.
        if (loginResult != null && loginResult.getConfigDto() != null) {
            com.obraren.sceneadsdk.adcore.core.c.a().b(loginResult.getConfigDto().isMstatus());
            String userId = null;
            if (loginResult.getAccountDto() != null) {
                userId = String.valueOf(loginResult.getAccountDto().getUserId());
            }

            if (!TextUtils.isEmpty(userId)) {
                // This is the same preferences file ObraRenAdLoader uses for its ad show count.
                SharePrefenceUtils sharedPref = new SharePrefenceUtils(BaseApplicationProxy.getContext(), "scenesdkother");
                sharedPref.putString("key_user_id", userId);
            }
        }

        // Every queued caller receives the same instance; null entries from callers that passed no
        // listener are skipped.
        for (Response.Listener<UserLoginResult> successListener : successListeners) {
            if (successListener != null) {
                successListener.onResponse(loginResult);
            }
        }
        // Clearing both lists ends the pending state, so a later login call is not queued behind
        // this finished request.
        successListeners.clear();
        errorListeners.clear();

    }


    /**
     * Nothing is cached on failure, so the next login call sends a new request.
     */
    private void handleLoginFailure(VolleyError error) {
        String errMsg = null;
        if (error != null) {
            errMsg = error.getMessage();
        }
        trackLogin(false, errMsg, requestRd);
        for (Response.ErrorListener errorListener : errorListeners) {
            if (errorListener != null) {
                errorListener.onErrorResponse(error);
            }
        }
        // The queued success listeners are dropped as well, so callers on this attempt hear only
        // through their error listener.
        successListeners.clear();
        errorListeners.clear();
    }

    /**
     * A null listener skips parsing, and unlike handleLoginSuccess the result is never cached.
     */
    private static void deliverUserInfo(Response.Listener<UserLoginResult> listener, JSONObject response) {
        if (listener != null) {
            String result = response.toString();
            UserLoginResult userLoginResult = JSON.parseObject(result, UserLoginResult.class);
            listener.onResponse(userLoginResult);
        }
    }

    /**
     * The error is logged and forwarded only when an error listener is given; otherwise the
     * failure passes silently.
     */
    private static void onQueryWxUserInfoError(Response.Listener listener, Response.ErrorListener errorListener, VolleyError error) {
        if (errorListener != null) {
            LogUtils.logw(null, "queryWxUserInfo error : " + error.getMessage());
            errorListener.onErrorResponse(error);
        }
    }

    private static void deliverJsonListener(Response.Listener listener, JSONObject response) {
        if (listener != null) {

            listener.onResponse(response);
        }
    }

    private static void onUpdateUserCdidError(Response.Listener listener, Response.ErrorListener errorListener, VolleyError error) {
        if (errorListener != null) {
            LogUtils.logw(null, "updateUserCdid error : " + error.getMessage());
            errorListener.onErrorResponse(error);
        }
    }

    private static void notifyJsonListener(Response.Listener listener, JSONObject response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    private static void onUploadConversionError(Response.Listener listener, Response.ErrorListener errorListener, VolleyError error) {
        if (errorListener != null) {
            LogUtils.logw(null, "uploadAFConversionData error : " + error.getMessage());
            errorListener.onErrorResponse(error);
        }
    }

}
