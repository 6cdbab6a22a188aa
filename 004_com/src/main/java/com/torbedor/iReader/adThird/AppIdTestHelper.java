/*
 * Reads optional test overrides for the FL and Sigmob app ids and key from the test-tools AppId
 * settings. Each getter returns null when that platform's override is disabled.
 */
package com.torbedor.iReader.adThird;

import com.cy.library.test_tools.dialog.appid.AppId;

public class AppIdTestHelper {


    public static String getFlTestId() {
        String testId = null;
        // Catching Throwable also covers linkage errors raised when the AppId class cannot be
        // loaded, so callers get null instead of a crash.
        try {
            if (AppId.FL.isEnable) {
                testId = AppId.FL.testId;
            }
        } catch (Throwable e) {
            testId = null;
        }
        return testId;
    }

    public static String getSigmobTestKey() {
        String testKey = null;
        try {
            if (AppId.Sigmob.isEnable) {
                testKey = AppId.Sigmob.testKey;
            }
        } catch (Throwable e) {
            testKey = null;
        }
        return testKey;
    }

    public static String getSigmobTestId() {
        String testId = null;
        try {
            if (AppId.Sigmob.isEnable) {
                testId = AppId.Sigmob.testId;
            }
        } catch (Throwable e) {
            testId = null;
        }
        return testId;
    }
}
