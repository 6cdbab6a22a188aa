/*
 * Collects two device identifiers, the Getui GTC id under "cid" and the Umeng ZID under "aaid",
 * and uploads them to the server when the observable map holding them calls its listener.
 * initUserProfile starts Getui, whose callback stores both ids. In the background it also starts
 * Umeng and posts a five-second delayed task that fetches the Umeng id again as a fallback. The
 * map's listener uploads at once when a user is logged in; otherwise it waits for the next account
 * change. Each step is traced through CustomCommonTechTrace.
 */
package com.torbedor.iReader.adThird;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.getui.gs.ias.core.GsConfig;
import com.getui.gs.sdk.GsManager;
import com.umeng.commonsdk.UMConfigure;
import com.torbedor.commonbusiness.techtrace.CustomCommonTechTrace;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ObservableMutableMap;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;

public class UserProfileHelper {
    private static volatile UserProfileHelper instance;
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());
    private final static String logTag = "UserProfileHelper";
    private static final String cidKey = "cid";
    private static final String aaidKey = "aaid";
    /**
     * Two entries are expected, one per key: cid and aaid.
     */
    private static final int targetSize = 2;
    public static final String traceEventName = "sls_user_profile_id_report";
    public ObservableMutableMap<String, String> userProfileMap;

    @Nullable
    private static String fetchUmengId() {
        String umengId = UMConfigure.getUmengZID(IreaderApplication.getInstance().getOriginAppContext());
        // The trace records the text "null" for an empty id, but the raw value, possibly null or
        // empty, is returned.
        String reportTxt = TextUtils.isEmpty(umengId) ? "null" : umengId;
        new CustomCommonTechTrace(traceEventName, "获取U盟Id", "", reportTxt, 0, 0).report(false);
        LOG.D(logTag, "获取到友盟id: " + umengId);
        return umengId;
    }

    /**
     * Fallback run five seconds after Umeng starts; it stores whatever fetchUmengId returns, even
     * null or empty.
     */
    private final static Runnable reportIdRunnable = () -> {
        new CustomCommonTechTrace(traceEventName, "延迟获取友盟Id", "", "", 0, 0).report(false);
        UserProfileHelper.getInstance().putId(UserProfileHelper.aaidKey, fetchUmengId());

    };
    /**
     * Uploads on the first account change and then unregisters itself, so a later login does not
     * upload again.
     */
    private final IAccountChangeCallback accountChangeCallback = new IAccountChangeCallback() {
        @Override
        public boolean onAfterAccountChange(String beforeChange, String afterChange) {
            reportIds(userProfileMap);
            Account.getInstance().removeAccountChangeCallback(this);
            return false;
        }

        @Override
        public boolean onBeforeAccountChange(String beforeChange, String afterChange) {
            return false;
        }
    };

    private UserProfileHelper() {
        // Login is judged by the user name; when it is empty, upload is deferred to
        // accountChangeCallback.
        userProfileMap = new ObservableMutableMap<>(new HashMap<>(), map -> {
            //如果未登录就等登录后再上传，如果已登录就直接上传
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                Account.getInstance().addAccountChangeCallback(accountChangeCallback);
            } else {
                reportIds(map);
            }
            return null;
        });
        userProfileMap.setTargetSize(targetSize);
    }

    public static UserProfileHelper getInstance() {
        if (instance == null) {
            synchronized (UserProfileHelper.class) {
                if (instance == null) {
                    instance = new UserProfileHelper();
                }
            }
        }
        return instance;
    }

    public void initUserProfile() {
        new CustomCommonTechTrace(traceEventName, "初始化用户画像", "", "start", 0, 0).report(false);
        if (PluginRely.isDebuggable()) {
            GsConfig.setDebugEnable(true);
        }
        GsConfig.setMacEnable(IreaderApplication.getInstance(), false);
        GsConfig.setInstallChannel(Device.getChannel());
        GsManager.getInstance().syncGenerateGtcId(true);
        GsManager.getInstance().setGtcIdCallback((gtcId, fallbackId) -> {
            // The trace falls back to fallbackId when gtcId is empty, but putId below always
            // stores gtcId itself.
            String reportTxt = TextUtils.isEmpty(gtcId) ? fallbackId : gtcId;
            new CustomCommonTechTrace(traceEventName, "获取个推Id", "", reportTxt, 0, 0).report(false);
            LOG.D(logTag, "获取到个推id:" + gtcId);
            putId(cidKey, gtcId);
            String umengId = fetchUmengId();
            // Only a non-empty Umeng id here cancels the delayed fallback, and removeCallbacks
            // affects it only if the background task has already posted it.
            if (!TextUtils.isEmpty(umengId)) {
                putId(aaidKey, umengId);
                mainHandler.removeCallbacks(reportIdRunnable);
            }
        });
        GsManager.getInstance().preInit(APP.getAppContext());
        GsManager.getInstance().init(APP.getAppContext());
        // Umeng init runs on a pool thread, and the delayed fallback is posted only after initSdk
        // returns; initSdk skips initialization when privacy is not agreed.
        ThreadPoolManager.execute2(() -> {
            new CustomCommonTechTrace(traceEventName, "初始化用户画像", "", "初始化 友盟SDK", 0, 0).report(false);
            UmengHelper.initSdk(IreaderApplication.getInstance().getOriginAppContext());
            mainHandler.postDelayed(reportIdRunnable, 5000);
        });
    }

    public void putId(String key, String id) {
        userProfileMap.put(key, id);
    }

    public void reportIds(ObservableMutableMap<String, String> map) {
        //如果两个id都为空就不上传了
        String cid = userProfileMap.get(cidKey);
        String aaid = userProfileMap.get(aaidKey);
        // Upload is skipped only when both ids are empty; for example, cid "g1" with aaid null
        // still goes out, traced as "cid:g1, aaid:null".
        if (TextUtils.isEmpty(cid) && TextUtils.isEmpty(aaid)) {
            new CustomCommonTechTrace(traceEventName, "上传用户画像id", "", "id均为空", 0, 0).report(false);
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("cid:").append(cid).append(", aaid:").append(aaid);
        LOG.D(logTag, "report id:" + builder);
        new CustomCommonTechTrace(traceEventName, "上传用户画像id", "", builder.toString(), 0, 0).report(false);

        String url = PluginRely.appendURLParam(URL.URL_REPORT_CLIENT_CODE);
        PluginRely.addSignParam(url, map);
        // The map's entries are appended as URL-encoded parameters after the common parameters,
        // and then appendURLParam runs again on the full URL.
        url += "&" + Util.getUrledParamStr(map, "");
        url = PluginRely.appendURLParam(url);
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int msgType, Object rc, Object... objects) {
                // Only message types 0 and 5 are traced, as failure with rc and as success with
                // the id text; other message types are ignored.
                switch (msgType) {
                    case 0:
                        new CustomCommonTechTrace(traceEventName, "上传用户画像id", "上传失败", String.valueOf(rc), 0, 0).report(false);
                        break;
                    case 5:
                        new CustomCommonTechTrace(traceEventName, "上传用户画像id", "上传成功", builder.toString(), 0, 0).report(false);
                        break;
                }
            }
        }, null);
    }
}
