package com.torbedor.iReader.adThird;

import android.content.Context;

import com.vellelor.iReader.ui.activity.AdSwitchConfig;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.thirdplatform.push.PushConfig;
import com.torbedor.iReader.thirdplatform.push.PushMessageHandler;
import com.torbedor.iReader.tools.LOG;

/**
 * Pre-initializes and initializes Umeng. Each step is guarded by its own flag so it runs once.
 */
public class UmengHelper {
    public final static String logTag = "umeng_helper";
    private static volatile boolean preInitDone = false;
    private static volatile boolean initDone = false;

    /**
     * Skipped entirely without privacy consent. The flag stays false, so a later call after
     * consent still pre-initializes.
     */
    public static void preInit(Context context) {
        if (!AdSwitchConfig.isPrivacyAgreed()) {
            if (PluginRely.isDebuggable()) {
                LOG.I(logTag, "用户针对《隐私政策》《用户协议》弹窗，不同意，不UMConfigure.preInit");
            }
            return;
        }
        if (!preInitDone) {
            // 预初始化函数
            UMConfigure.preInit(context, PushConfig.getConfig("UMENG_APPKEY"), Device.CUSTOMER_ID);
            preInitDone = true;
        }
    }

    /**
     * Calls initSdk first so the push agent works on an initialized SDK; without it registration
     * is skipped. Registration errors are swallowed and both callbacks are empty.
     */
    public static synchronized void register(Context context) {
        initSdk(context);
        if (!initDone) {
            return;
        }
        //获取消息推送代理示例
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setResourcePackageName("com.vellelor.iReaderFree");

        mPushAgent.setMessageHandler(PushMessageHandler.getMessageHandler());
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
            // 注册失败时忽略
        }
    }

    public static boolean isInitialized() {
        return initDone;
    }

    public static synchronized void initSdk(Context context) {
        // Returns without privacy agreement; network permission alone is not enough to continue.
        if (!AdSwitchConfig.isPrivacyAgreed()) {
            LOG.E(logTag, "用户未授权获取网络权限,不可初始化，UMConfigure.init");
            return;
        }
        if (!initDone) {
            String UMENG_APPKEY = PushConfig.getConfig("UMENG_APPKEY");
            String UMENG_MESSAGE_SECRET = PushConfig.getConfig("UMENG_MESSAGE_SECRET");

            UMConfigure.setLogEnabled(false);
            // preInit is itself skipped without consent. UMConfigure.init runs only after privacy
            // agreement, so preInit always comes first.
            preInit(context);
            UMConfigure.init(context, UMENG_APPKEY, Device.CUSTOMER_ID, UMConfigure.DEVICE_TYPE_PHONE, UMENG_MESSAGE_SECRET);
            initDone = true;
        }

    }
}
