/*
 * Stand-in for the AggMoRead (GLXH) ad SDK: the app's say over which device data the SDK may read.
 */
package com.aggmoread.sdk.client;

import android.content.pm.PackageInfo;
import android.location.Location;

import java.util.List;

public abstract class AMCustomController {
    public boolean canUseAndroidId() {
        return true;
    }

    public String getAndroidId() {
        return null;
    }

    public String getDevOaid() {
        return null;
    }

    public String getSerialNumberInner() {
        return null;
    }

    public boolean canUseMacAddress() {
        return true;
    }

    public String getMacAddress() {
        return null;
    }

    public boolean canReadLocation() {
        return true;
    }

    public Location getLocation() {
        return null;
    }

    public boolean canUsePhoneState() {
        return true;
    }

    public String getImei() {
        return null;
    }

    public String getIMSI() {
        return null;
    }

    public boolean canReadInstalledPackages() {
        return true;
    }

    public List<PackageInfo> getInstalledPackages() {
        return null;
    }

    public boolean canUseStoragePermission() {
        return true;
    }

    public boolean canUseNetworkState() {
        return true;
    }
}
