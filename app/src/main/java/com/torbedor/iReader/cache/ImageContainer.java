package com.torbedor.iReader.cache;

import android.graphics.Bitmap;

/**
 * One image request and, once loaded, its bitmap.
 */
public class ImageContainer {
    public Bitmap mBitmap;
    /** The key the request was made with: the local file the image is kept in. */
    public String mCacheKey;
    private final String mRequestUrl;

    /**
     * @param memoryKey the bitmap's key in the memory cache (cacheKey with the size asked for)
     * @param listener  the listener still to hear of the request, null once it is answered
     */
    public ImageContainer(Bitmap bitmap, String requestUrl, String cacheKey, String memoryKey, ImageListener listener) {
        mBitmap = bitmap;
        mRequestUrl = requestUrl;
        mCacheKey = cacheKey;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public String getRequestUrl() {
        return mRequestUrl;
    }
}
