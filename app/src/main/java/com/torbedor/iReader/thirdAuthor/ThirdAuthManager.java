package com.torbedor.iReader.thirdAuthor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * The hub of the third-party sign-ins (QQ, WeChat, Alipay, Douyin): startAuth opens
 * ZYAuthorActivity for one type, and the result, from there or from the SDK's entry activity,
 * reaches the callback that asked for that type.
 */
public class ThirdAuthManager {
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_CANCEL = 2;
    public static final int RESULT_FAIL = 3;

    private static final Map<String, AuthCallback> CALLBACKS = new HashMap<>();

    private ThirdAuthManager() {
    }

    /**
     * The app's id at the platform of the type ("qq", "weixin", "tiktok", ...), from the manifest's
     * meta-data "auth_appid_<type>"; "" when not set.
     */
    public static String getAppId(Context context, String type) {
        return metaData(context, "auth_appid_" + type);
    }

    /** The one-key login SDK's key, from the manifest's meta-data under tag. */
    public static String getUmengVerifyKey(Context context, String tag) {
        return metaData(context, tag);
    }

    private static String metaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            Object value = data == null ? null : data.get(name);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Opens the sign-in of authorType; the callback hears its result. third is handed on to the
     * sign-in that needs it (Alipay's signed request).
     */
    public static void startAuth(Context context, String third, String authorType, AuthCallback callback) {
        synchronized (CALLBACKS) {
            CALLBACKS.put(authorType, callback);
        }
        Intent intent = new Intent(context, ZYAuthorActivity.class);
        intent.putExtra("AuthorType", authorType);
        intent.putExtra("AuthorInfo", third);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void notify(String authType, int result, AuthInfo info, String msg) {
        AuthCallback callback;
        synchronized (CALLBACKS) {
            callback = CALLBACKS.remove(authType);
        }
        LOG.I("ThirdAuthManager", authType + " result " + result + " " + msg);
        if (callback != null) {
            callback.onResult(authType, result, info, msg);
        }
    }

    public static void notifySuccess(String authType, AuthInfo info) {
        notify(authType, RESULT_SUCCESS, info, null);
    }

    public static void notifyError(String authType, String msg) {
        notify(authType, RESULT_FAIL, null, msg);
    }

    public static void notifyCancel(String authType) {
        notify(authType, RESULT_CANCEL, null, null);
    }

    /**
     * Douyin's answer, from its entry activity; null when the answer could not be read. The
     * authorization code stands as the token (the server redeems it).
     */
    public static void onTiktokAuthResp(BaseResp resp) {
        if (resp == null) {
            notifyError("tiktok", "intent error");
        } else if (resp.errorCode == BaseResp.ERROR_CODE_OK && resp instanceof Authorization.Response
                && !TextUtils.isEmpty(((Authorization.Response) resp).authCode)) {
            AuthInfo info = new AuthInfo("tiktok");
            info.accessToken = ((Authorization.Response) resp).authCode;
            notifySuccess("tiktok", info);
        } else if (resp.errorCode == BaseResp.ERROR_CODE_CANCEL) {
            notifyCancel("tiktok");
        } else {
            notifyError("tiktok", resp.errorMsg);
        }
    }

    /**
     * WeChat's answer to the sign-in request, from the app's wxapi.WXEntryActivity. As with Douyin,
     * the authorization code stands as the token.
     */
    public static void onWeixinAuthResp(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        if (resp.errCode == ErrCode.ERR_OK && resp instanceof SendAuth.Resp
                && !TextUtils.isEmpty(((SendAuth.Resp) resp).code)) {
            AuthInfo info = new AuthInfo("weixin");
            info.accessToken = ((SendAuth.Resp) resp).code;
            notifySuccess("weixin", info);
        } else if (resp.errCode == ErrCode.ERR_USER_CANCEL) {
            notifyCancel("weixin");
        } else {
            notifyError("weixin", resp.errStr);
        }
    }
}
