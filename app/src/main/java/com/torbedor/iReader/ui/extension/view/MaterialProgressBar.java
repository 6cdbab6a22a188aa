/*
 * An image view whose only picture is one progress drawable in the default style; start and stop
 * run or halt that drawable's spin.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A loading spinner view. */
public class MaterialProgressBar extends ImageView {

    private final MaterialProgressDrawable mDrawable;

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDrawable = new MaterialProgressDrawable(context);
        mDrawable.setStyle(MaterialProgressDrawable.DEFAULT);
        // Setting another image would leave start and stop driving a drawable that is not shown.
        setImageDrawable(mDrawable);
    }

    public void startProgressAnim() {
        mDrawable.start();
    }

    public void stopProgressAnim() {
        mDrawable.stop();
    }
}
