/*
 * Carries a consumed Google purchase to the server for checking, together with the device
 * description, the purchase data and its signature, the order id and the user. It offers only
 * setters, so its private field names become the keys when it is turned to JSON reflectively, as
 * Gson does.
 */
package com.garvobex.onesdk.google.entity;

import com.garvobex.onesdk.frame.eneity.DeviceProperties;

/**
 * The request that asks the server to verify a consumed Google purchase.
 */
public class CheckOrderReqData {
    private DeviceProperties deviceProperties;
    private String orderData;
    private String sign;
    private String orderId;
    private String userId;
    /**
     * Held as text here, while AppChannelDefine and OneUserInfo keep oneId as an int.
     */
    private String oneId;

    public void setDeviceProperties(DeviceProperties deviceProperties) {
        this.deviceProperties = deviceProperties;
    }

    public void setOrderData(String orderData) {
        this.orderData = orderData;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setOneId(String oneId) {
        this.oneId = oneId;
    }
}
