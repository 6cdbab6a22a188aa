/*
 * Serves a bitmap for a URL and size in three tiers: a memory cache keyed by the URL and size, a
 * disk file named by CacheUtils.md5 of the URL under the app cache's images folder, and a download
 * through the loader built by OkHttpGlideUrlLoader.Factory. Misses run on a pool of three daemon
 * threads, and their results are posted back to the main looper, where they enter the memory cache
 * before the listener hears them. The disk file is shared by every size of a URL, so only the
 * decoding differs per size.
 */
package com.torbedor.iReader.cache.glide;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.dj.qinxian.cache.BitmapMemoryCache;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cache.BitmapDecoder;
import com.torbedor.iReader.cache.CacheUtils;
import com.torbedor.iReader.cache.OkHttpGlideUrlLoader;
import com.torbedor.iReader.cache.glide.load.data.DataFetcher;
import com.torbedor.iReader.cache.glide.load.model.GenericLoaderFactory;
import com.torbedor.iReader.cache.glide.load.model.GlideUrl;
import com.torbedor.iReader.cache.glide.load.model.ModelLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL: from memory, else from the disk cache, else over the network (through
 * {@link OkHttpGlideUrlLoader}) into the disk cache. Results reach the listener on the main thread.
 */
public class ZyImageLoader {
    private static final ZyImageLoader INSTANCE = new ZyImageLoader();

    private final BitmapMemoryCache memory = new BitmapMemoryCache(BitmapMemoryCache.defaultSize());
    /**
     * Daemon threads do not keep the process alive; at most three loads run at once and the rest
     * queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "ZyImageLoader");
        thread.setDaemon(true);
        return thread;
    });
    private ModelLoader<GlideUrl, InputStream> loader;

    public static ZyImageLoader getInstance() {
        return INSTANCE;
    }

    public void get(String url, ZyImageLoaderListener listener, int maxWidth, int maxHeight) {
        get(url, listener, maxWidth, maxHeight, Bitmap.Config.RGB_565);
    }

    /**
     * A bitmap in memory is given at once (isImmediate true); otherwise it is loaded on a worker
     * and given later, or the error is.
     */
    public void get(final String url, final ZyImageLoaderListener listener, final int maxWidth, final int maxHeight,
                    final Bitmap.Config config) {
        final String key = CacheUtils.buildKey(url, maxWidth, maxHeight);
        Bitmap cached = memory.getBitmap(key);
        // A hit is answered synchronously on the caller's thread, before get returns, and no
        // worker is used.
        if (!CacheUtils.isBitmapRecycled(cached)) {
            if (listener != null) {
                listener.onResponse(cached, url, true);
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    bitmap = load(url, maxWidth, maxHeight, config);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Exception failure = error;
                // Hands the outcome to the main thread, so the cache put and the listener both run
                // there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            // Only successes are cached, so a failed URL is tried again on the
                            // next get.
                            memory.putBitmap(key, result);
                        }
                        if (listener == null) {
                            return;
                        }
                        if (failure == null) {
                            listener.onResponse(result, url, false);
                        } else {
                            listener.onError(failure, url, null);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String url, int maxWidth, int maxHeight, Bitmap.Config config) throws Exception {
        File file = new File(new File(IreaderApplication.getInstance().getCacheDir(), "images"), CacheUtils.md5(url));
        // The file's presence alone counts as cached, so download only moves a completely written
        // file to this name.
        if (!file.exists()) {
            download(new GlideUrl(url), maxWidth, maxHeight, file);
        }
        Bitmap bitmap = new BitmapDecoder().decodeFile(file.getPath(), config, maxWidth, maxHeight);
        // Deleting undecodable data forces a fresh download next time instead of failing on the
        // same file again.
        if (bitmap == null) {
            file.delete();
            throw new IOException("not an image: " + url);
        }
        return bitmap;
    }

    private void download(GlideUrl url, int width, int height, File file) throws Exception {
        DataFetcher<InputStream> fetcher = loader().getResourceFetcher(url, width, height);
        file.getParentFile().mkdirs();
        // Writing into a unique temporary file in the same folder and renaming at the end keeps
        // partial downloads away from the final name.
        File tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
        try (OutputStream out = new FileOutputStream(tmp)) {
            InputStream in = fetcher.loadData(Priority.NORMAL);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // A failed transfer leaves no temporary file behind; the exception goes on to the
            // worker, which reports it.
            tmp.delete();
            throw e;
        } finally {
            // Runs after success and failure alike, releasing what the fetcher opened.
            fetcher.cleanup();
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("cannot store " + file);
        }
    }

    /**
     * Synchronized because the worker threads can ask for it at once; the loader is built on first
     * use and kept.
     */
    private synchronized ModelLoader<GlideUrl, InputStream> loader() {
        if (loader == null) {
            loader = new OkHttpGlideUrlLoader.Factory().build(IreaderApplication.getInstance(), new GenericLoaderFactory());
        }
        return loader;
    }
}
