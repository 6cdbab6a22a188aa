package com.dj.qinxian.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;

import com.torbedor.iReader.ui.activity.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    /** A refused permission brings the dialog that leads to the app's settings. */
    @Test
    public void refusedPermissionShowsSettingsDialog() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] denied = {false};
        assertFalse(PermissionUtils.requestPermissionWithFallback("", PermissionUtils.CAMERA_PERMISSION, "拍照需要相机权限",
                null, () -> denied[0] = true, null, null));

        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        ActivityController<PermissionActivity> asking = Robolectric.buildActivity(PermissionActivity.class, ask).setup();
        assertEquals(PermissionUtils.CAMERA_PERMISSION,
                shadowOf(asking.get()).getLastRequestedPermission().requestedPermissions[0]);
        asking.get().onRequestPermissionsResult(0, new String[]{PermissionUtils.CAMERA_PERMISSION},
                new int[]{PackageManager.PERMISSION_DENIED});
        asking.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(denied[0]);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button settings = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("去设置", settings.getText().toString());
    }

    /** After a refusal the app asks again only two days later. */
    @Test
    public void reAskWaitsTwoDays() {
        assertTrue(PermissionUtils.shouldRequestAgain("disagree_phone_state_time"));
        PermissionUtils.saveRequestTime("disagree_phone_state_time");
        assertFalse(PermissionUtils.shouldRequestAgain("disagree_phone_state_time"));
    }
}
