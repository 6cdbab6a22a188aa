package com.torbedor.iReader.ui.drawable;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A drawable that draws text: its paint and text size, the layout of the text in the bounds, and
 * the size the laid-out text takes. It draws for the view it is made for (its callback).
 */
public abstract class BaseTextDrawable extends Drawable {

    protected BaseTextDrawable(View host) {
        setCallback(host);
    }

    public abstract void setPaint(Paint paint);

    public abstract float getTextSize();

    public abstract void setTextSize(int unit, float size);

    public abstract void setTextSizeSp(float size);

    public abstract void setTextSizeDp(float size);

    /** Lays the text out in the bounds, if it is not laid out already. */
    public abstract void ensureLayout(Rect bounds);

    public abstract int getContentWidth();

    public abstract int getContentHeight();
}
