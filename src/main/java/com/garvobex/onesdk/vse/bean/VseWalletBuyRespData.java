/*
 * Response holder for wallet_buy with balances, item name and result.
 */
package com.garvobex.onesdk.vse.bean;

import okhttp3.Response;

public class VseWalletBuyRespData implements IRespData {

    /**
     * Returns a new instance with all fields null; the response is not read.
     */
    public static VseWalletBuyRespData parse(Response response){
        VseWalletBuyRespData mVseWalletBuyRespData =new VseWalletBuyRespData();

        return mVseWalletBuyRespData;
    }

    String  free_balance;
    String  payed_balance;
    String  balance;
    String  item_name;
    String result;
}
