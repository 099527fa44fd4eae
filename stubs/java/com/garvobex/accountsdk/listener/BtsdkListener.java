/**
 * Stand-in for the platform account/pay SDK's account listener (not served by any registry):
 * receives the result codes of init, login, logout, exit and pay (0 means success).
 */
package com.garvobex.accountsdk.listener;

import com.garvobex.common.BtUserInfo;

public interface BtsdkListener {

    void onInit(int code);

    void onLogin(BtUserInfo userInfo, int code);

    void onLogout(int code);

    void onExit(int code);

    void onPay(int code);
}
