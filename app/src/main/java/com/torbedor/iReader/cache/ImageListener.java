package com.torbedor.iReader.cache;

import com.torbedor.iReader.cache.base.ErrorVolley;

/**
 * Hears an image request of {@link VolleyLoader} on the main thread: first at once (isImmediate,
 * with the bitmap if it was in memory), then with the loaded bitmap or the error.
 */
public interface ImageListener {
    void onResponse(ImageContainer response, boolean isImmediate);

    void onErrorResponse(ErrorVolley error);
}
