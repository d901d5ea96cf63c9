/*
 * Wraps SceneAdSdkLoader for one rewarded or interstitial placement, runs at most one load at a
 * time and holds a preloaded ad that playAd can show at once. When nothing is ready, a rewarded
 * request loads on demand with a 15-second timeout. An interstitial request fails immediately and
 * starts a preload. The inner listener forwards events to the caller's listener, retries failed
 * preloads and preloads again after each close or show failure. Each opened ad also bumps a
 * shared-preferences counter that can send an AppsFlyer event.
 */
package org.cocos2dx.javascript.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.prilevio.ljxc.R;
import com.obraren.sceneadsdk.adcore.adloader.SceneAdSdkLoader;
import com.obraren.sceneadsdk.adcore.adloader.SceneAdSdkLoaderParams;
import com.obraren.sceneadsdk.adcore.adloader.base.BaseAdLoader;
import com.obraren.sceneadsdk.adcore.adloader.base.IAdListener;
import com.obraren.sceneadsdk.base.utils.sp.SharePrefenceUtils;

import java.util.HashMap;

public class ObraRenAdLoader {
    /**
     * Set just before routing and cleared by either result callback or by the timeout; while set,
     * loadAd ignores new requests.
     */
    private boolean isLoading;
    /**
     * Read by adDidLoad to decide whether the ad is stored for later or shown right away.
     */
    private boolean isPreLoad;
    /**
     * Set by a successful preload and never cleared after showing, so playAd relies on its isReady
     * check.
     */
    private BaseAdLoader preloadedAd;
    private SceneAdSdkLoader mAdLoader;
    private final IAdListener iAdListener;
    private String pageName;
    private final SceneAdSdkLoaderParams params;
    private final Handler timeoutHandler = new Handler();
    private BaseAdLoader.SceneAdSdkAdType adType;
    private final Runnable timeoutRunnable;
    /**
     * Counts consecutive preload failures; it is reset only by a successful load.
     */
    private int preLoadFailCount = 0;


    public ObraRenAdLoader(Activity activity, BaseAdLoader.SceneAdSdkAdType adType, IAdListener iAdListener) {
        this.iAdListener = iAdListener;
        this.adType = adType;

        String adPlacement = "";
        if (adType == BaseAdLoader.SceneAdSdkAdType.Rewarded) {
            adPlacement = activity.getString(R.string.rewardUnitId);
        } else if (adType == BaseAdLoader.SceneAdSdkAdType.Interstitial) {
            adPlacement = activity.getString(R.string.interUnitId);
        }
        params = SceneAdSdkLoaderParams.builder()
                .adActivity(activity)
                .adPlacement(adPlacement)
                .adSource(BaseAdLoader.SceneAdSdkAdSource.ApplovinMax)
                .adType(adType)
                .pageName("Pre")
                .build();
        // After 15 s with no load result, the caller gets a failure, the lost load no longer
        // blocks new ones, and a preload begins so a later call can show at once.
        timeoutRunnable = () -> {
            isLoading = false;
            this.iAdListener.adDidFail(-1, "");
            PreLoad();
        };
    }

    /**
     * 播放广告
     *
     * @param pageName 页面名称
     */
    public void playAd(String pageName) {
        this.pageName = pageName;

        // Known game page names become tracking names, for example "Turntable" becomes "spin"; any
        // other name passes through unchanged.
        switch (pageName) {
            case "SignIn":
                this.pageName = "check-in";
                break;
            case "Turntable":
                this.pageName = "spin";
                break;
            case "Slot":
                this.pageName = "slot";
                break;
            case "ScratchCard":
                this.pageName = "scratchcard";
                break;
            case "PopupBox":
                this.pageName = "popbox";
                break;
            case "FloatBox":
                this.pageName = "floatbox";
                break;
            case "OfflineBox":
                this.pageName = "offlinebox";
                break;
            case "BubbleBox":
                this.pageName = "bubblebox";
                break;
        }
        if (preloadedAd != null && preloadedAd.isReady()) {
            preloadedAd.showAd(this.pageName);
        } else {
            // Interstitials never load on demand: the caller is told of the failure at once, and a
            // preload readies the next call.
            if (adType == BaseAdLoader.SceneAdSdkAdType.Interstitial) {
                PreLoad();
                iAdListener.adDidFail(-1, "");
            } else {
                // Clearing isPreLoad makes adDidLoad show the ad as soon as it arrives; if a load
                // is already running, loadAd returns and only the timeout will answer.
                isPreLoad = false;
                loadAd(params);
                // Removing the old callback first leaves a single pending timeout when playAd is
                // called repeatedly.
                this.timeoutHandler.removeCallbacks(timeoutRunnable);
                this.timeoutHandler.postDelayed(timeoutRunnable, 15000);
            }
        }
    }

