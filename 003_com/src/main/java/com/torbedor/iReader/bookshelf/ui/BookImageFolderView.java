/*
 * Measures a shelf folder tile by computing its height, cover top, bottom and centre line once and
 * keeping them in static fields shared by all instances. Later measurements copy those values
 * instead of recomputing them. The single-book bounds rectangle is built per instance from the
 * shared height and this view's width. The measured height always comes from the folder height,
 * never from the height spec.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

/**
 * 书架文件夹上的单本 BookImageView
 */
public class BookImageFolderView extends BookImageView {

    /**
     * Static, so the first instance measured with a non-zero width fixes these for all folder
     * views; -1 in cachedFolderHeight means not yet computed.
     */
    public static int cachedFolderHeight = -1;
    public static int cachedFolderTop = -1;
    public static int cachedCenterY = -1;
    public static int cachedPaddingTop = -1;
    public static int cachedBottom = -1;

    protected Rect singleBookBounds = null;
    // 文件夹图高度
    protected int folderHeight = -1;
    // 文件夹图封面 top 位置
    protected int folderTop = -1;
    // 文件夹图书刊 bottom 位置
    protected int folderBottom = -1;
    // 展示的书籍居中位置
    // 计算方式为：顶部阴影 + 书籍上方区域高度 + 展示书籍边框上方空白区域 + 内部书籍高度 / 2
    protected int folderCenterY = -1;
    // 书籍上方空白区域高度
    protected int paddingTop = Util.dipToPixel2(APP.getAppContext(), 13);

    /**
     * Field initializers run before this body, so in both constructors the 13 dp default is
     * overwritten with 0.
     */
    public BookImageFolderView(Context context) {
        super(context);
        paddingTop = 0;
    }

    @Override
    protected boolean isFolderView() {
        return true;
    }

    public BookImageFolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paddingTop = 0;
    }

    @Override
    protected float getImagePaddingTop() {
        // Returns the shared value, which stays -1 until some instance's first measure fills the
        // cache.
        return cachedPaddingTop;
    }

    @Override
    protected Rect getSingleBookBounds() {
        return singleBookBounds;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        if (cachedFolderHeight == -1) {
            cachedPaddingTop = this.paddingTop;
            // 文件夹图封面阴影 top 距离上方位置
            folderTop = paddingTop + ((mBookPaddingBGTop + mBookPaddingBGBottom + mSingleBookHeight + BOOK_BOTTOM_HEIGHT) >> 1);
            cachedFolderTop = folderTop;

            int imageViewHeight = getImageViewHeight();
            folderHeight = imageViewHeight;
            cachedFolderHeight = imageViewHeight;

            // 文件夹底部位置
            folderBottom = imageViewHeight - folderTop;
            cachedBottom = folderBottom;
            // 第一本书居中位置
            // 计算方式为：顶部阴影 + 书籍上方区域高度 + 展示书籍边框上方空白区域 + 内部书籍高度 / 2
            folderCenterY = mBookPaddingBGTop + mInnerBookPaddingTop + paddingTop + (mInnerBookHeight >> 1);

            cachedCenterY = folderCenterY;

            singleBookBounds = new Rect(ViewConstKt.BOOK_PADDING_BG_LEFT, paddingTop + mBookPaddingBGTop, mImageViewWidth - ViewConstKt.BOOK_PADDING_BG_RIGHT, folderHeight - mBookPaddingBGBottom);
            // Only the height marker goes back to -1, which makes the next measure recompute
            // everything; the other shared fields keep what was just written.
            if (w <= 0) {
                // 宽度为 0 时只用于本次测量，不写入共享缓存
                cachedFolderHeight = -1;
            }
        } else {
            folderTop = cachedFolderTop;
            folderHeight = cachedFolderHeight;
            folderBottom = cachedBottom;
            folderCenterY = cachedCenterY;
            // An existing Rect is updated in place instead of allocating a new one on every
            // measure.
            if (singleBookBounds == null) {
                singleBookBounds = new Rect(ViewConstKt.BOOK_PADDING_BG_LEFT, paddingTop + mBookPaddingBGTop,
                        mImageViewWidth - ViewConstKt.BOOK_PADDING_BG_RIGHT, folderHeight - mBookPaddingBGBottom);
            } else {
                singleBookBounds.set(ViewConstKt.BOOK_PADDING_BG_LEFT, this.paddingTop + mBookPaddingBGTop,
                        mImageViewWidth - ViewConstKt.BOOK_PADDING_BG_RIGHT, this.folderHeight - mBookPaddingBGBottom);
            }
        }

        initDrawableBound();
        // Width comes straight from the spec size and height from the folder height, whatever the
        // height spec asks for.
        setMeasuredDimension(w, folderHeight);
    }
}
