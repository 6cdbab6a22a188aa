package com.dj.qinxian.screenshot;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Watches the phone's pictures: a new picture whose name or path says it is a screenshot is
 * handed to the listener.
 */
public class ScreenshotMonitor extends ContentObserver {
    private static final String[] PROJECTION = {MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA};

    /** Told when the user takes a screenshot while the page is shown. */
    public interface BookshelfCallback {
        void onShareContent(String bookName);
    }

    public interface Listener {
        void onScreenshot(String name);
    }

    private final ContentResolver resolver;
    private final Listener listener;

    public ScreenshotMonitor(ContentResolver resolver, Listener listener) {
        super(new Handler(Looper.getMainLooper()));
        this.resolver = resolver;
        this.listener = listener;
    }

    public void start() {
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this);
    }

    public void stop() {
        resolver.unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (uri == null) {
            return;
        }
        try (Cursor cursor = resolver.query(uri, PROJECTION, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String name = cursor.getString(0);
            String path = cursor.getString(1);
            if (isScreenshot(name) || isScreenshot(path)) {
                listener.onScreenshot(name);
            }
        } catch (RuntimeException e) {
            // a picture that can't be read is not a screenshot we can share
        }
    }

    static boolean isScreenshot(String name) {
        if (name == null) {
            return false;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.contains("screenshot") || lower.contains("screen_shot") || lower.contains("截屏") || lower.contains("截图");
    }
}
