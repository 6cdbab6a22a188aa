/*
 * Bound service that exposes IAuthService so other apps can get an authorization token for the
 * logged-in account. Each binder call identifies the caller by package name, from the calling pid
 * with a uid fallback on newer SDKs, and by that package's signature; getSign and getUserName2
 * answer only a single fixed signature each. authorize first tries a token cached per appId in the
 * "auth" preferences, otherwise starts AuthorActivity and blocks on authLock until another thread
 * notifies it, then reads the outcome from the static authorized flag and tokenCache and caches a
 * valid token. authorizeSilently does the same wait without touching the cache, and all binder
 * methods are synchronized, so one call runs at a time.
 */
package com.torbedor.iReader.account;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.account.Login.ui.AuthorActivity;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

public class AccountService extends Service {
    /**
     * Static handoff state read after authLock.wait returns; this class only reads it, never sets
     * it.
     */
    public static boolean authorized = false;

    /**
     * 应用签名缓存
     */
    private static final String PREFS_NAME = "auth";

    /**
     * 获取用户信息必须使用的签名。
     */
    private static final String SIGNATURE_USERNAME_CLIENT = "669f6cf679b3865988a6eb4173d0b909";

    /**
     * 签名获取工具的签名
     */
    private static final String SIGNATURE_SIGN_CLIENT = "7934ddf98821f51128f8cdeda3171277";

    /**
     * Tokens keyed by appId, looked up after the authorization activity hands control back.
     */
    public static ArrayMap<String, AuthToken> tokenCache = new ArrayMap<String, AuthToken>();

    /**
     * Monitor for the handoff: the binder thread waits on it and the result is signalled by a
     * notify on the same object.
     */
    public static Object authLock = new Object();

