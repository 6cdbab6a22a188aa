package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A text with its drawable, both centred (the book list's empty states). */
public class ViewCenterDrawableTV extends TextView {

    public ViewCenterDrawableTV(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }
}
