/*
 * A vertical LinearLayout that wraps the banner RecyclerView, its page indicator, an empty-state
 * image and a pair of welfare texts. Construction reads the loop and interval attributes, inflates
 * the layout and installs a horizontal layout manager with slowed smooth scrolling. It also
 * attaches a BannerScrollController to a new BaseBannerPageAdapter. setData fills the adapter and,
 * when looping, starts the pager one list length in. Auto-scroll posts AutoScrollTask on this
 * view, which moves one adapter position per interval and reposts itself while autoScrollRunning
 * is true; touches pause and resume it once it has been scheduled. Lists of one item or fewer
 * switch looping off.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.tools.Util;

import java.lang.ref.WeakReference;
import java.util.List;

public class ShelfTopBanner extends LinearLayout {
    /**
     * True while an AutoScrollTask chain is posted; cancelAutoScroll clears it and removes the
     * pending task.
     */
    private boolean autoScrollRunning;
    /**
     * -1 means no interval; startAutoScroll ignores values of zero or less, so auto-scroll stays
     * off until a positive interval is given.
     */
    private long autoScrollInterval = -1;
    private boolean infiniteLoop = true;
    /**
     * Records that auto-scroll was requested, so a touch-up can restart it after a touch-down
     * paused it; only stopAutoScroll clears it.
     */
    private boolean autoScrollScheduled = false;
    private AutoScrollTask autoScrollTask;
    private BannerViewPager viewPager;
    private BaseBannerPageAdapter pageAdapter;
    private BannerIndicatorView indicatorView;
    private List<IMultiData> dataList;
    private ImageView emptyView;
    private BannerScrollController scrollController;

    private TextView welfareTextView;
    private TextView descTextView;

    private View signLine;
    private OnClickListener clickListener;

    public ShelfTopBanner(Context context) {
        this(context, null);
    }

    public ShelfTopBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShelfTopBanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.vellelor.iReaderFree.R.styleable.ShelfTopBanner);
        // Styleable entries are read by index: 1 for looping (default true) and 0 for the interval
        // (default -1, off).
        infiniteLoop = typedArray.getBoolean(1, true);
        autoScrollInterval = typedArray.getInteger(0, -1);

        typedArray.recycle();
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        View rootView = LayoutInflater.from(context).inflate(R.layout.include_banner_shelf_viewpager, this, true);
        viewPager = rootView.findViewById(R.id.id_bannerViewPager);
        indicatorView = rootView.findViewById(R.id.Id_indicator);
        emptyView = rootView.findViewById(R.id.Id_empty_View);
        welfareTextView = rootView.findViewById(R.id.welfare_tv);
        descTextView = rootView.findViewById(R.id.welfare_des_tv);
        signLine = rootView.findViewById(R.id.shelf_sign_line);

        // The smooth scroller returns 0.5 / density milliseconds per pixel, e.g. at density 2 that
        // is 0.25 ms per pixel, roughly 250 ms of travel for a 1000-pixel page.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // 调整滚动速度（数值越大，速度越慢）
                        return 0.5f / displayMetrics.density;
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
        welfareTextView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The outer click listener runs first, then the click is reported to the analytics
                // helper.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        viewPager.setLayoutManager(layoutManager);
        scrollController = new BannerScrollController();
        // The task holds the banner only weakly, so a pending post does not by itself keep this
        // view reachable.
        autoScrollTask = new AutoScrollTask(this);

        setupAdapter();
    }

    /**
     * Starts auto-scroll when looping and idle, stops it when looping is off; with the default
     * interval of -1 the start call does nothing.
     */
    private void updateAutoScroll() {
        if (infiniteLoop && !autoScrollRunning) {
            resumeAutoScroll();
        } else if (!infiniteLoop && autoScrollRunning) {
            stopAutoScroll();
        }
    }

    /**
     * Can only turn looping off, never back on; a null list leaves the flag unchanged.
     */
    private void updateLoopState() {
        if (dataList != null) {
            if (dataList.size() <= 1) {
                infiniteLoop = false;
            }
        }
    }

    private void setupAdapter() {
        pageAdapter = new BaseBannerPageAdapter();
        viewPager.setAdapter(pageAdapter);
        scrollController.attach(viewPager, indicatorView);
    }

    /**
     * dataList must be set. When looping, the position is shifted by one list length, e.g. 4 items
     * and position 0 give 4; that value also becomes the controller's initialPosition for
     * wrapping.
     */
    private void scrollToItem(int position) {
        int dataSize = dataList.size();
        int initPosition = infiniteLoop ? position + dataSize * 1 : position;
        scrollController.setInitialPosition(initPosition);
        viewPager.scrollToPosition(initPosition);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                // Up, cancel and outside restart auto-scroll with the stored interval, and down
                // pauses it while keeping the scheduled flag; the event is still dispatched
                // normally afterwards.
                if (autoScrollScheduled) {
                    startAutoScroll(autoScrollInterval);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (autoScrollScheduled) {
                    cancelAutoScroll(true);
                }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 开启自动翻页
     *
     * @param interval 自动翻页时间间隔
     */
    public void startAutoScroll(long interval) {
        if (interval <= 0) {
            return;
        }
        // Any running chain is cancelled first so two tasks are never posted at once.
        if (autoScrollRunning) {
            stopAutoScroll();
        }
        // The loop state is recomputed here, so a list of one item never auto-scrolls.
        updateLoopState();
        if (!infiniteLoop) {
            return;
        }
        autoScrollScheduled = true;
        autoScrollInterval = interval;
        autoScrollRunning = true;
        postDelayed(autoScrollTask, interval);
    }

    /**
     * 停止自动翻页
     */
    public void stopAutoScroll() {
        cancelAutoScroll(false);
    }

    public void resumeAutoScroll() {
        startAutoScroll(autoScrollInterval);
    }

    /**
     * With true the scheduled flag is kept so a later touch-up can restart; with false it is
     * cleared, ending auto-scroll until it is started again.
     */
    private void cancelAutoScroll(boolean clearScheduled) {
        if (!clearScheduled && autoScrollScheduled) {
            autoScrollScheduled = false;
        }
        if (autoScrollRunning) {
            autoScrollRunning = false;
            removeCallbacks(autoScrollTask);
        }
    }

    static class AutoScrollTask implements Runnable {
        private final WeakReference<ShelfTopBanner> bannerRef;

        AutoScrollTask(ShelfTopBanner banner) {
            this.bannerRef = new WeakReference<>(banner);
        }

        @Override
        public void run() {
            ShelfTopBanner banner = bannerRef.get();
            if (banner == null) return;
            if (banner.scrollController == null) return;

            // Each run smoothly scrolls to the snap position plus one and reposts itself; the
            // controller's listener moves the pager back into its window when needed.
            if (banner.autoScrollRunning) {
                int currentPosition = banner.scrollController.getSnapPosition();
                int next = currentPosition + 1;
                banner.scrollController.setCurrentItem(next, true);
                banner.postDelayed(banner.autoScrollTask, banner.autoScrollInterval);
            }
        }
    }

    /**
     * 设置福利文本
     *
     * @param welfareText 福利文本
     */
    public void setWelfareText(String welfareText) {
        if (welfareTextView != null) {
            welfareTextView.setText(welfareText);
        }
    }

    public int getCurrentPosition() {
        // Returns the data index of the snapped page, not its adapter position.
        return scrollController.getRealPosition();
    }

    /**
     * 设置福利提示小字
     *
     * @param welfareDesc 提示
     */
    public void setWelfareDesc(String welfareDesc) {
        if (descTextView != null) {
            descTextView.setText(welfareDesc);
        }
    }

    public void setPageChangeListener(BannerPageListener listener) {
        if (scrollController != null) {
            scrollController.setPageListener(listener);
        }
    }

    /**
     * 是否显示当前索引
     */
    public void setIndicatorVisible(boolean visible) {
        if (indicatorView != null) {
            indicatorView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Order matters: updateLoopState may override the requested flag for short lists before
     * auto-scroll and the adapter use it. The final jump keeps the snap position when looping, or
     * moves to the data index otherwise, so the same item stays in view.
     */
    public void setInfiniteLoop(boolean infiniteLoop) {
        this.infiniteLoop = infiniteLoop;
        if (pageAdapter == null) {
            setupAdapter();
        }
        updateLoopState();
        updateAutoScroll();
        pageAdapter.setLoopEnabled(this.infiniteLoop);
        scrollController.setCurrentItem(this.infiniteLoop ? scrollController.getSnapPosition() : scrollController.getRealPosition(),
                false);
    }


    public void setEmptyImage(Bitmap bitmap) {
        if (emptyView != null) {
            emptyView.setImageBitmap(bitmap);
        }
    }

    public void setItemClickListener(BannerItemClickListener itemClickListener) {
        if (pageAdapter != null) {
            pageAdapter.setOnItemClickListener(itemClickListener);
        }
    }

    public void setData(List<IMultiData> dataList) {
        this.dataList = dataList;
        // Empty case: shows the empty image, hides the indicator and divider, stops auto-scroll
        // and gives the adapter the list with looping off.
        if (Util.isNull(dataList)) {
            emptyView.setVisibility(VISIBLE);
            indicatorView.setVisibility(GONE);
            signLine.setVisibility(GONE);
            stopAutoScroll();
            pageAdapter.setData(this.dataList, false);
        } else {
            emptyView.setVisibility(GONE);
            indicatorView.setVisibility(VISIBLE);
            signLine.setVisibility(VISIBLE);
            if (pageAdapter == null) {
                setupAdapter();
            }
            // The loop state is settled before the adapter gets the list, so a single item is not
            // looped; the indicator restarts at index 0 and the pager moves to the first item
            // last.
            updateLoopState();
            indicatorView.setCount(dataList.size(), 0);
            pageAdapter.setData(dataList, infiniteLoop);
            updateAutoScroll();
            scrollToItem(0);
        }
    }

    public boolean isInfiniteLoop() {
        return infiniteLoop;
    }
}
