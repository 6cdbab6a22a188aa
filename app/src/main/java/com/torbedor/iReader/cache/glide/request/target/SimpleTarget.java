/*
 * Holds the request a target is bound to, set by GenericRequest.into and reset by Glide.clear, and
 * receives its result.
 */
package com.torbedor.iReader.cache.glide.request.target;

import android.graphics.drawable.Drawable;

import com.torbedor.iReader.cache.glide.request.GenericRequest;
import com.torbedor.iReader.cache.glide.request.animation.GlideAnimation;

/**
 * Receives what a {@link GenericRequest} loads, on the main thread.
 */
public abstract class SimpleTarget<Z> {
    private GenericRequest request;

    /**
     * isFromMemoryCache gets the loader's isImmediate flag.
     */
    public abstract void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation, GenericRequest request,
                                         boolean isFromMemoryCache);

    /**
     * Does nothing unless overridden, so failures are ignored by default.
     */
    public void onLoadFailed(Exception e, String errorDesc, Drawable errorDrawable) {
    }

    public GenericRequest getRequest() {
        return request;
    }

    public void setRequest(GenericRequest request) {
        this.request = request;
    }
}
