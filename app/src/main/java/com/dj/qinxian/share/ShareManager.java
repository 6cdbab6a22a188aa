package com.dj.qinxian.share;

import com.dj.qinxian.screenshot.ScreenshotMonitor;
import com.torbedor.iReader.app.APP;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Offers to share what is on screen when the user takes a screenshot: while a page listens, the
 * screenshot monitor runs, and each screenshot is handed to the listening pages.
 */
public class ShareManager {
    private static ShareManager sInstance;

    private final CopyOnWriteArrayList<ScreenshotMonitor.BookshelfCallback> callbacks = new CopyOnWriteArrayList<>();
    private ScreenshotMonitor monitor;

    public static synchronized ShareManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShareManager();
        }
        return sInstance;
    }

    public synchronized void addListener(ScreenshotMonitor.BookshelfCallback callback) {
        if (callback == null || callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
        if (monitor == null) {
            monitor = new ScreenshotMonitor(APP.getAppContext().getContentResolver(), name -> {
                for (ScreenshotMonitor.BookshelfCallback c : callbacks) {
                    c.onShareContent(name);
                }
            });
            monitor.start();
        }
    }

    public synchronized void removeCallback(ScreenshotMonitor.BookshelfCallback callback) {
        callbacks.remove(callback);
        if (callbacks.isEmpty() && monitor != null) {
            monitor.stop();
            monitor = null;
        }
    }
}
