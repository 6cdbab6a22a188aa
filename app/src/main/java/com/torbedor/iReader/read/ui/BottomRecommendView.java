/*
 * Builds a horizontal pill with a text label and a close cross on a rounded background, and takes
 * its colours from the reader's night setting. The pill's own click and the cross's click are set
 * separately by the caller. The theme is applied once in the constructor, and nothing here listens
 * for a change of night mode, so onRenderingTheme has to be called again when it changes.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

/**
 * The pill at the bottom of a finished book's page that offers other books ("换书"): a tap on it
 * opens the list of recommended books, the cross hides it.
 */
public class BottomRecommendView extends LinearLayout {

    private final TextView mText;
    private final TextView mClose;
    /**
     * One drawable kept as a field and set as the background, so onRenderingTheme can recolour it
     * in place instead of building a new one.
     */
    private final GradientDrawable mBackground = new GradientDrawable();

    public BottomRecommendView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Util.dipToPixel2(12);
        setPadding(pad, Util.dipToPixel2(6), Util.dipToPixel2(6), Util.dipToPixel2(6));
        mBackground.setCornerRadius(Util.dipToPixel2(18));
        setBackground(mBackground);
        mText = new TextView(context);
        mText.setText("换一本书读读");
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(mText);
        mClose = new TextView(context);
        mClose.setText("×");
        mClose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The cross gets a left padding equal to the pill's start padding, which spaces it from
        // the label and widens the area that reaches its own listener.
        mClose.setPadding(pad, 0, Util.dipToPixel2(6), 0);
        addView(mClose);
        onRenderingTheme();
    }

    public void setRootClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setCloseListener(View.OnClickListener listener) {
        mClose.setOnClickListener(listener);
    }

    public void onRenderingTheme() {
        // Night mode is read at call time, so the pill shows whichever mode was on when this last
        // ran.
        boolean night = PluginRely.getEnableNight();
        mBackground.setColor(night ? 0xFF2E2E2E : 0xFFF2EFE8);
        int text = night ? 0xFF8A8A8A : 0xFF333333;
        mText.setTextColor(text);
        mClose.setTextColor(text);
    }
}
