package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.Util;

/**
 * The button at the bottom of a page of the book read aloud: back to where the voice reads, or
 * (the "bt1" group) reading aloud from this page.
 */
public class TTSReturnToTTSView extends TextView {

    public TTSReturnToTTSView(Context context) {
        super(context);
        setText("bt1".equals(ABTestUtil.getUserGroupEventKey("readTopStyle")) ? "从本页开始听" : "回到阅读位置");
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setGravity(Gravity.CENTER);
        int pad = Util.dipToPixel2(14);
        setPadding(pad, 0, pad, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6E8554D);
        background.setCornerRadius(Util.dipToPixel2(14));
        setBackground(background);
    }

    public void dismiss() {
        Util.removeView(this);
    }
}
