package com.torbedor.sls.tech;

/**
 * Ad platforms as the traces name them.
 */
public enum AdPlatform {
    BD("BD");

    private final String platformName;

    AdPlatform(String platformName) {
        this.platformName = platformName;
    }

    public String getPlatformName() {
        return platformName;
    }
}