    /**
     * 预加载广告
     */
    public void PreLoad() {
        isPreLoad = true;
        params.a("Pre");
        loadAd(params);
    }

    private void loadAd(SceneAdSdkLoaderParams sceneAdSdkLoaderParams) {
        // A request made while another is pending is dropped, not queued.
        if (isLoading) {
            return;
        }

        if (TextUtils.isEmpty(sceneAdSdkLoaderParams.b().trim())) {
            return;
        }

        // The loader and its listener are created once and capture the params passed on that first
        // call; every call here passes the constructor's params, so that is the object retried.
        if (mAdLoader == null) {
            mAdLoader = new SceneAdSdkLoader(new IAdListener() {
                @Override
                public void adDidLoad(BaseAdLoader baseAdLoader) {
                    isLoading = false;
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    baseAdLoader.isDidLoadNotice = false;
                    if (isPreLoad) {
                        preloadedAd = baseAdLoader;
                    } else {
                        baseAdLoader.showAd(pageName);
                        iAdListener.adDidLoad(baseAdLoader);
                    }
                    preLoadFailCount = 0;
                }

                @Override
                public void adDidFail(int errCode, String errMsg) {
                    isLoading = false;
                    timeoutHandler.removeCallbacks(timeoutRunnable);

                    if (isPreLoad) {
                        // Counts 0 through 4 allow a retry, so a preload is tried at most six
                        // times in a row, the first attempt plus five retries; after that, later
                        // preloads get no retries until a successful load resets the count.
                        if (preLoadFailCount <= 4) {
                            preLoadFailCount += 1;
                            loadAd(sceneAdSdkLoaderParams);
                        }
                    } else {
                        // Preload failures never reach the caller; only on-demand failures do.
                        iAdListener.adDidFail(errCode, errMsg);
                    }
                }

                @Override
                public void adOpened() {
                    iAdListener.adOpened();

                    // Every opened ad is counted, whether it was preloaded or loaded on demand.
                    afAdShowStatsUpload(sceneAdSdkLoaderParams.a());
                }

                @Override
                public void adShowSucceeded() {
                    iAdListener.adShowSucceeded();
                }

                @Override
                public void adShowFailed(int errCode, String errMsg) {
                    iAdListener.adShowFailed(errCode, errMsg);
                    PreLoad();
                }

                @Override
                public void adClosed() {
                    iAdListener.adClosed();
                    // Closing queues the next ad, so a following playAd can show it at once.
                    PreLoad();
                }

                @Override
                public void adClicked() {
                    iAdListener.adClicked();
                }

                @Override
                public void adVideoStart() {
                    iAdListener.adVideoStart();
                }

                @Override
                public void adVideoEnd() {
                    iAdListener.adVideoEnd();
                }

                @Override
                public void adRewarded() {
                    iAdListener.adRewarded();
                }

            });
        }


        // The flag is set just before routing, so the result callbacks that clear it always come
        // after it.
        isLoading = true;
        mAdLoader.routerWithAdParams(sceneAdSdkLoaderParams);

    }

    private void afAdShowStatsUpload(Context context) {
        // 广告展示计数
        SharePrefenceUtils sharedPref = new SharePrefenceUtils(context, "scenesdkother");
        // The count is saved before the checks below, so every open is counted even when no event
        // is sent.
        int adShowCount = sharedPref.getInt("key_ad_show");
        adShowCount++;
        sharedPref.putInt("key_ad_show", adShowCount);

        long openAppTime = sharedPref.getLong("key_ad_guide_first_open_app_time");
        long curTime = System.currentTimeMillis();
        // Events are sent only within 24 hours (86,400,000 ms) of the stored first-open time; if
        // that time reads 0, the window has long passed.
        if (curTime - openAppTime >= 24 * 60 * 60 * 1000) {
            return;
        }

        // An event goes out on every fifth impression up to 40, that is at counts 5, 10, ... 40,
        // so at most eight events are sent; for example, the 15th open sends ad_impr_15.
        if (adShowCount % 5 != 0 || adShowCount > 40) {
            return;
        }


        // The event carries no values; its name alone records the count.
        HashMap<String, Object> eventValue = new HashMap<String, Object>();

        String afKey = "ad_impr_" + adShowCount;
        AppsFlyerLib.getInstance().logEvent(context, afKey, eventValue);
    }
}
