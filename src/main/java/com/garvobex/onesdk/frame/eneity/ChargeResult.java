package com.garvobex.onesdk.frame.eneity;

/**
 * The OneSDK server's answer to an order request.
 */
public class ChargeResult {
    /**
     * Must be non-empty, or sdkPay fails with CODE_ORDER_FAIL before the channel pays.
     */
    public String orderId;
    public String notifyUrl;
    public Args extData;
}
