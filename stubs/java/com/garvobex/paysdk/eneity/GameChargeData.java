/**
 * Stand-in for the platform account/pay SDK's charge order (not served by any registry): the
 * plain fields the game fills in before asking the SDK to pay.
 */
package com.garvobex.paysdk.eneity;

public class GameChargeData {

    public String roleId;
    public String roleName;
    public String serverId;
    public String serverName;
    public String money;
    public String productName;
    public String callBackInfo;
    public String notify_url;
    public String partnerOrderId;
}
