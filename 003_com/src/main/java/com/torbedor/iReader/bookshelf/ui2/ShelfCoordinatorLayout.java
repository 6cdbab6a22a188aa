/*
 * Hosts the bookshelf screen: a collapsing app bar holding a sign bar, the user's shelf in grid or
 * list form and an "all books" count row, with a recommendation list below it. setup has to run
 * first, because it creates the shelf and recommendation adapters, computes the shared item width
 * and puts the screen into the loading state; setData and setListMode use those adapters. The app
 * bar offset reported through onOffsetChanged is kept in scrollOffset, which drives the
 * back-to-top button and the exposure checks. Exposure reporting is debounced: touch release,
 * recommendation scroll stopping and data changes all call scheduleUpdate, which runs
 * updateExposure 600 ms after the last such call.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.api.component.ui.EmptyUI;
import com.dj.guaman.R;
import com.dj.guaman.expose.ExposableView;
import com.dj.guaman.shelf.ShelfBookGroup;
import com.dj.guaman.sign.SignInfo;
import com.google.android.material.appbar.AppBarLayout;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.bookshelf.manager.ShelfDataManager;
import com.torbedor.iReader.bookshelf.ui.ShelfTopSignBar;
import com.torbedor.iReader.bookshelf.ui2.adapter.ShelfRVAdapter;
import com.torbedor.iReader.bookshelf.ui2.adapter.ShelfRecommendAdapter;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.ui.GridSpaceItemDecoration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class ShelfCoordinatorLayout extends CoordinatorLayout implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    /**
     * Stays -1 until setup computes it; because it is static, the most recent setup call sets it
     * for every instance.
     */
    public static int itemWidth = -1;
    private ShelfTopSignBar topSignBar;
    private RecyclerView topRecyclerView;
    private ExposeTextView allBookCountView;
    private LinearLayout allBookCountLayout;
    private AppBarLayout appBarLayout;
    private ImageView backTopView;
    private boolean isListLayout;
    private TextView recommendTitleView;
    private ShelfRecommendAdapter recommendAdapter;
    private ShelfBookGroup currentData;
    private RecyclerView recommendRecyclerView;
    /**
     * Latest app bar vertical offset: 0 when fully expanded, growing more negative as the bar
     * collapses.
     */
    private int scrollOffset;
    private BookShelfFragment fragment;
    private GridSpaceItemDecoration gridItemDecoration;
    private EmptyUI emptyUI;
    private ShelfRVAdapter shelfAdapter;

    public ShelfCoordinatorLayout(@NonNull Context context) {
        this(context, null);
    }

    public ShelfCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShelfCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The count text is refreshed on every call, but visibility changes only when the row's
     * current visibility differs, and then the row and its text view are switched together.
     */
    private void updateAllBookCount(int count, int visibility) {
        if (allBookCountLayout != null && allBookCountView != null) {
            allBookCountView.setText(String.format(APP.getString(R.string.shelf_all_counts_tips), count));
            if (allBookCountLayout.getVisibility() != visibility) {
                allBookCountView.setVisibility(visibility);
                allBookCountLayout.setVisibility(visibility);
            }
        }
    }

    private void setRecommendTitle(String title) {
        if (recommendTitleView != null && !TextUtils.isEmpty(title)) {
            recommendTitleView.setText(title);
        }
    }

    /**
     * Depth-first walk that calls expose only on leaf views; a ViewGroup is never exposed itself,
     * even if it implements ExposableView, because the ViewGroup branch is checked first.
     */
    private void exposeChildren(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                exposeChildren(viewGroup.getChildAt(i));
            }
        } else if (view instanceof ExposableView) {
            ExposableView exposableView = (ExposableView) view;
            exposableView.expose();
        }
    }

    private void initViews(Context context) {
        inflate(context, R.layout.shelf_coordinator_layout, this);
        appBarLayout = findViewById(R.id.Id_shelf_appbarLayout);
        topSignBar = findViewById(R.id.Id_shelf_top_signBar);
        topRecyclerView = findViewById(R.id.Id_shelf_top_rv);
        allBookCountView = findViewById(R.id.Id_shelf_all_book_count);
        allBookCountLayout = findViewById(R.id.Id_shelf_all_book_count_layout);
        recommendTitleView = findViewById(R.id.Id_shelf_today_recommend_title);
        recommendRecyclerView = findViewById(R.id.Id_shelf_recommend_rv);
        backTopView = findViewById(R.id.Id_shelf_back_top);

        gridItemDecoration = new GridSpaceItemDecoration(
                APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_item_horizontalSpacing_new));
        allBookCountLayout.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(6), 0x0D333333));

        // Registering here keeps scrollOffset in step with the app bar from the moment the layout
        // is inflated.
        appBarLayout.addOnOffsetChangedListener(this);
        backTopView.setOnClickListener(this);
        allBookCountLayout.setOnClickListener(this);
    }

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateExposure();
        }
    };

    /**
     * Removing the pending runnable first means a burst of calls produces a single updateExposure,
     * 600 ms after the last call.
     */
    private void scheduleUpdate() {
        removeCallbacks(updateRunnable);
        postDelayed(updateRunnable, 600);
    }

    /**
     * AppBarLayout是否已完全折叠
     */
    private boolean isAppBarCollapsed() {
        // Example: with a scroll range of 300, an offset of -300 counts as collapsed and -250 does
        // not; a range of 0 (nothing to scroll) never counts as collapsed.
        return appBarLayout.getTotalScrollRange() > 0 &&
            Math.abs(scrollOffset) >= appBarLayout.getTotalScrollRange();
    }

    /**
     * 上报recyclerView子View的曝光事件
     */
    private void exposeVisibleItems(RecyclerView recyclerView) {
        if (recyclerView != null) {
            // The cast also accepts the GridLayoutManager that grid mode installs, because that
            // class extends LinearLayoutManager.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            for (int k = firstVisibleItem; k <= lastVisibleItem; k++) {
                View child = recyclerView.getLayoutManager().findViewByPosition(k);
                // A missing child ends the whole loop, so positions after it are not exposed on
                // this pass.
                if (child == null) {
                    return;
                }
                if (recyclerView == topRecyclerView) {
                    if (PluginRely.isDebuggable()) {
                        LOG.D("shelf_event", "tryExposeRecyclerViewItem 书架: " + k);
                    }
                    exposeChildren(child);
                } else if (recyclerView == recommendRecyclerView) {
                    // Estimates the item's top on screen: title bottom, plus the negative app bar
                    // offset, plus the child's y inside the list. Example: 800 + (-200) + 500 =
                    // 1100, which is not exposed if this layout's bottom is 1000.
                    float itemTop = recommendTitleView.getBottom() + scrollOffset + child.getY();
                    if (PluginRely.isDebuggable()) {
                        LOG.D("shelf_event", "tryExposeRecyclerViewItem 推书: "
                            + itemTop + "---bottom: " + getBottom() + "--tv.Bottom" + recommendTitleView.getBottom() + "--offsetChange: " + scrollOffset);
                    }
                    if (itemTop <= getBottom()) {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("shelf_event", "tryExposeRecyclerViewItem 推书: " + k);
                        }
                        exposeChildren(child);
                    }
                }
            }
        }
    }

    /**
     * 设置置顶按钮是否可见
     */
    private void setBackTopVisibility(int visibility) {
        // Acting only on a real change means the "back to top" show event is tracked once per
        // switch to VISIBLE, not on every offset callback.
        if (backTopView != null && backTopView.getVisibility() != visibility) {
            backTopView.setVisibility(visibility);
            if (visibility == VISIBLE) {
                if (fragment != null) {
                    fragment.trackShelfEvent("get_Item", "书架推荐区",
                        "回到顶部");
                }
            }
        }
    }

    /**
     * 上报全部书籍的曝光
     */
    private void exposeAllBookCount() {
        if (allBookCountLayout != null && allBookCountLayout.getVisibility() == VISIBLE) {
            allBookCountView.expose();
        }
    }

    /**
     * 设置AppBarLayout是否可滑动
     *
     * @param set 是否可滑动
     */
    private void setAppBarScrollable(boolean set) {
        // The flags go on the app bar's first child; SCROLL with EXIT_UNTIL_COLLAPSED lets it
        // scroll away down to its minimum height, while 0 pins it. setLayoutParams is what applies
        // the new flags.
        View view = appBarLayout.getChildAt(0);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) view.getLayoutParams();
        if (set) {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            view.setLayoutParams(params);
        } else {
            params.setScrollFlags(0);
            view.setLayoutParams(params);
        }
    }

    /**
     * The shelf and the count row are reported only while the app bar is not fully collapsed;
     * recommendations are always checked and use their own on-screen test.
     */
    private void updateExposure() {
        if (!isAppBarCollapsed()) {
            exposeVisibleItems(topRecyclerView);
            exposeAllBookCount();
        }
        exposeVisibleItems(recommendRecyclerView);
    }

    /**
     * Both layout managers turn off vertical scrolling, so the shelf list never scrolls by itself.
     * The grid spacing decoration is removed in list mode and added in grid mode. Top and bottom
     * padding are taken from this layout.
     */
    private void updateRecyclerLayout() {
        if (topRecyclerView != null) {
            LinearLayoutManager layoutManager;
            if (isListLayout) {
                layoutManager = new LinearLayoutManager(getContext()) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                topRecyclerView.removeItemDecoration(gridItemDecoration);
                topRecyclerView.setPadding(Util.dipToPixel2(20), getPaddingTop(),
                    Util.dipToPixel2(20), getPaddingBottom());
            } else {
                // Starts with 3 columns; notifyDataChanged switches to 1 column when the shelf
                // holds exactly one item.
                layoutManager = new GridLayoutManager(getContext(), 3) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                int paddingVertical = getContext().getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_padding_new);
                topRecyclerView.addItemDecoration(gridItemDecoration);
                topRecyclerView.setPadding(paddingVertical, getPaddingTop(),
                    paddingVertical, getPaddingBottom());
            }
            topRecyclerView.setLayoutManager(layoutManager);
        }
    }

    public void refreshSignBar() {
        if (topSignBar != null) {
            topSignBar.refresh();
        }
    }

    /**
     * Hides the loading/empty UI and unlocks app bar scrolling on every call, even when the data
     * itself is unchanged.
     */
    public void setData(ShelfBookGroup data) {
        if (emptyUI != null) {
            emptyUI.pauseLoading();
            emptyUI.hide();
        }
        setAppBarScrollable(true);
        findViewById(R.id.Id_empty_root).setVisibility(GONE);

        // The recommendation list is rebuilt only when the group's hashCode differs from the one
        // shown, so a group with an equal hash is skipped. The title is replaced only when the new
        // one is non-empty.
        if (currentData == null || currentData.hashCode() != data.hashCode()) {
            currentData = data;
            recommendRecyclerView.setVisibility(VISIBLE);
            recommendAdapter.setData(data.books, currentData.config.source);
            setRecommendTitle(data.config.title);
            scheduleUpdate();
        }
    }

    /**
     * Calling it with the mode already in use does nothing; otherwise the layout manager and the
     * adapter's item style are switched together.
     */
    public void setListMode(boolean isList) {
        if (isListLayout != isList) {
            isListLayout = isList;
            updateRecyclerLayout();
            shelfAdapter.setListMode(isListLayout);
        }
    }

    public void setSignBarData(SignInfo signInfo) {
        if (topSignBar != null) {
            topSignBar.setSignInfo(signInfo);
        }
    }

    /**
     * Returns the item count of the top shelf list's adapter, or 0 when there is no list or no
     * adapter.
     */
    public int getRecommendCount() {
        if (topRecyclerView != null && topRecyclerView.getAdapter() != null) {
            return topRecyclerView.getAdapter().getItemCount();
        }
        return 0;
    }

    public RecyclerView getTopRecyclerView() {
        return topRecyclerView;
    }

    /**
     * Looks only at the app bar offset; the recommendation list's own scroll position is not
     * considered.
     */
    public boolean isAtTop() {
        return scrollOffset == 0;
    }

    public void setup(boolean isList, BookShelfFragment fragment) {
        this.isListLayout = isList;
        this.fragment = fragment;
        updateRecyclerLayout();
        shelfAdapter = new ShelfRVAdapter(isListLayout);
        shelfAdapter.setListeners(fragment.shelfClickListener, fragment.shelfLongClickListener);
        topRecyclerView.setAdapter(shelfAdapter);

        // Example: available width 1000, spacing 20, item width 300 gives (1000+20)/(20+300) = 3
        // items per row, and itemWidth = (1000 - 2*20)/3 = 320.
        int itemSpacing = APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_item_horizontalSpacing_new);
        int w = PluginRely.getDisplayWidth() - topRecyclerView.getPaddingLeft() - topRecyclerView.getPaddingRight();
        int itemWidthVal = APP.getResources().getDimensionPixelSize(R.dimen.bookshelf_gridview_item_width_new);
        int itemCount = (w + itemSpacing) / (itemSpacing + itemWidthVal);
        // When the screen is too narrow for even one item, 3 per row is used so the division below
        // stays valid.
        if (itemCount <= 0) {
            itemCount = 3;
        }
        itemWidth = (w - (itemCount - 1) * itemSpacing) / itemCount;

        recommendRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recommendAdapter = new ShelfRecommendAdapter(fragment.recommendClickListener);
        recommendRecyclerView.setAdapter(recommendAdapter);
        recommendRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (PluginRely.isDebuggable()) {
                    LOG.D("shelf_recommendRV", "onScrollStateChanged：" + newState);
                }
                // Exposure is checked only once the list comes to rest, not while it is scrolling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scheduleUpdate();
                }
            }
        });
        BookEvent event = new BookEvent();
        event.setShowLocation("书架工具区");
        event.setItemType("button");
        event.setResStyle("查看全部书籍");
        allBookCountView.setBookEvent(event);

        // emptyUI stays null when no factory is registered, and every use of it checks for that.
        EmptyUI.Factory factory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        if (factory != null) {
            emptyUI = factory.create(findViewById(R.id.Id_empty_root));
        }

        // Starts from an expanded, loading state with the app bar locked until setData arrives.
        scrollOffset = 0;
        showLoading();
    }

    public void notifyDataChanged() {
        if (PluginRely.isDebuggable()) {
            LOG.E("shelf_appbar", "notifyDataSetChanged: --滚动距离：" + Math.abs(scrollOffset)
                + "-----最大可滑动距离：" + appBarLayout.getTotalScrollRange());
        }
        // The collapsed state is read before the adapter refresh, because relayout can change the
        // scroll range; the bar is then re-collapsed below without animation.
        boolean isCollapsed = isAppBarCollapsed();
        if (shelfAdapter != null) {
            shelfAdapter.notifyDataSetChanged();
        }
        // The count row is shown when grid mode has more than 6 items or list mode has at least 3
        // books. The two modes use different counts from ShelfDataManager, and the row always
        // displays the book list size.
        int visibility = GONE;
        int spanCount = 3;
        int count = ShelfDataManager.getInstance().getBookList().size();
        if (!isListLayout) {
            int itemCount = ShelfDataManager.getInstance().getItemCount();
            if (itemCount == 1) {
                spanCount = 1;
            }
            RecyclerView.LayoutManager manager = topRecyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                GridLayoutManager gridManager = (GridLayoutManager) manager;
                gridManager.setSpanCount(spanCount);
            }
            if (itemCount > 6) {
                visibility = VISIBLE;
            }
        } else {
            if (count >= 3) {
                visibility = VISIBLE;
            }
        }
        updateAllBookCount(count, visibility);

        if (isCollapsed) {
            appBarLayout.setExpanded(false, false);
        }
        scheduleUpdate();
    }

    /**
     * Locks the app bar and hides recommendations until setData shows them again.
     */
    public void showLoading() {
        setAppBarScrollable(false);
        if (emptyUI != null) {
            emptyUI.onLoading();
        }
        if (recommendRecyclerView != null) {
            recommendRecyclerView.setVisibility(GONE);
        }
    }

    public void updateSignBar() {
        if (topSignBar != null) {
            topSignBar.updateState();
        }
    }

    public void setSignBarListener(ShelfTopSignBar.ShelfSignBarListener listener) {
        if (topSignBar != null) {
            topSignBar.setListener(listener);
        }
    }

    /**
     * The app bar expansion animates, while the recommendation list jumps straight to its first
     * item.
     */
    public void scrollToTop() {
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true);
        }
        if (recommendRecyclerView != null) {
            recommendRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A click within the quick-click window is still reported to the analytics helper, but is
        // not otherwise handled.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == backTopView) {
            scrollToTop();
            if (fragment != null) {
                fragment.trackShelfEvent("click_Item", "书架推荐区",
                    "回到顶部");
            }
        } else if (v == allBookCountLayout) {
            if (fragment != null) {
                fragment.trackShelfEvent("click_Item", "书架工具区",
                    "查看全部书籍");
                // Opens the full book list after tracking the click; both steps are skipped when
                // no fragment has been set.
                fragment.showAllBooks(false);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        scrollOffset = verticalOffset;
        if (PluginRely.isDebuggable()) {
            LOG.D("shelf_appbar", "onOffsetChanged:" + verticalOffset);
        }
        // The back-to-top button is visible only while the app bar is fully collapsed, and is
        // hidden at every other offset.
        if (verticalOffset == 0) {
            setBackTopVisibility(INVISIBLE);
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            setBackTopVisibility(VISIBLE);
        } else {
            setBackTopVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (PluginRely.isDebuggable()) {
            LOG.D("shelf_coordiantor", "onTouchEvent：" + e.getAction());
        }
        int action = e.getAction();
        // Releasing a touch anywhere on this layout schedules an exposure check, which covers app
        // bar drags that the recommendation list's scroll listener does not see.
        if (action == MotionEvent.ACTION_UP) {
            scheduleUpdate();
        }
        return super.onTouchEvent(e);
    }
}
