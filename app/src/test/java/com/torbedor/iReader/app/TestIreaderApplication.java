package com.torbedor.iReader.app;

import android.content.Context;
import android.os.Bundle;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;

/**
 * The application as each test starts it: the consent that the app caches in static fields, and
 * the pages the analytics saw last (a page shown in an earlier test's reader), start as a fresh
 * process has them (Robolectric keeps statics from one test to the next).
 */
public class TestIreaderApplication extends IreaderApplication {
    @Override
    protected void attachBaseContext(Context base) {
        PrivacyDialogHelper.privacyAgreed = false;
        PrivacyDialogHelper.netWarnChecked = false;
        SensorsDataHelper.sharedBundle = new Bundle();
        super.attachBaseContext(base);
    }
}
