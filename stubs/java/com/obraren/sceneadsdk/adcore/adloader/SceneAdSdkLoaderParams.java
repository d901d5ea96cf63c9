// Replacement of the maker's SDK (not served): what to load: a() the activity, a(String)
// the page name, b() the placement.
package com.obraren.sceneadsdk.adcore.adloader;

import android.app.Activity;

import com.obraren.sceneadsdk.adcore.adloader.base.BaseAdLoader;

public class SceneAdSdkLoaderParams {
    Activity activity;
    String placement;
    BaseAdLoader.SceneAdSdkAdSource source;
    BaseAdLoader.SceneAdSdkAdType type;
    String pageName;

    public static Builder builder() {
        return new Builder();
    }

    public Activity a() {
        return activity;
    }

    public void a(String pageName) {
        this.pageName = pageName;
    }

    public String b() {
        return placement;
    }

    public static class Builder {
        private final SceneAdSdkLoaderParams params = new SceneAdSdkLoaderParams();

        public Builder adActivity(Activity value) { params.activity = value; return this; }
        public Builder adPlacement(String value) { params.placement = value; return this; }
        public Builder adSource(BaseAdLoader.SceneAdSdkAdSource value) { params.source = value; return this; }
        public Builder adType(BaseAdLoader.SceneAdSdkAdType value) { params.type = value; return this; }
        public Builder pageName(String value) { params.pageName = value; return this; }

        public SceneAdSdkLoaderParams build() {
            return params;
        }
    }
}
