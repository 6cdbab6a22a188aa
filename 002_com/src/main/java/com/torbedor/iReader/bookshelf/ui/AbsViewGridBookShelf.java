/*
 * Maps touch points on a bookshelf grid to adapter positions, relays touches to a floating drag
 * view while one is shown, and animates the items between two positions when one item is moved.
 * onTouchEvent is the entry point: while dragView is shown it rewrites each move, up, cancel or
 * outside event to the stored X and to the raw Y less the status bar delta, then passes it to
 * dragView. Otherwise it records the down point and its position through pointToPosition before
 * normal GridView handling. findColumnPosition backs getPositionAt and getPositionInRange by
 * walking the visible children row by row, and subclasses supply getTopOffset and getVisibleCount.
 * In bottom multi-window mode raw Y values are first shifted by the decor view's screen origin
 * through toWindowY, and animateReorder copies the column count into columnCount before
 * cacheFirstChild reads it.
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dj.qinxian.R;
import com.dj.qinxian.anim.AnimHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.ui.Interface.IndexProvider;
import com.torbedor.iReader.bookshelf.ui.Interface.ImageCallback;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.LinkedList;

/**
 * Abstract: subclasses must provide getTopOffset, an extra top inset added to each row's hit area,
 * and getVisibleCount, the number of children the hit-testing methods treat as laid-out items.
 */
public abstract class AbsViewGridBookShelf extends GridView {

    protected static final int DEFAULT_COLUMNS = 2;

    /**
     * Static and non-final, so the value is shared by every shelf instance and a change from one
     * affects all.
     */
    protected static int longPressDelay;
    protected static int scrollDelay;

    static {
        longPressDelay = 150;
        scrollDelay = 150;
    }

    protected BookShelfItem bookItem;
    protected FrameLayout overlayLayout;
    protected BookDragView dragView;
    private int lastPosition;
    protected boolean isDragActive;
    protected float touchRawY;
    protected int touchSlop;
    protected float touchDownRawY;
    private View firstChildView;
    protected float touchY;
    protected float touchDownX;
    protected float touchWindowY;
    protected float touchX;
    protected int scrollOffset;
    protected static final float SCALE_NORMAL = 1.0F;

    protected static final float SCALE_ENLARGE = 1.1F;
    public boolean isFolderOpen;
    public boolean isEditBarVisible;
    public boolean isAnimationDone;
    public boolean isSortMode;
    private boolean isDragging;

    protected int getHeaderOffset(){
        return 0;
    }

    protected ImageCallback bookShelfCallback;
    protected IndexProvider itemListener;
    protected ItemClickListener bookShelfListener;
    protected static final int NO_POSITION = -1;
    protected static final int INVALID_INDEX = -1;
    protected static final int INVALID_ROW = -1;

    protected static final int ANIM_DURATION = 300;
    protected static final int ANIM_SHORT_DURATION = 200;

    protected static final int STATE_ONE = 1;
    private int extraPadding;
    /**
     * Computed once when the class loads, so APP.getAppContext() and
     * IreaderApplication.getInstance() must already return usable contexts by then.
     */
    protected static final int ITEM_PADDING = Util.dipToPixel2(APP.getAppContext(), 15);
    /**
     * Subtracted together with BOOK_PADDING_BG_RIGHT from a child's right edge in
     * findColumnPosition, so a touch within that margin of a cover's right side already counts as
     * the next column.
     */
    protected static final int EDGE_MARGIN = Util.dipToPixel(IreaderApplication.getInstance(), 25);
    protected static final float SCALE_SHRINK = 0.95F;
    protected int lastTouchPosition = -1;
    protected int dragStartPosition;
    protected int dropPosition;
    protected int touchPosition;
    /**
     * Stays -1 until animateReorder copies getNumColumns() into it; cacheFirstChild multiplies by
     * it, so it must run only after that copy.
     */
    private int columnCount = -1;
    private int dragStartX;
    private int dragStartY;
    protected BaseFAVFragment favFragment;
    protected long lastEventTime = 0L;
    protected int touchedPosition = NO_POSITION;
    protected float touchVelocity = 0.0F;
    protected long lastMoveTime = 0L;
    /**
     * Reused output buffer for getLocationOnScreen in toWindowY; index 1 holds the decor view's
     * screen Y.
     */
    protected int[] windowOrigin = new int[2];
    protected PopupWindow popupWindow;
    /**
     * Set back to true when a reorder animation set ends; animateReorder itself never sets it to
     * false.
     */
    protected boolean isReorderReady = true;
    private int firstChildIndex;
    protected boolean isScrollable = true;
    private int editBarHeight;
    /**
     * Together with firstChildView, filled by cacheFirstChild and used by animateReorder for
     * positions whose child is off screen.
     */
    private Rect firstChildRect;

