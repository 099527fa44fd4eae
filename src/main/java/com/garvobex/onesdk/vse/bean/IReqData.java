package com.garvobex.onesdk.vse.bean;

/**
 *  vse协议的reqdata 部分。
 *  {@link com.garvobex.onesdk.vse.VseParams}
 *
 */

public interface IReqData {

}
