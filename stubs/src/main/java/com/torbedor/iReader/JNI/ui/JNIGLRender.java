// Stands in for the native layout engine (com.torbedor.iReader.JNI): the GL surface the native
// engine drew on. The plain-Java engine draws in MainView instead.
package com.torbedor.iReader.JNI.ui;

public interface JNIGLRender {
    void requestRender();
}