    public AbsViewGridBookShelf(Context context){
        super(context);

        firstChildIndex = -1;
        firstChildRect = new Rect();
        initView(context);
    }

    /**
     * Returns INVALID_INDEX when BookSHUtil.isValidShelfType accepts the position and the child
     * shown there, found at position minus the first visible position, is an IAdView; any other
     * position passes through unchanged.
     */
    private int filterAdPosition(int position) {
        if (BookSHUtil.isValidShelfType(position)&&getChildAt(position - getFirstVisiblePosition()) instanceof IAdView){
            position = INVALID_INDEX;
        }
        return position;
    }

    protected abstract int getTopOffset();

    /**
     * Unlike pointToPosition, this leaves no gaps between columns: once a row is found, every x
     * maps to some column, because the first column has no lower bound and the last has no upper
     * bound.
     */
    private int findColumnPosition(int x, int y) {
        int rowPosition = -1; // 初始化为-1，表示未找到行索引
        int totalColumns = getNumColumns(); // 获取列数

        // 获取可见的Child数量
        int visibleChildCount = getVisibleCount();

        // 遍历每一行，直到找到包含给定y坐标的行
        for (int i = 0; i < visibleChildCount; i += totalColumns) {
            View rowChild = getChildAt(i); // 获取行的第一列子视图
            if (rowChild != null) {
                int rowTop = rowChild.getTop() + getTopOffset() + BookImageView.mBookPaddingBGTop;
                int rowBottom = rowChild.getBottom();

                // 检查y坐标是否在当前行的范围内
                if (y >= rowTop && y <= rowBottom) {
                    rowPosition = i / totalColumns; // 计算当前行的索引
                    break;
                }
            }
        }

        // 如果没有找到相应的行，直接返回未找到的标志
        if (rowPosition == -1) {
            return -1;
        }

        // 根据行位置，计算该行的列数
        int currentRowChildCount = totalColumns;
        // Only the last visible row can be short; e.g. 7 visible items in 3 columns leave row 2 a
        // remainder of 1, so that row has 7 % 3 = 1 item and any x selects it.
        int remainingItems = visibleChildCount - (totalColumns * rowPosition);

        // 如果当前行的元素数小于列数，调整列数为剩余的元素数
        if (remainingItems < totalColumns) {
            currentRowChildCount = visibleChildCount % totalColumns;
        }

        int columnPosition = -1; // 初始化列位置

        // 如果当前行只有一个元素，直接设置列位置为0
        if (currentRowChildCount == 1) {
            columnPosition = 0;
        } else {
            // 遍历当前行的每一列，找到包含x坐标的列
            for (int i = 0; i < currentRowChildCount; i++) {
                View currentChild = getChildAt(rowPosition * totalColumns + i);
                if (currentChild != null) {
                    // 处理第一列和最后一列的边界
                    if (i == currentRowChildCount - 1) {
                        // Example: with rights 300 and 600 and BOOK_PADDING_BG_RIGHT plus
                        // EDGE_MARGIN equal to 40, x = 250 gives column 0 and x = 280 gives column
                        // 1, whether the second item is a middle or the last column.
                        if (x >= getChildAt(rowPosition * totalColumns + currentRowChildCount - 2).getRight() - ViewConstKt.BOOK_PADDING_BG_RIGHT - EDGE_MARGIN) {
                            columnPosition = i;
                            break;
                        }
                    } else if (i == 0) {
                        if (x <= currentChild.getRight() - ViewConstKt.BOOK_PADDING_BG_RIGHT - EDGE_MARGIN) {
                            columnPosition = i;
                            break;
                        }
                    } else {
                        LOG.I("HAHA", "x=" + x);
                        LOG.I("HAHA", "child.XX=" + (currentChild.getRight() - ViewConstKt.BOOK_PADDING_BG_RIGHT - EDGE_MARGIN));
                        // 中间列：根据当前列和前一列的右侧坐标判断是否在范围内
                        if (x <= currentChild.getRight() && x > getChildAt(rowPosition * totalColumns + i - 1).getRight() - ViewConstKt.BOOK_PADDING_BG_RIGHT - EDGE_MARGIN) {
                            columnPosition = i;
                            break;
                        }
                    }
                }
            }
        }

        // 如果没有找到相应的列，直接返回未找到的标志
        if (rowPosition == -1 || columnPosition == -1) {
            return -1;
        }

        // 计算最终的position，考虑第一个可见元素的位置
        int finalPosition = getFirstVisiblePosition() + rowPosition * totalColumns + columnPosition;
        return finalPosition;
    }



