/*
 * Drives a horizontally paged banner RecyclerView: a PagerSnapHelper makes it stop on one page,
 * and a scroll listener reacts each time the scroll state changes. That listener, possibly wrapped
 * in PauseOnScrollListener according to the value DeviceInfor reports, moves a looping list back
 * into the window that starts at initialPosition, updates the indicator and forwards events to an
 * optional BannerPageListener. attach must run before the scroll methods, since they read the
 * viewPager it stores. setInitialPosition should be called before the first layout, because a
 * one-time global layout listener jumps to that value then.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.PauseOnScrollListener;

/**
 * banner滚动控制类
 */
public class BannerScrollController {
    private BannerViewPager viewPager;
    private BannerPageListener pageListener;

    private PagerSnapHelper snapHelper = new PagerSnapHelper();
    /**
     * Adapter position of the first item of the loop window; ShelfTopBanner sets it to the list
     * size when looping, and the wrap arithmetic below keeps positions in initialPosition to
     * initialPosition + itemCount - 1.
     */
    private int initialPosition;

    /**
     * Waits for the first global layout so the jump happens once the pager has its size, then
     * removes itself so later layouts do not jump back again.
     */
    private void scheduleInitialScroll() {
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() { @Override public void onGlobalLayout() {
                    viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    viewPager.scrollToPosition(initialPosition);
                    jumpToPosition(initialPosition);
                }
                }

        );
    }

    private void scrollToPosition(int position) {
        setCurrentItem(position, false);
    }

    /**
     * A null view is rejected with an exception; for network values other than 1, 2 and 3 the
     * listener is added without a PauseOnScrollListener wrapper.
     */
    private void addPauseOnScrollListener(RecyclerView view, RecyclerView.OnScrollListener listener) {
        if (view == null) {
            throw new IllegalArgumentException("view 不能为空");
        }
        PauseOnScrollListener scrollListener = null;
        int networkType = DeviceInfor.getNetTypeImmediately(APP.getAppContext());
        // The scroll listener's flags depend on the value DeviceInfor reports.
        if (networkType == 3) {
            scrollListener = new PauseOnScrollListener(false, false, listener);
        } else if (networkType == 2) {
            scrollListener = new PauseOnScrollListener(false, true, listener);
        } else if (networkType == 1) {
            scrollListener = new PauseOnScrollListener(true, true, listener);
        }

        view.addOnScrollListener(scrollListener != null ? scrollListener : listener);
    }

    /**
     * Jumps without animation, putting the item flush with the start edge (offset 0); it casts to
     * LinearLayoutManager, so another layout manager would fail here.
     */
    private void jumpToPosition(int position) {
        RecyclerView recyclerView = viewPager;
        if (recyclerView == null) return;
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        linearLayoutManager.scrollToPositionWithOffset(position, 0);
    }

    /**
     * Maps the snapped adapter position to a data index by modulo, e.g. 3 items and snap position
     * 4 give 1; returns 0 when there is no adapter or it has no real items.
     */
    public int getRealPosition() {
        BaseBannerPageAdapter adapter = (BaseBannerPageAdapter) viewPager.getAdapter();
        if (adapter != null && adapter.getRealItemCount() > 0) {
            int itemCount = adapter.getRealItemCount();
            return getSnapPosition() % itemCount;
        } else {
            return 0;
        }
    }

    /**
     * Asks the snap helper for the view closest to the snap target and returns that view's adapter
     * position; returns 0 when no view is found or a NullPointerException is thrown, such as
     * before attach has stored the pager.
     */
    public int getSnapPosition() {
        try {
            RecyclerView.LayoutManager layoutManager = viewPager.getLayoutManager();
            View view = snapHelper.findSnapView(layoutManager);
            if (view != null) {
                return layoutManager.getPosition(view);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void attach(BannerViewPager viewPager, BannerIndicatorView indicatorView) {
        if (viewPager == null) return;

        this.viewPager = viewPager;

        addPauseOnScrollListener(viewPager, new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs on every state change, not only when scrolling settles, so this wrap and
                // the callbacks below can fire several times for one swipe.
                int position = getSnapPosition();

                BaseBannerPageAdapter adapter = (BaseBannerPageAdapter) viewPager.getAdapter();
                int itemCount = adapter.getRealItemCount();
                // Wrapping only happens for a looping, nonempty adapter, which also keeps the
                // modulo below from dividing by zero.
                if (adapter.isLoopEnabled() && itemCount > 0) {
                    // Position before the window: with initialPosition 3, itemCount 3 and position
                    // 2, the steps give 5, 2, 5, 2, 5, so the pager jumps to 5, which shows the
                    // same data index 2.
                    if (position < initialPosition) {
                        position = position + initialPosition;
                        position = position % itemCount;
                        position = position + initialPosition;
                        position = position % itemCount;
                        position = position + initialPosition;
                        scrollToPosition(position);
                    } else if (position >= (initialPosition + itemCount)) {
                        position = initialPosition + (position % itemCount);
                        scrollToPosition(position);
                    }
                }
                if (itemCount > 0) {
                    indicatorView.setCurrentIndex(position % itemCount);
                }


                // onPageSelected receives the data index, not the adapter position, and is
                // reported on each state change, so the same page may be reported repeatedly.
                if (pageListener != null) {
                    pageListener.onScrollStateChanged(recyclerView, newState);

                    if (itemCount > 0) {
                        pageListener.onPageSelected(position % itemCount);
                    }
                }

            }

            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (pageListener != null) {
                    pageListener.onScrolled(recyclerView, dx, dy);
                }
            }
        });
        scheduleInitialScroll();
        snapHelper.attachToRecyclerView(viewPager);
    }

    /**
     * A smooth scroll goes through the layout manager's smoothScrollToPosition, which
     * ShelfTopBanner slows down; otherwise it uses the instant jump.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        RecyclerView recyclerView = viewPager;
        if (recyclerView == null) return;
        if (smoothScroll) {
            recyclerView.smoothScrollToPosition(item);
        } else {
            jumpToPosition(item);
        }
    }

    public void setPageListener(BannerPageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Only stores the value; it is read by the first-layout jump and by the wrap logic in the
     * scroll listener.
     */
    public void setInitialPosition(int initialPosition) {
        this.initialPosition = initialPosition;
    }
}
