/*
 * Request body for a device login, carrying device properties, a numeric oneId and extra arguments
 * as public fields. toJson turns it into JSON with the Gson instance that OkHttpUtil provides.
 */
package com.garvobex.onesdk.login;

import android.content.Context;

import com.garvobex.onesdk.frame.eneity.Args;
import com.garvobex.onesdk.frame.eneity.DeviceProperties;
import com.garvobex.sdk.http.OkHttpUtil;
import com.garvobex.sdk.util.BtsdkLog;
import com.google.gson.Gson;

public class DeviceLoginReqData {
    public DeviceProperties deviceProperties;
    public int oneId;
    public Args extArgs;

    /**
     * Logs the error and returns null if serialization throws, so callers must handle a null body.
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
