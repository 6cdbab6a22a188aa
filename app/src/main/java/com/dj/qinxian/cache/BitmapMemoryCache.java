package com.dj.qinxian.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded bitmaps by key, the least recently used dropped first once their bytes pass the limit.
 */
public class BitmapMemoryCache {
    private final LruCache<String, Bitmap> cache;

    public BitmapMemoryCache(int maxBytes) {
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /** An eighth of the heap the app may use. */
    public static int defaultSize() {
        return (int) (Runtime.getRuntime().maxMemory() / 8);
    }

    public Bitmap getBitmap(String key) {
        return key == null ? null : cache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public void clearMemory() {
        cache.evictAll();
    }
}
