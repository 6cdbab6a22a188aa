package com.torbedor.iReader.app;

import android.content.Context;

import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;

/**
 * The application as each test starts it: the consent that the app caches in static fields starts
 * as a fresh process has it (Robolectric keeps statics from one test to the next).
 */
public class TestIreaderApplication extends IreaderApplication {
    @Override
    protected void attachBaseContext(Context base) {
        PrivacyDialogHelper.privacyAgreed = false;
        PrivacyDialogHelper.netWarnChecked = false;
        super.attachBaseContext(base);
    }
}
