// Stands in for the native layout engine (com.torbedor.iReader.JNI): progress of dividing the book
// into pages.
package com.torbedor.iReader.JNI.engine;

public interface JNIDividePageCallback {
    void onStart();

    void onChange(int chapterIndex);

    void onEnd();
}
