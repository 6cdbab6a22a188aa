/*
 * Static holder for one session's token, key and tag; init replaces all three at once for package
 * and subclass readers.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

public class SessionInfo {
    protected static String sessionToken;
    protected static String sessionKey;
    protected static String sessionTag;

    public static void init(String token, String key, String tag) {
        sessionToken = token;
        sessionKey = key;
        sessionTag = tag;
    }
}
