/*
 * Measures the folder form of a book cell and shares the results through static fields across
 * every instance. The first onMeasure with a positive width computes book top, view height, bottom
 * offset and cover center line and stores them in the static caches; later measurements copy those
 * values instead of recomputing. Each instance still builds its own single-book Rect from the
 * cached height and its own width. Both constructors set paddingTop to 0 after the field
 * initializer computes it, so instances measure with zero top padding.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

public class BookImageFolderView extends BookImageView {

	/**
	 * Static caches shared by all instances; -1 means not computed yet, and cachedViewHeight alone
	 * decides whether onMeasure recomputes.
	 */
	public static int cachedViewHeight = -1;

	public static int cachedBottomOffset = -1;

	public static int cachedCenterY = -1;

	public static int cachedPaddingTop = -1;

	public static int cachedBookTop = -1;

	/**
	 * Replaced by 0 in both constructors.
	 */
	protected int paddingTop = Util.dipToPixel2(APP.getAppContext(), 13);

	public BookImageFolderView(Context context) {
		super(context);
		paddingTop = 0;
	}

	public BookImageFolderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paddingTop = 0;
	}

	/**
	 * 单本书绘制区域
	 */
	protected Rect singleBookBounds = null;
	
	/**
	 * ImageItem 高度
	 */
	protected int imageViewHeight = -1;

	protected int bookHeight = -1;

	/**
	 * 底部偏移
	 */
	protected int bottomOffset = -1;

	/**
	 * 内部书封中心线距View顶部的距离（包括padding）
	 */
	protected int centerY = -1;

	@Override
	protected boolean isFolderView() {
		return true;
	}

	@Override
	protected float getImagePaddingTop() {
		// Returns the shared cache rather than this instance's paddingTop, so it is -1 until some
		// instance has measured.
		return cachedPaddingTop;
	}

	@Override
	protected Rect getSingleBookBounds() {
		return singleBookBounds;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int imgWidth = MeasureSpec.getSize(widthMeasureSpec);
		if (cachedViewHeight == -1) {
			cachedPaddingTop = paddingTop;
			// Half of the stacked heights, via >> 1; e.g. padding 0, background top 10, bottom 20,
			// book 150 and BOOK_BOTTOM_HEIGHT 20 give (200 >> 1) = 100.
			this.bookHeight = paddingTop + ((mBookPaddingBGTop + mBookPaddingBGBottom + mSingleBookHeight + BookImageView.BOOK_BOTTOM_HEIGHT) >> 1);
			cachedBookTop = bookHeight;
			this.imageViewHeight = getImageViewHeight();
			cachedViewHeight = imageViewHeight;
			this.bottomOffset = imageViewHeight - bookHeight;
			cachedBottomOffset = bottomOffset;
			// E.g. background top 10, inner padding 6, padding 0 and inner book height 120 give 10
			// + 6 + 0 + 60 = 76.
			this.centerY = mBookPaddingBGTop + mInnerBookPaddingTop + paddingTop + (mInnerBookHeight >> 1);
			cachedCenterY = centerY;
			singleBookBounds = new Rect(ViewConstKt.BOOK_PADDING_BG_LEFT, paddingTop + mBookPaddingBGTop, mImageViewWidth - ViewConstKt.BOOK_PADDING_BG_RIGHT, imageViewHeight - mBookPaddingBGBottom);
			if (imgWidth <= 0) {
				// A zero width is measured for this pass only and fills no cache.
				cachedViewHeight = -1;
			}
		} else {
			this.bookHeight = cachedBookTop;
			imageViewHeight = cachedViewHeight;
			this.bottomOffset = cachedBottomOffset;
			this.centerY = cachedCenterY;
			// The Rect is per instance, so a view reaching this branch for the first time creates
			// it, and later passes update it in place.
			if (singleBookBounds  == null) {
				singleBookBounds = new Rect(ViewConstKt.BOOK_PADDING_BG_LEFT, paddingTop + mBookPaddingBGTop, mImageViewWidth - ViewConstKt.BOOK_PADDING_BG_RIGHT, imageViewHeight - mBookPaddingBGBottom);
			} else {
				singleBookBounds.set(ViewConstKt.BOOK_PADDING_BG_LEFT, paddingTop + mBookPaddingBGTop, mImageViewWidth - ViewConstKt.BOOK_PADDING_BG_RIGHT, imageViewHeight - mBookPaddingBGBottom);
			}
		}
		// Drawable bounds are refreshed after the sizes and bounds above are in place.
		initDrawableBound();
		// Width is the spec size regardless of mode; height always comes from the computed or
		// cached value.
		setMeasuredDimension(imgWidth, imageViewHeight);
	}
}
