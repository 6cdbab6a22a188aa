// Stands in for the native layout engine (com.torbedor.iReader.JNI): a page snapshot rendered by the
// plain-Java engine.
package com.torbedor.iReader.JNI;

import android.graphics.Bitmap;

public class JNIBitmap {
    private Bitmap bitmap;

    JNIBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
