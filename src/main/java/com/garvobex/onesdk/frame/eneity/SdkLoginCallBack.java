package com.garvobex.onesdk.frame.eneity;

/**
 * What a channel's login hands to the SDK frame: the channel's user id and token.
 */
public class SdkLoginCallBack {
    /**
     * Sent to the server as userId and token in the session request.
     */
    public String userId;
    public String token;
}
