/*
 * A ContentProvider is registered under MediaStore.AUTHORITY to answer picture queries, and
 * content-change notifications are then fired for image URIs. ShareManager's listener must receive
 * only the screenshot's name, and nothing once the listener is removed. The manager's static
 * instance is cleared first, so the test gets a fresh one.
 */
package com.dj.qinxian.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.dj.qinxian.screenshot.ScreenshotMonitor;
import com.torbedor.iReader.app.APP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotShareTest {

    /** The phone's pictures: row 1 is a screenshot, row 2 a photo. */
    public static class Pictures extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row's values fill the columns in the order the caller's projection lists them,
            // so callers are expected to ask for a name column and then a path column.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The row depends only on the last path segment: "1" gives the screenshot, and any
            // other id gives the photo.
            if (uri.getLastPathSegment().equals("1")) {
                cursor.addRow(new Object[]{"Screenshot_20261216.png", "/sdcard/Pictures/Screenshots/Screenshot_20261216.png"});
            } else {
                cursor.addRow(new Object[]{"IMG_0002.jpg", "/sdcard/DCIM/IMG_0002.jpg"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The write operations are not needed by these tests and report nothing done.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A screenshot taken while the reader listens is offered for sharing; a photo is not, nor after the reader leaves. */
    @Test
    public void screenshotIsHandedToTheListeningPage() {
        // the manager is the process's: an earlier test's page may have left its watch on that test's phone
        ReflectionHelpers.setStaticField(ShareManager.class, "sInstance", null);
        // The provider is registered before the listener is added, so the manager's queries
        // resolve to it.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        List<String> shared = new ArrayList<>();
        // Each name handed to the listener is appended to the list.
        ScreenshotMonitor.BookshelfCallback page = shared::add;
        ShareManager.getInstance().addListener(page);

        Uri pictures = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The photo's change comes before the screenshot's, so a list holding only the screenshot
        // shows that the photo was passed over.
        APP.getAppContext().getContentResolver().notifyChange(Uri.withAppendedPath(pictures, "2"), null);
        APP.getAppContext().getContentResolver().notifyChange(Uri.withAppendedPath(pictures, "1"), null);
        // Idling delivers the change notifications and any work they post to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Screenshot_20261216.png"), shared);

        // After removal, the same screenshot change must not reach the list, so the size stays 1.
        ShareManager.getInstance().removeCallback(page);
        APP.getAppContext().getContentResolver().notifyChange(Uri.withAppendedPath(pictures, "1"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shared.size());
    }
}
