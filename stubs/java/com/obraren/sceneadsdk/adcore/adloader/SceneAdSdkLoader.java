// Replacement of the maker's SDK (not served): plain stand-in for the ad network. A load
// answers on the main looper: loaded while the device has a network, failed while it has none.
package com.obraren.sceneadsdk.adcore.adloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obraren.sceneadsdk.adcore.adloader.base.BaseAdLoader;
import com.obraren.sceneadsdk.adcore.adloader.base.IAdListener;

public class SceneAdSdkLoader {
    private final IAdListener listener;

    public SceneAdSdkLoader(IAdListener listener) {
        this.listener = listener;
    }

    public void routerWithAdParams(SceneAdSdkLoaderParams params) {
        ConnectivityManager connectivity = (ConnectivityManager) params.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        Log.d("SceneAdSdkLoader", "load " + params.placement + (online ? "" : ", offline"));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (online) {
                listener.adDidLoad(new BaseAdLoader(params.type, listener));
            } else {
                listener.adDidFail(-1, "no network for " + params.placement);
            }
        });
    }
}
