/*
 * Reads page bitmaps on a pool of two threads and hands each one to its page on the main thread.
 * loadPage answers at once when the page already holds a bitmap. Otherwise it records the page's
 * cache key in mLoading so a page is read only once at a time, and queues a PageLoad. The PageLoad
 * calls readPage and posts page.onLoaded, and it drops the key in a finally block. readPage takes
 * the image from the chapter zip, from a file already on disk, or from a download it waits for up
 * to 30 seconds. stopAll and release stop pending and running loads.
 */
package com.torbedor.iReader.cartoon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.download.PageDownloadTask;
import com.torbedor.iReader.tools.FILE;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The page images of a comic: each page's image is read from the downloaded chapter, or from its
 * file, downloaded first when it is not there (PageDownloadTask), and handed to the page on the
 * main thread.
 */
public class PaintStore {
    /** How long one page's download may take. */
    private static final long DOWNLOAD_TIMEOUT_MS = 30000;

    /**
     * Two threads at most with an unbounded queue, so further pages wait in the queue; every
     * Runnable given to execute here is a PageLoad, which stopAll relies on.
     */
    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keys of pages queued or being read; touched from the main thread and the pool threads, so
     * each use locks on the set itself.
     */
    private final Set<String> mLoading = new HashSet<>();

    public void loadPage(final CartoonPaintHead.PaintPageInfo page, final String bookId, final int lineType) {
        if (page.bitmap != null) {
            page.onLoaded(page.bitmap);
            return;
        }
        final String key = CartoonTool.buildPageCacheKey(bookId, page.head.mChapID, page.index);
        synchronized (mLoading) {
            // add returns false when the key is already present, so a second request for a page in
            // flight is dropped and only the first load's page gets onLoaded.
            if (!mLoading.add(key)) {
                return;
            }
        }
        mExecutor.execute(new PageLoad(key) {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = readPage(page, bookId, lineType);
                    // A null bitmap gives no callback at all; the key is still removed below, so
                    // asking again retries.
                    if (bitmap != null) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                page.onLoaded(bitmap);
                            }
                        });
                    }
                } finally {
                    // In finally so that a throwing readPage still frees the key; otherwise the
                    // page could never be requested again.
                    synchronized (mLoading) {
                        mLoading.remove(key);
                    }
                }
            }
        });
    }

    private Bitmap readPage(CartoonPaintHead.PaintPageInfo page, String bookId, int lineType) {
        // A url not starting with "http" is taken as an entry name inside the chapter zip; a null
        // url goes to the download branch instead.
        if (page.url != null && !page.url.startsWith("http")) {
            // a downloaded chapter: the image is the entry of that name in the chapter's file
            return readEntry(PATH.getPaintPath(bookId, String.valueOf(page.head.mChapID)), page.url);
        }
        PageDownloadTask task = new PageDownloadTask(page.url, bookId, page.head.mChapID, page.index,
                page.head.getPageSize(), lineType, null);
        task.pageInfo = page;
        String path = task.getFilePath();
        // A page file already on disk skips the download and the wait.
        if (!FILE.isExist(path)) {
            PageDownloadTask.CompletionFlag flag = new PageDownloadTask.CompletionFlag();
            task.setWaitFlag(flag);
            // Object.wait requires holding the flag's monitor, so it is held across download() and
            // the wait; wait releases it while sleeping.
            synchronized (flag) {
                task.download();
                long end = System.currentTimeMillis() + DOWNLOAD_TIMEOUT_MS;
                while (!flag.finished && System.currentTimeMillis() < end) {
                    try {
                        // The remaining time is recomputed on each wakeup: woken early after 12 s,
                        // the next wait is for the remaining 18 s.
                        flag.wait(end - System.currentTimeMillis());
                    } catch (InterruptedException e) {
                        // shutdownNow in release interrupts the worker, which ends here with no
                        // callback.
                        return null;
                    }
                }
                // Reached on timeout as well as on failure, since succeeded stays unset.
                if (!flag.succeeded) {
                    return null;
                }
            }
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, CartoonTool.getDecodeOptions());
        // A slice of a long image shows the part from startY to endY.
        if (bitmap != null && page.isCartoonType2Page() && page.endY <= bitmap.getHeight() && page.endY > page.startY) {
            // Example: a 3000-pixel-tall image with startY 1000 and endY 1800 gives an
            // 800-pixel-tall bitmap starting at row 1000; out-of-range bounds keep the whole
            // image.
            bitmap = Bitmap.createBitmap(bitmap, 0, page.startY, bitmap.getWidth(), page.endY - page.startY);
        }
        return bitmap;
    }

    private static Bitmap readEntry(String paintPath, String name) {
        try {
            ZipFile zip = new ZipFile(paintPath);
            try {
                ZipEntry entry = zip.getEntry(name);
                // The return value is computed before the finally block closes the zip, so the
                // stream is fully decoded first.
                return entry == null ? null : BitmapFactory.decodeStream(zip.getInputStream(entry), null,
                        CartoonTool.getDecodeOptions());
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            // A missing or unreadable chapter file yields null, like a missing entry.
            return null;
        }
    }

    /** Drops the pages still waiting to be read; they are read again when asked for again. */
    public void stopAll() {
        List<Runnable> dropped = new ArrayList<>();
        // Only queued loads are drained; running ones finish and clear their own keys.
        mExecutor.getQueue().drainTo(dropped);
        synchronized (mLoading) {
            for (Runnable load : dropped) {
                mLoading.remove(((PageLoad) load).key);
            }
        }
    }

    /** The reading of one page, known by its key. */
    private abstract static class PageLoad implements Runnable {
        /**
         * Lets stopAll remove the keys of loads it takes off the queue.
         */
        final String key;

        PageLoad(String key) {
            this.key = key;
        }
    }

    public void release() {
        mExecutor.shutdownNow();
    }
}
