/*
 * Request payload for get_read_policy.
 */
package com.garvobex.onesdk.vse.bean;

public class VseGetReadPolicyReqData implements IReqData {
    private String bbsid;
    /**
     * No setter exists, so this field stays 1.
     */
    private int policy_type =1 ;

    public VseGetReadPolicyReqData setBbsid(String bbsid) {
        this.bbsid = bbsid;
        return this;
    }
}
