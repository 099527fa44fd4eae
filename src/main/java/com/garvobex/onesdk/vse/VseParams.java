/*
 * Holds the common envelope of one VSE request and turns it into JSON. VseServer fills module,
 * function and jsttime, calls builldToken with the secret key, attaches reqdata, then calls
 * toJson. The token has to be built after those three fields are final, because they are hashed
 * into it.
 */
package com.garvobex.onesdk.vse;

import android.content.Context;

import com.aobi.common.utils.MD5Util;
import com.garvobex.onesdk.vse.bean.IReqData;
import com.garvobex.sdk.http.OkHttpUtil;
import com.garvobex.sdk.util.BtsdkLog;
import com.google.gson.Gson;

public class VseParams {
    //必要 ゲーム識別コードをセットする。abyss（固定値）
    private String gamecode = "abyss";
    //必要 同梱システム利用者区分をセットする
    private String module;
    //必要 セット情報に対応したファンクションを指定する
    private String function;
    //必要 認証用のタイムスタンプをセットする。YYYYMMDDHH24MISS
    private String jsttime;
    //必要 トークン情報をセットする
    // (gamecode, module, function, jsttime, secretkey を条件としたMD5ハッシュ関数で生成された文字列)
    private String token;
    /**
     * actid and logintoken have setters but are not part of the token input.
     */
    private String actid;
    private String logintoken;

    /**
     * The request-specific payload, serialized as part of this object under the reqdata key.
     */
    private IReqData reqdata;


    public void setReqdata(IReqData reqdata) {
        this.reqdata = reqdata;
    }


    /**
     * Uses the Gson instance held by OkHttpUtil, so that instance's configuration applies. On any
     * exception it logs and returns null instead of throwing.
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

    public VseParams setModule(String module) {
        this.module = module;
        return this;
    }

    public VseParams setFunction(String function) {
        this.function = function;
        return this;
    }

    public VseParams setJsttime(String jsttime) {
        this.jsttime = jsttime;
        return this;
    }

    public String getJsttime() {
        return jsttime;
    }

    public VseParams setActid(String actid) {
        this.actid = actid;
        return this;
    }

    public VseParams setLogintoken(String logintoken) {
        this.logintoken = logintoken;
        return this;
    }

    /**
     * Joins gamecode, module, function, jsttime and secretKey with no separators and stores the
     * MD5 hex digest. Changing any of these fields afterwards needs another call.
     */
    public void builldToken(String secretKey) {
        token = MD5Util.md5Hex(gamecode + module + function + jsttime + secretKey);
    }
}
