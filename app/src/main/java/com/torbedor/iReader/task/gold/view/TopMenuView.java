package com.torbedor.iReader.task.gold.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

/**
 * An entry of the reading page's top row (the ad-free entry, the second menu): a small pill with
 * its text; highlighted it is filled, in its default state outlined; its colours follow the page's
 * theme.
 */
public class TopMenuView extends TextView {

    private final GradientDrawable mBackground = new GradientDrawable();
    private boolean mHighlight;
    private String mReadContent = "";

    public TopMenuView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setSingleLine(true);
        mBackground.setCornerRadius(Util.dipToPixel2(10));
        setBackground(mBackground);
        setTheme(null);
    }

    public void setMenuItem(boolean highlight, String text) {
        mHighlight = highlight;
        setText(text);
        setTheme(null);
    }

    public String getMenuText() {
        return getText() == null ? "" : getText().toString();
    }

    /** The content the entry shows now (reported with the exposure). */
    public void setReadContent(boolean highlight, String content) {
        mReadContent = content == null ? "" : content;
        setMenuItem(highlight, mReadContent);
    }

    public String getReadContent() {
        return mReadContent;
    }

    public void setDefaultState(boolean isDefault) {
        mHighlight = !isDefault;
        setTheme(null);
    }

    /** themeKey: the page's theme; null keeps day or night as the app has it. */
    public void setTheme(String themeKey) {
        boolean night = PluginRely.getEnableNight();
        int accent = night ? 0xFF8A6A3A : 0xFFE8554D;
        if (mHighlight) {
            mBackground.setColor(accent);
            mBackground.setStroke(0, accent);
            setTextColor(night ? 0xFF222222 : 0xFFFFFFFF);
        } else {
            mBackground.setColor(0x00000000);
            mBackground.setStroke(Util.dipToPixel2(1), accent);
            setTextColor(accent);
        }
    }
}
