/*
 * Sets up the Umeng analytics and push SDKs, gated on the user having agreed to the privacy
 * dialog. init runs preInit and then the full UMConfigure.init with the app key and message secret
 * read from PushConfig. registerPush builds on init before registering the device with PushAgent.
 * Two volatile flags, preInitDone and initDone, record progress so each step runs once and other
 * threads can read the state through isInitDone.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.thirdplatform.push.PushConfig;
import com.torbedor.iReader.thirdplatform.push.PushMessageHandler;
import com.torbedor.iReader.tools.LOG;

public class UmengHelper {


    private static final String UMENG_APPKEY = "UMENG_APPKEY";

    private static final String UMENG_MESSAGE_SECRET = "UMENG_MESSAGE_SECRET";
    public static final String TAG = "umeng_helper";

    /**
     * Kept separate from initDone because preInit is public and may be called on its own before
     * init.
     */
    private static volatile boolean preInitDone = false;
    private static volatile boolean initDone = false;

    /**
     * Does nothing until the user has agreed; network use alone is not enough. Otherwise runs at
     * most once, because initDone is set only after UMConfigure.init returns.
     */
    public static synchronized void init(Context context) {
        if (!PrivacyDialogHelper.isUserAgreed()) {
            LOG.E(TAG, "用户未授权获取网络权限,不可初始化，UMConfigure.init");
            return;
        }
        if (!initDone) {
            String appkey = PushConfig.getConfig(UMENG_APPKEY);
            String secret = PushConfig.getConfig(UMENG_MESSAGE_SECRET);
            UMConfigure.setLogEnabled(false);
            // preInit must run before UMConfigure.init. Its own flag makes an earlier standalone
            // preInit call harmless here.
            preInit(context);
            UMConfigure.init(context, appkey, Device.CUSTOMER_ID, UMConfigure.DEVICE_TYPE_PHONE,
                secret);
            initDone = true;
        }
    }

    /**
     * Calls init first, but init may return without initializing. Registration is skipped in
     * that case.
     */
    public static synchronized void registerPush(Context context) {
        init(context);
        if (!initDone) {
            return;
        }
        PushAgent mPushAgent = PushAgent.getInstance(context);
        // The resource package name and message handler are set before register, so they are in
        // place when registration starts.
        mPushAgent.setResourcePackageName("com.vellelor.iReaderFree");
        mPushAgent.setMessageHandler(PushMessageHandler.getMessageHandler());
        // Failures from register, whether thrown or reported through onFailure, are ignored, and
        // initDone stays true either way.
        try {
            mPushAgent.register(new UPushRegisterCallback() {
                @Override
                public void onSuccess(String deviceToken) {
                }

                @Override
                public void onFailure(String s, String s1) {
                }
            });
        } catch (Throwable e) {
        }

    }


    /**
     * Not synchronized itself, but when reached through init it runs under init's class lock.
     * Without agreement it returns with preInitDone still false, so a call after agreement still
     * pre-initializes.
     */
    public static void preInit(Context context) {
        boolean editable = PrivacyDialogHelper.isUserAgreed();
        if (!editable) {
            if (PluginRely.isDebuggable()) {
                LOG.I(TAG, "用户针对《隐私政策》《用户协议》弹窗，不同意，不UMConfigure.preInit");
            }
            return;
        }
        if (!preInitDone) {
            String appkey = PushConfig.getConfig(UMENG_APPKEY);
            UMConfigure.preInit(context, appkey, Device.CUSTOMER_ID);
            preInitDone = true;
        }
    }

    /**
     * Reads the volatile flag without taking the lock, so it can return false while init is
     * running on another thread.
     */
    public static boolean isInitDone() {
        return initDone;
    }
}
