package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.torbedor.iReader.tools.Util;

/**
 * The text of a note in its bubble, wrapped at the widest the bubble may be; mWidth and mHeight
 * are the size it takes, known as soon as it is made, so the bubble can be placed first.
 */
public class TaggingView extends View {
    public int mWidth;
    public int mHeight;
    private final StaticLayout layout;

    public TaggingView(Context context, String text, int maxWidth) {
        super(context);
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(Util.dipToPixel2(context, 15));
        String tip = text == null ? "" : text;
        int width = Math.max(1, Math.min(maxWidth, (int) Math.ceil(Layout.getDesiredWidth(tip, paint))));
        layout = StaticLayout.Builder.obtain(tip, 0, tip.length(), paint, width).setLineSpacing(0, 1.2f).build();
        mWidth = width;
        mHeight = layout.getHeight();
    }

    public CharSequence getText() {
        return layout.getText();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        layout.draw(canvas);
    }
}
