/*
 * Bridges a Cocos2d-x JavaScript game to native Android services: login, ad playback, coin
 * operations, analytics, invite sharing and launching other apps. The public static methods take
 * string arguments; the overloads with a leading user argument ignore it and look up the current
 * Cocos2dxActivity themselves. Results go back asynchronously through unityCallBack, which joins a
 * caller-chosen identifier and a value as "id|value", Base64-encodes the result and evaluates
 * cc["SDKGaming"].SDKCallBack on the GL thread. Ads depend on login: loginSuccess creates and
 * preloads the two ad loaders, and playAd replies "loadFail" until they exist. Both loaders share
 * one listener, which sends every ad event to the identifier stored by the latest playAd call.
 */
package org.cocos2dx.javascript.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;
import com.obraren.sceneadsdk.adcore.adloader.base.BaseAdLoader;
import com.obraren.sceneadsdk.adcore.adloader.base.IAdListener;
import com.obraren.sceneadsdk.adcore.core.SceneAdSdk;
import com.obraren.sceneadsdk.base.beans.wx.UserLoginResult;
import com.obraren.sceneadsdk.base.net.NetSeverUtils;
import com.obraren.sceneadsdk.base.services.IUserService;
import com.obraren.sceneadsdk.base.services.ModuleService;
import com.obraren.sceneadsdk.base.utils.device.AppUtils;
import com.obraren.sceneadsdk.base.utils.device.Machine;
import com.obraren.sceneadsdk.encode.EncodeUtils;
import com.obraren.sceneadsdk.support.functions.FunctionCoin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.cocos2dx.javascript.UnityPlayerApplication;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class ObraRenUnityHelper
{
    /**
     * Callback identifier for all ad events. playAd sets it before each play, and the shared
     * listener reads it. Events that arrive before any playAd call, such as preload results, go to
     * the empty identifier. If two plays overlap, events from the first are reported under the
     * second identifier.
     */
    static private String adCallIdentifier = "";
    /**
     * Stays null until a login succeeds and PreLoadAd runs. playAd treats null here as "not
     * ready". Only this field is checked because interstitialAds is assigned right after it.
     */
    static private ObraRenAdLoader rewardedAds;
    static private ObraRenAdLoader interstitialAds;
    static private String TAG = "ObraRenUnityHelper";

    /**
     * Evaluation always happens on the GL thread and never before this method returns. When
     * run_on_ui_thread is true, the GL post is made from the UI thread; otherwise it is made from
     * the calling thread. The context cast assumes the current Cocos2d-x context is a
     * Cocos2dxActivity.
     */
    public static void CallJS(String jsCode, boolean run_on_ui_thread)
    {
        final Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();

        Runnable run_on_gl_thread = new Runnable() {
            @Override
            public void run()
            {
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                    }
                });
            }
        };

        if (run_on_ui_thread) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    run_on_gl_thread.run();
                }
            });
        }
        else {
            run_on_gl_thread.run();
        }
    }

    /**
     * This overload and the ones down to openLazada drop the user argument and forward to the
     * overload of the same name, using the current Cocos2d-x context, cast to Activity where the
     * target needs one.
     */
    public static int getVersionCode(String user) {
        return getVersionCode(Cocos2dxActivity.getContext());
    }

    public static void initApplovinMax(String user) {
        initApplovinMax(Cocos2dxActivity.getContext());
    }

    public static void copyToClipBoard(String user, String content) {
        copyToClipBoard(Cocos2dxActivity.getContext(), content);
    }

    public static void openWithdraw(String user, String user_id, String ext_user_id) {
        openWithdraw(Cocos2dxActivity.getContext(), user_id,ext_user_id);
    }

    public static void playAd(String user, String ad_code, String ad_type, String user_id, String ext_user_id){
        playAd((Activity) Cocos2dxActivity.getContext(), ad_code, ad_type,user_id,  ext_user_id);
    }

    public static void reportAFEvent(String user, String eventName , String eventValue) {
        reportAFEvent(Cocos2dxActivity.getContext(), eventName,  eventValue);
    }

    public static void showMediationDebugger(String user) {
        showMediationDebugger(Cocos2dxActivity.getContext());
    }

    public static void share(String user,String inviteCode, String externalIdentifier) {
        share((Activity) Cocos2dxActivity.getContext(), inviteCode, externalIdentifier);
    }

    public static void openGame(String user, String packageName, String className, String uri, String externalIdentifier) {
        openGame((Activity) Cocos2dxActivity.getContext(), packageName, className, uri, externalIdentifier) ;
    }

    public static void openLazada(String  user, String deepLink, String fallbackUrl) {
        openLazada((Activity) Cocos2dxActivity.getContext(), deepLink, fallbackUrl);
    }

    /**
     * Example: callbackExt "ad7" and value "1" give "ad7|1", which encodes to "YWQ3fDE=", so the
     * JS evaluated is cc["SDKGaming"].SDKCallBack("YWQ3fDE="). Base64 with NO_WRAP keeps quotes,
     * pipes and newlines in JSON payloads from breaking the JS string literal. The JS side must
     * split on the first "|" to recover the identifier.
     */
    static private void unityCallBack(String callbackExt, String value) {
        Log.d(TAG, String.format("unityCallBack: %s|%s", callbackExt, value));
        String callBackValue = String.format("%s|%s", callbackExt, value);
        String encodedValue = Base64.encodeToString(callBackValue.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String jsCode = String.format("cc[\"SDKGaming\"].SDKCallBack(\"%s\")", encodedValue);
        CallJS(jsCode, true);
    }


    static public void copyToClipBoard(Context context, String content) {
        // 复制文本到剪切板
        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is fixed; only the content varies.
        ClipData clip = ClipData.newPlainText("Label", content);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Success goes to loginSuccess and failure replies "0". Both replies use callbackExt, which
     * sdkInit passes as the game's external identifier.
     */
    static public void loginAgain(String callbackExt) {
        ModuleService.getService(IUserService.class).loginByAdHead(
                data -> loginSuccess(data,callbackExt),
                errorMsg -> unityCallBack(callbackExt,"0"));
    }

    /**
     * On success the reply is "1|<login result JSON>|<signed header JSON>". A JSONException
     * replies "0" and skips the ad preload.
     */
    static private void loginSuccess(UserLoginResult userLoginResult,String callbackExt) {
        try {
            String jsonString = JSON.toJSONString(userLoginResult);
            // The header is built from the application context, not the activity.
            Context context = UnityPlayerApplication.GetApplication();
            JSONObject pheadJson = NetSeverUtils.getPheadJson(context);
            pheadJson.put("timestamp",  System.currentTimeMillis());
            pheadJson.put("userId",  userLoginResult.getAccountDto().getUserId());
            pheadJson.put("countryCode",  userLoginResult.getAccountDto().getCountryCode());
            // The signature is computed over the header after timestamp, userId and countryCode
            // are added, so it covers them. Any field put in after this line would not be signed.
            pheadJson.put("signature",  EncodeUtils.generateSign(pheadJson));
            String value = String.format("1|%s|%s", jsonString, pheadJson.toString());
            unityCallBack(callbackExt,value);
            // Runs only after the success reply has been queued. Each successful login builds
            // fresh loaders that replace the previous ones.
            PreLoadAd();
        }
        catch (JSONException e){
            unityCallBack(callbackExt,"0");
        }
    }

    /**
     * Login is posted to the UI thread, so this returns at once and the result arrives later under
     * externalIdentifier. The user argument is unused.
     */
    static public void sdkInit(String user,String externalIdentifier) {
        Activity main_activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
        main_activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                loginAgain(externalIdentifier);
            }
        });
    }

    static private void PreLoadAd() {
        // The mapping of SDK events to reply strings: load "loadShow", load failure "loadFail",
        // open "willShow", show failure "willShowFail", video end "playFinish", reward
        // "rewardFinish", close "close", click "click". Show success and video start send nothing.
        IAdListener adListener = new IAdListener(){
            @Override
            public void adDidLoad(BaseAdLoader instance) {
                unityCallBack(adCallIdentifier,"loadShow");

            }
            @Override
            public void adDidFail(int error, String info) {
                unityCallBack(adCallIdentifier,"loadFail");

            }
            @Override
            public void adOpened() {
                unityCallBack(adCallIdentifier,"willShow");

            }
            @Override
            public void adShowFailed(int error, String info) {
                unityCallBack(adCallIdentifier,"willShowFail");
            }

            @Override
            public void adShowSucceeded() {


            }

            @Override
            public void adVideoStart() {

            }

            @Override
            public void adVideoEnd() {
                unityCallBack(adCallIdentifier,"playFinish");
            }

            @Override
            public void adRewarded() {
                unityCallBack(adCallIdentifier,"rewardFinish");
            }

            @Override
            public void adClosed() {
                unityCallBack(adCallIdentifier,"close");
            }

            @Override
            public void adClicked() {
                unityCallBack(adCallIdentifier,"click");
            }
        };
        // Both loaders are tied to the activity that is current at login time, and each starts
        // preloading as soon as it is created.
        rewardedAds = new ObraRenAdLoader((Activity) Cocos2dxActivity.getContext(), BaseAdLoader.SceneAdSdkAdType.Rewarded, adListener);
        interstitialAds = new ObraRenAdLoader((Activity) Cocos2dxActivity.getContext(), BaseAdLoader.SceneAdSdkAdType.Interstitial, adListener);
        rewardedAds.PreLoad();
        interstitialAds.PreLoad();

    }
    /**
     * ad_type "0" is rewarded and "1" is interstitial; anything else reports "loadFail". user_id
     * is not read. If the SDK is not initialised, or no login has succeeded yet to create the ad
     * loaders, "loadFail" goes to ext_user_id and adCallIdentifier is left unchanged.
     */
    static public void playAd(Activity activity, String ad_code, String ad_type, String user_id, String ext_user_id) {
        if  (!SceneAdSdk.hasSdkInit() || rewardedAds == null) {
            unityCallBack(ext_user_id,"loadFail");
            return;
        }
        // This is set before the type check. For an unknown ad_type the identifier is already
        // overwritten when the "loadFail" reply below is sent.
        adCallIdentifier = ext_user_id;
        if (ad_type.equals("0")) {
            rewardedAds.playAd(ad_code);
        }
        else
        if (ad_type.equals("1")) {
            interstitialAds.playAd(ad_code);
        }
        else {
            unityCallBack(ext_user_id,"loadFail");
        }
    }

    /**
     * The coin methods share one reply pattern: success sends "1|" plus the fastjson serialization
     * of the SDK result, and failure sends "0".
     */
    static public void getCoinConfigList(String callbackExt) {
        FunctionCoin.getCoinConfigList(list -> {
            String jsonString = JSON.toJSONString(list);
            String value = String.format("1|%s", jsonString);
            unityCallBack(callbackExt, value);
        }, commonResp -> {
            unityCallBack(callbackExt, "0");
        });
    }

    static public void getUserCoinInfo(String user_id, String callbackExt) {
        FunctionCoin.getUserCoinInfo(user_id, userCoinInfo -> {
            String jsonString = JSON.toJSONString(userCoinInfo);
            String value = String.format("1|%s", jsonString);
            unityCallBack(callbackExt, value);
        }, commonResp -> {
            unityCallBack(callbackExt, "0");
        });
    }

    /**
     * Fetches the config for a single coin code through getCoinConfig; no coin is generated.
     */
    static public void generateCoinSysCode(String code, String callbackExt) {
        FunctionCoin.getCoinConfig(code, coinConfig -> {
            String jsonString = JSON.toJSONString(coinConfig);
            String value = String.format("1|%s", jsonString);
            unityCallBack(callbackExt, value);
        }, commonResp -> {
            unityCallBack(callbackExt, "0");
        });
    }

    /**
     * Calls generateCoin. A non-numeric coin_count throws NumberFormatException here, before any
     * request is made, and no callback is sent.
     */
    static public void getUserCoinInfoSysCode(String code, String coin_count, String callbackExt) {
        FunctionCoin.generateCoin(code ,Integer.parseInt(coin_count), operateCoinInfo -> {
            String jsonString = JSON.toJSONString(operateCoinInfo);
            String value = String.format("1|%s", jsonString);
            unityCallBack(callbackExt, value);
        }, commonResp -> {
            unityCallBack(callbackExt, "0");
        });
    }

    /**
     * coin_type is parsed as an int and coin_count as a double, so "2" and "1.5" add 1.5 of type
     * 2. source is not read. Parse failures throw before any request and send no callback.
     */
    static public void addUserScore(String user_id, String coin_type, String source, String coin_count, String callbackExt) {
        FunctionCoin.addCoin(user_id, Integer.parseInt(coin_type),Double.parseDouble(coin_count), operateCoinInfo -> {
            String jsonString = JSON.toJSONString(operateCoinInfo);
            String value = String.format("1|%s", jsonString);
            unityCallBack(callbackExt, value);
        }, commonResp -> {
            unityCallBack(callbackExt, "0");
        });
    }

    /**
     * Same parsing and reply rules as addUserScore, but through subtractCoin.
     */
    static public void subUserScore(String user_id, String coin_type, String source, String coin_count, String callbackExt) {
        FunctionCoin.subtractCoin(user_id, Integer.parseInt(coin_type),Double.parseDouble(coin_count), operateCoinInfo -> {
            String jsonString = JSON.toJSONString(operateCoinInfo);
            String value = String.format("1|%s", jsonString);
            unityCallBack(callbackExt, value);
        }, commonResp -> {
            unityCallBack(callbackExt, "0");
        });
    }

    /**
     * props must be a JSON object string. If parsing fails, nothing is tracked and the reply is
     * "0". A "1" only means the event was handed to SceneAdSdk.track.
     */
    static public void reportEvent(String event_name, String props, String callbackExt){
        try {
            SceneAdSdk.track(event_name, new JSONObject(props));
            unityCallBack(callbackExt,"1");
        }catch (JSONException e){
            unityCallBack(callbackExt,"0");
        }
    }

    /**
     * props is parsed with fastjson, whose JSONObject is a Map, and passed as the AppsFlyer event
     * values. No callback is sent either way.
     */
    static public void reportAFEvent(Context context,String event_name, String props){
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(props);
        AppsFlyerLib.getInstance().logEvent(context, event_name, jsonObject);
    }

    /**
     * Same pattern as reportEvent: invalid JSON replies "0"; otherwise the profile is handed to
     * the SDK and the reply is "1".
     */
    static public void reportUserProfile(String profile, String callbackExt) {
        try {
            SceneAdSdk.profileSet(new JSONObject(profile));
            unityCallBack(callbackExt,"1");
        }catch (JSONException e){
            unityCallBack(callbackExt,"0");
        }
    }

    /**
     * The reply is "1" when the SDK fires the launch callback. No failure reply exists on this
     * path.
     */
    static public void openWithdraw(Context context, String user_id, String callbackExt){
        FunctionCoin.launchWithDrawActivity(context, user_id, () -> {

            unityCallBack(callbackExt,"1");

        });
    }

    static public void getLanguagesAndCountry(String callbackExt) {
        Locale locale = Locale.getDefault();
        // Underscores become hyphens, so en_US gives "en-US".
        unityCallBack(callbackExt,locale.toString().replace('_','-'));
    }

    /**
     * shareInfo is a JSON object with OneLinkId_Android, inviteCode and ShareContent; missing keys
     * become empty strings through optString. The OneLink id must be set before the generator is
     * created. The link carries channel "invite" and the invite code as a parameter.
     */
    static public void share(Activity context, String shareInfo, String callbackExt) {
        try {
            JSONObject shareJsonObject = new JSONObject(shareInfo) ;
            String oneLinkId = shareJsonObject.optString("OneLinkId_Android");
            String inviteCodeKey = "inviteCode";
            String inviteCode = shareJsonObject.optString("inviteCode");
            String shareContent = shareJsonObject.optString("ShareContent");

            AppsFlyerLib.getInstance().setAppInviteOneLink(oneLinkId);
            LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(context);
            linkGenerator.setChannel("invite");
            linkGenerator.addParameter(inviteCodeKey, inviteCode);
            linkGenerator.generateLink(context, new CreateOneLinkHttpTask.ResponseListener() {
                @Override
                public void onResponse(String s) {
                    // Example: ShareContent "Join me" and link L give "Join me\nL". The chooser
                    // opens before the invite is logged and before "1" is sent.
                    String newShareContent = String.format("%s\n%s", shareContent, s);

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, newShareContent);
                    safedkStartActivity(context, Intent.createChooser(intent, ""));

                    ShareInviteHelper.logInvite(context, "invite", null);
                    unityCallBack(callbackExt,"1");
                }

                @Override
                public void onResponseError(String s) {
                    // A link generation error sends "0" and opens no share sheet.
                    unityCallBack(callbackExt,"0");
                }

            });
        }
        catch(JSONException e) {
            unityCallBack(callbackExt,"0");
        }
    }

    static public void  openRateGuide() {

    }

    static public void showMediationDebugger(Context context) {
        AppLovinSdk.getInstance( context ).showMediationDebugger();
    }

    static public void initApplovinMax(Context context) {
        // The mediation provider is set before initializeSdk. The initialization listener is
        // empty, so the game gets no notice when setup finishes.
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.initializeSdk(context,
                new AppLovinSdk.SdkInitializationListener() {
                    @Override
                    public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration){
                    }
                }
        );
    }

    static public int getVersionCode(Context context) {
        // Reads the version code of this app's own package.
        return AppUtils.getAppVersionCode(context, context.getPackageName());
    }

    /**
     * Any exception while starting the deep link, for example when no app handles it, falls back
     * to opening fallbackUrl. An exception from the fallback is not caught.
     */
    static public void openLazada(Activity context, String deepLink, String fallbackUrl) {
        Uri deepLinkUri = Uri.parse (deepLink);
        Intent intent = new Intent (Intent.ACTION_VIEW, deepLinkUri);
        try {
            safedkStartActivity(context, intent);
        }catch  (Exception e) {
            Uri fallbackUri = Uri.parse(fallbackUrl);
            Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, fallbackUri);
            safedkStartActivity(context, fallbackIntent);
        }
    }

    /**
     * Launches the named component as an explicit ACTION_MAIN intent in a new task and replies "1"
     * only if startActivity does not throw. On failure it opens uri instead and replies "0". If
     * the fallback also throws, no reply is sent.
     */
    static public void openGame(Activity context, String packageName, String className, String uri, String externalIdentifier) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safedkStartActivity(context, intent);
            unityCallBack(externalIdentifier,"1");
        }
        catch (Exception e) {
            Uri fallbackUri = Uri.parse(uri);
            Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, fallbackUri);
            safedkStartActivity(context, fallbackIntent);
            unityCallBack(externalIdentifier,"0");
        }
    }



    static public String getAdId() {
        return UnityPlayerApplication.GetAdId();
    }

    /**
     * Builds a query fragment that begins with "&" so it can be appended to an existing URL. Only
     * model and brand are trimmed and URL-encoded; every other value goes in as is. click_id_key
     * fills both rta_event_id and channel_clickid, and adtype is always 10. Example: "abc" and
     * "k1" give
     * "&rta_token=abc&rta_event_id=k1&os=Android&…&channel_clickid=k1&adtype=10&sub_id1=<user
     * id>". Locale.US keeps %d in ASCII digits.
     */
    static public String getLazadaMacro(Context app_activity,String click_id, String click_id_key) {
        String os = "Android";
        return String.format(Locale.US,
                "&rta_token=%s&rta_event_id=%s&os=%s&device_model=%s&device_make=%s&bundle_id=%s&gps_adid=%s&android_id=%s&channel_clickid=%s&adtype=%d&sub_id1=%s",
                click_id, click_id_key,
                os, URLEncoder.encode(Build.MODEL.trim()),
                URLEncoder.encode(Build.BRAND.trim()),
                app_activity.getPackageName(),
                UnityPlayerApplication.GetAdId(),
                Machine.getAndroidId(app_activity),
                click_id_key, 10,
                ModuleService.getService(IUserService.class).getUserId());

    }

    // Starts the activity after SafeDK brand-safety click detection; a null intent is ignored.
    static public void safedkStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // Detection runs before startActivity, so it sees every intent that this method actually
        // starts.
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        activity.startActivity(intent);
    }
}
