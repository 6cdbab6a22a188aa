package com.torbedor.iReader.cache.glide.load.model;

import android.content.Context;

/**
 * Builds the {@link ModelLoader} of one kind of model.
 */
public interface ModelLoaderFactory<T, Y> {
    ModelLoader<T, Y> build(Context context, GenericLoaderFactory factories);

    void teardown();
}
