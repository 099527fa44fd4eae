/*
 * Request payload for sp_restore_request. It carries account id, join code, jsttime, password and
 * vcode, each set through a void setter. The fields are declared after the setters, which makes no
 * difference to Java.
 */
package com.garvobex.onesdk.vse.bean;

public class VseRestoreReqData implements IReqData {
    private String actid;

    public void setActid(String actid) {
        this.actid = actid;
    }

    public void setJoin_code(String join_code) {
        this.join_code = join_code;
    }

    public void setJsttime(String jsttime) {
        this.jsttime = jsttime;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }

    private String join_code;
    private String jsttime;
    private String password;
    private String vcode;

}
