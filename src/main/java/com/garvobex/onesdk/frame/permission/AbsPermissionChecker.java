/*
 * Checks one runtime permission and reports the outcome through the subclass's checkCall. On
 * Android M and later, a missing permission is handed to the SDK manager instead, and check
 * returns false without calling checkCall.
 */
package com.garvobex.onesdk.frame.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import com.garvobex.onesdk.frame.BtOneSDKManager;

public abstract class AbsPermissionChecker {

    /**
     * Permission name used by every call to check; it is public and mutable, so it can change
     * between checks.
     */
    public String permission;

    public AbsPermissionChecker(String permission) {
        super();
        this.permission = permission;
    }

    /**
     * 检查权限
     */
    public boolean check(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                BtOneSDKManager.getInstance().checkCallPermission(this);
                return false;
            } else {
                checkCall(true);
                return true;
            }
        } else {
            boolean result = PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
            //返回结果
            checkCall(result);
            return result;
        }
    }

    public abstract void checkCall(boolean has);

}
