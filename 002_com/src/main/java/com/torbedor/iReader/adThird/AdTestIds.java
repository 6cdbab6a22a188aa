/*
 * Reads optional test ad identifiers from the AppId test settings. Each getter returns the Sigmob
 * test id, the Sigmob test key or the FL test id only when that platform's entry is enabled, and
 * returns null when it is disabled.
 */
package com.torbedor.iReader.adThird;

import com.cy.library.test_tools.dialog.appid.AppId;

public class AdTestIds {

    public static String getSigmobTestId() {
        String appId = null;
        // Catching Throwable means an error or exception while reading AppId also yields null.
        try {
            if (AppId.Sigmob.isEnable) {
                appId = AppId.Sigmob.testId;
            }
        } catch (Throwable ignore) {

        }
        return appId;
    }

    public static String getSigmobTestKey() {
        String appKey = null;
        try {
            if (AppId.Sigmob.isEnable) {
                appKey = AppId.Sigmob.testKey;
            }
        } catch (Throwable ignore) {

        }
        return appKey;
    }

    public static String getFlTestId() {
        String flId = null;
        try {
            if (AppId.FL.isEnable) {
                flId = AppId.FL.testId;
            }
        } catch (Throwable ignore) {

        }
        return flId;
    }
}
