package com.torbedor.iReader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.torbedor.iReader.View.box.EyeProtectionOverlay;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenFilterServiceTest {

    /** The reader's eye-protection switch puts the tinted filter over the screen and takes it away. */
    @Test
    public void eyeFilterTurnsOnAndOff() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(Activity.class).setup();
        ShadowSettings.setCanDrawOverlays(true);
        ConfigMgr.getInstance().getReadConfig().mProtectEyesIntensity = 40;
        shadowOf(app).clearStartedServices();

        Util.changeProtectEyesMIUILocal(true);
        assertTrue(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreenFilterService.class.getName(), started.getComponent().getClassName());
        ServiceController<ScreenFilterService> service = Robolectric.buildService(ScreenFilterService.class, started).create().startCommand(0, 1);
        EyeProtectionOverlay overlay = (EyeProtectionOverlay) windowViews(app).stream()
                .filter(v -> v instanceof EyeProtectionOverlay).findFirst().get();
        assertTrue(overlay.isShowing());

        Util.changeProtectEyesMIUILocal(false);
        assertFalse(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        assertEquals(ScreenFilterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(overlay.isShowing());
        assertFalse(windowViews(app).contains(overlay));
    }

    private static List<View> windowViews(Context context) {
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }
}
