package com.torbedor.iReader.cache.glide.load.model;

import com.torbedor.iReader.cache.glide.load.data.DataFetcher;

/**
 * Turns a model (such as a {@link GlideUrl}) into a fetcher of its data.
 */
public interface ModelLoader<T, Y> {
    DataFetcher<Y> getResourceFetcher(T model, int width, int height);
}