    /**
     * Used by findColumnPosition, getPositionAt and getPositionInRange; pointToPosition counts
     * getChildCount instead.
     */
    protected abstract int getVisibleCount();

    /**
     * Only message is logged; args are ignored.
     */
    private void logDebug(String message, Object... args) {
        LOG.I("AbsViewGridBookShelf", message);
    }

    protected boolean shouldInterceptTouch(MotionEvent motionEvent){
        return true;
    }

    /**
     * Expects at least one child, since getChildAt(0) is dereferenced directly.
     */
    private void cacheFirstChild(){
        View firstChild = getChildAt(0);
        // The Rect only holds four numbers that animateReorder hands to AnimHelper.createAnimator
        // in the order left, right, top, bottom: here left is minus the width times (columns - 1)
        // and top is the height.
        firstChildRect = new Rect(-firstChild.getWidth()*(columnCount-1) , firstChild.getHeight(),0,0);
        firstChildView = firstChild;
    }

    public AbsViewGridBookShelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.firstChildIndex = -1;
        this.firstChildRect = new Rect();
        this.initView(context);
    }

    public AbsViewGridBookShelf(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.firstChildIndex = -1;
        this.firstChildRect = new Rect();
        this.initView(context);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.overlayLayout = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        this.overlayLayout.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
        this.overlayLayout.setLayoutParams(layoutParams);
        this.overlayLayout.setDescendantFocusability(393216);

        ImageView bookImageView = new BookDragView(context);
        bookImageView.setId(R.id.bookshelf_book_image);
        bookImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(-1, -1);
        this.overlayLayout.addView(bookImageView, imageParams);
        // Read once at construction, so a later change of the status bar mode does not update it;
        // pointToPosition compares the touch's raw Y against it.
        this.editBarHeight = this.getResources().getDimensionPixelSize(R.dimen.bookshelf_editbar_height);

        if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase && ((ActivityBase) APP.getCurrActivity()).isTransparentStatusBarAble()) {
            this.editBarHeight += Util.getStatusBarHeight();
        }

    }

    /**
     * Returns true for any flag.
     */
    public boolean isDraggable(boolean flag) {
        return true;
    }

    @Override
    public int getNumColumns() {
        return super.getNumColumns();
    }

    boolean isFocusChanging = false;
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Set only for the duration of super.onFocusChanged so that requestLayout can skip the
        // layout request raised by focus handling.
        isFocusChanging = true;
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        isFocusChanging = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the drag view is on screen the grid consumes every event itself and never passes
        // it to GridView.
        if (this.dragView != null && this.dragView.isShown()) {
            this.touchX = event.getX();
            this.touchY = event.getY();
            this.touchWindowY = event.getRawY();
            // In bottom multi-window mode the raw Y is made relative to the window through
            // toWindowY.
            if (APP.isInMultiWindowBottom){
                touchWindowY = toWindowY(this.touchWindowY);
            }
            // ACTION_DOWN and other actions are not forwarded; each forwarded action is first
            // relocated to the stored local X and the status-bar-adjusted Y.
            switch(event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    event.setLocation(this.touchX, getStatusBarAdjustedY());
                    this.dragView.handleTouchEvent(event);
                    break;
                case MotionEvent.ACTION_UP:
                    event.setLocation(this.touchX, getStatusBarAdjustedY());
                    this.dragView.handleTouchEvent(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    event.setLocation(this.touchX, getStatusBarAdjustedY());
                    this.dragView.handleTouchEvent(event);
            }

            // touchVelocity holds the last local Y, paired with the event time in lastMoveTime.
            this.touchVelocity = this.touchY;
            this.lastMoveTime = event.getEventTime();
            return true;
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Coordinates are truncated to whole pixels before being stored.
                this.touchDownX = (float)((int)event.getX());
                this.touchRawY = (float)((int)event.getRawY());
                if (APP.isInMultiWindowBottom){
                    touchRawY = toWindowY(this.touchRawY);
                }
                // The down position comes from pointToPosition, which excludes cover padding, not
                // from findColumnPosition.
                this.touchPosition = this.pointToPosition((int)event.getX(),(int) event.getY(), (int) this.touchRawY);
            }

            return super.onTouchEvent(event);
        }
    }

    /**
     * Hit-tests strictly inside a cover: a row matches when y lies between the child's top plus
     * getTopOffset and mBookPaddingBGTop and its bottom less mBookPaddingBGBottom, and a column
     * when x lies in (left + BOOK_PADDING_BG_LEFT, right - BOOK_PADDING_BG_RIGHT]; touches in the
     * gaps give -1.
     */
    protected int pointToPosition(int x, int y, int rawY) {
        // A touch on the edit bar hits no item. The check compares the window-shifted raw Y with
        // editBarHeight, which includes the status bar when it is transparent.
        if (this instanceof ViewGridBookShelf && this.isEditBarVisible && rawY <= this.editBarHeight) {
            return -1;
        } else if (y > this.getBottom() - this.getPaddingBottom()) {
            return -1;
        } else {
            // child count, reused below for the matched column
            int count = this.getChildCount();
            int row = 0;
            View child;
            // loop index, reused below for the number of items in the row
            int index;
            for(index = 0;  index < count; index += this.getNumColumns()) {
                child = this.getChildAt(index);
                // If the first child is an IAdView and another child exists, the first row's
                // bounds are taken from the second child instead.
                if(index == 0 && child instanceof IAdView && count>1){
                    child = this.getChildAt(1);
                }
                if (y <= child.getBottom()-BookImageView.mBookPaddingBGBottom &&  y >= child.getTop() +this.getTopOffset()+ BookImageView.mBookPaddingBGTop) {
                    break;
                }

                ++row;
            }
            // The loop runs out without a break only when no row spans y.
            if (index >= count) {
                row = -1;
            }

            if (row == -1) {
                return -1;
            } else {
                index = this.getNumColumns();
                // Example: with 5 children in 3 columns, row 1 has 5 - 3 = 2 < 3 left, so only 5 %
                // 3 = 2 columns are tested.
                if (count - this.getNumColumns() * row < this.getNumColumns()) {
                    index = count % this.getNumColumns();
                }

                count = -1;
                for(int column = 0; column < index; ++column) {
                    child = this.getChildAt(this.getNumColumns() * row + column);
                    if (x <= child.getRight() - ViewConstKt.BOOK_PADDING_BG_RIGHT && x > child.getLeft() + ViewConstKt.BOOK_PADDING_BG_LEFT) {
                        count = column;
                        break;
                    }
                }

                return row != -1 && count != -1 ? this.getFirstVisiblePosition() + row * this.getNumColumns() + count : -1;
            }
        }
    }

    /**
     * The Y handed to dragView: the stored touch Y less IMenu.getDetaStatusBar().
     */
    protected float getStatusBarAdjustedY() {
        return this.touchWindowY - (float) IMenu.getDetaStatusBar();
    }

    public BaseFAVFragment getFavFragment() {
        return this.favFragment;
    }

    @TargetApi(11)
    protected void animateReorder(int from, int to) {
        this.columnCount = this.getNumColumns();
        boolean down;
        if (to > from) {
            down = true;
        } else {
            down = false;
        }

        Rect last = new Rect();
        AnimatorListenerAdapter adapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AbsViewGridBookShelf.this.isReorderReady = true;
                super.onAnimationEnd(animation);
            }
        };
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(adapter);
        LinkedList<Animator> animators = new LinkedList<>();
        if (down) {
            // Only the downward case caches a fallback, so an off-screen child there is animated
            // through firstChildView, while upward off-screen children are skipped.
            cacheFirstChild();
            for(int position = from; position < to; ++position) {
                View child = this.getChildAt(position - this.getFirstVisiblePosition());
                if (child == null) {
                    last.set(firstChildRect);
                } else {
                    // Adapter positions 4 and 5 have their own handling: 4 gets left -(width -
                    // Util.distance) and top equal to the height, and 5 gets no animator.
                    if(position == 4){
                        last.set(- (child.getWidth() - Util.distance), child.getHeight(), 0, 0);
                    }else if(position == 5){
                        continue;
                    }else {
                        // Last-column items get the wrap offset; e.g. with 3 columns, width 200
                        // and Util.distance d, position 2 gets left (-200 - d) * 2 and top 200,
                        // while position 1 gets left 200 + d and top 0.
                        if ((position + 1) % columnCount == 0) {
                            last.set((-child.getWidth() - Util.distance) * (columnCount - 1), child.getHeight(), 0, 0);
                        } else {
                            last.set(child.getWidth() + Util.distance, 0, 0, 0);
                        }
                    }
                }

                if(child == null){
                    // A position that is off screen falls back to the cached first child and its
                    // rect.
                    child = firstChildView;
                }
                animators.add(AnimHelper.createAnimator(child, last.left, last.right, last.top, last.bottom, false));
            }
        } else {


            for(int position = from; position > to; --position) {
                View child = this.getChildAt(position - this.getFirstVisiblePosition());
                if (child != null) {
                    // Mirrors the downward case: 6 gets left width - Util.distance and top minus
                    // the height, and 5 is skipped.
                    if(position == 6){
                        last.set(child.getWidth() - Util.distance, -child.getHeight(), 0, 0);
                    }else if(position == 5){
                        continue;
                    }else {
                        // (position + columnCount) % columnCount equals position % columnCount, so
                        // first-column items get the wrap offset; e.g. position 3 in 3 columns
                        // gets left (width + Util.distance) * 2 and top minus the height.
                        if ((position + columnCount) % columnCount == 0) {
                            last.set((child.getWidth() + Util.distance) * (columnCount - 1), -child.getHeight(), 0, 0);
                        } else {
                            last.set(-child.getWidth() - Util.distance, 0, 0, 0);
                        }
                    }
                    animators.add(AnimHelper.createAnimator(child, last.left, last.right, last.top, last.bottom, false));
                }
            }

        }

        set.playTogether(animators);
        set.setDuration((long) ANIM_DURATION);
        set.start();

    }

    public void setFavFragment(BaseFAVFragment favFragment) {
        this.favFragment = favFragment;
    }

    /**
     * Touches below the last visible child snap to the last visible position, otherwise
     * findColumnPosition decides, and both results pass through filterAdPosition; e.g. first
     * visible 8 with 5 visible children gives 12 for any y below the fifth child.
     */
    protected int getPositionAt(int x, int y) {
        int visibleChildCount = getVisibleCount();
        if (visibleChildCount>0 && y>getChildAt(visibleChildCount-1).getBottom()){
            return filterAdPosition(getFirstVisiblePosition()+visibleChildCount-1);
        }
        int position = findColumnPosition(x, y);
        LOG.I("HAHA","position="+position);
        return  filterAdPosition(position);
    }

    /**
     * Like getPositionAt, except that y below the last visible child gives -1 instead of snapping,
     * and ad cells are not filtered.
     */
    protected int getPositionInRange(int x, int y) {
        int position=-1;
        int count = this.getVisibleCount();
        if (count > 0 && y > this.getChildAt(count - 1).getBottom()) {
            position= -1;
        } else {
            position = findColumnPosition(x, y);
        }
        return position;
    }

    /**
     * Requires the view's context to be an Activity; e.g. raw Y 1500 with the decor view at screen
     * Y 1000 gives 500.
     */
    protected float toWindowY(float rawY) {
        ((Activity)this.getContext()).getWindow().getDecorView().getLocationOnScreen(this.windowOrigin);
        return rawY - (float)this.windowOrigin[1];
    }

    @Override
    public void requestLayout() {
        // Skips the layout request while onFocusChanged is running.
        if(!isFocusChanging){
            super.requestLayout();
        }
        // Cleared after every call, so only the first requestLayout made during one focus change
        // is skipped; later ones in the same change run normally.
        isFocusChanging = false;
    }
}
