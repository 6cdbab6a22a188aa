package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The text of a tip (a note or link shown over the page), laid out at most maxWidth wide; mWidth
 * and mHeight are its measured size, taken before it is placed so the popup can be positioned.
 */
public class TaggingView extends TextView {

    public int mWidth;
    public int mHeight;

    public TaggingView(Context context, String text, int maxWidth) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setLineSpacing(0, 1.2f);
        setText(text);
        TextPaint paint = getPaint();
        String content = text == null ? "" : text;
        int width = (int) Math.ceil(Layout.getDesiredWidth(content, paint));
        width = Math.max(1, Math.min(width, maxWidth));
        StaticLayout layout = StaticLayout.Builder.obtain(content, 0, content.length(), paint, width)
                .setLineSpacing(0, 1.2f).build();
        mWidth = width;
        mHeight = layout.getHeight();
        setWidth(mWidth);
    }
}
