/*
 * Stand-in for the Maplehaze (FL) ad SDK: one app the host tells the SDK about.
 */
package com.maplehaze.adsdk;

public class AppData {
    private String appName;
    private String packageName;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
