/*
 * Writes a 3 MiB file under the app cache, opens ClearCacheFragment over the bookshelf activity,
 * and checks both buttons. clear deletes the file and toasts the freed size. go_clear starts the
 * system app-details settings page for this package. The DBAdapter database is closed after the
 * test.
 */
package com.torbedor.iReader.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The "storage low / lag" page over the main screen, as the launcher's clear-cache shortcut opens it. */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheFragmentTest {

    @After
    public void closeDatabase() {
        DBAdapter.getInstance().close();
    }

    @Test
    public void clearsTheCachesOrOpensTheSystemPage() throws Exception {
        File cached = new File(PATH.getCacheDir(), "pages/page1.bin");
        cached.getParentFile().mkdirs();
        // 3 * 1024 * 1024 = 3145728 zero bytes. The toast below expects 3.0M, which matches only
        // if this file is all the cache that gets counted.
        Files.write(cached.toPath(), new byte[3 * 1024 * 1024]);

        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        ClearCacheFragment page = new ClearCacheFragment();
        shelf.getCoverFragmentManager().startFragment(page);
        // Idling the main looper lets the started fragment create its view before getView is used.
        shadowOf(Looper.getMainLooper()).idle();

        page.getView().findViewById(R.id.clear).performClick();
        assertFalse(cached.exists());
        assertEquals("已清除缓存 3.0M", ShadowToast.getTextOfLatestToast());

        page.getView().findViewById(R.id.go_clear).performClick();
        // Robolectric records the intent the shelf started without launching the settings screen,
        // so the action and data URI can be checked directly.
        Intent system = shadowOf(shelf).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
        assertEquals("package:" + shelf.getPackageName(), system.getData().toString());
    }
}
