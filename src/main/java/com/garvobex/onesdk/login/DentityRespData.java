/*
 * Plain holder for the actid and uuid string fields of a response.
 */
package com.garvobex.onesdk.login;

public class DentityRespData {
    public String actid;
    public String uuid;
}
