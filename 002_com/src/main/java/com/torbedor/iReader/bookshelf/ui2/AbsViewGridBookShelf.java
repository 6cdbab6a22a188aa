/*
 * A GridView base for a book shelf that turns touch coordinates into adapter positions and
 * animates cells sliding when an item moves between positions. On ACTION_DOWN, onTouchEvent stores
 * the down coordinates and resolves hitPosition through findPositionForDrag. While dragView is
 * shown, every event is instead rewritten to the adjusted screen Y and sent to dragView, and the
 * grid never sees it. findTargetPosition and findDropPosition resolve positions through
 * findPositionAt, whose column borders are shifted by DISTANCE_PX. animateShift translates every
 * cell between two positions by one slot, and subclasses supply the item count and header offset.
 */
package com.torbedor.iReader.bookshelf.ui2;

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
import com.dj.qinxian.drag.DragDelegate;
import com.dj.qinxian.anim.AnimHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.ui.Interface.IndexProvider;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.LinkedList;

/**
 * Subclasses must supply getItemCount and getHeaderOffset, which the position lookups below use to
 * bound their loops and to shift each row's top edge.
 */
public abstract class AbsViewGridBookShelf extends GridView {
    protected static final int DOUBLE_SPAN = 2;
    protected static final float SHRINK_SCALE = 0.95f;
    protected static final float ENLARGE_SCALE = 1.1f;
    protected static final float NORMAL_SCALE = 1f;
    protected static final int ROW_SPAN = 1;
    protected static final int ANIM_DURATION = 300;
    protected static final int ANIM_DURATION_SHORT = 200;
    /**
     * Both pixel sizes are computed once, when the class loads, from the application context;
     * DISTANCE_PX moves the column borders used by findPositionAt.
     */
    protected static final int PADDING_DP = Util.dipToPixel2(APP.getAppContext(), 15);
    protected static final int DISTANCE_PX = Util.dipToPixel(IreaderApplication.getInstance(), 25);
    protected static final int NO_POSITION = -1;
    protected static final int INVALID_INDEX = -1;
    protected static final int INVALID_COLUMN = -1;
    protected static int DRAG_START_DELAY = 150;
    protected static int DRAG_END_DELAY = 150;
    protected BookDragView dragView;
    /**
     * Rebuilt by prepareDragBounds; it is used only as four numbers that animateShift passes on in
     * the order left, right, top, bottom.
     */
    private Rect dragBounds = new Rect();
    private int dragIndex = NO_POSITION;
    /**
     * Column count captured by animateShift before it can call prepareDragBounds, which reads it.
     */
    private int draggedColumn = INVALID_COLUMN;
    public boolean isDragEnabled;
    public boolean isScrollEnabled;
    public boolean isEditBarVisible;
    /**
     * Screen-Y band from the top in which ACTION_DOWN on a ViewGridBookShelf is ignored while the
     * edit bar is visible; it includes the status bar height when the current activity draws under
     * a transparent status bar.
     */
    private int editBarHeight;
    private boolean isLocked;
    private int dragStartPosition;
    private int dragEndPosition;
    protected BookShelfItem dragItem;
    protected IndexProvider shelfListener;
    private View firstChildView;
    private int pendingIndex;
    private int pendingPosition;
    public boolean animationEnded;
    protected FrameLayout overlayLayout;
    protected float downX;
    protected float downY;//点击时的Y坐标
    protected float moveX;
    protected float dragOffset;//手指Y坐标，
    protected int touchSlop;
    protected int lastTouchPosition;
    protected int lastColumnIndex = INVALID_COLUMN;
    protected int lastAnimPosition;
    protected int lastTargetPosition;
    protected BaseShelfFragment shelfFragment;
    protected DragLayer dragLayer;
    protected DragDelegate dragDelegate;
    protected long lastDownTime = 0;
    protected int dropPosition = NO_POSITION;
    protected long lastEventTime;
    /**
     * Adapter position under the last ACTION_DOWN, or INVALID_INDEX when the touch missed every
     * cell.
     */
    protected int hitPosition;//被选中的postion
    /**
     * Reused buffer for getLocationOnScreen in toWindowY, so no array is allocated per event.
     */
    protected int[] windowLocation = new int[2];//当前window的坐标
    /**
     * Set back to true by animateShift's listener when its animator set ends.
     */
    protected boolean isAnimationFinished = true;
    protected PopupWindow popupWindow;
    protected float touchX;//手指X坐标
    protected float touchY;//相对布局的Y坐标
    protected float rawTouchY;//相对屏幕的Y坐标
    protected boolean isPopupShowing;
    protected boolean isInteractive = true;

    public AbsViewGridBookShelf(Context context) {
        super(context);
        initView(context);
    }

