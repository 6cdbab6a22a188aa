/*
 * Opens the reader's brightness panel through WindowControl and sets a brightness by hand. It then
 * checks three places the value goes: the activity window's screenBrightness, the stored read
 * config loaded again from scratch with auto brightness off, and ConfigMgr's in-memory copy.
 * Finally a back key through the control closes the panel, leaving no window shown.
 */
package com.torbedor.iReader.ui.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadSettingWindowTest {

    /** The brightness panel: a brightness set by hand lights the screen and is kept for the next book. */
    @Test
    public void brightnessIsShownAndKept() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The config is loaded before the panel is built, so ConfigMgr's read config exists when
        // the panel writes to it.
        ConfigMgr.getInstance().load();
        WindowControl control = new WindowControl(activity);
        WindowReadBrightNew panel = new WindowReadBrightNew(activity);
        panel.init(100, 10, 50, 1, true, true);
        // The same id is used to show the panel and to ask whether it is showing.
        control.show(900000001, panel);
        assertTrue(control.isShowing(900000001));

        // A single call sets all three places checked below to 0.8.
        panel.changeBright(0.8f);

        assertEquals(0.8f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        Config_Read reloaded = Config_Read.load();
        assertEquals(0.8f, reloaded.mBrightness, 0.001f);
        assertFalse(reloaded.mEnableAutoBrightness);
        assertEquals(0.8f, ConfigMgr.getInstance().getReadConfig().mBrightness, 0.001f);

        // the back key closes the panel opened last
        assertTrue(control.dispathKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(control.hasShowWindow());
    }
}
