package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.util.AttributeSet;

import com.dj.qinxian.R;
import com.torbedor.iReader.toolbar.ZYToolbar;

/** A page's title bar: a toolbar with the back arrow, reaching under the status bar when immersive. */
public class TitleBar extends ZYToolbar {

    public TitleBar(Context context) {
        super(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Under a transparent status bar the bar grows by the status bar and pads its content below it. */
    public void setImmersive(boolean immersive) {
        setFitStatusBar(immersive);
    }

    public void setNavigationIconDefault() {
        setNavigationIcon(R.drawable.ic_title_back);
    }
}
