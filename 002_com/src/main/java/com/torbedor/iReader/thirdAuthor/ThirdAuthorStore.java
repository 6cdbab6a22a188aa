/*
 * Persists one set of third-party login credentials per auth type in a single SharedPreferences
 * file. Every key is prefixed by the auth type and an underscore, so "qq" gives
 * "qq_ThirdAuthorAndroidKeeperUid". saveAuthInfo writes the open id, access token and expiry, and
 * loadAuthInfo reads the same three back. isAuthValid decides from the loaded open id alone;
 * resetAuth blanks one type, while clearAll wipes every type. All writes use commit, so they
 * finish on the calling thread before the method returns.
 */
package com.torbedor.iReader.thirdAuthor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

class ThirdAuthorStore {

    private final static String PREFS_NAME = "ThirdAuthorAndroidKeeper";
    private static final String UID_KEY = "ThirdAuthorAndroidKeeperUid";
    private static final String ACCESS_TOKEN_KEY = "ThirdAuthorAndroidKeeperAccessToken";
    private static final String EXPIRES_IN_KEY = "ThirdAuthorAndroidKeeperExpiresIn";
    /**
     * Written only by resetAuth; loadAuthInfo and saveAuthInfo keep the open id under UID_KEY
     * instead.
     */
    private static final String OPEN_ID_KEY = "ThirdAuthorAndroidKeeperOpenId";

    /**
     * Overwrites the four keys of one type with empty strings and 0 instead of removing them, so a
     * later loadAuthInfo yields an empty open id and isAuthValid returns false. A null context
     * does nothing.
     */
    @SuppressLint("ApplySharedPref")
    protected static void resetAuth(Context context, String authType) {
        if (context == null)
            return;
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(authType + "_" + ThirdAuthorStore.UID_KEY, "");
        editor.putString(authType + "_" + ThirdAuthorStore.ACCESS_TOKEN_KEY, "");
        editor.putLong(authType + "_" + ThirdAuthorStore.EXPIRES_IN_KEY, 0);
        editor.putString(authType + "_" + ThirdAuthorStore.OPEN_ID_KEY, "");
        editor.commit();
    }

    /**
     * Returns null only for a null context; otherwise always a new AuthInfo, with "" and 0 for any
     * key never saved, so callers must use isAuthValid rather than a null check to tell whether
     * credentials exist.
     */
    protected static AuthInfo loadAuthInfo(Context context, String authType) {
        if (context == null) {
            return null;
        }
        AuthInfo authInfo = new AuthInfo(authType);
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        // The open id comes from the UID key, which is where saveAuthInfo stores it.
        authInfo.openId = pref.getString(authType + "_" + UID_KEY, "");
        authInfo.accessToken = pref.getString(authType + "_" + ACCESS_TOKEN_KEY, "");
        authInfo.expireTime = pref.getLong(authType + "_" + EXPIRES_IN_KEY, 0);
        return authInfo;
    }

    @SuppressLint("ApplySharedPref")
    protected static void saveAuthInfo(Context context, String authType, AuthInfo authInfo) {
        // A null context or authInfo skips the write entirely.
        if (context == null || authInfo == null) {
            return;
        }
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(authType + "_" + UID_KEY, authInfo.openId);
        editor.putString(authType + "_" + ACCESS_TOKEN_KEY, authInfo.accessToken);
        editor.putLong(authType + "_" + EXPIRES_IN_KEY, authInfo.expireTime);
        editor.commit();
    }

    /**
     * Only the open id counts: a non-null, non-empty openId is valid even if the token is empty or
     * expireTime has passed, and a null authInfo is invalid.
     */
    protected static final boolean isAuthValid(AuthInfo authInfo) {
        if (authInfo != null && authInfo.openId != null && !authInfo.openId.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears every key in the preferences file, so all auth types are forgotten at once, unlike
     * resetAuth which touches one type.
     */
    @SuppressLint("ApplySharedPref")
    protected static void clearAll(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

}
