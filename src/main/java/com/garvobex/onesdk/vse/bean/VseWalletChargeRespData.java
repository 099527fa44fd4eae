/*
 * Response holder with free and paid balances and a result string, each set through a void setter.
 */
package com.garvobex.onesdk.vse.bean;

import okhttp3.Response;

public class VseWalletChargeRespData implements IRespData {

    private String free_balance;
    private String payed_balance;
    private String result;

    public void setFree_balance(String free_balance) {
        this.free_balance = free_balance;
    }

    public void setPayed_balance(String payed_balance) {
        this.payed_balance = payed_balance;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Returns a new instance with every field null, leaving the response unread; callers fill it
     * through the setters.
     */
    public static VseWalletChargeRespData parse(Response response){
        VseWalletChargeRespData mVseWalletChargeRespData =new VseWalletChargeRespData();

        return mVseWalletChargeRespData;
    }
}
