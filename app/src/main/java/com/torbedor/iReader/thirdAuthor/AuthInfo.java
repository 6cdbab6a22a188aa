package com.torbedor.iReader.thirdAuthor;

/**
 * What a third-party sign-in hands back: the user's id there and the token that proves it.
 */
public class AuthInfo {
    public final String authType;
    public String openId = "";
    public String accessToken = "";
    /** When the token runs out, in ms since the epoch; 0 when not told. */
    public long expireTime;

    public AuthInfo(String authType) {
        this.authType = authType;
    }
}
