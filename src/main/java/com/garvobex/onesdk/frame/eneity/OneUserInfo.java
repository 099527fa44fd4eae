package com.garvobex.onesdk.frame.eneity;

/**
 * The user the OneSDK server logged in; extArgs.arg1 carries the login token.
 */
public class OneUserInfo {
    /**
     * Returned by getCurrentUserId and sent as userId in pay requests.
     */
    public String userId;
    public int oneId;
    public Args extArgs;
}
