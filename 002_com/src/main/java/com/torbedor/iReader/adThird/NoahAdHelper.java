/*
 * Starts the Noah ad SDK once, feeding it device data only through a NoahOuterSettings object
 * built in doInit. init exits when the platform is unsupported or already started. Otherwise it
 * runs doInit on the execute4 pool when shouldInitSdk is true, and on the main thread when it is
 * false. doInit holds the class lock while it asks AdUtil for permission, builds the SDK and
 * global configs, calls NoahSdk.init and reports success. The volatile initialized flag is shared
 * by init, doInit and isInit.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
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

public class NoahAdHelper extends BaseSdkHolder {
    private static final String logTag = "NoahAdHelper";
    /**
     * Volatile, so init and isInit, which read it without the lock, see the value doInit writes on
     * another thread.
     */
    private static volatile boolean initialized = false;

    public static void init(final Context context) {
        // Both AdSdkInitManager queries are keyed by the string from getAdPlatformString.
        if (!AdSdkInitManager.getInstance().isSdkSupported(getAdPlatformString())) {
            return;
        }
        // An early exit without the lock; doInit checks the flag again while holding it.
        if (initialized) {
            return;
        }
        if (AdSdkInitManager.getInstance().shouldInitSdk(getAdPlatformString())) {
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
     * Synchronized, so if both dispatch paths race, only the first does the work and the second
     * finds the flag set.
     */
    private static synchronized void doInit(final Context context) {
        if (PluginRely.isDebuggable()) {
            // Debuggable builds log the calling thread and the flag, which shows which dispatch
            // path ran.
            LOG.I(logTag, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + ",是否已经初始化:" + initialized);
        }
        if (!initialized) {
            // Passes the same literal that getAdPlatformString returns. On refusal it reports code
            // "0" and leaves the flag false, so a later init call retries.
            if (!AdUtil.canInitAdSdk("ALHC")) {
                BaseSdkHolder.reportInitFail("0", getAdPlatformString());
                return;
            }
            // 设备信息只提供 OAID，其余敏感信息一律返回空值
            NoahSdkConfig noahSdkConfig = new NoahSdkConfig.Builder()
                    .setAppKey(getAppId())
                    .setOuterSettings(new NoahSdkConfig.NoahOuterSettings() {
                        @Override
                        public List<CellInfo> getAllCellInfo(TelephonyManager manager) {
                            // List queries get an immutable empty list rather than null; the two
                            // other list hooks below do the same.
                            return Collections.emptyList();
                        }

                        @Override
                        public List<WifiConfiguration> getConfiguredNetworks(WifiManager manager) {
                            return Collections.emptyList();
                        }

                        @Override
                        public List<NeighboringCellInfo> getNeighboringCellInfo(TelephonyManager manager) {
                            return Collections.emptyList();
                        }

                        @Override
                        public String getOAID() {
                            // getOAID and getOAID2 both return the same DeviceInfor value, with no
                            // consent check in this class.
                            return DeviceInfor.getOaid();
                        }

                        @Override
                        public String getOAID2() {
                            return DeviceInfor.getOaid();
                        }

                        @Override
                        public CellLocation getCellLocation(TelephonyManager manager) {
                            // Object-valued hooks answer null: the cell location here, then the
                            // Wi-Fi connection info and the last known location.
                            return null;
                        }

                        @Override
                        public WifiInfo getConnectionInfo(WifiManager manager) {
                            return null;
                        }

                        @Override
                        public String getDeviceId(TelephonyManager manager) {
                            // Both overloads of each identifier hook return an empty string; the
                            // slotIndex argument is never read.
                            return "";
                        }

                        @Override
                        public String getDeviceId(TelephonyManager manager, int slotIndex) {
                            return "";
                        }

                        @Override
                        public byte[] getHardwareAddress(NetworkInterface networkInterface) {
                            // A zero-length array rather than null stands for "no hardware
                            // address".
                            return new byte[0];
                        }

                        @Override
                        public String getImei(TelephonyManager manager) {
                            return "";
                        }

                        @Override
                        public String getImei(TelephonyManager manager, int slotIndex) {
                            return "";
                        }

                        @Override
                        public Location getLastKnownLocation(LocationManager manager, String provider) {
                            return null;
                        }

                        @Override
                        public String getMacAddress(WifiInfo info) {
                            return "";
                        }

                        @Override
                        public String getMeid(TelephonyManager manager) {
                            return "";
                        }

                        @Override
                        public String getMeid(TelephonyManager manager, int slotIndex) {
                            return "";
                        }

                        @Override
                        public String getNetworkOperator(TelephonyManager manager) {
                            // Unlike getNetworkOperatorName, which returns an empty string, this
                            // operator hook returns null.
                            return null;
                        }

                        @Override
                        public String getNetworkOperatorName(TelephonyManager manager) {
                            return "";
                        }

                        @Override
                        public String getSimSerialNumber(TelephonyManager manager) {
                            return "";
                        }

                        @Override
                        public String getSubscriberId(TelephonyManager manager) {
                            return "";
                        }

                        @Override
                        public boolean grantOaidPermission() {
                            return false;
                        }
                    })
                    .build();
            // Global settings use only the builder defaults.
            GlobalConfig globalConfig = new GlobalConfig.Builder()
                    .build();
            // Initializes with the IreaderApplication singleton, not with the context passed to
            // doInit.
            NoahSdk.init(IreaderApplication.getInstance(), noahSdkConfig, globalConfig);
            // Success is reported as soon as NoahSdk.init returns, since no callback is
            // registered. An exception from init skips both the report and the flag.
            BaseSdkHolder.reportInitSuc(getAdPlatformString());
            initialized = true;
        }
    }

    /**
     * Lets callers check without locking whether doInit has completed.
     */
    public static boolean isInit() {
        return initialized;
    }

    public static String getAdPlatformString() {
        return "ALHC";
    }

    /**
     * The value given to setAppKey in doInit.
     */
    public static String getAppId() {
        return "YOUR_NOAH_APP_ID";
    }
}
