/*
 * Draws a pinned section header over the top of a RecyclerView that uses a LinearLayoutManager. On
 * each draw pass, onDrawOver finds the first child whose adapter position is in stickyPositions
 * and which the callback marks sticky. It binds one reused header holder to the matching section
 * and shifts it up by headerOffset, so the next section's row appears to push it off. When no such
 * row is visible, the header keeps its last binding, or switches to the last section once the list
 * end is reached.
 */
package com.torbedor.iReader.read.history.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class StickyItemDecoration extends RecyclerView.ItemDecoration {

    private Paint paint;

    private View headerView;
    private int headerOffset;

    /**
     * Adapter positions of section rows. The previous-section lookup takes the entry just before a
     * row's entry in this list.
     */
    private List<Integer> stickyPositions = new ArrayList<>();
    /**
     * Both the adapter and the header holder are cached on the first sticky draw; the holder is
     * created once and rebound for each section.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private RecyclerView.ViewHolder headerHolder;

    private StickyHeaderCallback callback;

    private LinearLayoutManager layoutManager;
    /**
     * Height of the laid-out header, used as the distance within which a following sticky row
     * starts pushing the header up.
     */
    private int headerHeight;

    private boolean stickyVisible;

    /**
     * Adapter position last bound into the header; starting at -1 makes the first bind always
     * measure.
     */
    private int currentPosition = -1;

    public StickyItemDecoration() {
        this.callback = new TagStickyCallback();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * 返回可见区域内的第二个粘性view，不足两个时返回null
     */
    private View findNextStickyView(RecyclerView view) {
        // Scans children top to bottom and keeps the latest sticky hit, so at the second hit it
        // holds the second sticky view; e.g. sticky rows at child 1 and child 4 return child 4.
        View nextStickyView = null;
        int findCount = 0;
        int recyclerChildCount = view.getChildCount();
        for (int i = 0; i < recyclerChildCount; i++) {
            View itemView = view.getChildAt(i);
            if (callback.isStickyView(itemView)) {
                findCount++;
                nextStickyView = itemView;
            }
            if (findCount == 2) {
                return nextStickyView;
            }
        }
        if (findCount < 2) {
            nextStickyView = null;
        }
        return nextStickyView;
    }

    /**
     * Width is forced to the parent's width; height is exact when the layout params give a
     * positive height, otherwise the view chooses its own height. Nothing happens unless the
     * header requests layout.
     */
    private void measureHeader(int width) {
        if (headerView == null || !headerView.isLayoutRequested()) return;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        int heightSpec;
        if (lp != null && lp.height > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }

        headerView.measure(widthSpec, heightSpec);
        // Laid out at the origin so drawing can move the canvas instead of the view.
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
    }

    private void drawStickyHeader(Canvas c) {
        if (headerView == null) return;
        // Saving and restoring keeps the translation from affecting later drawing on the same
        // canvas.
        int saveCount = c.save();
        // With headerHeight 40 and headerOffset 15, the header is drawn from y = -15, so 25 pixels
        // of it stay visible.
        c.translate(0, -headerOffset);
        headerView.draw(c);
        c.restoreToCount(saveCount);
    }

    /**
     * Rebinds the shared holder to position. Only a change of position re-measures and refreshes
     * headerHeight, so rebinding the same section every frame skips measuring. It does nothing
     * until createHeaderView has run.
     */
    private void bindHeader(int position, int parentWidth) {
        if (headerHolder == null) {
            return;
        }

        if (currentPosition == position) {
            currentPosition = position;
            adapter.onBindViewHolder(headerHolder, position);
        } else {
            currentPosition = position;
            adapter.onBindViewHolder(headerHolder, position);
            measureHeader(parentWidth);
            // Read from the bounds that measureHeader's layout call set.
            headerHeight = headerHolder.itemView.getBottom() - headerHolder.itemView.getTop();
        }
    }

    private void createHeaderView(RecyclerView recyclerView) {
        // After the adapter is cached, later calls return immediately.
        if (adapter != null) return;
        adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) recyclerView.getAdapter();
        // The callback's header id is passed as the view type, so the adapter builds the header
        // through its own view type handling.
        headerHolder = adapter.onCreateViewHolder(recyclerView, callback.getHeaderLayoutId());
        headerView = headerHolder.itemView;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Nothing is drawn for an empty adapter.
        int childCount = parent.getAdapter().getItemCount();
        if (childCount <= 0) return;
        layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        stickyVisible = false;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Both the position list and the callback must treat the row as sticky. The loop stops
            // at the first match, which is the topmost one.
            if (stickyPositions.contains(position) && callback.isStickyView(child)) {
                stickyVisible = true;
                createHeaderView(parent);
                // The row straddles the top edge, so its own section is current.
                if (child.getTop() <= 0 && child.getBottom() > 0) {
                    bindHeader(position, parent.getMeasuredWidth());
                } else {
                    if(stickyPositions.size() == 1){
                        bindHeader(stickyPositions.get(0), parent.getMeasuredWidth());
                    }else {
                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        int lastPosition = stickyPositions.lastIndexOf(position);
                        // The previous section in the list is chosen, clamped to index 0. With
                        // stickyPositions [0, 5, 12], a row at 12 below the top gives 5, which is
                        // bound only if 5 is at or above the first visible item.
                        int newPosition = stickyPositions.get(Math.max(0, lastPosition - 1));
                        if (newPosition <= firstVisibleItem) {
                            bindHeader(newPosition, parent.getMeasuredWidth());
                        }
                    }
                }
                // A sticky row inside the header's height pushes it up. With headerHeight 40 and
                // the row's top at 25, the offset is 15.
                if (child.getTop() > 0 && child.getTop() <= headerHeight) {
                    headerOffset = (headerHeight - child.getTop());
                } else {
                    headerOffset = 0;
                    // When the topmost sticky row is not pushing, the second visible sticky row
                    // may be close enough to push instead.
                    View v = findNextStickyView(parent);
                    if (v != null) {
                        if (v.getTop() <= headerHeight) {
                            headerOffset = (headerHeight - v.getTop());
                        }
                    }
                }
                drawStickyHeader(c);
                break;
            }
        }

        //可见区域内没有粘性view时，滑到列表底部则显示最后一个粘性标签
        if (!stickyVisible) {
            headerOffset = 0;
            // This counts the children from the first visible position; e.g. first visible 17 plus
            // 3 children equals 20 items, which means the list end is on screen.
            int lastVisibleItem = layoutManager.findFirstVisibleItemPosition() + parent.getChildCount();
            if (lastVisibleItem == parent.getAdapter().getItemCount() && stickyPositions.size() > 0) {
                bindHeader(stickyPositions.get(stickyPositions.size() - 1), parent.getMeasuredWidth());
            }
            drawStickyHeader(c);
        }
    }

    /**
     * Copies the given positions into the owned list and replaces any earlier set.
     */
    public void setStickyPositions(List<Integer> stickyPositions) {
        if (!this.stickyPositions.isEmpty()) {
            this.stickyPositions.clear();
        }
        this.stickyPositions.addAll(stickyPositions);
    }
}
