/*
 * Provides the shared touch handling, hit-testing and reorder animation for bookshelf grids, and
 * leaves the drag top offset and the visible child count to subclasses. While the drag view is
 * shown, onTouchEvent consumes every event and forwards move, up, cancel and outside events to it
 * with Y rewritten to the raw screen Y minus the status bar offset. Otherwise it records the press
 * position and lets GridView scroll. getPositionForTouch, resolveDragPosition and getDropPosition
 * turn pixel coordinates into adapter positions by scanning visible children row by row, then
 * column by column. animateReorder slides the items between two positions together, and a focus
 * flag makes requestLayout drop the first layout request made during onFocusChanged.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dj.guaman.R;
import com.dj.guaman.anim.AnimationHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.LinkedList;

/**
 * desc   : 书架网格抽象基类
 */
public abstract class AbsViewGridBookShelf extends GridView {

    /**
     * Milliseconds; ANIM_DURATION_LONG is the length of every reorder animation started by
     * animateReorder.
     */
    protected static final int   ANIM_DURATION_LONG    = 300;
    protected static final int   ANIM_DURATION_SHORT   = 200;
    //放大倍数
    protected static final float SCALE_UP              = 1.1f;
    //缩小倍数
    protected static final float SCALE_DOWN            = 0.95f;
    protected static final float SCALE_NORMAL          = 1.0f;
    protected static final int   STATE_IDLE            = 1;
    protected static final int   STATE_DRAGGING        = 2;
    /**
     * NO_POSITION is what filterAdPosition returns for an ad slot, while NO_INDEX is what the
     * coordinate lookups return for a miss.
     */
    protected static final int   NO_POSITION           = GridView.INVALID_POSITION;
    protected static final int   NO_INDEX              = -1;
    protected static final int   NO_ID                 = -1;
    protected static int         sDragDelay            = 150;
    protected static int         sDragThreshold        = 150;
    /**
     * Computed once, when the class is first loaded, from the application context.
     */
    protected static final int   SHADOW_PADDING        = Util.dipToPixel2(APP.getAppContext(), 15);
    //判断落点时相对书封右边缘的横向偏移
    protected static final int   DRAG_OFFSET_PX        = Util.dipToPixel(IreaderApplication.getInstance(), 25);
    protected        int         mTouchSlop;
    protected        int         mLastPosition;
    /**
     * The child captured by cacheFirstChild; forward reorder animations fall back to it when a
     * slot has no attached view.
     */
    private          View        mFirstChildView;
    protected        int         mDragStartPosition     = -1;
    protected        int         mDragOriginPosition;
    protected        PopupWindow mDragPopup;
    protected        BookShelfItem mDragItem;
    protected        BookDragView  mDragView;
    protected        FrameLayout mOverlayLayout;
    protected        int     mHeaderCount;
    public           boolean mHasDragged;
    protected        BaseFAVFragment mFavFragment;
    protected        Interface.IndexAccessor   mTouchListener;
    protected        Interface.BookCoverListener   mScrollListener;
    protected        ShelfDragHandler            mDragHandler;
    /**
     * Reused buffer for getLocationOnScreen in toScreenY, so the conversion allocates nothing on
     * each touch event.
     */
    protected int[] mLocationOnScreen = new int[2];
    protected boolean mSuppressLayout;
    private   int mPendingOffset;
    /**
     * Column count captured at the start of animateReorder and read by cacheFirstChild; it is -1
     * until the first reorder.
     */
    private   int mColumnsBeforeAnim = -1;
    private   int mPendingPosition = -1;
    private   int mChildIndexCache;
    private   int mSavedColumnCount;
    private   int mEditBarOffset;
    private   int mEditBarHeight;
    /**
     * Replaced by cacheFirstChild with the translation used for forward slots whose view is not
     * attached.
     */
    private   Rect mBoundsRect = new Rect();
    private   boolean mPendingFlag;
    /**
     * Press coordinates set on ACTION_DOWN while no drag is shown; Y is the raw screen Y, made
     * relative to the decor view in the bottom multi-window pane.
     */
    protected float mTouchDownY;
    protected float mTouchDownX;
    protected boolean mScrollEnabled = true;
    public    boolean mAnimating;
    /**
     * Raw Y of the latest event while dragging, converted the same way as mTouchDownY;
     * getTouchOffsetY reads it.
     */
    protected float mTouchRawY;
    /**
     * Adapter position under the last press, or NO_INDEX when the press missed every book.
     */
    protected int mTouchDownPosition;
    protected float mTouchX;
    protected float mLastRawY = 0.0f;
    protected int mActivePointer = -1;
    protected float mLastTouchY;
    protected float mLastTouchX;
    /**
     * Set back to true by the listener in animateReorder when a reorder animation ends.
     */
    protected boolean mAnimationDone = true;

