// Replacement of the maker's SDK (not served): the settings that the app hands to SceneAdSdk.init.
package com.obraren.sceneadsdk.adcore.core;

public class SceneAdParams {
    boolean isDebug;
    int netMode;
    String prdid;
    String channel;
    String shuMengAppKey;
    boolean enableInnerTrack;
    String ironSourceAppKey;
    String ascribeKey;
    String appName;
    String customHost;
    boolean needRequestIMEI;

    public static Builder builder() {
        return new Builder();
    }

    public String getPrdid() {
        return prdid;
    }

    public String getChannel() {
        return channel;
    }

    public String getCustomHost() {
        return customHost;
    }

    public static class Builder {
        private final SceneAdParams params = new SceneAdParams();

        public Builder isDebug(boolean value) { params.isDebug = value; return this; }
        public Builder netMode(int value) { params.netMode = value; return this; }
        public Builder prdid(String value) { params.prdid = value; return this; }
        public Builder channel(String value) { params.channel = value; return this; }
        public Builder shuMengAppKey(String value) { params.shuMengAppKey = value; return this; }
        public Builder enableInnerTrack(boolean value) { params.enableInnerTrack = value; return this; }
        public Builder ironSourceAppKey(String value) { params.ironSourceAppKey = value; return this; }
        public Builder ascribeKey(String value) { params.ascribeKey = value; return this; }
        public Builder appName(String value) { params.appName = value; return this; }
        public Builder customHost(String value) { params.customHost = value; return this; }
        public Builder needRequestIMEI(boolean value) { params.needRequestIMEI = value; return this; }

        public SceneAdParams build() {
            return params;
        }
    }
}
