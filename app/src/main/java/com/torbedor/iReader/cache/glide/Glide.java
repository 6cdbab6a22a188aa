package com.torbedor.iReader.cache.glide;

import android.content.Context;

import com.torbedor.iReader.cache.glide.request.GenericRequest;
import com.torbedor.iReader.cache.glide.request.target.SimpleTarget;

/**
 * Loads an image into a target: {@code Glide.with(context).load(url).into(target)}, through
 * {@link ZyImageLoader}.
 */
public class Glide {
    private final Context context;

    private Glide(Context context) {
        this.context = context;
    }

    public static Glide with(Context context) {
        return new Glide(context);
    }

    public GenericRequest load(String url) {
        return new GenericRequest(context, url);
    }

    /** Stops the target hearing its request. */
    public static void clear(SimpleTarget<?> target) {
        GenericRequest request = target.getRequest();
        if (request != null) {
            request.clear();
            target.setRequest(null);
        }
    }
}
