/*
 * Drives the TXT reader through Robolectric as a user would, checking that each setting reaches
 * the engine and is kept for later books. Each test copies a shared sample text onto mocked
 * external storage, opens it from the shelf with ReadingScreenTest's helpers, and taps a settings
 * window. It then checks the in-memory Config_Read fields and, through reflection, the engine's
 * private fields. reopen destroys the reader, reloads ConfigMgr and opens another copy under a new
 * name, so a value held only in memory fails there. ConfigMgr, DBAdapter and the VIP helper are
 * singletons shared by every test, so tests that change global state set it back at their end.
 */
package com.torbedor.iReader.read.ui;

import static com.torbedor.iReader.read.ui.ReadingScreenTest.find;
import static com.torbedor.iReader.read.ui.ReadingScreenTest.menu;
import static com.torbedor.iReader.read.ui.ReadingScreenTest.read;
import static com.torbedor.iReader.read.ui.ReadingScreenTest.tapOnShelf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.read.Book.BookLayerTest;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.setting.ui.ActivityReaderSetting;
import com.torbedor.iReader.setting.ui.FragmentSettingDefault;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * The reader's setting windows as the user taps them: each choice reaches the engine and is kept for the next book;
 * the "more settings" open the settings screen, and a switch turned there is kept and the reader obeys it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderSettingsTest {

    @After
    public void close() {
        // The database singleton is closed after each test, so the next test's application opens
        // it afresh.
        DBAdapter.getInstance().close();
    }

    /**
     * Mounts the mocked storage and copies the sample book under the given name into a settings
     * folder, replacing any earlier copy. It then taps the book on the shelf and returns the
     * started reader. Each call uses a distinct name, so a setting seen in the new book can only
     * come from the kept config.
     */
    private static ActivityController<Activity_BookBrowser_TXT> open(String name) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File book = new File(Environment.getExternalStorageDirectory(), "settings/" + name);
        book.getParentFile().mkdirs();
        Files.copy(BookLayerTest.txt().toPath(), book.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return read(tapOnShelf(book));
    }

    /** The closed reader's settings as kept, and the next book opened with them. */
    private static ActivityController<Activity_BookBrowser_TXT> reopen(ActivityController<Activity_BookBrowser_TXT> reader, String name) throws Exception {
        // The full teardown runs before load, so whatever the reader keeps on pause, stop or
        // destroy is stored before it is read back.
        reader.pause().stop().destroy();
        ConfigMgr.getInstance().load();
        return open(name);
    }

    /**
     * Reads a private UICore field by name from the page's layoutCore. A wrong name throws
     * NoSuchFieldException and fails the test. Callers cast the returned boxed value to the type
     * they expect.
     */
    private static Object engine(BookBrowserFragment page, String field) throws Exception {
        java.lang.reflect.Field f = UICore.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(page.layoutCore);
    }

    /**
     * The search root for find, so that panel windows added under the activity's content are
     * reached.
     */
    private static View content(ActivityController<Activity_BookBrowser_TXT> reader) {
        return reader.get().findViewById(android.R.id.content);
    }

    /**
     * Advances the main looper's clock and runs each delayed message that falls due; no real time
     * passes.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void spacingAndBackground() throws Exception {
        ActivityController<Activity_BookBrowser_TXT> reader = open("a.txt");
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        Config_Read read = ConfigMgr.getInstance().getReadConfig();

        menu(page, 1); // the settings panel, its spacing button, the loosest spacing
        find(content(reader), "ADJUST_STYLE").performClick();
        // The button is looked up by the value the styles table maps to the key, and its label is
        // checked, so a changed table fails here rather than clicking some other button.
        View loose = find(content(reader), ConfigMgr.getInstance().getStyles().get("theme_layout_phone35_loose"));
        assertEquals("宽松", ((TextView) loose).getText().toString());
        loose.performClick();
        assertEquals("theme_layout_phone35_loose", read.mUseStyle);
        // The style must reach the engine's line spacing, not only the config.
        assertEquals(0.25f, (float) engine(page, "lineSpaceInner"), 0.001f);

        menu(page, 1); // the panel's background row
        View green = find(content(reader), ConfigMgr.getInstance().getThemes().get("theme_bg_green"));
        assertEquals("绿色", ((TextView) green).getText().toString());
        green.performClick();
        if (!"theme_bg_green".equals(read.mUseTheme)) { // the panel ignores a tap within 500 ms of the last one
            // 600 ms clears that 500 ms guard. The retry happens only when the first click was
            // dropped.
            idle(600);
            green.performClick();
        }
        // Lets the posted theme change reach the engine before bgColor is read.
        idle(200);
        assertEquals("theme_bg_green", read.mUseTheme);
        assertEquals(0xFFE2F7E3, (int) engine(page, "bgColor"));

        reader = reopen(reader, "b.txt");
        page = reader.get().getBookBrowserFragment();
        // The new page was never touched by the panel, so both values here must come from the
        // reloaded config.
        assertEquals(0.25f, (float) engine(page, "lineSpaceInner"), 0.001f);
        assertEquals(0xFFE2F7E3, (int) engine(page, "bgColor"));
        reader.pause().stop().destroy();
    }

    @Test
    public void brightnessAndEyeProtection() throws Exception {
        // Grants the overlay permission up front; the eye-protection step below expects the screen
        // filter service to start.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        ActivityController<Activity_BookBrowser_TXT> reader = open("c.txt");
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        Config_Read read = ConfigMgr.getInstance().getReadConfig();

        menu(page, 3); // the brightness panel: the slider dragged to its start
        SeekBar bar = findSeek(page.readMenuBar);
        long now = SystemClock.uptimeMillis();
        // A down and an up at x = 1, half-way down the bar, put the thumb at the slider's start.
        // The up 20 ms later ends the drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 1, bar.getHeight() / 2f, 0));
        assertFalse(read.mEnableAutoBrightness);
        assertTrue(read.mBrightness < 0.1f);
        // The window brightness is the kept value floored at 0.01: a kept 0.0 gives 0.01, and a
        // kept 0.05 stays 0.05.
        assertEquals(Math.max(0.01f, read.mBrightness), reader.get().getWindow().getAttributes().screenBrightness, 0.001f);
        // Saved before reopen and compared with zero tolerance against the value loaded from
        // storage.
        float kept = read.mBrightness;

        menu(page, 1); // the settings panel's eye protection
        find(content(reader), "PROTECT_EYES").performClick();
        assertTrue(read.mProtectEyes);
        // Started services are matched by class-name suffix only.
        assertTrue(shadowOf(reader.get().getApplication()).getAllStartedServices().stream()
                .anyMatch(s -> s.getComponent().getClassName().endsWith(".ScreenFilterService")));

        reader = reopen(reader, "d.txt");
        assertEquals(kept, ConfigMgr.getInstance().getReadConfig().mBrightness, 0f);
        assertEquals(Math.max(0.01f, kept), reader.get().getWindow().getAttributes().screenBrightness, 0.001f);
        assertTrue(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        reader.pause().stop().destroy();
    }

    /**
     * A depth-first search for the first shown SeekBar under root. Hidden bars are skipped, so a
     * slider from a closed panel is not picked. It returns null when none is shown, and the drag
     * then fails on null.
     */
    private static SeekBar findSeek(View root) {
        if (root instanceof SeekBar && root.isShown()) {
            return (SeekBar) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                SeekBar found = findSeek(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pageEffectAndAutoScroll() throws Exception {
        ActivityController<Activity_BookBrowser_TXT> reader = open("e.txt");
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        Config_Read read = ConfigMgr.getInstance().getReadConfig();

        menu(page, 1); // the cover effect
        // The view found by 2 must set effect mode 2 in both the config and the engine.
        find(content(reader), 2).performClick();
        assertEquals(2, read.mBookEffectMode);
        assertEquals(2, page.layoutCore.getcurrentEffectMode());

        // automatic turning is for VIP readers: without it the VIP page comes and nothing turns
        menu(page, 1);
        // Without VIP the first tap must not start automatic turning.
        find(content(reader), "AUTO_PAGE").performClick();
        assertFalse(page.layoutCore.mIsAutoScrolling);
        // The VIP expiry is set in epoch seconds to an hour from now (currentTimeMillis / 1000 +
        // 3600). It is set back to 0 at the end of the test.
        com.dj.qinxian.privilege.AppVipHelper.getInstance().setVipExpireTime(System.currentTimeMillis() / 1000 + 3600);
        menu(page, 1);
        find(content(reader), "AUTO_PAGE").performClick();
        assertTrue(page.layoutCore.mIsAutoScrolling);
        String start = page.layoutCore.getPosition();
        // Eleven seconds of looper time must move the reading position.
        idle(11000);
        assertNotEquals(start, page.layoutCore.getPosition());

        page.onCenterTapped(); // a tap in the middle while turning: the speed window, one step faster
        idle(300);
        // Taken before the tap: one FASTER must lower the speed by exactly 10, so 50 would become
        // 40, in both the config and the engine.
        int speed = read.mAutoScrollSpeed;
        find(content(reader), "FASTER").performClick();
        assertEquals(speed - 10, read.mAutoScrollSpeed);
        assertEquals(speed - 10, (int) engine(page, "scrollSpeed"));
        // Stopping ends the turning, but the changed speed is still expected after the reopen.
        find(content(reader), "STOP").performClick();
        assertFalse(page.layoutCore.mIsAutoScrolling);

        reader = reopen(reader, "f.txt");
        page = reader.get().getBookBrowserFragment();
        assertEquals(2, page.layoutCore.getcurrentEffectMode());
        assertEquals(speed - 10, (int) engine(page, "scrollSpeed"));
        reader.pause().stop().destroy();
        com.dj.qinxian.privilege.AppVipHelper.getInstance().setVipExpireTime(0);
    }

    @Test
    public void restReminder() throws Exception {
        ActivityController<Activity_BookBrowser_TXT> reader = open("g.txt");
        BookBrowserFragment page = reader.get().getBookBrowserFragment();

        menu(page, 1); // the panel's "more settings": the settings screen, 30 minutes
        find(content(reader), "MORE_SETTING").performClick();
        // Lets the click's posted work start the settings screen before its intent is read.
        idle(400);
        // The reader is paused, as it would be beneath the settings screen.
        reader.pause();
        Intent settings = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(ActivityReaderSetting.class.getName(), settings.getComponent().getClassName());
        ActivityController<ActivityReaderSetting> screen =
                Robolectric.buildActivity(ActivityReaderSetting.class, settings).setup();
        FragmentSettingDefault pref = (FragmentSettingDefault)
                screen.get().getFragmentManager().findFragmentById(R.id.setting_content);
        android.preference.ListPreference sleep = (android.preference.ListPreference) pref.findPreference(pref.getString(R.string.setting_key_title_sleep));
        // Calls the sleep preference's listener directly with "30" as the picked entry; it must
        // accept the value.
        assertTrue(sleep.getOnPreferenceChangeListener().onPreferenceChange(sleep, "30"));
        screen.pause().stop().destroy();
        // Hands the reader a RESULT_OK from the settings screen before it resumes.
        shadowOf(reader.get()).receiveResult(settings, Activity.RESULT_OK, null);
        reader.resume();
        page.onCenterTapped(); // back on the page: the menu opened and closed again
        idle(300);
        page.onCenterTapped();
        idle(300);

        // After 29 minutes no reminder may have started. peek leaves any started intent for the
        // check below.
        idle(29 * 60000);
        assertEquals(null, shadowOf(reader.get()).peekNextStartedActivity());
        // Two more minutes, 31 in all, must start the rest reminder.
        idle(2 * 60000);
        assertEquals(Activity_RestMinder.class.getName(), shadowOf(reader.get()).getNextStartedActivity().getComponent().getClassName());
        reader.pause().stop().destroy();
        // Reloading shows that the 30 was kept, not only held in memory.
        ConfigMgr.getInstance().load();
        assertEquals(30, ConfigMgr.getInstance().getReadConfig().mRestMindTime);
    }

    /**
     * Presses volume-down through ReadingScreenTest.press and returns the position afterwards, for
     * the caller to compare with the position before.
     */
    private static String volumeDown(Activity_BookBrowser_TXT reader, BookBrowserFragment page) {
        ReadingScreenTest.press(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        return page.layoutCore.getPosition();
    }

    @Test
    public void theVolumeKeySwitchTurnedOffInTheSettingsStopsTheReaderTurningPagesWithIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File book = new File(Environment.getExternalStorageDirectory(), "settings/river.txt");
        book.getParentFile().mkdirs();
        Files.copy(BookLayerTest.txt().toPath(), book.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ActivityController<Activity_BookBrowser_TXT> reader = ReadingScreenTest.read(ReadingScreenTest.tapOnShelf(book));
        BookBrowserFragment page = reader.get().getBookBrowserFragment();
        String first = page.layoutCore.getPosition();
        // By default the volume key turns the page.
        assertNotEquals(first, volumeDown(reader.get(), page));

        ReadingScreenTest.menu(page, 1); // the settings panel, then its "more settings"
        ReadingScreenTest.find(reader.get().findViewById(android.R.id.content), "MORE_SETTING").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent open = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(ActivityReaderSetting.class.getName(), open.getComponent().getClassName());
        ActivityController<ActivityReaderSetting> settings = Robolectric.buildActivity(ActivityReaderSetting.class, open).setup();
        FragmentSettingDefault screen = (FragmentSettingDefault) settings.get().getFragmentManager().findFragmentById(R.id.setting_content);
        // The switch handler is called directly with false on the volume-key preference.
        screen.handleSwitchChange(screen.findPreference(screen.getString(R.string.setting_key_read_sound_key)), false);
        settings.pause().stop().destroy();
        shadowOf(reader.get()).receiveResult(open, Activity.RESULT_OK, null);
        // Runs the reader's handling of the returned result.
        shadowOf(Looper.getMainLooper()).idle();

        ConfigMgr.getInstance().load(); // as kept, not as held in memory
        assertFalse(ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey);
        String now = page.layoutCore.getPosition();
        // With the switch off, the same key press must leave the position unchanged.
        assertEquals(now, volumeDown(reader.get(), page));
        reader.pause().stop().destroy();
        // Only the in-memory flag is restored, for later tests sharing ConfigMgr; storage still
        // holds false.
        ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey = true;
    }
}
