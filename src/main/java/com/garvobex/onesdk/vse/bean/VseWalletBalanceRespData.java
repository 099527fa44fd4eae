/*
 * Response holder for wallet_get_balance, with code, message and a private Rows block of string
 * balances.
 */
package com.garvobex.onesdk.vse.bean;

public class VseWalletBalanceRespData implements IRespData {

    private  int code;
    private  String message;
    private   class Rows{
        String free_balance;
        String balance;
        String payed_balance;
    }
    /**
     * Each balance getter returns null when rows is absent instead of throwing.
     */
    public String getBalance() {
        return rows != null ? rows.balance : null;
    }

    public String getFreeBalance() {
        return rows != null ? rows.free_balance : null;
    }

    public String getPayedBalance() {
        return  rows != null ? rows.payed_balance : null;
    }

    private Rows rows;
}
