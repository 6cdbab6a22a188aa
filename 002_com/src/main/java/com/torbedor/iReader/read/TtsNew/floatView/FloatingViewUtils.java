/*
 * Static helpers around FloatingView whose bodies are empty: bindFragment has no effect and
 * getFloatView returns null for any input.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.view.View;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public final class FloatingViewUtils {
    public static void bindFragment(FloatingView floatView, BaseFragment fragment) {
    }

    public static View getFloatView(FloatingView floatingView) {
        return null;
    }
}