    public AbsViewGridBookShelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AbsViewGridBookShelf(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void log(String msg, Object... args) {
        LOG.I("AbsViewGridBookShelf", msg);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Full-size transparent overlay holding a BookDragView image that fills it; blocking
        // descendant focus keeps that image from taking focus.
        overlayLayout = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        overlayLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        overlayLayout.setLayoutParams(params);
        overlayLayout.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        ImageView dragImage = new BookDragView(context);
        dragImage.setId(R.id.bookshelf_book_image);
        dragImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams dragParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        overlayLayout.addView(dragImage, dragParams);

        editBarHeight = getResources().getDimensionPixelSize(R.dimen.bookshelf_editbar_height);
        if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase && ((ActivityBase) APP.getCurrActivity()).isTransparentStatusBarAble()) {
            editBarHeight += Util.getStatusBarHeight();
        }
    }

    // 准备拖动的边界
    private void prepareDragBounds() {
        // Needs at least one child. With a child 200 px wide and draggedColumn 3, the left value
        // is -400 and the top value is the child's height.
        View firstChild = getChildAt(0);
        dragBounds = new Rect(-firstChild.getWidth() * (draggedColumn - 1), firstChild.getHeight(), 0, 0);
        firstChildView = firstChild;
    }

    @Override
    public int getNumColumns() {
        return super.getNumColumns();
    }

