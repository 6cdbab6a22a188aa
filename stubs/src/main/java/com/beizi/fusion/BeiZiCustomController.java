/*
 * Stand-in for the BeiZi ad SDK: the app's say over which device data the SDK may read.
 */
package com.beizi.fusion;

public abstract class BeiZiCustomController {
    public boolean isCanUseOaid() {
        return true;
    }

    public String getDevOaid() {
        return null;
    }
}
