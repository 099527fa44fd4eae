package com.garvobex.onesdk.vse.bean;

/**
 * VSE协议的回包部分。
 *
 */

public interface IRespData {
}
