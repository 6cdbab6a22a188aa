package com.torbedor.iReader.cache.glide.request.animation;

/**
 * How a resource is to be shown when it arrives; null when it is shown at once.
 */
public interface GlideAnimation<R> {
}
