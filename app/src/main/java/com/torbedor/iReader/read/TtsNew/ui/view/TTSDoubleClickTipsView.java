/*
 * Builds a dark strip with a fixed tip text and a "×" mark, held in a FrameLayout. tipsLayout is
 * public so the owner can attach a tap handler; this class sets none. dismiss removes the whole
 * view.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * The tip over a book being read aloud: a double tap on the page turns to the place read; its
 * layout (tipsLayout) closes it when tapped.
 */
public class TTSDoubleClickTipsView extends FrameLayout {

    /**
     * Exposed so a caller can set its click listener.
     */
    public final LinearLayout tipsLayout;

    public TTSDoubleClickTipsView(Context context) {
        super(context);
        tipsLayout = new LinearLayout(context);
        tipsLayout.setGravity(Gravity.CENTER_VERTICAL);
        tipsLayout.setBackgroundColor(0xCC000000);
        int pad = Util.dipToPixel2(10);
        // Vertical padding is half the horizontal padding: 10dp at the sides, 5dp at the top and
        // bottom.
        tipsLayout.setPadding(pad, pad / 2, pad, pad / 2);
        TextView text = new TextView(context);
        text.setText("双击屏幕，回到朗读位置");
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tipsLayout.addView(text);
        TextView close = new TextView(context);
        close.setText(" ×");
        close.setTextColor(Color.WHITE);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tipsLayout.addView(close);
        // Wrap_content, so only the strip takes space inside the frame.
        addView(tipsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Passes this frame, not tipsLayout, to Util.removeView, so the tip goes as one.
     */
    public void dismiss() {
        Util.removeView(this);
    }
}
