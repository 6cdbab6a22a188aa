/*
 * Exposes an AIDL binder through which other apps get account tokens and identity data. Each
 * binder call first finds the caller's package from its pid or uid and reads that package's
 * signature. getSign and getUserName2 answer only callers whose signature equals a fixed value.
 * authorize returns a token stored in the "auth" preferences when package, signature, current uid
 * and expiry still match. Otherwise, like fetchToken, it starts AuthorActivity and blocks on
 * authLock until notified, then reads authResult and tokenCache. Valid tokens from authorize are
 * saved per appId.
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

public class AccountService extends Service
{
    /**
     * 本地存储相关
     * <p>
     * key : appId
     * value : authstore assic
     * authstore {
     * name : "pkgName"                // 包名
     * sign : "packagesign md5"        // 签名MD5
     * uid : “用户uid”                //
     * token:“token”                //
     * expires:"过期时间"            // 用户信息有效期
     * }
     */
    static class AuthStoreKeys
    {
        public static final String NAME = "name";
        public static final String SIGN = "sign";
        public static final String UID = "uid";
        public static final String TOKEN = "token";
        public static final String EXPIRES = "expires";
    }

    private static final String USERNAME_SIGNATURE = "669f6cf679b3865988a6eb4173d0b909";
    private static final String AUTH_SIGNATURE = "7934ddf98821f51128f8cdeda3171277";

    /**
     * 内部授权验证
     */

    private static final String PREFS_NAME = "auth";

    /**
     * Set by whoever ends the authorization screen, then read by the blocked binder thread after
     * authLock is notified. It is not reset between calls here.
     */
    public static boolean authResult = false;

    /**
     * Keyed by appId. After the wait ends, the binder copies the matching entry into the caller's
     * AuthToken.
     */
    public static ArrayMap<String, AuthToken> tokenCache = new ArrayMap<>();
    /**
     * The notifier must hold this monitor to call notify, and must set authResult and tokenCache
     * before doing so.
     */
    public static Object authLock = new Object();

    /**
     * 实现AIDL接口,对外提供.
     */
    private final IAuthService.AuthStub binder = new IAuthService.AuthStub()
    {
        // Per-binder flag passed to AuthorActivity as the showLogin extra. setShowLogin changes it
        // for every later call from any client.
        private boolean showLogin = true;

        // Stores one JSON record per appId and turns expire from seconds into an absolute time. A
        // token with expire 3600 saved at time T stores T + 3,600,000 ms. Any exception during
        // this returns false.
        private final boolean saveToken(String appId, String pkg, String sign, AuthToken token)
        {

            try
            {
                SharedPreferences prefs = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                JSONObject object = new JSONObject();
                object.put(AuthStoreKeys.NAME, pkg);
                object.put(AuthStoreKeys.SIGN, sign);
                object.put(AuthStoreKeys.UID, token.getUid());
                object.put(AuthStoreKeys.TOKEN, token.getToken());
                object.put(AuthStoreKeys.EXPIRES, System.currentTimeMillis() + token.getExpire() * 1000);
                Util.setSetting(prefs, appId, object.toString());
                return true;
            } catch (Exception e)
            {
            }

            return false;


        }

        // Succeeds only when a record exists, its uid equals the account's current local uid for
        // this appId, its package and signature equal the caller's, and it has not expired. The
        // remaining lifetime is converted back to seconds: a record expiring 600,000 ms from now
        // yields expire 600. A missing key, bad JSON or a null local uid throws inside the try and
        // gives false.
        private final boolean loadToken(String appId, String packageName, String sign, AuthToken token)
        {
            try
            {
                SharedPreferences prefs = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                String authJson = prefs.getString(appId, null);
                String curuid = Account.getInstance().getLocalUid(appId);
                if (!TextUtils.isEmpty(authJson))
                {
                    JSONObject object = new JSONObject(authJson);

                    String uid = object.getString(AuthStoreKeys.UID);
                    String name = object.getString(AuthStoreKeys.NAME);
                    String packageSign = object.getString(AuthStoreKeys.SIGN);
                    String tk = object.getString(AuthStoreKeys.TOKEN);
                    long ep = object.getLong(AuthStoreKeys.EXPIRES);

                    if (curuid.equals(uid) && packageName.equals(name) && sign.equals(packageSign) && ep >= System.currentTimeMillis())
                    {
                        token.setUid(uid);

                        token.setToken(tk);
                        token.setExpire((ep - System.currentTimeMillis()) / 1000);
                        // 读取本地Token
                        return true;
                    }
                }
            } catch (Exception e)
            {
            }
            return false;
        }

        private final String getCallingPackage()
        {

            // Looks up the package by calling pid first. On API levels above KITKAT_WATCH, a
            // uid-based lookup is tried when that returns null. A null result makes each calling
            // method refuse the request.
            String pkg = Util.getPackageNameByPid(AccountService.this, Binder.getCallingPid());

            if (pkg == null && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
            {
                pkg = Util.getPackageNameByUidForZyGame(AccountService.this, Binder.getCallingUid());
            }

            return pkg;

        }

        // Only a caller whose package signature equals AUTH_SIGNATURE gets an authorization code.
        // Any failed check returns null.
        @Override
        public synchronized String getSign(String appId) throws RemoteException
        {
            String pkg = getCallingPackage();

            if (pkg == null)
                return null;
            String packageSign = Util.getPackageSignatureByPackageName(AccountService.this, pkg);

            if (packageSign == null)
                return null;

            if (!AUTH_SIGNATURE.equals(packageSign))
                return null;

            AuthCodeRequest request = new AuthCodeRequest();
            return request.requestAuthorizationCode(appId, pkg, packageSign);
        }

        @Override
        public synchronized boolean authorize(String appId, boolean force, AuthToken token) throws RemoteException
        {
            // 鉴权
            String pkg = getCallingPackage();
            if (pkg == null)
                return false;

            String packageSign = Util.getPackageSignatureByPackageName(AccountService.this, pkg);
            if (packageSign == null)
                return false;


            // 先读取本地Token
            if (!force)
            {
                // A matching stored token is returned without opening any screen. force skips this
                // and always takes the interactive path.
                if (loadToken(appId, pkg, packageSign, token))
                    return true;
            }

            // 未找到Token或Token已过期, 需要重新获取
            final Intent intent = new Intent(AccountService.this, AuthorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("appId", appId);
            intent.putExtra("packageSign", packageSign);
            intent.putExtra("packageName", pkg);
            intent.putExtra("showLogin", showLogin);
            intent.putExtra("authFlag", 1);

            boolean authorized = false;
            // startActivity runs while this thread holds authLock, and wait releases it. Because
            // notify needs the same lock, the notifier cannot signal before the wait starts, so
            // the wakeup is not lost. The binder's own monitor stays held, so other synchronized
            // calls on this binder wait meanwhile.
            synchronized (authLock)
            {
                startActivity(intent);
                try
                {
                    authLock.wait();
                    authorized = authResult;
                } catch (InterruptedException e)
                {
                    // An interrupt leaves authorized false, so the result rests only on what the
                    // caller's token already holds.
                    e.printStackTrace();
                }
            }

            if (authorized)
            {
                // A cached entry that is not valid still passes back its error number. No entry
                // leaves token untouched.
                AuthToken aToken = tokenCache.get(appId);

                // 获取到Token
                if (aToken != null && aToken.isValid())
                {
                    token.setUid(aToken.getUid());
                    token.setToken(aToken.getToken());
                    token.setExpire(aToken.getExpire());
                    token.setErrorno(aToken.getErrorno());
                } else if (aToken != null)
                {
                    token.setErrorno(aToken.getErrorno());
                }
            }


            boolean result = token.isValid();

            // Saving after a fresh grant lets the next non-forced call return without the screen.
            if (result)
            {
                // 保存Token.
                saveToken(appId, pkg, packageSign, token);
            }

            return result;
        }

        @Override
        public synchronized String getLocalUid(String appId) throws RemoteException
        {
            return Account.getInstance().getLocalUid(appId);
        }


        // Same interactive flow as authorize but with authFlag 0, no stored-token shortcut and
        // nothing saved afterwards.
        @Override
        public synchronized boolean fetchToken(String appId, AuthToken token) throws RemoteException
        {
            String pkg = getCallingPackage();
            if (pkg == null)
                return false;

            String packageSign = Util.getPackageSignatureByPackageName(AccountService.this, pkg);
            if (packageSign == null)
                return false;


            final Intent intent = new Intent(AccountService.this, AuthorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("appId", appId);
            intent.putExtra("packageSign", packageSign);
            intent.putExtra("packageName", pkg);
            intent.putExtra("showLogin", showLogin);
            intent.putExtra("authFlag", 0);

            boolean authorized = false;
            synchronized (authLock)
            {
                startActivity(intent);
                try
                {
                    authLock.wait();
                    authorized = authResult;
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            if (authorized)
            {
                AuthToken aToken = tokenCache.get(appId);

                // 获取到Token
                if (aToken != null && aToken.isValid())
                {
                    token.setUid(aToken.getUid());
                    token.setToken(aToken.getToken());
                    token.setExpire(aToken.getExpire());
                    token.setErrorno(aToken.getErrorno());
                } else if (aToken != null)
                {
                    token.setErrorno(aToken.getErrorno());
                }
            }

            return token.isValid();
        }


        @Override
        public synchronized String getUserName2(String appId) throws RemoteException
        {
            String pkg = getCallingPackage();
            if (pkg == null)
                return null;
            String packageSign = Util.getPackageSignatureByPackageName(AccountService.this, pkg);

            if (packageSign == null)
                return null;

            // The user name goes only to a caller whose signature equals USERNAME_SIGNATURE;
            // others get null.
            if (!USERNAME_SIGNATURE.equals(packageSign))
                return null;

            return Account.getInstance().getUserName();
        }

        @Override
        public synchronized void setShowLogin(boolean flag) throws RemoteException
        {
            this.showLogin = flag;
        }

    };


    /**
     * Every client binds to this one stub instance, so they share its showLogin flag and its
     * monitor.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

}
