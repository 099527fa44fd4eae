/*
 * Empty response type for set_read_policy, declaring no fields.
 */
package com.garvobex.onesdk.vse.bean;

public class VseSetReadPolicyRespData implements IRespData {

}
