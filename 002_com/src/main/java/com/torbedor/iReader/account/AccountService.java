/*
 * Bound service that lets other installed apps obtain login tokens for this account over the
 * IAccountAuth binder interface. Each call first identifies the calling package, from the binder
 * pid or failing that the uid, together with its signing digest. authorize may reuse a token
 * stored in the "auth" preferences. Otherwise it launches AuthorActivity and blocks on authLock
 * until notified, then reads loginSuccess and the entry left in tokenCache. getUserName2 and
 * getAppToken answer only callers whose digest equals a fixed constant. Every binder method is
 * synchronized on the stub, so one request runs at a time, even while a caller waits for the UI.
 */
package com.torbedor.iReader.account;

import android.app.Service;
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

/**
 * 帐号授权服务.
 * =============================================
 * 用于授权第三方登录后，向第三方提供TOKEN
 */
public class AccountService extends Service {
    //允许获取TOKEN的调用方签名摘要
    private static final String SIGN_TOKEN_CALLER = "7934ddf98821f51128f8cdeda3171277";
    /**
     * The digest a caller's package signature must equal for getUserName2 to return the user name.
     */
    private static final String SIGN_USER_CALLER = "669f6cf679b3865988a6eb4173d0b909";
    /**
     * Static and written outside this class; it is read right after the wait ends, so it must be
     * set before authLock is notified.
     */
    public static boolean loginSuccess = false;
    private static final String PREFS_NAME = "auth";
    /**
     * Keyed by appId; after a successful wait, authorize copies the entry for its appId into the
     * caller's token.
     */
    public static ArrayMap<String, AuthToken> tokenCache = new ArrayMap<String, AuthToken>();
    public static Object authLock = new Object();
    /**
     * Each method is synchronized on this stub, so a second caller blocks while another waits for
     * the authorization screen.
     */
    private final IAccountAuth.Stub binder = new IAccountAuth.Stub() {
        // Held per binder, not per caller, so a setShowLogin call changes the flag for every later
        // request.
        private boolean showLogin = true;

        // Stores the token as JSON under appId, turning seconds to live into an absolute time in
        // milliseconds. With getExpire() 7200 at time N, the stored expires is N + 7,200,000. Any
        // exception is swallowed and gives false.
        private final boolean saveToken(String appId, String packageName, String sign, AuthToken t) {
            SharedPreferences reader;
            try {
                reader = getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
                JSONObject job = new JSONObject();
                job.put(TokenKeys.NAME, packageName);
                job.put(TokenKeys.SIGN, sign);
                job.put(TokenKeys.UID, t.getUid());
                job.put(TokenKeys.TOKEN, t.getToken());
                long expire = System.currentTimeMillis() + t.getExpire() * 1000;
                job.put(TokenKeys.EXPIRES, expire);
                Util.setSetting(reader, appId, job.toString());
                return true;
            } catch (Exception e) {
            }
            return false;
        }

        // Restores a stored token only when the current uid for appId, the package name and the
        // signature all match and the expiry has not passed. The time left is turned back into
        // whole seconds, so 90,500 ms left gives 90. A missing entry, a missing JSON key or a null
        // uid ends in false.
        private final boolean loadToken(String appId, String packageName, String sign, AuthToken t) {
            SharedPreferences reader;
            try {
                reader = getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
                String enTxt = reader.getString(appId, null);
                String userId = Account.getInstance().getUidForApp(appId);
                if (!TextUtils.isEmpty(enTxt)) {
                    JSONObject job = new JSONObject(enTxt);
                    String _userId = job.getString(TokenKeys.UID);
                    String _packageName = job.getString(TokenKeys.NAME);
                    String _sign = job.getString(TokenKeys.SIGN);
                    String _token = job.getString(TokenKeys.TOKEN);
                    long _expire = job.getLong(TokenKeys.EXPIRES);
                    if (userId.equals(_userId) && packageName.equals(_packageName) && sign.equals(_sign) && _expire >= System.currentTimeMillis()) {
                        t.setUid(_userId);
                        t.setToken(_token);
                        t.setExpire((_expire - System.currentTimeMillis()) / 1000);
                        return true;
                    }
                }
            } catch (Exception e) {
            }
            return false;
        }


        // Looks the caller up by pid first; on API 21 and later a null result falls back to the
        // calling uid. Null means the caller was not identified, and every method that calls this
        // then returns early.
        private final String getCallerPackage() {
            int pid = Binder.getCallingPid();
            String reqPackage = Util.getPackageNameByPid(AccountService.this, pid);
            if (reqPackage == null && Build.VERSION.SDK_INT > 20) {
                reqPackage = Util.getPackageNameByUidForZyGame(AccountService.this, Binder.getCallingUid());
            }
            return reqPackage;
        }

        class TokenKeys {
            public static final String NAME = "name";
            public static final String UID = "uid";
            public static final String EXPIRES = "expires";
            public static final String TOKEN = "token";
            public static final String SIGN = "sign";
        }

        // Returns a stored token without any UI unless force is set. Otherwise it shows
        // AuthorActivity with authFlag 1 and saves any valid result, so a later non-forced call
        // can reuse it.
        @Override
        public synchronized boolean authorize(String appId, boolean force, AuthToken t)
                throws RemoteException {
            String reqPackage = getCallerPackage();
            if (reqPackage == null) {
                return false;
            }
            String reqApkSign = Util.getPackageSignatureByPackageName(AccountService.this, reqPackage);
            if (reqApkSign == null) {
                return false;
            }
            if (!force && loadToken(appId, reqPackage, reqApkSign, t)) {
                return true;
            }
            boolean success = false;
            Intent i = new Intent(AccountService.this, AuthorActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("appId", appId);
            i.putExtra("packageSign", reqApkSign);
            i.putExtra("packageName", reqPackage);
            i.putExtra("showLogin", showLogin);
            i.putExtra("authFlag", 1);
            /* wait... */
            synchronized (authLock) {
                startActivity(i);
                try {
                    // Waits with no timeout; an interrupt leaves success false.
                    authLock.wait();
                    success = loginSuccess;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // An invalid cached entry gives up only its errorno, so t stays invalid; a valid entry
            // overwrites uid, token, expire and errorno.
            if (success) {
                AuthToken _t = tokenCache.get(appId);
                if (_t == null || !_t.isValid()) {
                    if (_t != null) {
                        t.setErrorno(_t.getErrorno());
                    }
                } else {
                    t.setUid(_t.getUid());
                    t.setToken(_t.getToken());
                    t.setExpire(_t.getExpire());
                    t.setErrorno(_t.getErrorno());
                }
            }
            if (t.isValid()) {
                saveToken(appId, reqPackage, reqApkSign, t);
            }
            return t.isValid();
        }

        // Same flow as authorize, but it always shows the screen, passes authFlag 0, and never
        // reads or writes the stored token.
        @Override
        public synchronized boolean authorizeInteractive(String appId, AuthToken t)
                throws RemoteException {
            boolean success = false;
            String reqPackage = getCallerPackage();
            if (reqPackage == null) {
                return false;
            }
            String reqApkSign = Util.getPackageSignatureByPackageName(AccountService.this, reqPackage);
            if (reqApkSign == null) {
                return false;
            }
            Intent i = new Intent(AccountService.this, AuthorActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("appId", appId);
            i.putExtra("packageSign", reqApkSign);
            i.putExtra("packageName", reqPackage);
            i.putExtra("showLogin", showLogin);
            i.putExtra("authFlag", 0);
            /* wait... */
            synchronized (authLock) {
                startActivity(i);
                try {
                    authLock.wait();
                    success = loginSuccess;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (success) {
                AuthToken _t = tokenCache.get(appId);
                if (_t == null || !_t.isValid()) {
                    if (_t != null) {
                        t.setErrorno(_t.getErrorno());
                    }
                } else {
                    t.setUid(_t.getUid());
                    t.setToken(_t.getToken());
                    t.setExpire(_t.getExpire());
                    t.setErrorno(_t.getErrorno());
                }
            }
            return t.isValid();
        }

        @Override
        public synchronized String getUid(String appId) throws RemoteException {
            return Account.getInstance().getUidForApp(appId);
        }

        @Override
        public synchronized String getUserName2(String reservedAppId) throws RemoteException {
            // Returns null unless the caller's package and signature are found and the signature
            // equals SIGN_USER_CALLER.
            String reqPackage = getCallerPackage();
            if (reqPackage == null) {
                return null;
            }
            String reqApkSign = Util.getPackageSignatureByPackageName(AccountService.this, reqPackage);
            if (reqApkSign == null) {
                return null;
            }
            //检查签名
            if (!SIGN_USER_CALLER.equals(reqApkSign)) {
                return null;
            }
            return Account.getInstance().getUserName();
        }

        @Override
        public synchronized void setShowLogin(boolean showLoginUI) throws RemoteException {
            showLogin = showLoginUI;
        }

        @Override
        public synchronized String getAppToken(String appId) throws RemoteException {
            String reqPackage = getCallerPackage();
            if (reqPackage == null) {
                return null;
            }
            String reqApkSign = Util.getPackageSignatureByPackageName(AccountService.this, reqPackage);
            if (reqApkSign == null) {
                return null;
            }
            //检查签名
            if (!SIGN_TOKEN_CALLER.equals(reqApkSign)) {
                return null;
            }
            TokenSigner s = new TokenSigner();
            return s.requestAuthCode(appId, reqPackage, reqApkSign);
        }

    };

    /**
     * Every bind gets the same stub, so its showLogin flag and its synchronization are shared by
     * all clients.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

}
