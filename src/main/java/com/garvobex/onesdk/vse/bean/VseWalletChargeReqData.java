/*
 * Request payload carrying an account id, free and paid point amounts and a reason.
 */
package com.garvobex.onesdk.vse.bean;

public class VseWalletChargeReqData implements IReqData {
    private String bbsid;
    private String free_point;
    private String payed_point;
    private String reason;

    /**
     * Only this setter returns this; the point and reason setters are void and end a chain.
     */
    public VseWalletChargeReqData setBbsid(String bbsid) {
        this.bbsid = bbsid;
        return this;
    }

    public void setFree_point(String free_point) {
        this.free_point = free_point;
    }

    public void setPayed_point(String payed_point) {
        this.payed_point = payed_point;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
