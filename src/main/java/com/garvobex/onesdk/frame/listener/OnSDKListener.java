package com.garvobex.onesdk.frame.listener;

import com.garvobex.onesdk.frame.eneity.onesdk.LoginReusltInfo;

/**
 * Results the game receives from the SDK; every code is 0 on success.
 */
public interface OnSDKListener {
    void onInit(int code);

    /**
     * info is non-null only when code is 0.
     */
    void onLogin(LoginReusltInfo info, int code);

    void onLogout(int code);

    void onExit(int code);

    void onPay(int code);
}
