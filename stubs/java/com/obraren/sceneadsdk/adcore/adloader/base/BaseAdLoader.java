// Replacement of the maker's SDK (not served): one loaded ad of the ad-network stand-in.
// It plays once: opened, shown, for a rewarded ad the video and the reward, then closed.
package com.obraren.sceneadsdk.adcore.adloader.base;

import android.os.Handler;
import android.os.Looper;

public class BaseAdLoader {
    public enum SceneAdSdkAdType { Rewarded, Interstitial }

    public enum SceneAdSdkAdSource { ApplovinMax }

    public boolean isDidLoadNotice = true;
    private final SceneAdSdkAdType adType;
    private final IAdListener listener;
    private boolean shown;

    public BaseAdLoader(SceneAdSdkAdType adType, IAdListener listener) {
        this.adType = adType;
        this.listener = listener;
    }

    public boolean isReady() {
        return !shown;
    }

    public void showAd(String pageName) {
        boolean again = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (again) {
                listener.adShowFailed(-2, "ad already shown");
                return;
            }
            listener.adOpened();
            listener.adShowSucceeded();
            if (adType == SceneAdSdkAdType.Rewarded) {
                listener.adVideoStart();
                listener.adVideoEnd();
                listener.adRewarded();
            }
            listener.adClosed();
        });
    }
}
