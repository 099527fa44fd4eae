package com.garvobex.onesdk.google.entity;

/**
 * Account type. The Up-To values mark a visitor that was bound to a social account.
 */
public enum  UserType {
    VisitorUser,                //游客用户
    FacebookUser,               //facebook 用户
    GooglePlusUser,             //google 用户
    VisitorUpToFacebookUser,    //游客升级为 facebook 用户
    VisitorUpToGooglePlusUser   //游客升级为 google plus 用户
}
