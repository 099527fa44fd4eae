/*
 * Request body for a switch, carrying oneId, uuid, actid, joinCode and password. toJson serializes
 * the fields with OkHttpUtil's Gson; each getter and setter only reads or writes its field.
 */
package com.garvobex.onesdk.login;

import android.content.Context;

import com.garvobex.sdk.http.OkHttpUtil;
import com.garvobex.sdk.util.BtsdkLog;
import com.google.gson.Gson;

/**
 * 入参
 */
public class SwitchBbsid {
    /**
     * An int, so it is 0 rather than absent when never set.
     */
    private int oneId;
    private String uuid;
    private String actid;
    private String joinCode;
    /**
     * Put into the JSON exactly as set.
     */
    private String password;

    public int getOneId() {
        return oneId;
    }

    public void setOneId(int oneId) {
        this.oneId = oneId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getActid() {
        return actid;
    }

    public void setActid(String actid) {
        this.actid = actid;
    }

    public String getJoinCode() {
        return joinCode;
    }

    public void setJoinCode(String joinCode) {
        this.joinCode = joinCode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Logs the error and returns null if serialization throws.
     */
    public String toJson(Context context) {
        try {
            Gson gson = OkHttpUtil.getInstance(context).getGson();
            return gson.toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
            BtsdkLog.e("Exception in gson to Json" + e.getMessage());
        }
        return null;
    }

}
