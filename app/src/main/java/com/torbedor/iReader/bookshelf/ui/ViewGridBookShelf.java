/*
 * Lets a long press lift a grid cell into a full-screen popup drag layer, then moves or merges it
 * as the finger travels. onItemLongClick hands off to startDrag, which draws the cell into a
 * bitmap offset by the grab point, shows the popup and records the dragged and hovered positions.
 * The drag view reports motion through onMotion: moves go to onDragMove, which either marks a
 * merge target or schedules mReorder after scrollDelay, and any other motion type goes to onDrop.
 * onDrop saves the adapter's row order, merges when a target is marked, then endDrag clears all
 * drag state before the adapter reloads. isDragging, true while mDragPosition is set, gates touch
 * dispatch and interception.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.Interface.MotionListener;

/**
 * The shelf's grid. A long press lifts a book or folder: it follows the finger over the grid;
 * resting on another cell's edge moves it into that place (the cells between shift along),
 * resting on the middle of a book's cover or a folder marks it, and letting go there puts the
 * lifted book into that folder, or both books into a new folder. The order is written when the
 * finger lifts.
 */
public class ViewGridBookShelf extends AbsViewGridBookShelf implements AdapterView.OnItemLongClickListener, MotionListener {

    /** Told when a drag has changed the shelf. */
    public interface OnShelfChangedListener {
        /**
         * Called at the end of every drop, after the adapter has reloaded, whether or not anything
         * moved.
         */
        void onShelfChanged();
    }

    /**
     * Must be set through setShelfAdapter before a long press; while it is null, onItemLongClick
     * refuses to start a drag.
     */
    private BookShelfAdapter mShelfAdapter;
    private OnShelfChangedListener mChangedListener;
    /**
     * When false, touches are dropped only while no drag runs, so a drag that has already started
     * can still finish.
     */
    private boolean mTouchEnabled = true;
    /**
     * Adapter position of the lifted row; NO_POSITION when idle, and it follows the row each time
     * mReorder moves it.
     */
    private int mDragPosition = NO_POSITION;
    /**
     * Position of the cell last found under the finger; a change of it restarts the reorder timer.
     */
    private int mHoverPosition = NO_POSITION;
    /**
     * Cell currently marked to take the lifted book on drop; while set, no reorder may run.
     */
    private int mMergePosition = NO_POSITION;
    /**
     * Screen location of the grid, filled in startDrag and used to turn raw screen y into grid y.
     */
    private final int[] mGridOnScreen = new int[2];
    /**
     * Where inside the cell the finger grabbed it, so the snapshot keeps that same point under the
     * finger.
     */
    private float mGrabX;
    private float mGrabY;

    /**
     * Runs once the finger has rested on a new cell for scrollDelay. It does nothing if no drag is
     * running, if nothing is hovered, if the hovered cell is the dragged one, or if a merge is
     * marked.
     */
    private final Runnable mReorder = new Runnable() {
        @Override
        public void run() {
            int to = mHoverPosition;
            if (mDragPosition == NO_POSITION || to == NO_POSITION || to == mDragPosition || mMergePosition != NO_POSITION) {
                return;
            }
            final int from = mDragPosition;
            // Cleared here and set back in endDrag and startDrag.
            isReorderReady = false;
            mShelfAdapter.moveRow(from, to);
            // The dragged row now lives at 'to', so later moves and the drop read it from there.
            // Example: dragging row 2 to hover 5 calls moveRow(2, 5), and the hidden cell becomes
            // position 5.
            mDragPosition = to;
            // Hiding and animating are posted to run on a later pass of the UI thread, after
            // moveRow has changed the adapter.
            post(new Runnable() {
                @Override
                public void run() {
                    hideDraggedCell();
                    animateReorder(from, to);
                }
            });
        }
    };

    public ViewGridBookShelf(Context context) {
        super(context);
        init();
    }

