// Stands in for the native layout engine (com.torbedor.iReader.JNI): the app hands the engine the
// Handler that receives its messages.
package com.torbedor.iReader.JNI;

import android.os.Handler;

public interface JNIHandler {
    Handler getHandler();
}
