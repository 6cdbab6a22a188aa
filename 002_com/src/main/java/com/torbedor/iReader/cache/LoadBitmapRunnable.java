/*
 * Decodes a local file on a pool thread and posts the bitmap to the application handler, where
 * PostResultRunnable caches and delivers it.
 */
package com.torbedor.iReader.cache;

import android.graphics.Bitmap;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.BM;

class LoadBitmapRunnable implements Runnable {
    final BaseImageLoader imageLoader;
    final String path;
    final String key;
    final String url;
    final ImageListener listener;

    LoadBitmapRunnable(BaseImageLoader imageLoader, String path, String key, String url, ImageListener listener) {
        this.imageLoader = imageLoader;
        this.path = path;
        this.key = key;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        final Bitmap bitmap = BM.decode(path, null);
        // Without a handler the decoded bitmap is neither cached nor delivered.
        if (IreaderApplication.getInstance().getHandler() != null) {
            IreaderApplication.getInstance().getHandler().post(new PostResultRunnable(this, bitmap));
        }
    }

}
