/*
 * Captures the device and app on construction: the Android id, brand, model, OS release, package
 * name and version name, with os fixed to Android.
 */
package com.garvobex.onesdk.frame.eneity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jalsania.datasdk.util.BtUtils;

/**
 * The device and app description sent with the SDK's requests.
 */
public class DeviceProperties {
    public String deviceId;
    public String brand;
    public String model;
    public String os = "Android";
    public String osVersion;
    public String packageName;
    public String appVersion;
    /**
     * Not set by the constructor; BtSdkBusiness fills it with the channel SDK's version name.
     */
    public String othersdkVersion;

    public DeviceProperties(Context context) {
        deviceId = BtUtils.getAndroidId(context);
        brand = Build.BRAND;
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        packageName = context.getPackageName();
        try {
            // A missing package leaves appVersion null instead of failing construction.
            appVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setothersdkVersion(String othersdkVersion) {
        this.othersdkVersion = othersdkVersion;
    }
}
