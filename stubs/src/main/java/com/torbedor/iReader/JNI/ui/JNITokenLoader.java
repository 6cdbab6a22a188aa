// Stands in for the native layout engine (com.torbedor.iReader.JNI): the app's source of DRM tokens.
// The plain-Java engine reads no DRM books, so it never asks.
package com.torbedor.iReader.JNI.ui;

public interface JNITokenLoader {
    byte[] loadToken(int bookId, int chapterId);
}
