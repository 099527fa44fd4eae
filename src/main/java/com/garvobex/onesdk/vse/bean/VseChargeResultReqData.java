/*
 * Request payload for charge_result, reporting a charge id and a result code for an account. Only
 * setBbsid returns this for chaining.
 */
package com.garvobex.onesdk.vse.bean;

public class VseChargeResultReqData implements IReqData {
    private String bbsid;
    private String charge_id;
    private String result_code;

    public VseChargeResultReqData setBbsid(String bbsid) {
        this.bbsid = bbsid;
        return this;
    }

    public void setCharge_id(String charge_id) {
        this.charge_id = charge_id;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }
}
