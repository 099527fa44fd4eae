/*
 * Extends the public interface with what the manager needs from a delegate: the init hand-off that
 * receives the listener, a permission check and account registration for a role.
 */
package com.garvobex.onesdk.frame;

import com.garvobex.onesdk.frame.eneity.onesdk.GameRoleInfo;
import com.garvobex.onesdk.frame.listener.OnSDKListener;
import com.garvobex.onesdk.frame.permission.AbsPermissionChecker;

public interface ISDKInterface extends ISDKOpenInterface{
    void sdkInited(OnSDKListener sdkListener);

    void checkCallPermission(AbsPermissionChecker absPermissionChecker);

    void registerAccount(GameRoleInfo gameRoleInfo);
}
