/*
 * Runs a BannerViewPager as a paged, looping carousel. attach registers a scroll listener and a
 * PagerSnapHelper, so each fling settles on one item. On each scroll state change, the snapped
 * adapter position is read. When looping, it is moved back into the window starting at
 * basePosition without animation. The position modulo the data size then goes to the indicator and
 * to the page listener. The owner must set basePosition; moveTo and findSnapPosition also drive
 * ShelfTopBanner's auto scroll.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.guaman.config.ScrollPauseSettings;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.PauseOnScrollListener;

/**
 * 处理Banner滚动逻辑
 */
public class BannerPagerHelper {
    /**
     * Null until attach; jumpToPosition and moveTo return early while it is null.
     */
    private BannerViewPager viewPager;
    // Banner基准位置
    private int basePosition;
    /**
     * One snap helper per instance, attached to the view as the last step of attach.
     */
    private PagerSnapHelper snapHelper = new PagerSnapHelper();
    private BannerPageChangeListener pageChangeListener;

    /**
     * 等待Layout完成
     * 然后滚动到基准位置
     */
    private void waitForLayout() {
        // Registered once from attach; the listener removes itself on its first call so later
        // layouts do not keep resetting the page to basePosition.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // basePosition is read at layout time, so a value set after attach but before the
                // first layout is the one used.
                viewPager.scrollToPosition(basePosition);
                jumpToPosition(basePosition);
            }
        });
    }

    /**
     * 跳转指定位置，不带动画
     */
    private void jumpToPosition(int pos) {
        if (viewPager == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) viewPager.getLayoutManager();
        // Offset 0 places the target item's start at the list's start with no animation, whereas
        // scrollToPosition alone only makes the item visible.
        layoutManager.scrollToPositionWithOffset(pos, 0);
    }

    private void addScrollListener(RecyclerView view, RecyclerView.OnScrollListener listener) {
        if (view == null)throw new IllegalArgumentException("view 不能为空");
        PauseOnScrollListener pauseOnScrollListener = null;
        // The wrapper's two flags come from the stored pause mode: 3 gives false/false, 2 gives
        // false/true and 1 gives true/true; listener is handed to the wrapper's constructor rather
        // than registered on the view directly.
        int pauseMode = ScrollPauseSettings.getPauseMode(APP.getAppContext());
        if (pauseMode == 3) {
            pauseOnScrollListener = new PauseOnScrollListener(false, false, listener);
        } else if (pauseMode == 2) {
            pauseOnScrollListener = new PauseOnScrollListener(false, true, listener);
        } else if (pauseMode == 1) {
            pauseOnScrollListener = new PauseOnScrollListener(true, true, listener);
        }
        view.addOnScrollListener(pauseOnScrollListener);
    }

    public void attach(BannerViewPager viewPager, BannerIndicatorView indicator) {
        if (viewPager == null)return;
        this.viewPager = viewPager;
        addScrollListener(viewPager, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs on every state change (drag, settle, idle), and the snapped position is
                // read fresh each time rather than tracked.
                int pos = findSnapPosition();
                BaseBannerPageAdapter adapter = (BaseBannerPageAdapter) viewPager.getAdapter();
                int size = adapter.getDataSize();
                // Positions are only wrapped for a looping adapter with data; a non-looping banner
                // stays where the user left it.
                if (size > 0 && adapter.isLoopEnabled()) {
                    // Example with 3 items and basePosition 3: a snap at 2 maps to 3 + 2 % 3 = 5,
                    // and a snap at 6 maps to 3 + 0 = 3, so the same item stays on screen inside
                    // the middle copy; this holds when basePosition is a multiple of size, as
                    // ShelfTopBanner.scrollToPage(0) sets it.
                    if (pos < basePosition) {
                        pos = basePosition + (basePosition + pos) % size;
                        pos = basePosition + pos % size;
                        scrollTo(pos);
                    } else if (pos >= basePosition + size) {
                        pos = basePosition + pos % size;
                        scrollTo(pos);
                    }
                }
                // The remainder turns an adapter position into a data index, e.g. 5 % 3 = 2.
                if (size > 0) indicator.setCurrentIndex(pos % size);
                if (pageChangeListener != null) {
                    pageChangeListener.onScrollStateChanged(recyclerView, newState);
                    if (size > 0) {
                        pageChangeListener.onPageSelected(pos % size);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (pageChangeListener != null) {
                    pageChangeListener.onScrolled(recyclerView, dx, dy);
                }
            }
        });
        waitForLayout();
        snapHelper.attachToRecyclerView(this.viewPager);
    }

    private void scrollTo(int position) {
        // Wrap-around corrections jump without animation so the carousel is never seen travelling
        // across a whole copy.
        moveTo(position, false);
    }

    /**
     * 找到当前吸附（对齐）的位置
     * 因为使用了SnapHelper，所以滚动的时候一定对齐某项（取最大显示面积项为对齐项）
     * @return 项位置（找不到对齐项或异常则返回0）
     */
    public int findSnapPosition() {
        // Returns 0 both before attach, where the null viewPager raises the caught
        // NullPointerException, and when no child is laid out, so callers cannot tell these cases
        // from a real position 0.
        try {
            RecyclerView.LayoutManager layoutManager = viewPager.getLayoutManager();
            View snapView = snapHelper.findSnapView(layoutManager);
            if (snapView != null)
                return layoutManager.getPosition(snapView);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取当前值在显示的Banner中的索引
     */
    public int getCurrentIndex() {
        BaseBannerPageAdapter adapter = (BaseBannerPageAdapter) viewPager.getAdapter();
        if (adapter != null && adapter.getDataSize() > 0) {
            int size = adapter.getDataSize();
            // Example: snapped adapter position 5 with 3 items returns 2; an empty or missing
            // adapter returns 0.
            return findSnapPosition() % size;
        }
        return 0;
    }

    /**
     * 滚动至指定的索引
     * @param newPos 滚动至的索引
     * @param smoothScroll 是否使用动画滚动
     */
    public void moveTo(int newPos, boolean smoothScroll) {
        if (viewPager == null) {
            return;
        }
        // The animated path goes through the layout manager's smoothScrollToPosition, which
        // ShelfTopBanner overrides to set the speed; the instant path aligns with offset 0.
        if (smoothScroll) {
            this.viewPager.smoothScrollToPosition(newPos);
        } else {
            jumpToPosition(newPos);
        }
    }

    /**
     * Read by the first-layout jump and by every wrap-around; ShelfTopBanner sets it to the start
     * of the middle copy when looping.
     */
    public void setBasePosition(int position) {
        this.basePosition = position;
    }

    /**
     * Read on every callback, so it may be set or cleared at any time; null stops the forwarding.
     */
    public void setPageChangeListener(BannerPageChangeListener changeListener) {
        this.pageChangeListener = changeListener;
    }

}
