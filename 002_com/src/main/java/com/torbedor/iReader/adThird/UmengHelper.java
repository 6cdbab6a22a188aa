/*
 * Sets up the Umeng common SDK and push registration, but only after the user has agreed to the
 * privacy dialog. preInit and initSdk each run their UMConfigure step at most once, tracked by
 * separate volatile flags. initSdk calls preInit itself just before UMConfigure.init. initPush
 * depends on initSdk: it stops if initialization did not happen, and otherwise sets up the
 * PushAgent and registers it.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.thirdplatform.push.PushConfigHolder;
import com.torbedor.iReader.thirdplatform.push.PushHandlerHolder;
import com.torbedor.iReader.tools.LOG;

public class UmengHelper {
    public static final String logTag = "umeng_helper";
    private volatile static boolean initialized = false;
    /**
     * Kept apart from initialized so that initSdk's call to preInit does nothing when preInit
     * already ran on its own.
     */
    private volatile static boolean preInitialized = false;

    public static boolean isInitialized() {
        return initialized;
    }

    static synchronized public void initPush(Context context) {
        initSdk(context);
        // Without consent, initSdk leaves the flag false, so push setup is skipped on this call
        // and tried again on the next one.
        if (!initialized) {
            return;
        }
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setResourcePackageName("com.vellelor.iReaderFree");
        mPushAgent.setMessageHandler(PushHandlerHolder.getMessageHandler());
        // Both callbacks are empty and any Throwable from register is caught, so the registration
        // outcome is not acted on here.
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

    public static void preInit(Context context) {
        if (!PrivacyDialogHelper.isUserAgreed()) {
            if (PluginRely.isDebuggable()) {
                LOG.I(logTag, "用户针对《隐私政策》《用户协议》弹窗，不同意，不UMConfigure.preInit");
            }
            return;
        }
        // Calls UMConfigure.preInit once, with the app key from PushConfigHolder and
        // Device.CUSTOMER_ID. init below uses the same two values.
        if (!preInitialized) {
            UMConfigure.preInit(context, PushConfigHolder.getConfigValue("UMENG_APPKEY"),
                    Device.CUSTOMER_ID);
            preInitialized = true;
        }
    }

    static synchronized public void initSdk(Context context) {
        // The agreement is needed, so preInit below always runs first; accepting the network
        // warning alone is not enough.
        if (!PrivacyDialogHelper.isUserAgreed()) {
            LOG.E(logTag, "用户未授权获取网络权限,不可初始化，UMConfigure.init");
            return;
        }
        if (!initialized) {
            String appkey = PushConfigHolder.getConfigValue("UMENG_APPKEY");
            String secret = PushConfigHolder.getConfigValue("UMENG_MESSAGE_SECRET");
            // Logging is switched off before preInit and init run.
            UMConfigure.setLogEnabled(false);
            preInit(context);
            UMConfigure.init(context, appkey, Device.CUSTOMER_ID, UMConfigure.DEVICE_TYPE_PHONE, secret);
            // Set only after init returns, so an exception from UMConfigure.init leaves it false.
            initialized = true;
        }
    }
}
