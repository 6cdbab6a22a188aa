/*
 * A grid shelf view based on AbsViewGridBookShelf. isEditable returns 0, and engine returns
 * BookImageFolderView.engineType. On a size change it resets the shared
 * BookImageFolderView.cachedSize to -1 before calling super. Its dispatchDraw and
 * dispatchTouchEvent simply pass to super.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewGridMoveToFolder extends AbsViewGridBookShelf {

	public ViewGridMoveToFolder(Context context) {
		super(context);
		initView();
	}

	public ViewGridMoveToFolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public ViewGridMoveToFolder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView() {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
	

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    // Invalidate the cached size so it is computed again for the new dimensions
	    BookImageFolderView.cachedSize = -1;
	    super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected int isEditable() {
		return 0;
	}

	@Override
	protected int engine() {
		return BookImageFolderView.engineType;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		ev.getAction();
		return super.dispatchTouchEvent(ev);
	}
}
