package com.torbedor.iReader.cache;

import android.graphics.Bitmap;

/**
 * One image request and, once loaded, its bitmap.
 */
public class ImageContainer {
    public Bitmap mBitmap;
    public String mCacheKey;
    private final String mRequestUrl;
    private final String mKey;
    final ImageListener mListener;

    /**
     * @param key      the local file the image is read from and saved to
     * @param cacheKey its key in the memory cache
     */
    public ImageContainer(Bitmap bitmap, String requestUrl, String key, String cacheKey, ImageListener listener) {
        mBitmap = bitmap;
        mRequestUrl = requestUrl;
        mKey = key;
        mCacheKey = cacheKey;
        mListener = listener;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public String getRequestUrl() {
        return mRequestUrl;
    }
}
