/*
 * Request payload for wallet_get_balance, holding only the account id.
 */
package com.garvobex.onesdk.vse.bean;

public class VseWalletBalanceReqData implements IReqData {
    private String bbsid;


    public VseWalletBalanceReqData setBbsid(String bbsid) {
        this.bbsid = bbsid;
        return this;
    }
}
