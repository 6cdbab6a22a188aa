/*
 * Static helpers taking a FloatWindow: releaseFloat has no statements and getFloatView always
 * returns null.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.view.View;

public final class FloatWindowUtils {


    public static void releaseFloat(FloatWindow floatWindow) {

    }

    public static View getFloatView(FloatWindow window) {
        return null;
    }
}
