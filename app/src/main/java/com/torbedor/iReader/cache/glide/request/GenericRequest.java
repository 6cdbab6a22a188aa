/*
 * Loads a URL at full size in ARGB_8888 through ZyImageLoader and wraps the bitmap as a
 * GlideDrawable for the target; a cleared flag mutes the listener, so a request that was replaced
 * or cleared never reaches its target even if its load completes later.
 */
package com.torbedor.iReader.cache.glide.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.cache.glide.load.resource.drawable.GlideDrawable;
import com.torbedor.iReader.cache.glide.request.target.SimpleTarget;

/**
 * The load of one image into one target. A target holds one request: a new one, or
 * {@link #clear()}, silences the one before.
 */
public class GenericRequest {
    private final Context context;
    private final String model;
    /**
     * Volatile so a clear() on one thread is seen by the callback check on another.
     */
    private volatile boolean cleared;

    public GenericRequest(Context context, String model) {
        this.context = context;
        this.model = model;
    }

    public <T extends SimpleTarget<GlideDrawable>> T into(final T target) {
        // Clearing the old request first stops a slower earlier load from overwriting this one's
        // image.
        GenericRequest previous = target.getRequest();
        if (previous != null) {
            previous.clear();
        }
        // Set before get, because a memory hit calls back during get and the target must already
        // hold this request.
        target.setRequest(this);
        ZyImageLoader.getInstance().get(model, new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap bitmap, String url, boolean isImmediate) {
                if (!cleared) {
                    target.onResourceReady(new GlideDrawable(context.getResources(), bitmap), null,
                            GenericRequest.this, isImmediate);
                }
            }

            @Override
            public void onError(Exception e, String url, Drawable errorDrawable) {
                if (!cleared) {
                    target.onLoadFailed(e, url, errorDrawable);
                }
            }
        }, 0, 0, Bitmap.Config.ARGB_8888);
        return target;
    }

    public void clear() {
        cleared = true;
    }
}
