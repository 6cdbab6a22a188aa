/*
 * Runs on the application handler after LoadBitmapRunnable decodes: caches the bitmap under the
 * sized key and reports it with isImmediate false.
 */
package com.torbedor.iReader.cache;

import android.graphics.Bitmap;

class PostResultRunnable implements Runnable {
    final LoadBitmapRunnable loader;
    final Bitmap bitmap;

    PostResultRunnable(LoadBitmapRunnable loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
    	loader.imageLoader.cacheBitmap(loader.key, bitmap);

        ImageContainer tmpContainer = new ImageContainer(bitmap, loader.url, loader.path, loader.key, null);
        loader.listener.onResponse(tmpContainer,false);
    }
}