    private final IAuthService.Stub binder = new IAuthService.Stub() {
        /**
         * 传给授权页的showLogin标志
         */
        private boolean showLogin = true;

        // Looks the caller up by pid first; only if that yields null on SDK 21 or later does it
        // try the calling uid.
        private final String getCallingPackageName() {
            String packageName = Util.getPackageNameByPid(AccountService.this, Binder.getCallingPid());
            if(packageName == null && Build.VERSION.SDK_INT > 20){
                packageName =  Util.getPackageNameByUidForZyGame(AccountService.this, Binder.getCallingUid());
            }
            return packageName; 
        }

        // Returns true only when the stored entry for appId matches the account's current uid, the
        // caller's package name and signature, and has not expired; any exception, such as a
        // missing key, bad JSON or a null current uid, gives false.
        private final boolean loadCachedToken(String appId, String packageName, String pkgSign, AuthToken output) {
            try {
                final SharedPreferences preferences = getApplicationContext().getSharedPreferences(PREFS_NAME,
                        Context.MODE_PRIVATE);
                // The appId is the preference key, so each appId holds at most one cached token
                // whatever package stored it.
                final String stored = preferences.getString(appId, null);
                String currentuid = Account.getInstance().getUid(appId);
                if (!TextUtils.isEmpty(stored)) {
                    final JSONObject json = new JSONObject(stored);
                    final String uid = json.getString(AuthKeys.UID);
                    final String _packageName = json.getString(AuthKeys.NAME);
                    final String _pkgSign = json.getString(AuthKeys.SIGN);
                    final String token = json.getString(AuthKeys.TOKEN);
                    final long expires = json.getLong(AuthKeys.EXPIRES);

                    if (currentuid.equals(uid)
                            && packageName.equals(_packageName)
                            && pkgSign.equals(_pkgSign)
                            && expires >= System.currentTimeMillis()
                            ) {
                        output.setUid(uid);
                        output.setToken(token);
                        // Converts remaining milliseconds to seconds with truncation; 90,500 ms
                        // left gives an expiry of 90.
                        output.setExpire((expires - System.currentTimeMillis()) / 1000);
                        return true;
                    }
                }
            } catch (Exception e) {
            }
            return false;
        }

        // Writes over any earlier entry for the same appId; returns false if building or storing
        // the JSON throws.
        private final boolean saveToken(String appId, String packageName, String pkgSign, AuthToken authToken) {
            try {
                final SharedPreferences preferences = getApplicationContext().getSharedPreferences(PREFS_NAME,
                        Context.MODE_PRIVATE);
                final JSONObject json = new JSONObject();
                json.put(AuthKeys.NAME, packageName);
                json.put(AuthKeys.SIGN, pkgSign);
                json.put(AuthKeys.UID, authToken.getUid());
                json.put(AuthKeys.TOKEN, authToken.getToken());
                // 有效期为秒，存储为到期的毫秒时间
                json.put(AuthKeys.EXPIRES, System.currentTimeMillis() + authToken.getExpire() * 1000L);
                Util.setSetting(preferences, appId, json.toString());
                return true;
            } catch (Exception e) {
            }
            return false;
        }

        /*
         * (non-Javadoc)
         * @see com.torbedor.iReader.account.IAuthService#setShowLogin(boolean)
         */
        @Override
        public synchronized void setShowLogin(boolean showLogin) throws RemoteException {
            // Kept on the single binder, so the value applies to every later authorize call from
            // any client until changed.
            this.showLogin = showLogin;
        }

        @Override
        public synchronized String getSign(String appId) throws RemoteException {
            final String packageName = getCallingPackageName();
            if (packageName == null) {
                return null;
            }
            final String packageSign = Util.getPackageSignatureByPackageName(AccountService.this, packageName);
            if (packageSign == null) {
                return null;
            }
            // Any package whose signature differs from the fixed value gets null, just as an
            // unknown package or signature does.
            if (!SIGNATURE_SIGN_CLIENT.equals(packageSign)) {
                return null;
            }
            
            return new AuthCodeFetcher2().fetchAuthCode(appId, packageName, packageSign);
        }
        
        @Override
        public synchronized boolean authorize(String appId, boolean login, AuthToken output) throws RemoteException {
            // 获得holder包名
            final String packageName = getCallingPackageName();
            if (packageName == null) {
                return false;
            }
            final String packageSign = Util.getPackageSignatureByPackageName(AccountService.this, packageName);
            if (packageSign == null) {
                return false;
            }
            // 从缓存里面拿
            if (!login && loadCachedToken(appId, packageName, packageSign, output)) {
                return true;
            }
            // 启动登陆登出验证
            Intent intent = new Intent(AccountService.this, AuthorActivity.class);
            // A new-task flag is required to start an activity from a Service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("appId", appId);
            intent.putExtra("packageSign", packageSign);
            intent.putExtra("packageName", packageName);
            intent.putExtra("showLogin", showLogin);
            // authFlag is 1 here and 0 in authorizeSilently; the other extras are the same in
            // both.
            intent.putExtra("authFlag", 1);
            // 获得返回结果
            synchronized (authLock) {
                startActivity(intent);
                try {
                    // wait has no timeout and releases only authLock, not the binder's own
                    // monitor, so other synchronized calls on this binder wait until this one
                    // returns.
                    authLock.wait();
                    // When authorized is false the output keeps whatever values the caller passed
                    // in.
                    if (authorized) {
                        AuthToken sessionToken = tokenCache.get(appId);
                        if (sessionToken != null && sessionToken.isValid()) {
                            output.setUid(sessionToken.getUid());
                            output.setToken(sessionToken.getToken());
                            output.setExpire(sessionToken.getExpire());
                            output.setErrorNo(sessionToken.getErrorNo());
                        } else if (sessionToken != null) {
                            output.setErrorNo(sessionToken.getErrorNo());
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // 设置缓存
            boolean res = output.isValid();
            if (res) {
                saveToken(appId, packageName, packageSign, output);
            }
            return res;
        }
        
        @Override 
        public synchronized boolean authorizeSilently(String appid,AuthToken output) throws RemoteException {
            final String packageName = getCallingPackageName();
            if (packageName == null) {
                return false;
            }
            final String packageSign = Util.getPackageSignatureByPackageName(AccountService.this, packageName);
            if (packageSign == null) {
                return false;
            }
            // 启动登陆登出验证
            Intent intent = new Intent(AccountService.this, AuthorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("appId", appid);
            intent.putExtra("packageSign", packageSign);
            intent.putExtra("packageName", packageName);
            intent.putExtra("showLogin", showLogin);
            intent.putExtra("authFlag", 0);
            synchronized (authLock) {
                startActivity(intent);
                try {
                    authLock.wait();
                    if (authorized) {
                        AuthToken sessionToken = tokenCache.get(appid);
                        if (sessionToken != null && sessionToken.isValid()) {
                            output.setUid(sessionToken.getUid());
                            output.setToken(sessionToken.getToken());
                            output.setExpire(sessionToken.getExpire());
                            output.setErrorNo(sessionToken.getErrorNo());
                        } else if (sessionToken != null) {
                            output.setErrorNo(sessionToken.getErrorNo());
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            boolean res = output.isValid();
            return res;
        }
        
        @Override
        public synchronized String getUid(String appId) throws RemoteException {
            return Account.getInstance().getUid(appId);
        }
        
        @Override
        public synchronized String getUserName2(String versionId) throws RemoteException {
            final String packageName = getCallingPackageName();
            if (packageName == null) {
                return null;
            }
            final String packageSign = Util.getPackageSignatureByPackageName(AccountService.this, packageName);
            if (packageSign == null) {
                return null;
            }
            // Only a caller with the fixed user-name signature gets the account name; any other
            // gets null.
            if (!SIGNATURE_USERNAME_CLIENT.equals(packageSign)) {
                return null;
            }
            return Account.getInstance().getUserName();
        }

        // JSON field names of one cached entry in the "auth" preferences.
        class AuthKeys {
            public final static String NAME = "name";
            public final static String UID = "uid";
            public final static String SIGN = "sign";
            public final static String TOKEN = "token";
            public final static String EXPIRES = "expires";
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

}
