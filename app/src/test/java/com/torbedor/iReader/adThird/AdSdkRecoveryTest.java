/*
 * Exercises three recovery paths of the ad SDK helpers. Each test resets the helper's private
 * static flags by reflection before the call under test and checks the effect right after. SDK
 * starts are counted through SdkInitLog.
 */
package com.torbedor.iReader.adThird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.cy.library.test_tools.dialog.appid.AppId;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.stub.sdk.SdkInitLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The ad SDKs' second chances: a new advertising id, a granted phone permission, QA's test ids. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkRecoveryTest {

    @Test
    public void maplehazeStartsAgainOnlyWhenTheAdvertisingIdChanges() throws Exception {
        // Clearing initialized lets init2 do a first start even if an earlier test already started
        // the SDK in this process.
        Field initialized = FlAdHelper.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        // Consent is recorded before init2, since the start is what this test counts.
        SPHelper.getInstance().setBoolean("user_agree_privacy_dialog", true);
        Account.getInstance().setOaid("oaid-1");
        SdkInitLog.clear();
        FlAdHelper.init2(IreaderApplication.getInstance());
        shadowOf(Looper.getMainLooper()).idle();
        // With the same id as at start there is no second start, so the log holds exactly one
        // entry.
        FlAdHelper.reinitOnOaidChange("oaid-1");
        assertEquals(1, SdkInitLog.entries().size());

        Account.getInstance().setOaid("oaid-2");
        // A changed id restarts the SDK and adds a second entry to the log.
        FlAdHelper.reinitOnOaidChange("oaid-2");
        assertEquals(2, SdkInitLog.entries().size());
    }

    @Test
    public void baiduReadsTheDeviceIdOnlyOnceThePhonePermissionIsGranted() throws Exception {
        Field auth = BdAdManagerHolder.class.getDeclaredField("isAuthDeviceID");
        auth.setAccessible(true);
        auth.setBoolean(null, false);
        // Both the helper's flag and the SDK's setting start false, so the effect of each call can
        // be seen.
        MobadsPermissionSettings.setPermissionReadDeviceID(false);
        BdAdManagerHolder.authBaiduReadDeviceID();
        assertFalse(MobadsPermissionSettings.getPermissionReadDeviceID());

        // Once READ_PHONE_STATE is granted, the second call switches the setting on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        BdAdManagerHolder.authBaiduReadDeviceID();
        assertTrue(MobadsPermissionSettings.getPermissionReadDeviceID());
    }

    @Test
    public void aTestIdThatQaSwitchesOnReplacesTheAppId() {
        // AppId.FL is static, so the finally block turns isEnable off again to keep the switch
        // from reaching later tests.
        try {
            AppId.FL.testId = "qa-fl";
            // A test id alone is not used until isEnable is on; until then the configured app id
            // comes back.
            assertEquals("YOUR_FL_APP_ID", FlAdHelper.getAppId());
            AppId.FL.isEnable = true;
            assertEquals("qa-fl", FlAdHelper.getAppId());
        } finally {
            AppId.FL.isEnable = false;
        }
    }
}
