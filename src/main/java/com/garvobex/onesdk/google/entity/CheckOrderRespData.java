package com.garvobex.onesdk.google.entity;

import com.garvobex.onesdk.frame.eneity.ResultInfo;

/**
 * The server's answer to an order check; result code 200 means the order is paid.
 */
public class CheckOrderRespData {
    private ResultInfo result;

    public ResultInfo getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Prints null for the code when the answer has no result.
        return "CheckOrderRespData{resultCode=" + (result != null ? result.getResultCode() : null) + '}';
    }
}
