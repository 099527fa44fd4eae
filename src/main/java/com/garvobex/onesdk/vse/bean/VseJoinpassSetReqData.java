/*
 * Request payload for sp_joinpass_set, carrying account id, vcode, password and its own jsttime.
 * This jsttime is separate from the one in the VseParams envelope.
 */
package com.garvobex.onesdk.vse.bean;

public class VseJoinpassSetReqData implements IReqData {
    private String actid;
    private String vcode;
    private String password;
    private String jsttime;

    public void setActid(String actid) {
        this.actid = actid;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    public void setJsttime(String jsttime) {
        this.jsttime = jsttime;
    }
}
