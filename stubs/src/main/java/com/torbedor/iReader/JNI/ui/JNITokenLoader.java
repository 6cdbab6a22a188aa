// Stands in for the native layout engine (com.torbedor.iReader.JNI): the app's source of DRM tokens,
// asked for each chapter of a serial book (chapter from 1) before it is shown.
package com.torbedor.iReader.JNI.ui;

public interface JNITokenLoader {
    byte[] loadToken(int bookId, int chapterId);
}
