/*
 * Stand-in for the JY (ZGHD) ad SDK: the app's say over which device data the SDK may read.
 */
package cn.jy.ad.sdk.controller;

import java.util.List;

public abstract class CustomController {
    public boolean isCanUsePhoneState() {
        return true;
    }

    public String getImei() {
        return null;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    public boolean isCanUseWifiState() {
        return true;
    }

    public String getMacAddress() {
        return null;
    }

    public String getOaid() {
        return null;
    }

    public boolean isCanUseLocation() {
        return true;
    }

    public JyLocation getLocation() {
        return null;
    }

    public boolean isCanReadInstalledPackages() {
        return true;
    }

    public List<String> getInstalledPackages() {
        return null;
    }
}
