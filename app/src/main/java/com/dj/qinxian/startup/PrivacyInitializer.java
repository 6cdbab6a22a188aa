package com.dj.qinxian.startup;

import android.content.Context;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.delivery.OceanEngineHelper;

/**
 * Starts what may run only once the user has agreed to the privacy policy or accepted the
 * network-use warning (PrivacyDialogHelper): the ad-conversion reporting and what the application
 * starts on consent. Each start runs once a process however often this is called.
 */
public class PrivacyInitializer {

    public static void initialize(Context context) {
        OceanEngineHelper.Companion.init();
        IreaderApplication.getInstance().onConsent();
    }
}
