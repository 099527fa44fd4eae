/**
 * Stand-in for the platform account/pay SDK's user record (not served by any registry): the
 * signed-in user's id and the session token handed out at login.
 */
package com.garvobex.common;

public class BtUserInfo {

    public String jalsaniaId;

    private final String token;

    public BtUserInfo(String jalsaniaId, String token) {
        this.jalsaniaId = jalsaniaId;
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
