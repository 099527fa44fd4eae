package com.garvobex.onesdk.frame.eneity;

/**
 * The app's channel settings from the manifest meta-data: garvobexId and appExt1.
 */
public class AppChannelDefine {
    /**
     * Never -1, because getplatformInfo returns null in that case.
     */
    public int oneId;
    public String appExt1;
}
