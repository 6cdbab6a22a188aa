/*
 * Book-shelf grid variant. It clears BookImageFolderView's cached height on every size change,
 * reports a visible count of 0, and takes its top offset from BookImageFolderView's cached top
 * padding.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewGridMoveToFolder extends AbsViewGridBookShelf {

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ev.getAction();
        return super.dispatchTouchEvent(ev);
    }

    public ViewGridMoveToFolder(Context context) {
        super(context);
        initLayout();
    }

    public ViewGridMoveToFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public ViewGridMoveToFolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    private void initLayout() {

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Reset to -1 before super.onSizeChanged, so any layout run from the super call sees the
        // cleared height rather than one measured for the old size.
        BookImageFolderView.cachedViewHeight = -1;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected int getVisibleCount() {
        return 0;
    }

    @Override
    protected int getTopOffset() {
        return BookImageFolderView.cachedPaddingTop;
    }

}
