/*
 * Decides, for each ad SDK platform key, whether it may be initialized on this Android version and
 * whether its initialization may run off the main thread. The concurrency answer comes from two
 * values stored in SPHelperInit: a global switch and a JSON list of per-platform settings.
 * loadConfig reads both once, the first time isConcurrentAllowed is called. Each answer is also
 * reported as a trace tagged "io" or "main". The helper classes call isSdkInitSupported first and
 * isConcurrentAllowed second, then post their init to a worker or to the main thread.
 */
package com.torbedor.iReader.adThird;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torbedor.iReader.DB.SPHelperInit;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.sls.tech.AdInitTrace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSdkInitManager {

    /**
     * Only the exact stored string "1" turns concurrency on; any other non-empty value turns it
     * off, and an empty value leaves the default false.
     */
    public static final String KEY_CONCURRENCY_SDK = "SP_KEY_INIT_SDK_CONCURRENCY_SDK";
    /**
     * Holds a JSON array of objects with "platform" and "concurrency" fields, parsed into
     * initSdkConfigs.
     */
    private static final String KEY_INIT_SDK_JSON = "SP_KEY_INIT_SDK_JSON";
    private static final String LOG_TAG = "AdSDKInitMgr";

    private List<InitSdkConfig> initSdkConfigs;
    private boolean concurrencySdk;

    /**
     * Volatile is required by the double-checked locking in getInstance, so the unlocked first
     * check never sees a partly constructed object.
     */
    private volatile static AdSdkInitManager instance;

    // 私有构造函数
    private AdSdkInitManager() {
    }

    // 单例模式 Double-Checked Locking
    public static AdSdkInitManager getInstance() {
        // 第一次检查（无锁）
        if (instance == null) {
            synchronized (AdSdkInitManager.class) {
                // 第二次检查（加锁后）
                if (instance == null) {
                    instance = new AdSdkInitManager();
                }
            }
        }
        return instance;
    }

    // 上报初始化所用线程
    private static void reportTrace(String platform, boolean isConcurrentAllowed) {
        // The label records the chosen thread: true gives "io" and false gives "main".
        String threadName = isConcurrentAllowed ? "io" : "main";
        AdInitTrace trace = new AdInitTrace(platform, threadName);
        trace.report(false);
    }

    public static boolean isHuaweiAndroid10() {
        // True only on API 29 (Android 10) when isHuaweiDevice also matches.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && isHuaweiDevice();
    }

    private synchronized void loadConfig() {
        // didLoad is set before any reading, so the stored values are read at most once per
        // process, even if parsing throws; later changes to the preferences are not seen.
        if (didLoad) return;

        didLoad = true;
        String concurrencySdkString = SPHelperInit.getInstance().getString(KEY_CONCURRENCY_SDK, "");
        String sdkConfigString = SPHelperInit.getInstance().getString(KEY_INIT_SDK_JSON, "");
        LOG.I(LOG_TAG, "concurrencySdkString:" + concurrencySdkString + ",initSdkJsonString:" + sdkConfigString);
        if (!TextUtils.isEmpty(concurrencySdkString)) {
            try {
                concurrencySdk = TextUtils.equals(concurrencySdkString, "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(sdkConfigString)) {
            try {
                JSONArray initSdkList = new JSONArray(sdkConfigString);
                int length = initSdkList.length();
                initSdkConfigs = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    // A missing "platform" becomes "" and a missing "concurrency" becomes 0, so
                    // such an entry never enables concurrency.
                    JSONObject info = initSdkList.optJSONObject(i);
                    String platform = info.optString("platform");
                    int concurrency = info.optInt("concurrency");
                    InitSdkConfig initSdkConfig = new InitSdkConfig(platform, concurrency);
                    initSdkConfigs.add(initSdkConfig);
                }
                if (Util.isEmpty(initSdkConfigs)) {
                    LOG.I(LOG_TAG, "initSdkList:null");
                } else {
                    for (int i = 0; i < initSdkConfigs.size(); i++) {
                        LOG.I(LOG_TAG, "initSdkList:" + i + ":" + initSdkConfigs.get(i));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isHuaweiDevice() {
        String manufacturer = Build.MANUFACTURER;
        // Manufacturer is checked first and brand second, both case-insensitively, so a device
        // matches if either field says HUAWEI or HONOR.
        if ("HUAWEI".equalsIgnoreCase(manufacturer) || "HONOR".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        String brand = Build.BRAND;
        return "HUAWEI".equalsIgnoreCase(brand) || "HONOR".equalsIgnoreCase(brand);
    }

    // 配置是否已加载
    private volatile boolean didLoad;

    /**
     * SDK 初始化支持性检查
     */
    public boolean isSdkInitSupported(String platform) {
        // API 28及以上直接支持
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return true;
        }


        // 低于API 28：只初始化CSJ
        if (TextUtils.equals("CSJ", platform)) {
            return true;
        }

        // 其他SDK在低Android版本上直接跳过
        LOG.W(LOG_TAG, "SDK initialization skipped for platform '" + platform
                + "' on Android " + Build.VERSION.RELEASE + " (below 9.0)");
        return false;
    }

    /**
     * 判断 SDK 对应的平台是否需要并发初始化
     */
    public boolean isConcurrentAllowed(String platform) {
        // Every caller passes through the synchronized loadConfig, so the fields it wrote are
        // visible when they are read below.
        loadConfig();
        // The global switch overrides the list: with the switch off, every platform gets false.
        if (!concurrencySdk) {
            reportTrace(platform, false);
            return false;
        }
        if (Util.isEmpty(initSdkConfigs)) {
            reportTrace(platform, false);
            return false;
        }
        boolean result = false;
        // The first entry whose platform equals the key decides, and later duplicates are ignored.
        // For example, with the switch set to "1" and [{"platform":"FL","concurrency":1}], "FL"
        // gives true and "QM" gives false.
        for (int i = 0, size = initSdkConfigs.size(); i < size; i++) {
            InitSdkConfig initSdkConfig = initSdkConfigs.get(i);
            if (initSdkConfig == null) continue;
            if (TextUtils.equals(platform, initSdkConfig.getPlatform())) {
                result = initSdkConfig.isConcurrencyEnabled();
                break;
            }
        }
        // A trace is reported on every call, including the two early false returns above.
        reportTrace(platform, result);
        return result;
    }

    /**
     * 表示单个 SDK 初始化配置的数据类
     */
    private static class InitSdkConfig {
        private String platform;
        private int concurrency;

        public InitSdkConfig(String platform, int concurrency) {
            this.platform = platform;
            this.concurrency = concurrency;
        }

        public int getConcurrency() {
            return concurrency;
        }

        public void setConcurrency(int concurrency) {
            this.concurrency = concurrency;
        }

        public boolean  isConcurrencyEnabled() {
            // Only the value 1 counts as enabled; 0, 2 or a missing value all give false.
            return getConcurrency() == 1;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        @NonNull
        @Override
        public String toString() {
            return "InitSdk{" +
                    "platform='" + platform + '\'' +
                    ", concurrency=" + concurrency +
                    '}';
        }
    }

}
