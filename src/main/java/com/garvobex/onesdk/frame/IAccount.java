/*
 * Declares the account operations a channel delegate offers: login, logout, user pages and the
 * current user id.
 */
package com.garvobex.onesdk.frame;

public interface IAccount {
    void sdkLogin();

    void sdkLogout();

    void showDeviceTransfer();

    void showUserCenter();

    String getCurrentUserId();

    void showBBSpage();

    void showWalletBalance();
}
