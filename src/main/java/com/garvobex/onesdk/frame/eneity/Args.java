package com.garvobex.onesdk.frame.eneity;

/**
 * Free extra fields passed between the game, the channels and the server.
 */
public class Args {
    /**
     * arg1 is the login token in OneUserInfo.extArgs and the channel ticket in
     * SDKPaymentInfo.args.
     */
    public String arg1;
    public String arg2;
    public String arg3;
    public String arg4;
    public String arg5;
    public String arg6;
}
