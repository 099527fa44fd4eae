/*
 * Built by BtSdkBusiness from the session user after a 200 login; token is that user's
 * extArgs.arg1, or null.
 */
package com.garvobex.onesdk.frame.eneity.onesdk;

/**
 * What the game learns of a successful login.
 */
public class LoginReusltInfo {
    public String userId;
    public int oneId;
    public String token;

    @Override
    public String toString() {
        return "LoginReusltInfo{" +
                "userId='" + userId + '\'' +
                ", oneId=" + oneId +
                ", token='" + token + '\'' +
                '}';
    }
}
