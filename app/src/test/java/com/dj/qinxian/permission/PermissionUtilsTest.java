/*
 * Checks the phone-state permission request from the TXT reader on a device forced to report
 * Android 9. The first opening of a shelf book must show PermissionUtils.announceView and start
 * PermissionActivity. That activity is then built from the captured intent and given a denial. A
 * second opening must neither start the activity nor show the note, and shouldRequestAgain must
 * report false for the denial key. The SDK level is restored after each test.
 */
package com.dj.qinxian.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.ReadingScreenTest;
import com.torbedor.iReader.ui.activity.PermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    /**
     * Captured when the test instance is created, before the test overwrites SDK_INT, so
     * restoreSdk can put back the runner's value.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /**
     * On an Android 9 device (the reader asks only up to P) an opened book asks for the phone
     * state: the note over the page and the system's request; refused, the note goes, and the
     * next book asks no more within two days.
     */
    @Test
    public void readerAsksPhoneStateOnceInTwoDays() throws Exception {
        // The privacy-agreement flag is stored as accepted before the reader opens.
        SPHelper.getInstance().setBoolean("user_agree_privacy_dialog", true);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        ActivityController<Activity_BookBrowser_TXT> reader = ReadingScreenTest.openShelfTxt();
        // Idling the main looper runs the work the opening posted, such as adding the note and
        // starting the permission activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(PermissionUtils.announceView);
        Intent ask = nextPermissionRequest();
        assertNotNull(ask);

        // The activity is built from the intercepted intent, so it receives the same extras the
        // reader sent.
        ActivityController<PermissionActivity> asking = Robolectric.buildActivity(PermissionActivity.class, ask).setup();
        assertEquals(PermissionUtils.READ_PHONE_STATE_PERMISSION,
                shadowOf(asking.get()).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered directly, with request code 0, for the single requested
        // permission.
        asking.get().onRequestPermissionsResult(0, new String[]{PermissionUtils.READ_PHONE_STATE_PERMISSION},
                new int[]{PackageManager.PERMISSION_DENIED});
        asking.pause().stop().destroy();
        // Idling after destroy lets the removal of the note run before the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PermissionUtils.announceView);
        reader.pause().stop().destroy();

        // Opening the book a second time exercises the rule that a recent denial suppresses the
        // request.
        reader = ReadingScreenTest.openShelfTxt();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextPermissionRequest());
        assertNull(PermissionUtils.announceView);
        assertFalse(PermissionUtils.shouldRequestAgain(PermissionUtils.DISAGREE_PHONE_STATE_TIME_KEY));
        reader.pause().stop().destroy();
    }

    /**
     * Drains the queue of started activities, returning the first intent that targets
     * PermissionActivity, or null. Any other intents it passes over are consumed and lost.
     */
    private static Intent nextPermissionRequest() {
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && PermissionActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }
}
