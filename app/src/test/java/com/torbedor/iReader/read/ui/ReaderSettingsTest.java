package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookLayerTest;
import com.torbedor.iReader.read.Config.ConfigMgr;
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

/** The reader's "more settings" open the settings screen; a switch turned there is kept and the reader obeys it. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSettingsTest {

    @After
    public void close() {
        DBAdapter.getInstance().close();
    }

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
        assertNotEquals(first, volumeDown(reader.get(), page));

        ReadingScreenTest.menu(page, 1); // the settings panel, then its "more settings"
        ReadingScreenTest.find(reader.get().findViewById(android.R.id.content), "MORE_SETTING").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent open = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(ActivityReaderSetting.class.getName(), open.getComponent().getClassName());
        ActivityController<ActivityReaderSetting> settings = Robolectric.buildActivity(ActivityReaderSetting.class, open).setup();
        FragmentSettingDefault screen = (FragmentSettingDefault) settings.get().getFragmentManager().findFragmentById(R.id.setting_content);
        screen.handleSwitchChange(screen.findPreference(screen.getString(R.string.setting_key_read_sound_key)), false);
        settings.pause().stop().destroy();
        shadowOf(reader.get()).receiveResult(open, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        ConfigMgr.getInstance().load(); // as kept, not as held in memory
        assertFalse(ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey);
        String now = page.layoutCore.getPosition();
        assertEquals(now, volumeDown(reader.get(), page));
        reader.pause().stop().destroy();
        ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey = true;
    }
}
