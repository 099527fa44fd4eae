package com.garvobex.onesdk.vse.callback;

import com.garvobex.onesdk.vse.bean.IReqData;
import com.garvobex.onesdk.vse.bean.IRespData;

import okhttp3.Response;

/**
 * [网络访问回调接口]
 */
public interface IReqListener<T extends IReqData, E extends IRespData> {

    /**[获取网络访问时需要传递的数据]*/
    T getReqData();

    /** 访问网络失败时调用,可在此处理错误码相关错误*/
    void onFail(int code, String msg);

    /** 访问网络成功时,处理网络数据 */
    E onSuccess(Response response);
}
