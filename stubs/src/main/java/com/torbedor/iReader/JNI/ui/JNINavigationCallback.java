// Stands in for the native layout engine (com.torbedor.iReader.JNI): told when a jump has finished.
package com.torbedor.iReader.JNI.ui;

public interface JNINavigationCallback {
    void onNavigationSuccess();
}
