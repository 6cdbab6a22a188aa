package com.dj.qinxian.cookie;

import com.torbedor.iReader.DB.SPHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The network layer's cookies: the cookie line kept in the app's settings, and the store made from
 * it (each name with its value), which CookieLoader makes anew from the kept line.
 */
final class CookieHolder {

    private static final String KEY_COOKIE = "anet_cookie";

    static volatile CookieStore cookieStore;

    static String getCookie() {
        return SPHelper.getInstance().getString(KEY_COOKIE, "");
    }

    static final class CookieStore {
        final Map<String, String> cookies = new LinkedHashMap<>();

        /** "a=1; b=2" gives a=1 and b=2; a part without a name is skipped. */
        CookieStore(String cookie) {
            for (String part : cookie.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
    }
}
