package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A comic page's image. It fits the page into the view, or (zoomed) fills the view's width and
 * shows the image at its scale.
 */
public class ZoomImageView extends ImageView {
    private int mScale = 100;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * @param needZoom the page may be zoomed
     * @param fit      it is shown whole (fitted); otherwise it fills the width
     */
    public void setZoomState(boolean needZoom, boolean fit) {
        setScaleType(!needZoom || fit ? ScaleType.FIT_CENTER : ScaleType.CENTER_CROP);
        applyScale();
    }

    /** The scale in percent (100 = as fitted); 0 or less keeps the fitted size. */
    public void setScale(int scale) {
        mScale = scale > 0 ? scale : 100;
        applyScale();
    }

    private void applyScale() {
        setScaleX(mScale / 100f);
        setScaleY(mScale / 100f);
    }
}
