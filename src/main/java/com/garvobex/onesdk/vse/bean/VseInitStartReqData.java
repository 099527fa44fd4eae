/*
 * Request payload for sp_init_start, carrying a mode and a uuid through chainable setters.
 */
package com.garvobex.onesdk.vse.bean;

public class VseInitStartReqData implements IReqData {
    private String mode;
    private String uuid;

    public VseInitStartReqData setMode(String mode) {
        this.mode = mode;
        return this;
    }

    public VseInitStartReqData setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }


}
