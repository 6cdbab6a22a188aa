/*
 * Shows the bookshelf's top banner carousel with a page indicator, an empty-state image and
 * welfare sign-in text, and hands paging to BannerPagerHelper. setBanners is the main entry point.
 * It toggles the empty view, turns looping off for one or no banner and loads
 * BaseBannerPageAdapter. It then updates auto scroll and jumps to the first page, offset by one
 * copy when looping. Auto scroll is a self-reposting AutoScrollTask gated by autoScrollEnabled
 * (wanted) and autoScrollScheduled (a post is pending); touches pause it and restart it on
 * release.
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

import com.dj.guaman.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.tools.Util;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 书架顶部Banner
 * 支持无限循环
 * 支持自动滚动
 */
public class ShelfTopBanner extends LinearLayout {

    /**
     * Posted on the banner's message queue; holding the banner weakly keeps a pending post from
     * holding the view. Each run advances one page smoothly and reposts itself, so the chain
     * continues until the flag is cleared or the callbacks are removed.
     */
    static class AutoScrollTask implements Runnable {
        private final WeakReference<ShelfTopBanner> bannerRef;

        AutoScrollTask(ShelfTopBanner banner) {
            this.bannerRef = new WeakReference<>(banner);
        }

        @Override
        public void run() {
            ShelfTopBanner banner = bannerRef.get();
            // The flag check stops a run that was already dequeued when cancelAutoScroll cleared
            // it.
            if (null == banner || null == banner.pagerHelper || !banner.autoScrollScheduled) {
                return;
            }
            // Going to snap + 1 past the end of a copy is brought back into the middle copy by
            // BannerPagerHelper once the scroll settles.
            int nextPos = banner.pagerHelper.findSnapPosition() + 1;
            banner.pagerHelper.moveTo(nextPos, true);
            banner.postDelayed(banner.autoScrollTask, banner.autoScrollInterval);
        }
    }

    private BannerViewPager viewPager;
    private BannerIndicatorView indicator;
    private BannerPagerHelper pagerHelper;
    /**
     * Milliseconds between pages; 0 or less means auto scroll never starts.
     */
    private long autoScrollInterval = -1;
    private boolean loopEnabled = true;
    /**
     * stopAutoScroll clears both flags, while a touch down clears only autoScrollScheduled, so a
     * later finger lift can restart scrolling.
     */
    private boolean autoScrollEnabled = false;
    private boolean autoScrollScheduled;
    private BaseBannerPageAdapter adapter;
    private AutoScrollTask autoScrollTask;
    private List<IMultiData> banners;
    private TextView welfareText;
    private ImageView emptyView;
    private View shelfSignLine;
    private TextView welfareDesText;

    public ShelfTopBanner(Context context) {
        this(context, null);
    }

    public ShelfTopBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShelfTopBanner(@NonNull
                                  Context context, @Nullable
                                  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 1 gives the loop flag (default true) and index 0 the interval (default -1, which
        // leaves auto scroll off); the array is recycled once read.
        TypedArray ta = context.obtainStyledAttributes(attrs, com.vellelor.iReaderFree.R.styleable.ShelfTopBanner);
        loopEnabled = ta.getBoolean(1, true);
        autoScrollInterval = ta.getInteger(0, -1);
        ta.recycle();
        initViews(context);
    }

    private void cancelAutoScroll(boolean removeCallback) {
        // removeCallback true is the touch-down path: the post is removed but autoScrollEnabled
        // stays set so ACTION_UP can restart it; false also clears that flag, as stopAutoScroll
        // does.
        if (!removeCallback && autoScrollEnabled) {
            autoScrollEnabled = false;
        }
        if (autoScrollScheduled) {
            autoScrollScheduled = false;
            removeCallbacks(autoScrollTask);
        }
    }

    private void checkLoopEnabled() {
        // Only ever switches looping off, for zero or one banner; a null list leaves it as is, and
        // nothing here turns it back on.
        if (banners != null && banners.size() <= 1) {
            loopEnabled = false;
        }
    }

    /**
     * 更新自动滚动状态（开启/关闭）
     */
    private void updateAutoScroll() {
        // 已开启循环但未开启滚动，直接开启滚动
        if (loopEnabled && !autoScrollScheduled) {
            // resumeAutoScroll does nothing while the interval is 0 or less.
            resumeAutoScroll();
        }
        // 已关闭循环但自动滚动
        else if (!loopEnabled && autoScrollScheduled) {
            stopAutoScroll();
        }
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.include_banner_shelf_viewpager, this, true);

        viewPager = (BannerViewPager) view.findViewById(R.id.id_bannerViewPager);
        indicator = (BannerIndicatorView) view.findViewById(R.id.Id_indicator);
        emptyView = view.findViewById(R.id.Id_empty_View);
        welfareText = view.findViewById(R.id.welfare_tv);
        welfareDesText = view.findViewById(R.id.welfare_des_tv);
        shelfSignLine = view.findViewById(R.id.shelf_sign_line);

        // Set on the view before setupAdapter, because the helper's jumps cast the layout manager
        // to LinearLayoutManager.
        LinearLayoutManager layout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            /**
             * 为了设置ViewPager每次滑动一页的速度
             */
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    // 速度
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel: at density 3 that is about 0.167 ms, so a 1080
                        // px page takes about 180 ms.
                        return 0.5f / displayMetrics.density;
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };

        // bannerClickListener is read at click time, so it may be set after construction.
        welfareText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (bannerClickListener != null) {
                    bannerClickListener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        viewPager.setLayoutManager(layout);

        // Created before setupAdapter, which attaches it, and before any auto scroll step can use
        // it.
        pagerHelper = new BannerPagerHelper();

        autoScrollTask = new AutoScrollTask(this);

        setupAdapter();
    }