    /**
     * While true, the first requestLayout call is swallowed; requestLayout resets the flag, so
     * later calls in the same focus change go through.
     */
    boolean isInFocusChange = false;

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        isInFocusChange = true;
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        isInFocusChange = false;
    }

    @Override
    public void requestLayout() {
        if (!isInFocusChange) {
            super.requestLayout();
        }
        isInFocusChange = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //拖拽释放时，控制touch事件由放大时的view处理。
        if (dragView != null && dragView.isShown()) {
            touchX = ev.getX();
            touchY = ev.getY();
            rawTouchY = ev.getRawY();
            if (APP.isInMultiWindowBottom) { // 如果是分屏bottom，需要根据窗口坐标更新触摸点
                rawTouchY = toWindowY(rawTouchY);
            }
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The event keeps the grid-local X but gets a screen-based Y corrected by
                    // getAdjustedRawY, which is the frame dragView receives.
                    ev.setLocation(touchX, getAdjustedRawY());
                    dragView.dispatchDragEvent(ev);
                    break;
                case MotionEvent.ACTION_UP:
                    ev.setLocation(touchX, getAdjustedRawY());
                    dragView.dispatchDragEvent(ev);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    ev.setLocation(touchX, getAdjustedRawY());
                    dragView.dispatchDragEvent(ev);
                    break;
            }
            dragOffset = touchY; // save for later use
            lastEventTime = ev.getEventTime();
            return true;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            // downY is a screen Y (window Y in split-screen bottom), so the edit bar check in
            // findPositionForDrag compares it with editBarHeight, while the view-local Y is used
            // for the row search.
            downY = (int) ev.getRawY();
            if (APP.isInMultiWindowBottom) { // 如果是分屏bottom，需要根据窗口坐标更新触摸点
                downY = toWindowY(downY);
            }
            hitPosition = findPositionForDrag((int) ev.getX(), (int) ev.getY(), (int) downY);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 当前window的坐标的Y值
     *
     * @param y 相对屏幕的Y坐标
     * @return 相对owner window的Y坐标
     */
    protected float toWindowY(float y) {
        ((Activity) getContext()).getWindow().getDecorView().getLocationOnScreen(windowLocation);
        // For example, a raw Y of 900 with the decor view's top at 600 on screen gives 300.
        return y - windowLocation[1];
    }

    protected abstract int getItemCount();

    protected boolean shouldInterceptDrag(MotionEvent ev) {
        return true;
    }

    public boolean isDragAllowed(boolean isEditBarVisible) {
        return true;
    }

    protected abstract int getHeaderOffset();

    protected int findPositionForDrag(int x, int y, int rawY) {
        // Touches inside the edit bar band on a ViewGridBookShelf never start a drag.
        if (this instanceof ViewGridBookShelf && isEditBarVisible && rawY <= editBarHeight) {
            return INVALID_INDEX;
        }
        // Touches in the bottom padding or below the grid miss all cells.
        if (y > getBottom() - getPaddingBottom()) {
            return INVALID_INDEX;
        }
        int itemCount = getChildCount();
        int targetRow = 0;
        int row = 0;
        boolean foundRow = false;
        // Rows are walked by stepping the child index by the column count; targetRow counts
        // visible rows, not adapter rows.
        while (row < itemCount) {
            View rowView = getChildAt(row);
            // When the first child is an ad view, the second child's bounds stand in for the first
            // row.
            if (row == 0 && rowView instanceof IAdView && itemCount > 1) {
                rowView = getChildAt(1);
            }
            // A row is hit only inside the cell minus its top and bottom insets, with the top
            // pushed down by the subclass header offset.
            if (y <= rowView.getBottom() - BookImageView.INSET_BOTTOM && y >= rowView.getTop() + getHeaderOffset() + BookImageView.INSET_TOP) {
                foundRow = true;
                break;
            }
            row += getNumColumns();
            targetRow++;
        }
        if (!foundRow)
            targetRow = INVALID_INDEX;
        if (targetRow == INVALID_INDEX)
            return -1;
        int temp = getNumColumns();
        // A partial last row limits the columns checked: 10 children and 4 columns give row 2 a
        // count of 10 - 8 = 2 < 4, so 10 % 4 = 2 cells are tested.
        if ((itemCount - getNumColumns() * targetRow < getNumColumns())) {
            temp = itemCount % getNumColumns();//最后一行情况
        }
        int targetColumn = INVALID_INDEX;
        for (int c = 0; c < temp; c++) {
            View cell = getChildAt(getNumColumns() * targetRow + c);
            // The column test excludes the left and right insets, and the left edge itself is
            // excluded (strict >).
            if (x <= cell.getRight() - BookImageView.INSET_RIGHT && x > cell.getLeft() + BookImageView.INSET_LEFT) {
                targetColumn = c;
                break;
            }
        }
        if (targetRow != INVALID_INDEX && targetColumn != INVALID_INDEX) {
            // Maps back to an adapter position: first visible position 8, row 1, column 2 with 4
            // columns gives 8 + 4 + 2 = 14.
            int position = getFirstVisiblePosition() + targetRow * getNumColumns() + targetColumn;
            return position;
        }
        return INVALID_INDEX;
    }

    protected void applyBottomPadding() {
        // Adds the menu height to the current bottom padding instead of replacing it, so each call
        // adds it again.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                getPaddingBottom() + APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_bottom_menu_height));
    }

    public void setShelfFragment(BaseShelfFragment fragment) {
        this.shelfFragment = fragment;
    }

    protected void applyGridPadding() {
        int horizontalPadding = getContext().getResources()
                .getDimensionPixelSize(R.dimen.bookshelf_gridview_padding_new);
        // Replaces all four paddings with resource and fixed dip values.
        setPadding(horizontalPadding, Util.dipToPixel2(8), horizontalPadding,
                APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_list_padding_bottom));
    }

    /**
     * 找targetPosition 方法，列模式
     */
    protected int findTargetPosition(int x, int y) {
        // If y lies below the child at index count-1, the drop goes to the last visible position;
        // otherwise the hit position is returned, NO_POSITION included.
        int count = getItemCount();
        if (count > 0) {
            View lastChild = getChildAt(count - 1);
            if (y > lastChild.getBottom()) {
                return toPosition(getFirstVisiblePosition() + count - 1);
            }
        }
        int position = findPositionAt(x, y);
        LOG.I("HAHA", "position=" + position);
        return toPosition(position);
    }

    /**
     * 直接返回position
     */
    private int toPosition(int position) {
        return position;
    }

    /**
     * 找Dropposition 方法，列模式
     */
    protected int findDropPosition(int x, int y) {
        // Unlike findTargetPosition, a Y below the child at index count-1 gives NO_POSITION.
        int count = getItemCount();
        if (count > 0) {
            View lastChild = getChildAt(count - 1);
            if (y > lastChild.getBottom()) {
                return NO_POSITION;
            }
        }
        return findPositionAt(x, y);
    }

    /**
     * Similar to findPositionForDrag, but with no bottom inset, null-checked children and column
     * borders pulled left by INSET_RIGHT + DISTANCE_PX, so a cell takes part of the gap before it.
     */
    private int findPositionAt(int x, int y) {
        int parent = getItemCount();
        int targetRow = 0, row = 0;
        for (; row < parent; row += getNumColumns()) {
            View rowView = getChildAt(row);
            if (rowView != null && y <= rowView.getBottom() && y >= rowView.getTop() + getHeaderOffset() + BookImageView.INSET_TOP) {
                break;
            }
            targetRow++;
        }
        // The loop ran out without a break, so no row contains y.
        if (row >= parent)
            targetRow = NO_POSITION;
        if (targetRow == NO_POSITION)
            return NO_POSITION;
        int temp = getNumColumns();
        if ((parent - getNumColumns() * targetRow < getNumColumns())) {
            temp = parent % getNumColumns();//最后一行情况
        }
        int targetColumn = 0;
        // A last row with one cell takes column 0 without checking x.
        if (temp != 1) {
            targetColumn = NO_POSITION;
            for (int c = 0; c < temp; c++) {
                View cell = getChildAt(getNumColumns() * targetRow + c);
                if (cell != null) {
                    if (c == temp - 1) {
                        // The last column starts at the previous cell's shifted border, with no
                        // right limit. It is tested after the middle columns: with cells 200 px
                        // wide at 0, 200 and 400, a zero inset and a 50 px distance, x=380 goes to
                        // column 1 (150 < 380 <= 400) and x=420 to column 2.
                        if (x >= getChildAt(getNumColumns() * targetRow + temp - 2).getRight() - BookImageView.INSET_RIGHT - DISTANCE_PX) {
                            targetColumn = c;
                            break;
                        }
                    } else if (c == 0) {
                        // The first column runs up to its own right edge minus the inset and
                        // distance, 150 in the example above.
                        if (x <= cell.getRight() - BookImageView.INSET_RIGHT - DISTANCE_PX) {
                            targetColumn = c;
                            break;
                        }
                    } else {
                        LOG.I("HAHA", "x=" + x);
                        LOG.I("HAHA", "child.XX=" + (cell.getRight() - BookImageView.INSET_RIGHT - DISTANCE_PX));
                        // A middle column spans from the previous cell's shifted border to its own
                        // right edge.
                        if (x <= cell.getRight() && x > getChildAt(getNumColumns() * targetRow + c - 1).getRight() - BookImageView.INSET_RIGHT - DISTANCE_PX) {
                            targetColumn = c;
                            break;
                        }

                    }
                }
            }
        }
        if (targetRow != NO_POSITION && targetColumn != NO_POSITION) {
            int position = getFirstVisiblePosition() + targetRow * getNumColumns() + targetColumn;
            return position;
        }
        return NO_POSITION;
    }

    protected float getAdjustedRawY() {
        // Screen Y minus the value from IMenu.getDetaStatusBar; onTouchEvent uses it for every
        // event it forwards to dragView.
        float adjustedY = rawTouchY - IMenu.getDetaStatusBar();
        return adjustedY;
    }

    protected int getDragOffset() {
        return 0;
    }

    @TargetApi(11)
    protected void animateShift(final int excludedPosition, final int targetPosition) {
        this.draggedColumn = getNumColumns();
        boolean left = targetPosition > excludedPosition;
        Rect bounds = new Rect();
        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimationFinished = true;
                super.onAnimationEnd(animation);
            }
        };
        AnimatorSet animSet = new AnimatorSet();
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.addListener(listener);
        LinkedList<Animator> animList = new LinkedList<>();
        // Forward move: with 3 columns, going from 1 to 4, cells 1 and 3 get one cell width plus
        // Util.distance, and cell 2 ((2+1) % 3 == 0) gets minus two widths and one height,
        // wrapping it across rows.
        if (left) {
            for (int i = excludedPosition; i < targetPosition; i++) {
                View view = getChildAt(i - getFirstVisiblePosition());
                // A position with no child view falls back to dragBounds and animates
                // firstChildView instead.
                if (view == null) {
                    prepareDragBounds();
                    bounds.set(dragBounds);
                } else if ((i + 1) % draggedColumn == 0) {
                    bounds.set((-view.getWidth() - Util.distance) * (draggedColumn - 1), view.getHeight(), 0, 0);
                } else {
                    bounds.set(view.getWidth() + Util.distance, 0, 0, 0);
                }
                animList.add(AnimHelper.createTranslateAnimator(view == null ? firstChildView : view, bounds.left, bounds.right, bounds.top, bounds.bottom, Boolean.FALSE));
            }
        } else {
            // Backward move: children that are not shown are skipped. A cell in the first column
            // ((i + cols) % cols == 0) gets plus (cols-1) widths and minus one height; other cells
            // get minus one width and gap.
            for (int i = excludedPosition; i > targetPosition; i--) {
                View view = getChildAt(i - getFirstVisiblePosition());
                if (view == null) {
                    continue;
                }
                if ((i + draggedColumn) % draggedColumn == 0) {
                    bounds.set((view.getWidth() + Util.distance) * (draggedColumn - 1), -view.getHeight(), 0, 0);
                } else {
                    bounds.set(-view.getWidth() - Util.distance, 0, 0, 0);
                }
                animList.add(AnimHelper.createTranslateAnimator(view, bounds.left, bounds.right, bounds.top, bounds.bottom, Boolean.FALSE));
            }
        }
        // All translations run together for ANIM_DURATION ms with accelerate-decelerate easing,
        // and the listener sets isAnimationFinished when they end.
        animSet.playTogether(animList);
        animSet.setDuration(ANIM_DURATION);
        animSet.start();
    }
}
