package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * The guide over the page that points the reader at read-aloud: a dimmed layer with a hint;
 * a tap tells the callback, which removes the guide.
 */
public class TtsGuideView extends FrameLayout {

    private final TextView mHint;
    private ReadContentLayout mCallback;

    public TtsGuideView(Context context) {
        super(context);
        setBackgroundColor(0x99000000);
        mHint = new TextView(context);
        mHint.setText("点击这里，开启语音朗读");
        mHint.setTextColor(Color.WHITE);
        mHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END);
        params.bottomMargin = Util.dipToPixel2(120);
        params.rightMargin = Util.dipToPixel2(24);
        addView(mHint, params);
        setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.onGuideClick();
            }
        });
    }

    public void setCallback(ReadContentLayout callback) {
        mCallback = callback;
    }

    /** Back to the first look before it is shown again. */
    public void reset() {
        setAlpha(1f);
        setVisibility(VISIBLE);
        mHint.setVisibility(VISIBLE);
    }
}
