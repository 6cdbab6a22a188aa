/*
 * Static helpers taking a FloatViewCallback; getFloatView always returns null and dismissFloat
 * performs no action.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.view.View;

public final class FloatViewUtil {

    public static View getFloatView(FloatViewCallback viewCallback){
        return null;
    }

    public static void dismissFloat(FloatViewCallback viewCallback){
    }
}
