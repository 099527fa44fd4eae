/*
 * Holds the role the game reports. BtSdkBusiness keeps only the latest one and copies its role
 * name, server id and server name into each order request, taking the role id from the payment
 * info instead.
 */
package com.garvobex.onesdk.frame.eneity.onesdk;

/**
 * The game's current role, reported on create, enter and level up.
 */
public class GameRoleInfo {
    private String roleName;
    private String roleId;
    private String serverName;
    private String serverId;
    private int roleLevel;
    /**
     * Has only a setter, so its value appears only in toString.
     */
    private int vipLevel;

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * Meant for logs. Strings are printed inside quotes, so a null name shows as 'null' with the
     * quotes.
     */
    @Override
    public String toString() {
        return "GameRoleInfo{" +
                "roleName='" + roleName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", serverId='" + serverId + '\'' +
                ", roleLevel=" + roleLevel +
                ", vipLevel=" + vipLevel +
                '}';
    }
}
