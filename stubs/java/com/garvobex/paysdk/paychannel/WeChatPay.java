/**
 * Stand-in for the platform account/pay SDK's WeChat pay channel (not served by any registry):
 * only tells which WeChat app id the channel registers with.
 */
package com.garvobex.paysdk.paychannel;

public class WeChatPay {

    /**
     * Placeholder app id: configuration for the stand-in, no real WeChat app is registered.
     */
    private static final String WX_APP_ID = "wx0000000000000000";

    public static String getWXAppId() {
        return WX_APP_ID;
    }
}
