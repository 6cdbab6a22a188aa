/*
 * Stand-in for the Noah (ALHC) ad SDK: start options, with the app's answers to the device-data
 * questions the SDK would otherwise ask the system.
 */
package com.noah.api;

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

import java.net.NetworkInterface;
import java.util.List;

public class NoahSdkConfig {
    String appKey;
    NoahOuterSettings outerSettings;

    /**
     * In this stub NoahSdk.init never reads the config, so no method here is ever called. The SDK
     * instead asks these overrides for the device data they name.
     */
    public abstract static class NoahOuterSettings {
        public String getUserId() {
            return null;
        }

        public boolean forceUseOldModel() {
            return false;
        }

        public List<WifiConfiguration> getConfiguredNetworks(WifiManager wifiManager) {
            return null;
        }

        public WifiInfo getConnectionInfo(WifiManager wifiManager) {
            return null;
        }

        public String getSimSerialNumber(TelephonyManager telephonyManager) {
            return null;
        }

        public String getSubscriberId(TelephonyManager telephonyManager) {
            return null;
        }

        public String getNetworkOperatorName(TelephonyManager telephonyManager) {
            return null;
        }

        public String getNetworkOperator(TelephonyManager telephonyManager) {
            return null;
        }

        public CellLocation getCellLocation(TelephonyManager telephonyManager) {
            return null;
        }

        public List<CellInfo> getAllCellInfo(TelephonyManager telephonyManager) {
            return null;
        }

        public List<NeighboringCellInfo> getNeighboringCellInfo(TelephonyManager telephonyManager) {
            return null;
        }

        public String getMeid(TelephonyManager telephonyManager) {
            return null;
        }

        public String getImei(TelephonyManager telephonyManager) {
            return null;
        }

        public String getDeviceId(TelephonyManager telephonyManager) {
            return null;
        }

        public String getMeid(TelephonyManager telephonyManager, int slotIndex) {
            return null;
        }

        public String getImei(TelephonyManager telephonyManager, int slotIndex) {
            return null;
        }

        public String getDeviceId(TelephonyManager telephonyManager, int slotIndex) {
            return null;
        }

        public String getMacAddress(WifiInfo wifiInfo) {
            return null;
        }

        public List<ApplicationInfo> getInstalledApplications(PackageManager packageManager, int flags) {
            return null;
        }

        public List<PackageInfo> getInstalledPackages(PackageManager packageManager, int flags) {
            return null;
        }

        public byte[] getHardwareAddress(NetworkInterface networkInterface) {
            return null;
        }

        public Location getLocation() {
            return null;
        }

        public Location getLastKnownLocation(LocationManager locationManager, String provider) {
            return null;
        }

        public String getOAID() {
            return null;
        }

        public String getOAID2() {
            return null;
        }
    }

    public static class Builder {
        private final NoahSdkConfig config = new NoahSdkConfig();

        public Builder setAppKey(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public Builder setOuterSettings(NoahOuterSettings settings) {
            config.outerSettings = settings;
            return this;
        }

        public NoahSdkConfig build() {
            return config;
        }
    }
}
