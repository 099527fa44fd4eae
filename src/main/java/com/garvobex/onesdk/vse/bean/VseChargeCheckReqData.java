/*
 * Request payload for the charge_check function, carrying account, ticket, price, user mode, birth
 * and pay type as strings.
 */
package com.garvobex.onesdk.vse.bean;

public class VseChargeCheckReqData implements IReqData {


    private String bbsid;
    private String ticket_id;
    private String ticket_price;
    private String user_mode;
    private String actid;
    private String birth;
    private String pay_type;

    /**
     * Only this setter returns this. Chaining must therefore start here and cannot continue past
     * the following void setters.
     */
    public VseChargeCheckReqData setBbsid(String bbsid) {
        this.bbsid = bbsid;
        return this;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setActid(String actid) {
        this.actid = actid;
    }


    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public void setTicket_id(String ticket_id) {
        this.ticket_id = ticket_id;
    }

    public void setTicket_price(String ticket_price) {
        this.ticket_price = ticket_price;
    }

    public void setUser_mode(String user_mode) {
        this.user_mode = user_mode;
    }
}
