package com.garvobex.onesdk.frame.eneity;

/**
 * The OneSDK server's answer to a session (login) request.
 */
public class SessionRespData {
    /**
     * A missing result is treated as CODE_LOGIN_FAIL.
     */
    public ResultInfo result;
    public OneUserInfo oneUserInfo;
}
