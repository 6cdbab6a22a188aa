package com.torbedor.iReader.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torbedor.iReader.app.IreaderApplication;

/**
 * Small UI helpers.
 */
public class UiUtil {

    /** The drawable with its bounds at its intrinsic size (as setCompoundDrawables draws it). */
    public static Drawable getDrawable(int resId) {
        Drawable drawable = IreaderApplication.getInstance().getResources().getDrawable(resId, null);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    public static void hideVirtualKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
