/*
 * Wraps the Weixin open SDK for the login code. createWxApi builds an IWXAPI for the app id that
 * ThirdAuthManager returns for "weixin", and registerWxApi also registers it. The
 * isWeixinInstalled and supports* checks accept a caller's api or build a fresh, unregistered one
 * when given null. The supports* checks compare the installed Weixin's reported support level
 * against fixed thresholds. openWeixin and openQq launch those apps from the current activity,
 * turning any launch failure into a toast.
 */
package com.torbedor.iReader.thirdAuthor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dj.qinxian.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;

public class WeixinHelper {

    /**
     * Lowest level reported by getWXAppSupportAPI that supportsAuth accepts.
     */
    private static final int MIN_WX_AUTH_API = 0x21020001;

    /**
     * True only when an api exists (one is built if null) and the SDK reports Weixin installed.
     */
    public static final boolean isWeixinInstalled(Context context, IWXAPI api) {
        if (api == null) {
            api = createWxApi(context);
        }
        boolean wxInstalled = api != null && api.isWXAppInstalled();
        if (!wxInstalled) {
            return false;
        }
        return true;
    }

    /**
     * Each call builds and registers a new instance; ZYAuthorActivity uses the result to send its
     * login request.
     */
    public static final IWXAPI registerWxApi(Context context) {
        IWXAPI iwxapi = createWxApi(context);
        iwxapi.registerApp(ThirdAuthManager.getAppId(context, "weixin"));
        return iwxapi;
    }

    /**
     * Starts Weixin's launcher activity by explicit component in a new task. Nothing happens when
     * no activity is current, and any exception, such as Weixin not being installed, shows a
     * toast.
     */
    public static void openWeixin() {
        try {
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            if (APP.getCurrActivity() != null) {
                APP.getCurrActivity().startActivity(intent);
            }
        } catch (Exception e) {
            APP.showToast(APP.getString(R.string.WXAppInstalled_noSpace));
        }
    }

    /**
     * The comparison is >=, so a reported level equal to MIN_WX_AUTH_API passes.
     */
    public static final boolean supportsAuth(Context context, IWXAPI api) {
        if (null == api) {
            api = createWxApi(context);
        }
        int wxappSupportAPI = api.getWXAppSupportAPI();
        return wxappSupportAPI >= MIN_WX_AUTH_API;
    }

    /**
     * Uses the package manager's launch intent for the QQ package. As with openWeixin, a missing
     * current activity skips the launch and any exception becomes a toast.
     */
    public static void openQq() {
        try {
            PackageManager packageManager = PluginRely.getAppContext().getPackageManager();
            Intent tencentIntent = packageManager
                    .getLaunchIntentForPackage("com.tencent.mobileqq");
            if (APP.getCurrActivity() != null) {
                APP.getCurrActivity().startActivity(tencentIntent);
            }
        } catch (Exception e) {
            APP.showToast(APP.getString(R.string.qqAppIm_noSpace));
        }
    }

    public static final boolean supportsShareApi(Context context, IWXAPI api) {
        if (null == api) {
            api = createWxApi(context);
        }
        int wxappSupportAPI = api.getWXAppSupportAPI();
        return wxappSupportAPI >= 620756993;
    }

    /**
     * Same pattern as supportsAuth with a different threshold; ZYAuthorActivity gates its Weixin
     * login on this check.
     */
    public static final boolean supportsFavoriteApi(Context context, IWXAPI api) {
        if (null == api) {
            api = createWxApi(context);
        }
        int wxappSupportAPI = api.getWXAppSupportAPI();
        return wxappSupportAPI >= 0x22000001;
    }

    /**
     * Returns a new, unregistered instance on each call; only registerWxApi registers one.
     */
    public static final IWXAPI createWxApi(Context context) {
        return WXAPIFactory.createWXAPI(context, ThirdAuthManager.getAppId(context, "weixin"));
    }

}
