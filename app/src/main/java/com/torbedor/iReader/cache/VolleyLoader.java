package com.torbedor.iReader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dj.qinxian.cache.BitmapMemoryCache;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;

/**
 * The app's image loader: drawables, local image files, and images by URL kept in a local file,
 * all through one memory cache. The URL calls are made on the main thread.
 */
public class VolleyLoader extends BaseImageLoader {
    private static VolleyLoader sInstance;

    private VolleyLoader() {
        super(new BitmapMemoryCache(BitmapMemoryCache.defaultSize()));
    }

    public static synchronized VolleyLoader getInstance() {
        if (sInstance == null) {
            sInstance = new VolleyLoader();
        }
        return sInstance;
    }

    /** A drawable resource, decoded once. */
    public Bitmap get(Context context, int resId) {
        return loadResourceById(context, resId);
    }

    /** An image file (or "/assets/..." or "/res/raw/..."), subsampled to about the size given; 0 for whole. */
    public Bitmap get(String filePath, int maxWidth, int maxHeight) {
        return loadBitmap(IreaderApplication.getInstance(), filePath, maxWidth, maxHeight);
    }

    public ImageContainer get(String url, String filePath, ImageListener listener) {
        return get(url, filePath, listener, 0, 0);
    }

    public ImageContainer get(String url, String filePath, ImageListener listener, Bitmap.Config config) {
        return doLoadImage(url, localPath(url, filePath), true, listener, 0, 0, config);
    }

    /**
     * The image at url, kept in filePath: read from the file when it is there, else downloaded
     * and saved to it. Without a filePath the image is kept in the cache directory.
     */
    public ImageContainer get(String url, String filePath, ImageListener listener, int maxWidth, int maxHeight) {
        return doLoadImage(url, localPath(url, filePath), true, listener, maxWidth, maxHeight, Bitmap.Config.RGB_565);
    }

    /** What get(url, filePath, ...) at full size left in memory for filePath. */
    @Override
    public Bitmap getCachedBitmap(String filePath) {
        return super.getCachedBitmap(filePath);
    }

    private static String localPath(String url, String filePath) {
        return TextUtils.isEmpty(filePath) ? PATH.getCacheDir() + CacheUtils.md5(url) : filePath;
    }
}