    private void scrollToPage(int position) {
        // When looping, the start shifts by one full copy, e.g. 3 banners and position 0 give 3,
        // leaving a copy of earlier pages to swipe back into; the helper's base is set first so
        // wrap-around uses the same value.
        int newPosition = position + 1 * banners.size();
        pagerHelper.setBasePosition(loopEnabled ? newPosition : position);
        viewPager.scrollToPosition(loopEnabled ? newPosition : position);
    }

    private void setupAdapter() {
        adapter = new BaseBannerPageAdapter();
        viewPager.setAdapter(adapter);
        pagerHelper.attach(viewPager, indicator);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // A finger lift or cancel restarts the timer with a full interval, so the page does not
        // move right after release; touch down pauses it. Events are still passed on to children.
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_OUTSIDE) {
            if (autoScrollEnabled) {
                startAutoScroll(autoScrollInterval);
            }
        } else if (action == MotionEvent.ACTION_DOWN && autoScrollEnabled) {
            cancelAutoScroll(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 恢复/开始自动滚动
     */
    public void resumeAutoScroll() {
        startAutoScroll(autoScrollInterval);
    }

    /**
     * 停止/暂停自动滚动
     */
    public void stopAutoScroll() {
        cancelAutoScroll(false);
    }

    /**
     * 设置自动滚动
     *
     * @param intervalMs 自动滚动周期(mills)
     */
    public void startAutoScroll(long intervalMs) {
        // 0 or less, including the -1 default, leaves the current state unchanged.
        if (intervalMs <= 0)  {
            return;
        }
        // Clearing an existing post first keeps a single task chain running.
        if (autoScrollScheduled) {
            stopAutoScroll();
        }

        checkLoopEnabled();
        // Auto scroll only runs while looping, so one or no banner leaves it off.
        if (!loopEnabled) {
            return;
        }

        autoScrollEnabled = true;
        autoScrollInterval = intervalMs;
        autoScrollScheduled = true;
        postDelayed(autoScrollTask, intervalMs);
    }

    /**
     * 是否循环滚动
     */
    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    /**
     * 获取当前显示第几项
     */
    public int getCurrentIndex() {
        return pagerHelper.getCurrentIndex();
    }

    /**
     * 开启/关闭循环（并更新自动滚动状态）
     *
     * @param enabled 是否循环
     */
    public void setLoopEnabled(boolean enabled) {
        // checkLoopEnabled can still override true when there are one or no banners, and
        // updateAutoScroll runs before the adapter switches mode.
        loopEnabled = enabled;
        if (adapter == null) {
            setupAdapter();
        }
        checkLoopEnabled();
        updateAutoScroll();
        adapter.setLoopEnabled(loopEnabled);
        // Looping keeps the current adapter position; turning it off jumps to the data index, e.g.
        // a snap at 5 with 3 items goes to 2.
        pagerHelper.moveTo(loopEnabled ? pagerHelper.findSnapPosition() : pagerHelper.getCurrentIndex(), false);
    }

    public void setIndicatorVisible(boolean visible) {
        if (indicator != null) {
            indicator.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setWelfareDesText(String lastReadText) {
        if (welfareDesText != null) {
            welfareDesText.setText(lastReadText);
        }
    }

    public void setItemClickListener(BannerItemClickListener listener) {
        if (adapter != null) {
            adapter.setClickListener(listener);
        }
    }

    /**
     * 设置新的Banner数据
     * 会重新更新adapter并刷新自动滚动状态
     * @param banners banner数据
     */
    public void setBanners(List<IMultiData> banners) {
        this.banners = banners;
        // For a list that Util.isNull flags, the placeholder is shown and auto scroll stopped, and
        // the adapter still receives the list with looping off.
        if (Util.isNull(banners)) {
            emptyView.setVisibility(VISIBLE);
            indicator.setVisibility(GONE);
            shelfSignLine.setVisibility(GONE);
            stopAutoScroll();
            adapter.setData(this.banners, false);
        } else {
            emptyView.setVisibility(GONE);
            indicator.setVisibility(VISIBLE);
            shelfSignLine.setVisibility(VISIBLE);
            if (adapter == null) {
                setupAdapter();
            }
            // Looping is settled before setData so a single banner reaches the adapter unlooped;
            // the indicator restarts at 0 to match the first page chosen below.
            checkLoopEnabled();
            indicator.setCount(this.banners.size(), 0);
            adapter.setData(this.banners, loopEnabled);
            updateAutoScroll();
            // Runs after updateAutoScroll, but the first auto step is still one interval away, so
            // this jump lands first.
            scrollToPage(0); // 使第一页居中显示
        }
    }

    /**
     * Null means welfare text clicks only reach the analytics helper.
     */
    private OnClickListener bannerClickListener;

    public void setOnBannerClickListener(OnClickListener clickListener) {
        this.bannerClickListener = clickListener;
    }

    /**
     * 页面滚动时回调
     * @param changeListener 页面改变监听器
     */
    public void setPageChangeListener(BannerPageChangeListener changeListener) {
        // The listener receives page indices already reduced modulo the banner count.
        if (pagerHelper != null) {
            pagerHelper.setPageChangeListener(changeListener);
        }
    }

    /**
     * 设置占位符
     * @param bitmap 占位符图片
     */
    public void setEmptyImage(Bitmap bitmap) {
        if (emptyView != null) {
            emptyView.setImageBitmap(bitmap);
        }
    }

    /**
     * 设置福利签到文案
     * @param text 签到文案
     */
    public void setWelfareText(String text) {
        if (welfareText != null) {
            welfareText.setText(text);
        }
    }
}
