/*
 * Request payload for wallet_buy, with account id, amount, item id, name and count, all as
 * strings.
 */
package com.garvobex.onesdk.vse.bean;

public class VseWalletBuyReqdata implements IReqData {

    private String bbsid;
    private String amount;
    private String item_id;
    private String item_name;
    private String item_num;

    /**
     * Every setter returns this, so the whole request can be built in one chain, for example
     * setBbsid(id).setAmount(a).setItem_id(i).
     */
    public VseWalletBuyReqdata setBbsid(String bbsid) {
        this.bbsid = bbsid;
        return this;
    }

    public VseWalletBuyReqdata setAmount(String amount) {
        this.amount = amount;
        return this;
    }

    public VseWalletBuyReqdata setItem_id(String item_id) {
        this.item_id = item_id;
        return this;
    }

    public VseWalletBuyReqdata setItem_name(String item_name) {
        this.item_name = item_name;
        return this;
    }

    public VseWalletBuyReqdata setItem_num(String item_num) {
        this.item_num = item_num;
        return this;
    }


}