    public boolean mDragEnabled;
    public boolean mIsDragging;
    protected long mDownTime = 0L;
    protected long mLastEventTime = 0L;
    /**
     * True only while super.onFocusChanged runs; requestLayout checks it to drop the layout
     * request made meanwhile.
     */
    boolean mInFocusChange = false;

    /**
     * Default hook for subclasses: it always returns true and ignores its argument.
     */
    public boolean shouldInterceptTouch(boolean needUpdateDragImage) {
        return true;
    }

    protected boolean shouldHandleDrag(MotionEvent ev) {
        return true;
    }

    /**
     * Base grids report no header items.
     */
    protected int getHeaderCount() {
        return 0;
    }

    /**
     * Each constructor calls the matching GridView constructor and then initView, so every
     * inflation path gets the same touch slop, overlay and edit-bar height.
     */
    public AbsViewGridBookShelf(Context context) {
        super(context);
        initView(context);
    }

    public AbsViewGridBookShelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AbsViewGridBookShelf(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        // Builds a transparent, full-size overlay that blocks focus for its children and holds a
        // center-cropped BookDragView, then works out the edit-bar height used by
        // getPositionForTouch.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mOverlayLayout = new FrameLayout(context);
        // -1 is MATCH_PARENT for both width and height.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
        mOverlayLayout.setBackgroundColor((getResources().getColor(android.R.color.transparent)));
        mOverlayLayout.setLayoutParams(lp);
        mOverlayLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        BookDragView image = new BookDragView(context);
        image.setId(R.id.bookshelf_book_image);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        lp = new FrameLayout.LayoutParams(-1, -1);
        mOverlayLayout.addView(image, lp);
        // With a transparent status bar the bar sits under the status bar, so its height is added;
        // for example, 48 plus 24 gives a 72 px band.
        mEditBarHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_editbar_height);
        if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase && ((ActivityBase) APP.getCurrActivity()).isTransparentStatusBarAble()) {
            mEditBarHeight = mEditBarHeight + Util.getStatusBarHeight();
        }

    }

    /**
     * Needs at least one attached child, because getChildAt(0) is used without a null check, and
     * must run after mColumnsBeforeAnim is set. With a 200x300 child and 3 columns, the offset
     * becomes horizontal -400 and vertical 300.
     */
    private void cacheFirstChild() {
        View child = this.getChildAt(0);
        mBoundsRect = new Rect(-child.getWidth() * (mColumnsBeforeAnim - 1), child.getHeight(), 0, 0);
        mFirstChildView = child;
    }

    /**
     * Only msg is passed to LOG.I; args are not formatted into it.
     */
    private void logDebug(String msg, Object... args) {
        LOG.I("AbsViewGridBookShelf", msg);
    }

    @TargetApi(11)
    protected void animateReorder(int oldPosition, int newPosition) {
        // Captured before cacheFirstChild runs, because cacheFirstChild multiplies by this value.
        mColumnsBeforeAnim = this.getNumColumns(); // 当前列数
        boolean isForward = newPosition > oldPosition;
        Rect bounds = new Rect();

        // Marks the reorder as finished once the whole set ends.
        AnimatorListenerAdapter resetFlagsListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimationDone = true;
                super.onAnimationEnd(animation);
            }
        };

        AnimatorSet allAnimations = new AnimatorSet();
        allAnimations.setInterpolator(new AccelerateDecelerateInterpolator()); // 加入了一个非线性插值器，具体行为取决于提供的曲线
        // 添加一个侦听器以接收动画的事件。在动画开始、结束或重复时通知
        allAnimations.addListener(resetFlagsListener);

        LinkedList<Animator> animSet = new LinkedList<Animator>();
        if (isForward) {
            cacheFirstChild();
            for (int i = oldPosition; i < newPosition; i++) {
                // The child index is the adapter position minus the first visible position; it
                // gives null when the slot is scrolled off screen.
                View view = this.getChildAt(i - this.getFirstVisiblePosition());
                // 换行的场景
                if (view == null) {
                    // Off-screen slots reuse the offset and view stored by cacheFirstChild.
                    bounds.set(mBoundsRect);
                } else if (i == 4) {
                    // Adapter positions 4 and 5 follow fixed rules whatever the column count: 4
                    // moves by its width less Util.distance and by one row height, and 5 gets no
                    // animator.
                    bounds.set(-(view.getWidth() - Util.distance), view.getHeight(), 0, 0);
                } else if (i == 5) {
                    continue;
                } else if ((i + 1) % mColumnsBeforeAnim == 0) {
                    // Last column: the item wraps back to the row start below. With width 200,
                    // distance 10 and 3 columns, position 2 gets horizontal -420 and vertical 200.
                    bounds.set((-view.getWidth() - Util.distance) * (mColumnsBeforeAnim - 1), view.getHeight(), 0, 0);
                } else {
                    // Any other item shifts one cell plus gap to the right, for example 210 px.
                    bounds.set(view.getWidth() + Util.distance, 0, 0, 0);
                }

                animSet.add(AnimationHelper.createAnimator((view == null) ? mFirstChildView : view, bounds.left, bounds.right, bounds.top, bounds.bottom, false));
            }
        } else {
            for (int i = oldPosition; i > newPosition; i--) {
                // Backward moves walk down from oldPosition to newPosition + 1, and unlike forward
                // moves they simply skip slots with no attached view.
                View view = this.getChildAt(i - this.getFirstVisiblePosition());
                if (view == null) {
                    continue;
                } else if (i == 6) {
                    // Adapter position 6 has a fixed rule: width less Util.distance horizontally
                    // and one row height up; position 5 is skipped.
                    bounds.set(view.getWidth() - Util.distance, -view.getHeight(), 0, 0);
                } else if (i == 5) {
                    continue;
                } else if ((i + mColumnsBeforeAnim) % mColumnsBeforeAnim == 0) {
                    // First column: the item wraps to the end of the row above. With width 200,
                    // distance 10 and 3 columns, position 3 gets horizontal 420 and vertical -200.
                    bounds.set((view.getWidth() + Util.distance) * (mColumnsBeforeAnim - 1), -view.getHeight(), 0, 0);
                } else {
                    bounds.set(-view.getWidth() - Util.distance, 0, 0, 0);
                }

                animSet.add(AnimationHelper.createAnimator(view, bounds.left, bounds.right, bounds.top, bounds.bottom, false));
            }
        }
        // All the slides start together and share the 300 ms duration and the
        // accelerate-decelerate curve.
        allAnimations.playTogether(animSet);
        allAnimations.setDuration(ANIM_DURATION_LONG);
        allAnimations.start();
    }

    /*
     * 获取favFragment
     */
    public BaseFAVFragment getFavFragment() {
        return mFavFragment;
    }

    // 触摸的屏幕Y值减去状态栏偏移
    protected float getTouchOffsetY() {
        // Y handed to the drag view: the raw Y (already relative to the window in multi-window)
        // minus the status bar offset from IMenu.
        return mTouchRawY - IMenu.getDetaStatusBar();
    }

    // 将屏幕Y值换算为相对窗口根视图的Y值
    protected float toScreenY(float y) {
        // Assumes the view's context is an Activity. If the decor view's top is at 900 on screen,
        // a raw Y of 1000 becomes 100.
        Activity activity = (Activity) getContext();
        View root = activity.getWindow().getDecorView();
        root.getLocationOnScreen(mLocationOnScreen);
        return y - mLocationOnScreen[1];
    }

    protected int getPositionForTouch(int x, int y, int rawY) {
        // While dragging on the ViewGridBookShelf subclass, presses inside the edit-bar band (raw
        // Y up to mEditBarHeight) hit no book.
        if (this instanceof ViewGridBookShelf) {
            if (mDragEnabled && rawY <= mEditBarHeight) {
                return NO_INDEX;
            }
        }
        int grid_height = getBottom() - getPaddingBottom();
        if (y > grid_height) {
            return NO_INDEX;
        }
        final int childCount = getChildCount();
        int columnIndex = NO_INDEX;
        int rowIndex = NO_INDEX;
        int currentRow = 0;
        // Reads only the first child of each row, at indexes 0, cols, 2·cols and so on; Y values
        // falling in the gaps between the padded book areas of two rows match no row.
        for (int idx = 0; idx < childCount; idx += getNumColumns(), currentRow++) {
            View row = getChildAt(idx);
            // When the first child is an ad view and others follow, row 0 takes its vertical
            // bounds from child 1.
            if(idx == 0 && (row instanceof IAdView) && childCount > 1){
                row = getChildAt(1);
            }
            if (y <= row.getBottom() - BookImageView.mBookPaddingBGBottom
                    && y >= row.getTop() + getDragOffsetTop() + BookImageView.mBookPaddingBGTop) {
                rowIndex = currentRow;
                break;
            }
        }

        if (rowIndex == NO_INDEX) {
            return NO_INDEX;
        }

        int columnsPerRow = getNumColumns();
        // A partial last row holds childCount % cols items; for example, 7 children in 3 columns
        // leave 1 in row 2.
        final int childrenInRow = childCount - getNumColumns() * rowIndex;

        if (childrenInRow < getNumColumns()) {
            columnsPerRow = childCount % getNumColumns();
        }

        for (int idx = 0; idx < columnsPerRow; idx++) {
            View child = getChildAt((getNumColumns() * rowIndex) + idx);
            // Hits only the padded book area of a cell, exclusive on the left and inclusive on the
            // right.
            if (x > child.getLeft() + ViewConstKt.BOOK_PADDING_BG_LEFT && x <= child.getRight() - ViewConstKt.BOOK_PADDING_BG_RIGHT) {
                columnIndex = idx;
                break;
            }
        }

        if (rowIndex != NO_INDEX && columnIndex != NO_INDEX) {
            // Turns the row and column back into an adapter position; for example, first visible 6
            // with 3 columns, row 1 and column 2 gives 11.
            return getFirstVisiblePosition() + (rowIndex * getNumColumns()) + columnIndex;
        } else {
            return NO_INDEX;
        }
    }

    /**
     * Extra top inset added to each row's top in every hit test.
     */
    protected abstract int getDragOffsetTop();

    /**
     * Child count that the drag lookups use instead of getChildCount.
     */
    protected abstract int getVisibleChildCount();


    @Override
    public int getNumColumns() {
        return super.getNumColumns();
    }

    /**
     * 获取拖拽item
     */
    protected int resolveDragPosition(int x, int y) {
        // With no visible children the bottom check is skipped, and getPositionAt then finds no
        // row and returns NO_INDEX.
        int vChildCount = getVisibleChildCount();

        if (vChildCount > 0) {
            int bottom = getChildAt(vChildCount - 1).getBottom();
            if (y > bottom) {
                return NO_INDEX;
            }
        }

        return getPositionAt(x, y);
    }

    /**
     * Drag hit test. Unlike getPositionForTouch, a row extends to its full bottom and null
     * children are skipped, and column borders move left from each book's right edge by the right
     * padding plus DRAG_OFFSET_PX.
     */
    private int getPositionAt(int x, int y) {
        int vChildCount = getVisibleChildCount();
        int rowIndex = NO_INDEX;
        int currentRow = 0;
        for (int idx = 0; idx < vChildCount; idx += getNumColumns(), currentRow++) {
            View row = getChildAt(idx);
            if (row != null && y <= row.getBottom()
                    && y >= row.getTop() + getDragOffsetTop() + BookImageView.mBookPaddingBGTop) {
                rowIndex = currentRow;
                break;
            }
        }

        if (rowIndex == NO_INDEX) {
            return NO_INDEX;
        }

        int columnIndex = NO_INDEX;
        int columnsPerRow = getNumColumns();
        final int childrenInRow = vChildCount - getNumColumns() * rowIndex;

        if (childrenInRow < getNumColumns()) {
            columnsPerRow = vChildCount % getNumColumns();
        }
        // A single-item row accepts any X, so the item lands in column 0.
        if (columnsPerRow == 1) {
            // 该行只有一个时直接落在第一列
            columnIndex = 0;
        } else {
            // Columns are tested left to right and the first match wins. With rights 300/600/900,
            // padding 10 and offset 75: x ≤ 215 gives column 0, 215 < x ≤ 600 gives column 1, and
            // x > 600 gives column 2.
            for (int idx = 0; idx < columnsPerRow; idx++) {
                View child = getChildAt((getNumColumns() * rowIndex) + idx);
                if(child == null){
                    continue;
                }
                if (idx == columnsPerRow - 1) {
                    if (x >= getChildAt(getNumColumns() * rowIndex + columnsPerRow - 2).getRight()
                            - ViewConstKt.BOOK_PADDING_BG_RIGHT - DRAG_OFFSET_PX) {
                        columnIndex = idx;
                        break;
                    }
                } else if (idx == 0) {
                    // The first column reaches up to its own shifted border.
                    if (x > child.getRight() - ViewConstKt.BOOK_PADDING_BG_RIGHT - DRAG_OFFSET_PX) {
                        columnIndex = NO_INDEX;
                    } else {
                        columnIndex = idx;
                        break;
                    }
                } else {
                    LOG.I("HAHA", "x=" + x);
                    LOG.I("HAHA", "child.XX=" + (child.getRight() - ViewConstKt.BOOK_PADDING_BG_RIGHT - DRAG_OFFSET_PX));
                    // A middle column runs from the previous column's shifted border to its own
                    // unshifted right edge.
                    if (x > child.getRight() || x <= getChildAt(getNumColumns() * rowIndex + idx - 1).getRight()
                            - ViewConstKt.BOOK_PADDING_BG_RIGHT - DRAG_OFFSET_PX) {
                        columnIndex = NO_INDEX;
                    } else {
                        columnIndex = idx;
                        break;
                    }


                }
            }
        }

        if (rowIndex != NO_INDEX && columnIndex != NO_INDEX) {
            return getFirstVisiblePosition() + (rowIndex * getNumColumns()) + columnIndex;
        } else {
            return NO_INDEX;
        }
    }

    public void setFavFragment(BaseFAVFragment favFragment) {
        this.mFavFragment = favFragment;
    }

    /**
     * 获取拖拽解开后的位置
     */
    protected int getDropPosition(int x, int y) {
        // Drop lookup: a point below the last visible child drops onto the last visible slot, so 8
        // visible children from position 6 give 13.
        int vChildCount = getVisibleChildCount();

        if (vChildCount > 0) {
            int bottom = getChildAt(vChildCount - 1).getBottom();
            if (y > bottom) {
                return filterAdPosition(getFirstVisiblePosition() + vChildCount - 1);
            }
        }

        // Both the in-grid result and the below-grid result pass through the ad filter.
        int nDropPosition = getPositionAt(x, y);
        LOG.I("HAHA", "position=" + nDropPosition);
        return filterAdPosition(nDropPosition);
    }

    /**
     * 检查该位置是否为广告，是则返回无效位置
     */
    private int filterAdPosition(int nPosition) {
        // isSortableType is checked first; a position with no attached child gives null from
        // getChildAt and is returned unchanged.
        if (BookSHUtil.isSortableType(nPosition) && getChildAt(nPosition - getFirstVisiblePosition()) instanceof IAdView) {
            return NO_POSITION;
        }
        return nPosition;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        // The flag is cleared again after the super call, so a requestLayout made outside a focus
        // change still runs.
        mInFocusChange = true;
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        mInFocusChange = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Cached fields are read before setLocation changes the event, so they keep the original
        // coordinates.
        if (mDragView != null && mDragView.isShown()) {
            mTouchX = ev.getX();
            mLastTouchY = ev.getY();
            mTouchRawY = ev.getRawY();
            if (APP.isInMultiWindowBottom) {
                mTouchRawY = toScreenY(mTouchRawY);
            }
            // Any other action, such as another down, is not forwarded, but the method still
            // returns true below.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    ev.setLocation(mTouchX, getTouchOffsetY());
                    mDragView.handleTouch(ev);
                    break;
                case MotionEvent.ACTION_UP:
                    ev.setLocation(mTouchX, getTouchOffsetY());
                    mDragView.handleTouch(ev);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    ev.setLocation(mTouchX, getTouchOffsetY());
                    mDragView.handleTouch(ev);
                    break;
            }
            mLastRawY = mLastTouchY;
            mLastEventTime = ev.getEventTime();
            return true;
        } else {
            // The press is hit-tested with local X and Y for the grid and the raw Y for the
            // edit-bar check.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mTouchDownX = (int) ev.getX();
                mTouchDownY = (int) ev.getRawY();
                if (APP.isInMultiWindowBottom) {
                    mTouchDownY = toScreenY(mTouchDownY);
                }
                mTouchDownPosition = getPositionForTouch((int) ev.getX(), (int) ev.getY(), (int) mTouchDownY);
            }
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public void requestLayout() {
        // The flag is cleared on every call, so only the first request made during onFocusChanged
        // is dropped; later ones in the same change go through.
        if (!mInFocusChange) {
            super.requestLayout();
        }
        mInFocusChange = false;
    }

}
