package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;

/** A window that shows a view (its body) in a given rectangle of the screen, by a point of the page. */
public class WindowSite extends AbsWindow {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private View body;
    private float pivotY;
    private float pivotXPercent;

    public WindowSite(Context context, int x, int y, int width, int height) {
        super(context);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setBodyView(View body) {
        this.body = body;
    }

    /** Where the window grows from: a height and a share of its width. */
    public void setWindowPivotY(float pivotY, float pivotXPercent) {
        this.pivotY = pivotY;
        this.pivotXPercent = pivotXPercent;
    }

    @Override
    public View getTopView() {
        return body;
    }

    @Override
    public void build(int id) {
        super.build(id);
        if (body == null) {
            return;
        }
        LayoutParams lp = new LayoutParams(width, height);
        lp.leftMargin = x;
        lp.topMargin = y;
        addView(body, lp);
        body.setPivotX(width * pivotXPercent);
        body.setPivotY(pivotY);
    }
}
