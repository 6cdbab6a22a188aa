/*
 * Initializes the Noah ad SDK once per process under platform code ALHC. init skips unsupported or
 * finished setups and queues doInit on a worker pool or the main thread, as AdSdkInitManager
 * allows, while init2BS runs it on the caller's thread. doInit holds the class lock and checks
 * AdUtil.canInitAdSdk. It then builds an SDK config whose outer settings answer the SDK's device,
 * network, location and app-list lookups with empty values, passing only the OAID through. Finally
 * it starts the SDK and sets the shared initialized flag.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import com.noah.api.GlobalConfig;
import com.noah.api.NoahSdk;
import com.noah.api.NoahSdkConfig;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.DjThreadPool;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/** 广告 初始化 */
public class NoahAdHelper extends BaseSdkHolder {

    private static final String TAG = "NoahAdHelper";

    /**
     * Volatile so the unlocked checks in init and isInit see a value written inside the
     * synchronized doInit.
     */
    private static volatile boolean initialized;

    private static synchronized void doInit(Context context) {
        // In debuggable builds, logs which thread runs setup and whether it already ran, which
        // helps trace duplicate queued calls.
        if (PluginRely.isDebuggable()) {
            LOG.I(TAG, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + ",是否已经初始化:" + initialized);
        }
        if (initialized) {
            return;
        }
        // Refusal reports code 0 and returns without setting initialized, so a later call can
        // retry.
        if (!AdUtil.canInitAdSdk(AdPlatformCodes.PLATFORM_ALHC)) {
            reportInitFail("0", getAdPlatformString());
            return;
        }

        // 屏蔽设备、位置、网络及应用列表等隐私信息的采集
        NoahSdkConfig noahSdkConfig = new NoahSdkConfig.Builder().setAppKey(getAppId()).setOuterSettings(new NoahSdkConfig.NoahOuterSettings() {

            // User id and the old-model switch keep the SDK's default behaviour; only the
            // overrides below replace collected data.
            @Override
            public String getUserId() {
                return super.getUserId();
            }

            @Override
            public boolean forceUseOldModel() {
                return super.forceUseOldModel();
            }

            // List lookups answer with empty lists rather than null, so callers that iterate them
            // get no entries instead of a null.
            @Override
            public List<WifiConfiguration> getConfiguredNetworks(WifiManager wifiManager) {
                return Collections.emptyList();
            }

            @Override
            public WifiInfo getConnectionInfo(WifiManager wifiManager) {
                return null;
            }

            // Identifier strings from the telephony manager come back empty, for both the default
            // and the slot-indexed variants below.
            @Override
            public String getSimSerialNumber(TelephonyManager telephonyManager) {
                return "";
            }

            @Override
            public String getSubscriberId(TelephonyManager telephonyManager) {
                return "";
            }

            @Override
            public String getNetworkOperatorName(TelephonyManager telephonyManager) {
                return "";
            }

            // Unlike the nearby string getters, the operator code and the cell location come back
            // as null.
            @Override
            public String getNetworkOperator(TelephonyManager telephonyManager) {
                return null;
            }

            @Override
            public CellLocation getCellLocation(TelephonyManager telephonyManager) {
                return null;
            }

            @Override
            public List<CellInfo> getAllCellInfo(TelephonyManager telephonyManager) {
                return Collections.emptyList();
            }

            @Override
            public List<NeighboringCellInfo> getNeighboringCellInfo(TelephonyManager telephonyManager) {
                return Collections.emptyList();
            }

            @Override
            public String getMeid(TelephonyManager telephonyManager) {
                return "";
            }

            @Override
            public String getImei(TelephonyManager telephonyManager) {
                return "";
            }

            @Override
            public String getDeviceId(TelephonyManager telephonyManager) {
                return "";
            }

            @Override
            public String getMeid(TelephonyManager telephonyManager, int slotIndex) {
                return "";
            }

            @Override
            public String getImei(TelephonyManager telephonyManager, int slotIndex) {
                return "";
            }

            @Override
            public String getDeviceId(TelephonyManager telephonyManager, int slotIndex) {
                return "";
            }

            @Override
            public String getMacAddress(WifiInfo wifiInfo) {
                return "";
            }

            @Override
            public List<ApplicationInfo> getInstalledApplications(PackageManager packageManager, int flags) {
                return Collections.emptyList();
            }

            @Override
            public List<PackageInfo> getInstalledPackages(PackageManager packageManager, int flag) {
                return Collections.emptyList();
            }

            // Every network interface reports a zero-length hardware address instead of its real
            // one.
            @Override
            public byte[] getHardwareAddress(NetworkInterface nif) {
                return new byte[0];
            }

            // Current location still goes through the SDK's default behaviour, while the last
            // known location for any provider is null.
            @Override
            public Location getLocation() {
                return super.getLocation();
            }

            @Override
            public Location getLastKnownLocation(LocationManager locationManager, String provider) {
                return null;
            }

            // Both OAID getters return the same DeviceInfor value, the one device identifier
            // handed to the SDK.
            @Override
            public String getOAID() {
                return DeviceInfor.getOaid();
            }

            @Override
            public String getOAID2() {
                return DeviceInfor.getOaid();
            }
        }).build();
        // Global settings are left at the builder defaults.
        GlobalConfig globalConfig = new GlobalConfig.Builder().build();
        //初始化广告SDK
        NoahSdk.init(IreaderApplication.getInstance(), noahSdkConfig, globalConfig);
        reportInitSuc(getAdPlatformString());
        // Set only after NoahSdk.init returns normally; an exception thrown there leaves it false.
        initialized = true;
    }

    public static void init(final Context context) {
        if (!AdSdkInitManager.getInstance().isSdkInitSupported(getAdPlatformString())) {
            return;
        }
        if (initialized) {
            return;
        }
        // The queued task rechecks initialized under the lock, so several init calls made before
        // the first task runs still initialize once.
        if (AdSdkInitManager.getInstance().isConcurrentAllowed(getAdPlatformString())) {
            DjThreadPool.execute4(new Runnable() {
                @Override
                public void run() {
                    doInit(context);
                }
            });
        } else {
            DjThreadPool.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    doInit(context);
                }
            });
        }
    }

    /**
     * Runs on the calling thread under the class lock, so two init2BS callers cannot both
     * initialize. Tasks queued by init take the same lock through doInit.
     */
    public static void init2BS(final Context context) {
        synchronized (NoahAdHelper.class) {
            if (initialized) {
                return;
            }
            doInit(context);
        }
    }

    public static boolean isInit() {
        return initialized;
    }

    /**
     * Hard-coded key passed to the config builder as the app key.
     */
    public static String getAppId() {
        return "YOUR_NOAH_APP_KEY";
    }

    public static String getAdPlatformString() {
        return AdPlatformCodes.PLATFORM_ALHC;
    }
}
