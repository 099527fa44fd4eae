package com.garvobex.onesdk.frame.eneity;

/**
 * The result part of a OneSDK server answer; 200 is success.
 */
public class ResultInfo {
    /**
     * Stays 0 when the answer has no resultCode, which is not success.
     */
    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }
}
