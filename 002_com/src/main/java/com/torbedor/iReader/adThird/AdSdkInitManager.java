/*
 * Decides, per ad platform, whether its SDK may be set up on this device and whether setup should
 * run off the main thread. The answers come from two preference strings that loadConfig reads
 * once, lazily: a global switch and a JSON array of platform and concurrency pairs. shouldInitSdk
 * consults that parsed state and reports a trace naming "io" or "main" for each query. The holder
 * classes use that answer to choose a worker thread or the main thread. Access goes through a
 * lazily created singleton.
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
    private List<PlatformConcurrency> platforms;
    private static volatile AdSdkInitManager instance;
    /**
     * Set before parsing starts, so a missing or malformed preference is read only once per
     * process and is never retried.
     */
    private volatile boolean loaded;
    /**
     * True only when the stored switch is exactly "1". An empty or any other value leaves it
     * false, which makes shouldInitSdk answer false for every platform.
     */
    private boolean concurrencySdk;
    private static final String logTag = "AdSDKInitMgr";
    public static final String concurrencyKey = "SP_KEY_INIT_SDK_CONCURRENCY_SDK";
    private static final String initJsonKey = "SP_KEY_INIT_SDK_JSON";

    private static class PlatformConcurrency {
        private String platform;
        private int concurrency;

        public PlatformConcurrency(String platform, int concurrency) {
            this.platform = platform;
            this.concurrency = concurrency;
        }

        /**
         * Only the value 1 counts. A JSON entry without a "concurrency" field parses to 0 through
         * optInt, so it is not concurrent.
         */
        public boolean isConcurrent() {
            return getConcurrency() == 1;
        }

        public String getPlatform() {
            return platform;
        }

        public int getConcurrency() {
            return concurrency;
        }

        public void setConcurrency(int concurrency) {
            this.concurrency = concurrency;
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

    private AdSdkInitManager() {
    }

    /**
     * Synchronized together with the loaded flag, so concurrent callers of shouldInitSdk parse the
     * preferences only once.
     */
    private synchronized void loadConfig() {
        if (loaded) return;
        loaded = true;
        String concurrencySdkString = SPHelperInit.getInstance().getString(concurrencyKey, "");
        String initSdkJsonString = SPHelperInit.getInstance().getString(initJsonKey, "");
        LOG.I(logTag, "concurrencySdkString:" + concurrencySdkString + ",initSdkJsonString:" + initSdkJsonString);
        if (!TextUtils.isEmpty(concurrencySdkString)) {
            try {
                concurrencySdk = TextUtils.equals(concurrencySdkString, "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(initSdkJsonString)) {
            try {
                // Example:
                // "[{\"platform\":\"QM\",\"concurrency\":1},{\"platform\":\"JD\",\"concurrency\":0}]"
                // yields two entries, with QM concurrent and JD not. A non-object element makes
                // optJSONObject return null, so the next line throws and the catch keeps whatever
                // entries were already added.
                JSONArray js = new JSONArray(initSdkJsonString);
                int size = js.length();
                platforms = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    JSONObject jo = js.optJSONObject(i);
                    String platform = jo.optString("platform");
                    int concurrency = jo.optInt("concurrency");
                    PlatformConcurrency pc = new PlatformConcurrency(platform, concurrency);
                    platforms.add(pc);
                }
                if (Util.isEmpty(platforms)) {
                    LOG.I(logTag, "initSdkList:null");
                } else {
                    for (int i = 0; i < platforms.size(); i++) {
                        LOG.I(logTag, "initSdkList:" + i + ":" + platforms.get(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void reportTrace(String platform, boolean concurrency) {
        // A true answer is traced as "io" and a false one as "main", once for every shouldInitSdk
        // call.
        String thread = concurrency ? "io" : "main";
        new AdInitTrace(platform, thread).report(false);
    }

    /**
     * 判断是否是华为手机
     */
    public static boolean isHuaweiDevice() {
        // Compares the manufacturer, then the brand, with two names, ignoring case; a match on
        // either field is enough.
        if ("HUAWEI".equalsIgnoreCase(android.os.Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            return true;
        }
        if ("HUAWEI".equalsIgnoreCase(android.os.Build.BRAND) || "HONOR".equalsIgnoreCase(android.os.Build.BRAND)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是华为手机并且是 Android 10
     */
    public static boolean isHuaweiAndroid10() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && isHuaweiDevice();
    }

    public static AdSdkInitManager getInstance() {
        // Double-checked locking; the volatile field makes the instance built inside the lock
        // visible to threads that skip the lock.
        if (instance == null) {
            synchronized (AdSdkInitManager.class) {
                if (instance == null) {
                    instance = new AdSdkInitManager();
                }
            }
        }
        return instance;
    }

    /**
     * Example: on API 27, "CSJ" is allowed, while "QM" logs a warning and returns false. On API 28
     * or higher, every platform is allowed, even null.
     */
    public boolean isSdkSupported(String platform) {
        // >= Android 9.0 所有平台都支持
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return true;
        }
        // Android 9.0 以下特殊处理：只支持穿山甲
        if (TextUtils.equals("CSJ", platform)) {
            return true;
        }
        // Android 9.0 以下，非穿山甲平台不初始化
        LOG.W(logTag, "SDK initialization skipped for platform '" + platform +
                "' on Android " + Build.VERSION.RELEASE + " (below 9.0)");
        return false;
    }

    public boolean shouldInitSdk(String platform) {
        loadConfig();
        boolean concurrency = false;
        if (!concurrencySdk) {
            reportTrace(platform, false);
            return false;
        }
        if (Util.isEmpty(platforms)) {
            reportTrace(platform, false);
            return false;
        }
        // The first entry whose platform matches decides the answer, and with no match it stays
        // false. Example: with switch "1" and entries QM=1 and JD=0, "QM" gives true with trace
        // "io", while "JD" and "CSJ" give false with trace "main".
        for (int i = 0; i < platforms.size(); i++) {
            PlatformConcurrency pc = platforms.get(i);
            if (pc != null && TextUtils.equals(platform, pc.getPlatform())) {
                concurrency = pc.isConcurrent();
                break;
            }
        }
        reportTrace(platform, concurrency);
        return concurrency;
    }
}
