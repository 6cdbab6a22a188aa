package com.torbedor.iReader.app;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Checks a request's url before it is sent: the user it names (usr) must be the user the request
 * was signed for.
 */
public final class UrlValidator {
    public static final UrlValidator INSTANCE = new UrlValidator();

    private UrlValidator() {
    }

    /** The url with its usr set to the given user where it names another one or none. */
    public String validateAndModifyUrl(String url, String usr) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(usr)) {
            return url;
        }
        if (usr.equals(Uri.parse(url).getQueryParameter("usr"))) {
            return url;
        }
        return URL.replaceUrlParam(url, "usr", Uri.encode(usr));
    }
}
