package com.garvobex.onesdk.google;

/**
 * The purchase JSON Google Play returns; developerPayload is "oneSdkOrderId,chargeId".
 */
public class GoogleOrderData {
    /**
     * Null when the purchase JSON has no such field.
     */
    private String developerPayload;
    private String purchaseToken;

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
