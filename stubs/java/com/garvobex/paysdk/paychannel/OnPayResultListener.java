/**
 * Stand-in for the platform account/pay SDK's pay result listener (not served by any registry):
 * told once whether the pending order was paid.
 */
package com.garvobex.paysdk.paychannel;

public interface OnPayResultListener {

    void onSuccess(String orderId);

    void onFail(String orderId, int code);
}
