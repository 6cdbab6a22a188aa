/*
 * Grid variant of the abstract shelf grid. It takes its header offset from BookImageFolderView's
 * static headerOffset and reports zero items. It also resets BookImageFolderView's static
 * movingPosition to -1 whenever its size changes, while drawing and touch dispatch go straight to
 * the superclass.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewGridMoveToFolder extends AbsViewGridBookShelf {

    public ViewGridMoveToFolder(Context context) {
        super(context);
        setupView();
    }

    public ViewGridMoveToFolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    public ViewGridMoveToFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    private void setupView() {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected int getHeaderOffset() {
        return BookImageFolderView.headerOffset;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A size change discards any moving position held in the shared static field before the
        // superclass handles the new size.
        BookImageFolderView.movingPosition = -1;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected int getItemCount() {
        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ev.getAction();
        return super.dispatchTouchEvent(ev);
    }
}
