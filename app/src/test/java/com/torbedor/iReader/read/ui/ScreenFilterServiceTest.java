/*
 * Robolectric tests for the reader's eye-protection toggle. Each test opens a shelf book, opens
 * the settings panel and clicks the view tagged "PROTECT_EYES", then reads the shared read config
 * and the application shadow's record of started services and activities. With the overlay
 * permission granted, the first test drives the started ScreenFilterService by hand and finds its
 * overlay among the window manager's views. Without the permission, the second test checks that a
 * confirmation dialog appears and that its positive button opens the overlay settings screen.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.View.box.EyeProtectionOverlay;
import com.torbedor.iReader.read.Book.BookLayerTest;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.service.ScreenFilterService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/** The reader's eye-protection button (its settings panel): the tinted filter over the screen, and the overlay permission it needs. */
@RunWith(RobolectricTestRunner.class)
public class ScreenFilterServiceTest {

    /**
     * Set by openAndTapEyeButton; close() tears it down, so every test must open the reader before
     * it ends.
     */
    private ActivityController<Activity_BookBrowser_TXT> reader;

    @After
    public void close() {
        reader.pause().stop().destroy();
        // The read config is a singleton shared across tests, so the eye flag is turned off again
        // here and the next test starts with it off.
        ConfigMgr.getInstance().getReadConfig().changeProtectEyes(false);
        DBAdapter.getInstance().close();
    }

    /** Opens a shelf book and taps the eye-protection button of the reader's settings panel. */
    private BookBrowserFragment openAndTapEyeButton() throws Exception {
        reader = ReadingScreenTest.openShelfTxt();
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        ReadingScreenTest.menu(page, 1); // the settings panel
        tapEyeButton();
        return page;
    }

    private void tapEyeButton() {
        reader.get().getWindow().getDecorView().findViewWithTag("PROTECT_EYES").performClick();
        // The click's follow-up work is posted to the main looper, so it is run here before the
        // caller asserts on the config or started services.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eyeFilterTurnsOnAndOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        ConfigMgr.getInstance().getReadConfig().mProtectEyesIntensity = 40;
        // Earlier tests may have left services in the record; clearing it makes
        // getNextStartedService return the one this tap started.
        shadowOf(app).clearStartedServices();

        openAndTapEyeButton();
        assertTrue(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreenFilterService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start intent, so the service is built from that same intent
        // and taken through create and startCommand, which places its overlay in the window
        // manager.
        ServiceController<ScreenFilterService> service = Robolectric.buildService(ScreenFilterService.class, started).create().startCommand(0, 1);
        EyeProtectionOverlay overlay = (EyeProtectionOverlay) windowViews(app).stream()
                .filter(v -> v instanceof EyeProtectionOverlay).findFirst().get();
        assertTrue(overlay.isShowing());

        tapEyeButton();
        assertFalse(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        // Stopping is also only recorded; the service's own teardown runs when the test calls
        // destroy below, and only then is the overlay hidden and removed.
        assertEquals(ScreenFilterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(overlay.isShowing());
        assertFalse(windowViews(app).contains(overlay));
    }

    /** Without the overlay permission the button asks for it first; going on leads to the system's overlay settings. */
    @Test
    public void withoutOverlayPermissionTheButtonLeadsToItsSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(app).clearStartedServices();

        openAndTapEyeButton();
        assertFalse(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        // Without the permission the tap leaves the flag off and starts no service; it shows the
        // dialog instead.
        assertEquals(null, shadowOf(app).getNextStartedService());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handler starts the settings activity through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
    }

    private static List<View> windowViews(Context context) {
        // The shadow window manager keeps the views added to it, which is how an overlay added
        // outside any activity can be found.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }
}
