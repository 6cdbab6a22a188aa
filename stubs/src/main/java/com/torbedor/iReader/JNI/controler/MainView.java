// Stands in for the native layout engine (com.torbedor.iReader.JNI): the view the engine draws the
// book in. It holds a PageTurnView with the current PageView, and the bottom bar container.
package com.torbedor.iReader.JNI.controler;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.JNI.UICore;

public class MainView extends FrameLayout {
    private final PageView pageView;
    private final FrameLayout bottomBarAdContainer;

    public MainView(Context context, UICore core) {
        super(context);
        PageTurnView turnView = new PageTurnView(context);
        pageView = new PageView(context, core);
        turnView.addView(pageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(turnView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bottomBarAdContainer = new FrameLayout(context);
        addView(bottomBarAdContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** The page shown, where the app places its views (a fee page's order form). */
    public PageView getPageView() {
        return pageView;
    }

    public FrameLayout getBottomBarAdContainer() {
        return bottomBarAdContainer;
    }

    /** Redraws the page, from any thread. */
    public void refresh() {
        pageView.postInvalidate();
    }
}
