/*
 * Gathers two device ids, a GsManager cid and a UMConfigure id, in an observable map, then reports
 * them to the server once a user is logged in. init2 configures and starts the GsManager SDK,
 * whose callback stores the cid and tries to read the UMConfigure id. In parallel it starts
 * UmengHelper on a pool thread and schedules a delayed task as a fallback for the second id. The
 * map's callback either reports at once or registers an account listener that reports after the
 * next account change. Each step is logged as a tech trace under one trace name.
 */
package com.torbedor.iReader.adThird;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.getui.gs.ias.core.GsConfig;
import com.getui.gs.sdk.GsManager;
import com.torbedor.net.AbsHttpChannel;
import com.umeng.commonsdk.UMConfigure;
import com.torbedor.app.tech.trace.api.AbsTechTrace;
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
    private static final String TAG = "UserProfileHelper";
    public static final String REPORT_TRACE_NAME = "sls_user_profile_id_report";

    private static final String AAID_KEY = "aaid";
    private static final String CID_KEY = "cid";
    /**
     * Matches the number of keys this class stores, cid and aaid.
     */
    private static final int TARGET_SIZE = 2;

    /**
     * Bound to the main looper, so the delayed fallback runs on the main thread even though it is
     * posted from a pool thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fallback that runs 5000 ms after the UMConfigure SDK starts and stores whatever id it reads
     * then, even a null or empty one; init2's callback cancels it once it gets a non-empty id.
     */
    private static final Runnable delayReportTask = () -> {
        AbsTechTrace trace = new CustomCommonTechTrace(REPORT_TRACE_NAME, "延迟获取友盟Id", "", "", 0, 0);
        trace.report(false);

        getInstance().putId(AAID_KEY, fetchUmengId());
    };

    public ObservableMutableMap<String, String> idMap;

    private static volatile UserProfileHelper instance;

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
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

    private UserProfileHelper() {
        // When the map invokes this callback, a missing user name defers reporting to the
        // account-change listener, and otherwise the ids are reported straight away.
        idMap = new ObservableMutableMap<>(new HashMap<>(), map -> {
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                Account.getInstance().addAccountChangeCallback(accountChangeCallback);
            } else {
                reportIds(map);
            }
            return null;
        });
        idMap.setTargetSize(TARGET_SIZE);
    }

    public void putId(String key, String id) {
        idMap.put(key, id);
    }

    @Nullable
    private static String fetchUmengId() {
        // Reads from the origin application context, the same context UmengHelper.initSdk is given
        // in init2.
        String umengId = UMConfigure.getUmengZID(IreaderApplication.getInstance().getOriginAppContext());
        AbsTechTrace trace = new CustomCommonTechTrace(REPORT_TRACE_NAME, "获取U盟Id", "", !TextUtils.isEmpty(umengId) ? umengId : "null", 0, 0);
        trace.report(false);
        LOG.D(TAG, "获取到友盟id: " + umengId);
        return umengId;
    }

    /**
     * Configures the GsManager SDK with debug output only in debuggable builds, MAC collection off
     * and the device channel, and registers the id callback before preInit and init. It then
     * starts the UMConfigure SDK on a pool thread and arms the delayed fallback.
     */
    public void init2() {
        CustomCommonTechTrace trace = new CustomCommonTechTrace(REPORT_TRACE_NAME, "初始化用户画像", "", "start", 0, 0);
        trace.report(false);

        if (PluginRely.isDebuggable()) {
            GsConfig.setDebugEnable(true);
        }
        GsConfig.setMacEnable(IreaderApplication.getInstance(), false);
        GsConfig.setInstallChannel(Device.getChannel());
        GsManager.getInstance().syncGenerateGtcId(true);
        GsManager.getInstance().setGtcIdCallback((cid, oaid) -> {
            // The trace records the cid, or the oaid when the cid is empty.
            AbsTechTrace trace1 = new CustomCommonTechTrace(REPORT_TRACE_NAME, "获取个推Id", "", !TextUtils.isEmpty(cid) ? cid : oaid, 0, 0);
            trace1.report(false);
            LOG.D(TAG, "获取到个推id:" + cid);

            // The cid is stored even when it is empty; the UMConfigure id is stored here only when
            // it is non-empty.
            putId(CID_KEY, cid);

            String umengId = fetchUmengId();
            if (!TextUtils.isEmpty(umengId)) {
                putId(AAID_KEY, umengId);
                // 手动获取到id，删除延迟获取
                handler.removeCallbacks(delayReportTask);
            }
        });
        GsManager.getInstance().preInit(APP.getAppContext());
        GsManager.getInstance().init(APP.getAppContext());

        ThreadPoolManager.execute2(() -> {
            CustomCommonTechTrace trace1 = new CustomCommonTechTrace(REPORT_TRACE_NAME, "初始化用户画像", "", "初始化 友盟SDK", 0, 0);
            trace1.report(false);

            UmengHelper.initSdk(IreaderApplication.getInstance().getOriginAppContext());

            // Posted only after initSdk returns, so the 5 second fallback is measured from the end
            // of the SDK setup.
            handler.postDelayed(delayReportTask, 5000);
        });
    }

    /**
     * Reports the ids after the first account change and then unregisters itself, so it fires once
     * per registration; returning false from both hooks is the value handed back to Account.
     */
    private final IAccountChangeCallback accountChangeCallback = new IAccountChangeCallback() {
        @Override
        public boolean onBeforeAccountChange(String oldAccountName, String newAccountName) {
            return false;
        }

        @Override
        public boolean onAfterAccountChange(String oldAccountName, String newAccountName) {
            reportIds(idMap);
            Account.getInstance().removeAccountChangeCallback(accountChangeCallback);
            return false;
        }
    };

    /**
     * Reads both ids from the instance map rather than the argument, then signs and url-encodes
     * the map's entries into a request.
     */
    public void reportIds(ObservableMutableMap<String, String> map) {
        String cid = idMap.get(CID_KEY);
        String aaid = idMap.get(AAID_KEY);

        // Only when both ids are empty is the report skipped; a single id is enough to send.
        if (TextUtils.isEmpty(cid) && TextUtils.isEmpty(aaid)) {
            AbsTechTrace trace = new CustomCommonTechTrace(REPORT_TRACE_NAME, "上传用户画像id", "", "id均为空", 0, 0);
            trace.report(false);
            return;
        }

        StringBuilder idInfo = new StringBuilder();
        // A missing id prints as null, for example cid:abc, aaid:null.
        idInfo.append("cid:").append(cid).append(", ").append("aaid:").append(aaid);
        LOG.D(TAG, "report id:" + idInfo);

        AbsTechTrace trace = new CustomCommonTechTrace(REPORT_TRACE_NAME, "上传用户画像id", "", idInfo.toString(), 0, 0);
        trace.report(false);

        // Common parameters are appended to the base URL, the map's entries are encoded and joined
        // with an ampersand, and common parameters are appended once more to the whole string.
        String s = PluginRely.appendURLParam(URL.URL_REPORT_CLIENT_CODE);
        PluginRely.addSignParam(s, map);
        String strUrl = s + "&" + Util.getUrledParamStr(map, "");
        strUrl = PluginRely.appendURLParam(strUrl);
        // Success and error are each recorded as a trace; any other event code is ignored.
        PluginRely.getUrlString(false, strUrl, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int code, Object msg, Object... extra) {
                // 5 为上传成功，0 为上传失败
                switch (code) {
                    case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                        AbsTechTrace trace1 = new CustomCommonTechTrace(REPORT_TRACE_NAME, "上传用户画像id", "上传成功", idInfo.toString(), 0, 0);
                        trace1.report(false);
                        break;
                    case AbsHttpChannel.EVENT_ON_ERROR:
                        AbsTechTrace trace2 = new CustomCommonTechTrace(REPORT_TRACE_NAME, "上传用户画像id", "上传失败", String.valueOf(msg), 0, 0);
                        trace2.report(false);
                        break;
                    default:
                        break;
                }
            }
        }, null);
    }
}
