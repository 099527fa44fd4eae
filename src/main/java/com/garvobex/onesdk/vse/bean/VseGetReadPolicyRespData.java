/*
 * Response holder for a read policy: read status, policy URL and version. It has only getters, so
 * the fields stay null unless filled by reflection such as Gson deserialization.
 */
package com.garvobex.onesdk.vse.bean;

public class VseGetReadPolicyRespData implements IRespData {
    public String getRead_status() {
        return read_status;
    }

    public String getPolicy_url() {
        return policy_url;
    }

    public String getPolicy_ver() {
        return policy_ver;
    }

    private String read_status;
    private String policy_url;
    private String policy_ver;
}
