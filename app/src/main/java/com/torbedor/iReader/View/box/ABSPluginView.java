package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The base of the reader menus' setting rows: a subclass builds its row in {@link #init}, which the
 * constructor calls, and colours its subject and value texts.
 */
public class ABSPluginView extends LinearLayout {

    protected int mSubjectColor;
    protected int mValueColor;

    public ABSPluginView(Context context) {
        this(context, null);
    }

    public ABSPluginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    protected void init(Context context, AttributeSet attrs, int defStyle) {
    }

    public void setSubjectColor(int subjectColor) {
        mSubjectColor = subjectColor;
    }
}
