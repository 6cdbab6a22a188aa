/*
 * Part of the sign-in SDK stand-ins (Douyin, QQ, WeChat, Alipay, Umeng one-key login): what the user chooses on the
 * sign-in page that the real SDK would show. Null (the default) means the user cancels; a value
 * means the user approves and the SDK answers with it.
 */
package com.torbedor.stub.sdk;

public final class SignInChoice {
    /** The authorization code Douyin hands back when the user approves. */
    public static volatile String douyinAuthCode;
    /** The authorization code WeChat hands back when the user approves. */
    public static volatile String weixinAuthCode;
    /** The login result QQ hands back when the user approves (its JSON: ret, openid, access_token, expires_in). */
    public static volatile String qqLoginJson;
    /** The authorization code Alipay hands back when the user approves. */
    public static volatile String alipayAuthCode;
    /** The carrier token the one-key login hands back when the user approves. */
    public static volatile String oneKeyToken;
    /** Whether the user leaves the one-key login page for the app's other ways of login. */
    public static volatile boolean oneKeyOtherLogin;

    private SignInChoice() {
    }
}
