package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.tools.Util;

/**
 * The reader's ad-free entrance at the bottom of the page (BookBrowserFragment.showExemptAdEnter):
 * a small pill with the ad module's entrance text; tapping it opens the ad-free time dialog.
 */
public class ExemptAdTimeEnterView extends TextView {

    public ExemptAdTimeEnterView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(2, 11);
        setTextColor(0xffffffff);
        setSingleLine(true);
        int padding = Util.dipToPixel2(8);
        setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x99000000);
        background.setCornerRadius(Util.dipToPixel2(10));
        setBackground(background);
        setText(R.string.reading_exempt_enter_default);
    }

    /** The entrance's text as the ad module words it now (time left, or the offer). */
    public void setEnterText(String text) {
        if (TextUtils.isEmpty(text)) {
            setText(R.string.reading_exempt_enter_default);
        } else {
            setText(text);
        }
    }

    /** The text the entrance is made with; the same label as setEnterText. */
    public void setButtonText(String text) {
        setEnterText(text);
    }
}
