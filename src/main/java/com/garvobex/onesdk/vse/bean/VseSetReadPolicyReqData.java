/*
 * Request payload for set_read_policy, sending the accepted policy version for an account.
 */
package com.garvobex.onesdk.vse.bean;

public class VseSetReadPolicyReqData implements IReqData {

    private String bbsid;
    /**
     * Has no setter, so it always serializes as 1.
     */
    private int policy_type = 1;

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setPolicy_ver(String policy_ver) {
        this.policy_ver = policy_ver;
    }

    private String policy_ver;

}
