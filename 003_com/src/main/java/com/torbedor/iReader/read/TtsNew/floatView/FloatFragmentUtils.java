/*
 * Static helpers taking a FloatView: attachToFragment also takes a BaseFragment and has no
 * statements, while getFloatView always returns null.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.view.View;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public final class FloatFragmentUtils {

    public static void attachToFragment(FloatView floatView, BaseFragment fragment) {

    }

    public static View getFloatView(FloatView floatView) {
        return null;
    }


}