    public ViewGridBookShelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // dragView and overlayLayout belong to the base class; the grid listens to its own long
        // presses.
        dragView = (BookDragView) overlayLayout.findViewById(R.id.bookshelf_book_image);
        setOnItemLongClickListener(this);
    }

    public void setShelfAdapter(BookShelfAdapter adapter) {
        // Keeps the typed adapter for moveRow, getItem and reload, and also installs it as the
        // grid's adapter.
        mShelfAdapter = adapter;
        setAdapter(adapter);
    }

    public void setOnShelfChangedListener(OnShelfChangedListener listener) {
        mChangedListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isDragging() {
        return mDragPosition != NO_POSITION;
    }

    @Override
    protected int getTopOffset() {
        return 0;
    }

    @Override
    protected int getVisibleCount() {
        return getChildCount();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clamped to at least 1 so a zero or unset column count cannot divide by zero. Example:
        // width 1080 with no padding and 3 columns gives each cell 360 px for
        // BookImageView.initSize.
        int columns = Math.max(getNumColumns(), 1);
        BookImageView.initSize((w - getPaddingLeft() - getPaddingRight()) / columns);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mTouchEnabled && !isDragging()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a drag the grid takes every event itself instead of passing it to its children.
        return isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Refused in edit mode, on an empty cell, or while another drag runs; returning false
        // reports the long press as not handled.
        if (mShelfAdapter == null || mShelfAdapter.isEditMode() || mShelfAdapter.getItem(position) == null || isDragging()) {
            return false;
        }
        startDrag(view, position);
        return true;
    }

    /** Lifts the cell at position into the drag layer, under the finger. */
    private void startDrag(View cell, int position) {
        // At least 1×1, because Bitmap.createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(cell.getWidth(), 1), Math.max(cell.getHeight(), 1), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(bitmap));
        getLocationOnScreen(mGridOnScreen);
        // touchDownX is already grid-relative; y comes from the raw screen y minus the grid's
        // screen top. Example: raw y 900, grid top 300 and cell top 400 give a grab y of 200. A
        // point outside the cell falls back to the centre.
        mGrabX = touchDownX - cell.getLeft();
        mGrabY = (touchRawY - mGridOnScreen[1]) - cell.getTop();
        if (mGrabX < 0 || mGrabX > cell.getWidth() || mGrabY < 0 || mGrabY > cell.getHeight()) {
            mGrabX = cell.getWidth() / 2f;
            mGrabY = cell.getHeight() / 2f;
        }
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        // Shifting the bounds by the grab offset puts the finger point at the drawable's origin.
        // Example: a 300×400 bitmap grabbed at (100, 150) gets the bounds (-100, -150, 200, 250).
        drawable.setBounds((int) -mGrabX, (int) -mGrabY, bitmap.getWidth() - (int) mGrabX, bitmap.getHeight() - (int) mGrabY);
        dragView.reset();
        dragView.setImageDrawable(drawable);
        dragView.dragEnabled = true;
        dragView.setDragEventListener(this);
        float x = cell.getLeft() + mGrabX;
        float y = mGridOnScreen[1] + cell.getTop() + mGrabY;
        // The popup is made once and reused; it covers the screen from (0, 0), so y is given in
        // screen terms.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(overlayLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, 0, 0);
        dragView.startDragAnimation(x, x, y, y, SCALE_NORMAL, SCALE_ENLARGE, ANIM_SHORT_DURATION, position, 1);
        mDragPosition = position;
        mHoverPosition = position;
        mMergePosition = NO_POSITION;
        isReorderReady = true;
        // The cell itself is hidden so that only the lifted copy shows.
        cell.setVisibility(View.INVISIBLE);
    }

    private void hideDraggedCell() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i stands for position getFirstVisiblePosition() + i; only the dragged position
            // is hidden, and every other child is shown again after the row shift.
            child.setVisibility(getFirstVisiblePosition() + i == mDragPosition ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onMotion(int type, MotionEvent event) {
        if (!isDragging()) {
            return;
        }
        // These are the base class's tracked touch coordinates, not the event's own.
        int x = (int) touchX;
        int y = (int) touchY;
        // MOTION_ONE is a move; every other type ends the drag.
        if (type == MOTION_ONE) {
            onDragMove(x, y);
        } else {
            onDrop();
        }
    }

    private void onDragMove(int x, int y) {
        int target = getPositionAt(x, y);
        // A position with no item counts as no target.
        if (target != NO_POSITION && mShelfAdapter.getItem(target) == null) {
            target = NO_POSITION;
        }
        int merge = NO_POSITION;
        // A merge needs another cell's cover middle under the finger, and the lifted item must not
        // itself be a folder; the target may be a book or a folder.
        if (target != NO_POSITION && target != mDragPosition && isOverCoverMiddle(target, x, y)
                && mShelfAdapter.getItem(mDragPosition).type != DBAdapter.SHELF_TYPE_FOLDER) {
            merge = target;
        }
        setMergePosition(merge);
        // A new hover cell cancels any pending reorder and restarts the timer unless a merge is
        // marked. Example: sliding from cell 3 onto the edge of cell 4 schedules a move to 4, and
        // reaching 4's middle before scrollDelay removes that move again.
        if (target != mHoverPosition) {
            mHoverPosition = target;
            removeCallbacks(mReorder);
            if (target != NO_POSITION && merge == NO_POSITION) {
                postDelayed(mReorder, scrollDelay);
            }
        } else if (merge != NO_POSITION) {
            removeCallbacks(mReorder);
        }
    }

    /** True when (x, y) lies in the middle half of the cover of the cell at position. */
    private boolean isOverCoverMiddle(int position, int x, int y) {
        // getChildAt gives null for an index outside the visible children, so an off-screen
        // position is never a merge target.
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child == null) {
            return false;
        }
        // The cover is the cell minus its side paddings, running from mBookPaddingBGTop down one
        // book height.
        Rect cover = new Rect(child.getLeft() + ViewConstKt.BOOK_PADDING_BG_LEFT, child.getTop() + BookImageView.mBookPaddingBGTop,
                child.getRight() - ViewConstKt.BOOK_PADDING_BG_RIGHT, child.getTop() + BookImageView.mBookPaddingBGTop + BookImageView.mSingleBookHeight);
        // A quarter is trimmed off each side. Example: a cover 200 wide with its left edge at 20
        // accepts x only between 70 and 170.
        int dx = cover.width() / 4;
        int dy = cover.height() / 4;
        return x > cover.left + dx && x < cover.right - dx && y > cover.top + dy && y < cover.bottom - dy;
    }

    private void setMergePosition(int position) {
        if (position == mMergePosition) {
            return;
        }
        // The old mark is cleared only if its cell is still on screen as a BookImageView.
        View old = getChildAt(mMergePosition - getFirstVisiblePosition());
        if (mMergePosition != NO_POSITION && old instanceof BookImageView) {
            ((BookImageView) old).setMergeTarget(false);
        }
        mMergePosition = position;
        View now = getChildAt(position - getFirstVisiblePosition());
        if (position != NO_POSITION && now instanceof BookImageView) {
            ((BookImageView) now).setMergeTarget(true);
        }
    }

    /** Lets go of the lifted cell: into the marked book or folder, or in its new place. */
    private void onDrop() {
        // The pending reorder is removed so that it cannot fire after the drop. Both items are
        // read before anything is written.
        removeCallbacks(mReorder);
        BookShelfManager manager = BookShelfManager.getInstance();
        ShelfItem dragged = mShelfAdapter.getItem(mDragPosition);
        ShelfItem target = mMergePosition == NO_POSITION ? null : mShelfAdapter.getItem(mMergePosition);
        manager.saveOrder(mShelfAdapter.getRows());
        if (dragged != null && target != null) {
            // Dropping onto a folder keeps that folder's name; dropping onto a book uses a name
            // newFolderName builds from the default new-folder label.
            String folder = target.type == DBAdapter.SHELF_TYPE_FOLDER ? target.name
                    : manager.newFolderName(APP.getString(R.string.bksh_new_folder));
            manager.mergeIntoFolder(dragged, target, folder);
        }
        // State is cleared and every cell is shown again before the reload and before the listener
        // is called.
        endDrag();
        mShelfAdapter.reload();
        if (mChangedListener != null) {
            mChangedListener.onShelfChanged();
        }
    }

    private void endDrag() {
        setMergePosition(NO_POSITION);
        mDragPosition = NO_POSITION;
        mHoverPosition = NO_POSITION;
        isReorderReady = true;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        dragView.reset();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaving the window mid-drag only tears the drag down: no order is saved and no merge is
        // made.
        if (isDragging()) {
            endDrag();
        }
        super.onDetachedFromWindow();
    }
}
