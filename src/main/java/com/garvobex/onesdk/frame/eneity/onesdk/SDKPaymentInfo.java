/*
 * Carries the game's purchase to BtSdkBusiness.sdkPay. That method sends the role id, money, goods
 * id, product name, callback string, outer order number and args to /pay/order, then passes this
 * same object to the channel's pay hook once an order id comes back.
 */
package com.garvobex.onesdk.frame.eneity.onesdk;

import com.garvobex.onesdk.frame.eneity.Args;

/**
 * One purchase as the game describes it; args.arg1 carries the channel's ticket.
 */
public class SDKPaymentInfo {
    private String callBackStr;
    /**
     * gameGold, moreCharge, payType, rate and exStr have setters but no getters, so sdkPay does
     * not put them into the order request.
     */
    private String gameGold;
    private int moreCharge;
    private int payType;
    private String productName;
    private int rate;
    private String roleId;
    private String goodsId;
    private String exStr;
    private String outOrderNo;
    private int money;
    private Args args;

    public String getCallBackStr() {
        return callBackStr;
    }

    public void setCallBackStr(String callBackStr) {
        this.callBackStr = callBackStr;
    }

    public void setGameGold(String gameGold) {
        this.gameGold = gameGold;
    }

    public void setMoreCharge(int moreCharge) {
        this.moreCharge = moreCharge;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /**
     * Returns goodsId, which the order request sends under the key goodsId.
     */
    public String getPlatformGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setExStr(String exStr) {
        this.exStr = exStr;
    }

    public String getOutOrderNo() {
        return outOrderNo;
    }

    public void setOutOrderNo(String outOrderNo) {
        this.outOrderNo = outOrderNo;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    /**
     * Serialized as the request's extArgs; null args become JSON null.
     */
    public Args getArgs() {
        return args;
    }

    public void setArgs(Args args) {
        this.args = args;
    }
}
