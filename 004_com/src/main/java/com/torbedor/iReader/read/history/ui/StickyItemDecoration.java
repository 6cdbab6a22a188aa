/*
 * Draws a pinned header over a RecyclerView that uses a LinearLayoutManager. On each onDrawOver it
 * scans the visible children for the first one whose adapter position is in stickyPositions and
 * whose tag marks it sticky. It then binds that position, or an earlier sticky position, into a
 * single off-screen holder built by the list's own adapter, and paints that holder's view at the
 * top. When a second sticky child scrolls to within the header's height, the drawing is shifted up
 * by the overlap, so the new header pushes the old one out. The holder, the bound position and the
 * measured height persist between frames, and nothing is drawn until setStickyPositions has
 * supplied positions and a matching child has appeared.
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

    //吸顶view,由rv的adapter创建并绑定对应位置的数据
    private View stickyView;
    //吸顶holder
    private RecyclerView.ViewHolder stickyHolder;
    private Paint paint;
    //哪些position的item需要吸顶
    private List<Integer> stickyPositions = new ArrayList<>();
    //吸顶view/holder的坐标
    private int stickyPosition = -1;
    //吸顶view向上偏移的距离
    private int stickyOffset;
    /**
     * Taken from the RecyclerView on the first sticky child seen; once it is non-null it also
     * signals that stickyHolder exists, so createStickyHolder creates the holder only once.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    //吸顶view的高度
    private int stickyHeight;
    //吸顶判断接口
    private StickyChecker stickyChecker = new DefaultStickyChecker();
    //当前rv存不存有吸顶item的标志
    private boolean hasStickyItem;
    /**
     * Re-read from the parent on every onDrawOver; the cast means the list must use a
     * LinearLayoutManager or a subclass of it.
     */
    private LinearLayoutManager layoutManager;

    public StickyItemDecoration() {
        initPaint();
    }

    /**
     * 首次初始化调用,后面scroll的复用
     *
     * @param stickyPosition item pos
     * @param width          rv width
     */
    private void bindStickyView(int stickyPosition, int width) {
        // There is nothing to bind until createStickyHolder has run, and that happens only after
        // onDrawOver has seen a matching sticky child.
        if (stickyHolder == null) {
            return;
        }
        // Same position as the last bind: the data is bound again so content changes show, but the
        // view is not measured again and the stored stickyHeight is reused.
        if (this.stickyPosition == stickyPosition) {
            //复用
            this.stickyPosition = stickyPosition;
            adapter.onBindViewHolder(stickyHolder, stickyPosition);
        } else {
            this.stickyPosition = stickyPosition;
            adapter.onBindViewHolder(stickyHolder, stickyPosition);
            // A new position may carry content of a different size, so the view is measured and
            // laid out to the list width before its height is read; stickyHeight then drives the
            // push-up offset in onDrawOver.
            measureStickyView(width);
            stickyHeight = stickyHolder.itemView.getBottom() - stickyHolder.itemView.getTop();
        }
    }

    /**
     * 重新测量stickyView
     *
     * @param width rv width
     */
    private void measureStickyView(int width) {
        if (stickyView != null) {
            // Only a view that has requested layout is measured again; otherwise its last bounds
            // are kept.
            if (stickyView.isLayoutRequested()) {
                int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                int heightSpec;

                // A positive fixed height in the layout params is used exactly, for example
                // lp.height 120 gives an EXACTLY 120 spec; wrap_content or match_parent (zero or
                // negative values) lets the view pick its own height through UNSPECIFIED. The view
                // is then laid out at the origin, so drawSticky's translate alone decides where it
                // lands.
                ViewGroup.LayoutParams lp = stickyView.getLayoutParams();
                if (lp != null && lp.height > 0) {
                    heightSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
                } else {
                    heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                }
                //调用测量方法
                stickyView.measure(widthSpec, heightSpec);
                //指定宽高
                stickyView.layout(0, 0, stickyView.getMeasuredWidth(), stickyView.getMeasuredHeight());
            }
        }
    }

    /**
     * 对吸顶view初始化处理,这里是用rv的adapter创建holder,然后拿holder的itemView
     *
     * @param parent recycleview
     */
    private void createStickyHolder(RecyclerView parent) {
        // The first call caches the list's adapter and creates one holder; every later call
        // returns at once.
        if (adapter != null) {
            return;
        }
        adapter = parent.getAdapter();
        // The holder is built with stickyChecker.getViewType(), so this one view type's layout is
        // reused for whichever sticky position is bound later.
        stickyHolder = adapter.onCreateViewHolder(parent, stickyChecker.getViewType());
        stickyView = stickyHolder.itemView;
    }

    /**
     * 查找列表中下一个有吸顶标识的view
     *
     * @param parent recycleview
     * @return sticky view
     */
    private View findNextStickyView(RecyclerView parent) {
        View stickyView = null;
        int foundCount = 0;
        // Children are walked top to bottom, and the walk stops at the second child tagged sticky;
        // membership in stickyPositions is not checked here. Example: tags false, true, false,
        // true return the fourth child, while a single sticky child gives null.
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View child = parent.getChildAt(i);
            boolean isSticky = stickyChecker.isSticky(child);
            if (isSticky) {
                foundCount++;
                stickyView = child;
            }
            final boolean shouldBreak = foundCount == 2;
            if (shouldBreak) {
                break;
            }
        }
        //存在两个吸顶view,才返回其中的后一个
        if (foundCount >= 2) {
            return stickyView;
        }
        return null;
    }

    /**
     * draw吸顶view
     *
     * @param canvas canvas
     */
    private void drawSticky(Canvas canvas) {
        if (stickyView == null) {
            //当前没有可吸顶的
            return;
        }
        // Save and restore keep the translation from leaking into later drawing on the same
        // canvas; a positive stickyOffset moves the header up by that many pixels.
        int saveCount = canvas.save();
        //移动画布以绘制吸顶布局
        canvas.translate(0, -stickyOffset);
        stickyView.draw(canvas);
        //重置画布
        canvas.restoreToCount(saveCount);
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * 设置哪些位置需要吸顶,这些view必须在initView的时候由adapter通过tag标识
     *
     * @param stickyPositionList item list
     */
    public void setStickyPositions(List<Integer> stickyPositionList) {
        // The list is replaced, not merged. The fallbacks in onDrawOver read index 0, the previous
        // index and the last index as the first, previous and last sticky positions, which holds
        // when the list is in ascending order.
        if (!stickyPositions.isEmpty()) {
            stickyPositions.clear();
        }
        stickyPositions.addAll(stickyPositionList);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // With no items, nothing is drawn at all this frame.
        int parentCount = parent.getAdapter().getItemCount();
        if (parentCount <= 0) {
            return;
        }
        layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        // Reset each frame; it becomes true only if the loop finds a child that is both in
        // stickyPositions and tagged sticky.
        hasStickyItem = false;
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View view = parent.getChildAt(i);
            int adapterPosition = parent.getChildAdapterPosition(view);
            //当前list中存在吸顶view
            if (stickyPositions.contains(adapterPosition) && stickyChecker.isSticky(view)) {
                // Only the topmost matching child is handled, because the break at the end of this
                // block ends the scan.
                hasStickyItem = true;
                //用rv的adapter创建与吸顶item类型对应的holder
                createStickyHolder(parent);
                // The child straddles the top edge (top at or above 0, bottom below it), so it is
                // itself the current header and its own position is bound.
                if (view.getTop() <= 0 && view.getBottom() > 0) {
                    bindStickyView(adapterPosition, parent.getMeasuredWidth());
                } else {
                    // The child sits lower down, so the header must show the sticky section above
                    // it; with one sticky position, that position is the only choice.
                    if (stickyPositions.size() == 1) {
                        bindStickyView(stickyPositions.get(0), parent.getMeasuredWidth());
                    } else {
                        // Take the entry before this child's in stickyPositions (clamped to index
                        // 0), and bind it only if it is at or above the first visible item;
                        // otherwise the previous binding stays. Example: positions [0,10,20],
                        // child at 20, first visible 12: index 2 leads to entry 10, and since 10
                        // <= 12, position 10 is bound.
                        int firstPosition = layoutManager.findFirstVisibleItemPosition();
                        int stickyIndex = stickyPositions.lastIndexOf(adapterPosition);
                        Integer stickyNewPosition = stickyPositions.get(Math.max(0, stickyIndex - 1));
                        if (stickyNewPosition <= firstPosition) {
                            bindStickyView(stickyNewPosition, parent.getMeasuredWidth());
                        }
                    }
                }

                // If the child is at or above the top, or lower than the header's height, the
                // header rests at 0 unless a second sticky child is within stickyHeight of the
                // top; in that case it moves up by the overlap (stickyHeight 100, next top 70
                // gives offset 30). If the child's top is between 1 and stickyHeight, the offset
                // is stickyHeight minus that top, so top 40 gives 60.
                if (view.getTop() <= 0 || view.getTop() > stickyHeight) {
                    stickyOffset = 0;
                    View nextStickyView = findNextStickyView(parent);
                    if (nextStickyView != null) {
                        if (nextStickyView.getTop() <= stickyHeight) {
                            stickyOffset = stickyHeight - nextStickyView.getTop();
                        }
                    }
                } else {
                    stickyOffset = stickyHeight - view.getTop();
                }
                drawSticky(c);
                break;
            }
        }
        // No matching child is on screen, so the last bound header is redrawn without push. When
        // the children reach the final item (first visible plus child count equals item count),
        // the last sticky position is bound first: with 50 items, first visible 45 and 5 children,
        // the sum is 50.
        if (!hasStickyItem) {
            stickyOffset = 0;
            int adapterCount = parent.getAdapter().getItemCount();
            int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
            int visibleCount = parent.getChildCount();
            if (firstVisiblePos + visibleCount == adapterCount) {
                if (stickyPositions.size() > 0) {
                    bindStickyView(stickyPositions.get(stickyPositions.size() - 1), parent.getMeasuredWidth());
                }
            }
            drawSticky(c);
        }
    }
}
