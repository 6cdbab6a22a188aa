/*
 * Decodes bitmaps from app assets, classpath raw resources, Android resources, local files or the
 * network, and keeps each usable result in the shared BitmapMemoryCache, keyed by
 * CacheUtils.buildKey (source plus width plus height). The synchronous loaders check the cache,
 * decode on a miss, cache the result and return it, swallowing failures so callers get null
 * instead of an exception. doLoadImage is the asynchronous path: it answers a cache hit at once,
 * otherwise it reports an empty container and then either decodes a local file through
 * LoadBitmapRunnable and PostResultRunnable, or fetches through ZyImageLoader and also writes the
 * download to the file named by the key.
 */
package com.torbedor.iReader.cache;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.dj.qinxian.cache.BitmapMemoryCache;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BaseImageLoader implements ComponentCallbacks {
    /**
     * The load and lookup methods use it without a null check, so the constructor must receive a
     * non-null cache; LoadBitmapRunnable and PostResultRunnable reach it through cacheBitmap.
     */
    protected BitmapMemoryCache imageCache;

    protected BaseImageLoader(BitmapMemoryCache imageCache) {
        this.imageCache = imageCache;
    }

    /**
     * doLoadImage calls the listener before returning, so this check keeps those immediate
     * callbacks on the main thread; any other thread gets an IllegalStateException.
     */
    private void checkMainThread() {
        if (!TtsUtils.isMainThread()) {
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        }
    }

    /**
     * Writes the bitmap on the thread pool, so the caller does no file I/O; a null or empty path,
     * or a null or recycled bitmap, is skipped.
     */
    private void saveBitmapToFile(final String path, final Bitmap bitmap) {
        if (STR.isEmptyNull(path))
            return;
        if (bitmap != null && !BM.isRecycle(bitmap)) {
            ThreadPoolManager.execute2(new Runnable() {
                public void run() {

                    File file = new File(path);
                    // Deleting first means the new image fully replaces any old file.
                    if (file.exists()) {
                        file.delete();
                    }
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        // The format depends only on hasAlpha: PNG keeps transparency, opaque
                        // bitmaps go to JPEG at quality 100.
                        if (bitmap.hasAlpha()) {
                            bitmap.compress(CompressFormat.PNG, 100, out);
                        } else {
                            bitmap.compress(CompressFormat.JPEG, 100, out);
                        }
                        out.flush();
                        out.close();
                    } catch (Throwable e) {
                        try {
                            // A failed write removes the partial file so a later existence check
                            // in doLoadImage does not pick up a truncated image.
                            file.delete();
                            e.printStackTrace();
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Stands in for a null listener so doLoadImage can call onResponse and onErrorResponse
     * unconditionally; both callbacks do nothing.
     */
    private ImageListener emptyListener() {
        return new ImageListener() {
            @Override
            public void onErrorResponse(ErrorVolley error) {
            }

            @Override
            public void onResponse(final ImageContainer response, boolean isImmediate) {
            }
        };
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
    }

    @Override
    public void onLowMemory() {
        // Drops every cached bitmap when the system reports low memory; any failure while clearing
        // is ignored.
        try {
            if (imageCache != null)
                imageCache.clearMemory();
        } catch (Throwable e) {
        }
    }

    public void onStart() {

    }

    public void onStop() {

    }

    protected void onReset() {

    }

    protected void onImageLoaded(ImageContainer response) {
    }

    /**
     * Null or recycled bitmaps are not stored, so callers can pass a failed decode straight
     * through.
     */
    protected void cacheBitmap(String key, Bitmap bm) {
        if (CacheUtils.isBitmapRecycled(bm))
            return;
        imageCache.putBitmap(key, bm);
    }

    /**
     * Returns the bitmap cached under key, or on a miss decodes the resource id and caches it
     * under that key; exceptions are swallowed and an OutOfMemoryError triggers System.gc() before
     * returning.
     */
    protected Bitmap getCachedOrResource(Context context, String key, int resource) {
        Bitmap bitmap = null;
        try {
            bitmap = imageCache.getBitmap(key);
            if (CacheUtils.isBitmapRecycled(bitmap)) { // From memory first
                bitmap = BitmapFactory.decodeResource(context.getResources(), resource, null);
                cacheBitmap(key, bitmap);
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return bitmap;
    }

    /**
     * The cache key is filePath plus both bounds, e.g. "/assets/cover.png" with 200 and 300 gives
     * "/assets/cover.png200300". "/assets/" paths are opened as assets without that 8-character
     * prefix ("cover.png"); "/res/raw/" paths are tried on the classpath first, then as assets
     * with the 9-character prefix removed; anything else goes to loadFromFile. Every decode uses
     * RGB_565.
     */
    public Bitmap loadBitmap(Context context, String filePath, int maxWidth, int maxHeight) {
        String key = CacheUtils.buildKey(filePath, maxWidth, maxHeight);
        Bitmap bitmap = imageCache.getBitmap(key);
        if (CacheUtils.isBitmapRecycled(bitmap)) {
            try {
                BitmapDecoder decoder = new BitmapDecoder();
                if (filePath.startsWith("/assets/")) {
                    bitmap = decoder.decodeStream(context.getResources().getAssets()
                            .open(filePath.substring(8)), Config.RGB_565, maxWidth, maxHeight);
                } else if (filePath.startsWith("/res/raw/")) {
                    InputStream is = getClass().getResourceAsStream(filePath);
                    if (is == null) {
                        bitmap = decoder.decodeStream(context.getResources().getAssets()
                                .open(filePath.substring(9)), Config.RGB_565, maxWidth, maxHeight);
                    } else {
                        bitmap = decoder
                                .decodeStream(is, Config.RGB_565, maxWidth, maxHeight);
                    }
                } else {
                    bitmap = loadFromFile(filePath, maxWidth, maxHeight);
                }
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
            }
            // Runs even after a failed decode; cacheBitmap ignores the null, so the next call
            // tries again.
            cacheBitmap(key, bitmap);
        }
        return bitmap;
    }

    /**
     * Uses the same source rules with bounds 0 and 0, but caches under the bare filePath; a plain
     * file is also cached by loadFromFile under filePath plus "00", so it ends up under both keys.
     */
    protected Bitmap loadBitmapFromPath(Context context, String filePath) {
        Bitmap bitmap = imageCache.getBitmap(filePath);
        if (CacheUtils.isBitmapRecycled(bitmap)) {
            try {
                BitmapDecoder decoder = new BitmapDecoder();
                if (filePath.startsWith("/assets/")) {
                    bitmap = decoder
                            .decodeStream(context.getResources().getAssets()
                                    .open(filePath.substring(8)), Config.RGB_565, 0, 0);
                } else if (filePath.startsWith("/res/raw/")) {
                    InputStream is = getClass().getResourceAsStream(filePath);
                    if (is == null) {
                        bitmap = decoder
                                .decodeStream(context.getResources().getAssets()
                                        .open(filePath.substring(9)), Config.RGB_565, 0, 0);
                    } else {
                        bitmap = decoder.decodeStream(is, Config.RGB_565, 0, 0);
                    }
                } else {
                    bitmap = loadFromFile(filePath, 0, 0);
                }
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
            }
            cacheBitmap(filePath, bitmap);
        }
        return bitmap;
    }

    /**
     * Same steps as getCachedOrResource: lookup under key, then decode of the resource id on a
     * miss.
     */
    protected Bitmap loadResourceWithKey(Context mContext, int resource, String key) {
        Bitmap bitmap = null;
        try {
            bitmap = imageCache.getBitmap(key);
            if (CacheUtils.isBitmapRecycled(bitmap)) {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), resource, null);
                cacheBitmap(key, bitmap);
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return bitmap;
    }

    /**
     * The id itself is the key, e.g. 2131230720 is cached as "2131230720", so calls with the same
     * id share one bitmap.
     */
    protected Bitmap loadResourceById(Context mContext, int resource) {
        Bitmap bitmap = null;
        try {
            String key = String.valueOf(resource);
            bitmap = imageCache.getBitmap(key);
            if (CacheUtils.isBitmapRecycled(bitmap)) {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), resource, null);
                cacheBitmap(key, bitmap);
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return bitmap;
    }

    protected ImageContainer loadImage(String requestUrl, String key, ImageListener imageListener) {
        return loadImageSized(requestUrl, key, imageListener, 0, 0);
    }

    public BitmapMemoryCache getImageCache() {
        return imageCache;
    }

    protected boolean isCached(String requestUrl) {
        return false;
    }


    /**
     * Lookup only; never decodes or fetches, so a miss returns null.
     */
    protected Bitmap getCachedBitmapSized(String requestUrl, int maxWidth, int maxHeight) {
        String key = CacheUtils.buildKey(requestUrl, maxWidth, maxHeight);
        if (CacheUtils.isEmpty(key))
            return null;
        return imageCache.getBitmap(key);
    }

    protected ImageContainer loadImageSized(String requestUrl, String key,
                                            ImageListener imageListener, int maxWidth, int maxHeight) {
        return loadImageWithConfig(requestUrl, key, imageListener, maxWidth, maxHeight, Config.RGB_565);
    }

    /**
     * The cache key comes from key, not requestUrl, so different URLs given the same key share one
     * entry. On a hit the listener gets the bitmap with isImmediate false and nothing is fetched.
     * On a miss it first gets an empty container with isImmediate true, then the final result
     * later with isImmediate false; the empty container is what this method returns.
     */
    protected ImageContainer doLoadImage(final String requestUrl, final String key, boolean bitmapFile,
                                         ImageListener imageListener, final int maxWidth, final int maxHeight, Config decodeConfig) {

        checkMainThread();

        final String cacheKey = CacheUtils.buildKey(key, maxWidth, maxHeight);
        Bitmap cached = imageCache.getBitmap(cacheKey);
        if (imageListener == null) {
            imageListener = emptyListener();
        }
        if (!CacheUtils.isBitmapRecycled(cached)) {
            ImageContainer imageContainer = new ImageContainer(cached, requestUrl, key, cacheKey,
                    null);
            imageListener.onResponse(imageContainer, false);
            return imageContainer;
        }

        final ImageContainer imageContainer = new ImageContainer(null, requestUrl, key, cacheKey,
                imageListener);
        // Lets the caller show a placeholder; this runs on the current thread before doLoadImage
        // returns.
        imageListener.onResponse(imageContainer, true);
        final ImageListener callback = imageListener;
        // With bitmapFile set, key is treated as a local file path, and an existing file is
        // decoded off the main thread instead of downloaded.
        if (bitmapFile && FILE.isExist(key)) {
            // Decode the local file on the thread pool.
            ThreadPoolManager.execute2(new LoadBitmapRunnable(this, key, cacheKey, requestUrl, imageListener));
        } else {

            ZyImageLoaderListener listener = new ZyImageLoaderListener() {
                @Override
                public void onResponse(Bitmap response, String url, boolean isImmediate) {
                    // The download is cached under the sized key and saved to the file at key, so
                    // a later call with bitmapFile true can read it from disk.
                    cacheBitmap(cacheKey, response);
                    saveBitmapToFile(key, response);

                    ImageContainer tmpContainer = new ImageContainer(response, requestUrl, key,
                            cacheKey, null);
                    callback.onResponse(tmpContainer, false);

                }

                @Override
                public void onError(Exception e, String url, Drawable errorDrawable) {
                    // The error carries the unsized key, not cacheKey.
                    ErrorVolley error = new ErrorVolley(e);
                    error.mCacheKey = key;
                    callback.onErrorResponse(error);
                }
            };


            ZyImageLoader.getInstance().get(requestUrl, listener, maxWidth, maxHeight, decodeConfig);
        }

        return imageContainer;
    }

    /**
     * Looks up requestUrl plus "00", the key that loads with bounds 0 and 0 use.
     */
    protected Bitmap getCachedBitmap(String requestUrl) {
        String key = CacheUtils.buildKey(requestUrl, 0, 0);
        if (CacheUtils.isEmpty(key))
            return null;
        return imageCache.getBitmap(key);
    }

    /**
     * Always passes bitmapFile false, so loads arriving here go to ZyImageLoader on a cache miss.
     */
    protected ImageContainer loadImageWithConfig(String requestUrl, String key,
                                                 ImageListener imageListener, int maxWidth, int maxHeight,
                                                 Config decodeConfig) {
        return doLoadImage(requestUrl, key, false, imageListener, maxWidth, maxHeight, decodeConfig);
    }

    /**
     * Decodes only when the file exists; a missing file leaves bitmap null, which cacheBitmap
     * ignores, so null is returned.
     */
    protected Bitmap loadFromFile(String filePath, int maxWidth, int maxHeight) {
        String key = CacheUtils.buildKey(filePath, maxWidth, maxHeight);
        Bitmap bitmap = imageCache.getBitmap(key);
        if (CacheUtils.isBitmapRecycled(bitmap)) {
            if (new File(filePath).exists()) {
                bitmap = new BitmapDecoder().decodeFile(filePath, Config.RGB_565, maxWidth,
                        maxHeight);
            }
            cacheBitmap(key, bitmap);
        }
        return bitmap;
    }

}
