/*
 * Base screen for a message list. It builds a pull-to-refresh RecyclerView with a footer, hands
 * loading, refreshing, deleting and read-marking to a MessagePresenter, and redraws the list from
 * the presenter's shared items list. Three triggers request the next page: the scroll preload
 * listener, footer layout changes and footer state changes. Result callbacks such as
 * onFirstPageLoaded, onListLoaded, onRefreshFailed and onLoadMoreFailed then reset the spinner,
 * footer state, preload flags and empty page. The list and scroll position are saved and restored
 * across recreation, and a result Intent tells the opening screen when a group has no items left
 * so that it can drop that group. Subclasses supply the inner adapter, the root view, the message
 * type and whether preloading is enabled.
 */
package com.torbedor.iReader.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.extend.swipeRefreshLayout.MultiSwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dj.api.component.ui.EmptyUI;
import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.message.MessageUtils;
import com.torbedor.iReader.message.PreLoadRecyclerViewScrollListener;
import com.torbedor.iReader.message.adapter.BaseRecyclerViewAdapter;
import com.torbedor.iReader.message.adapter.HeaderAndFooterAdapter;
import com.torbedor.iReader.message.data.MsgBody;
import com.torbedor.iReader.message.data.MsgItemData;
import com.torbedor.iReader.message.data.MessageResult;
import com.torbedor.iReader.online.RefreshColorHelper;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.thirdplatform.push.PushMessageManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.MessagePresenter;
import com.torbedor.iReader.ui.view.message.MessageFooterView;
import com.torbedor.iReader.ui.view.widget.base.ZYMenuPopWindow;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Subclasses must implement createAdapter, isPreLoadEnabled, getMsgType, getRootView and
 * getPageType. createAdapter is called once, when the view hierarchy is first built in
 * onCreateView.
 */
public abstract class MessageBaseFragment extends BaseFragment<MessagePresenter> implements View.OnClickListener {

    /**
     * Bundle key for the serialized MsgBody. Its presence in saved state makes onCreateView mark
     * the presenter as restoring and makes onViewStateRestored rebuild the list.
     */
    private static final String DATA = "data";

    private static final String TAG = "MessageBaseFragment";

    private static final String LAST_ITEM_OFFSET = "LastItemOffset";

    private static final String LAST_ITEM_POSITION = "LastItemPosition";

    private static final String HAS_SEND_SHOW_EVENT = "HasSendShowEvent";

    /**
     * Used as the result code passed to setResult in removeItemAt. onFragmentResult accepts only
     * results whose request and result codes are both 1000.
     */
    public static final int REQUEST_CODE = 1000;

    /**
     * Intent extra holding the item count left after a removal. onFragmentResult reads it with a
     * default of 1, so a missing extra never removes a group.
     */
    private static final String MSG_COUNT = "MsgCount";

    private static final String GROUP_TYPE = "GroupType";


    private MultiSwipeRefreshLayout swipeRefreshLayout;
    private MessageFooterView footerView;

    protected RecyclerView recyclerView;
    private RelativeLayout listWrapper;

    private ZYMenuPopWindow menuPopWindow;

    public static final String RECOMMEND_TYPE = "recommend";

    /**
     * Holds at most one deferred first-page load. A second loadInitialData before the view exists
     * replaces it, and onViewCreated runs it once and then clears it.
     */
    private Runnable pendingLoadTask;

    private OnHasDataListener emptyListener;

    private PreLoadRecyclerViewScrollListener scrollListener;
    private EmptyUI emptyUI;
    private View closeTipView;

    public OnStatsChangedListener statsListener;

    private boolean showEventSent;
    /**
     * Cached so that onCreateView builds the hierarchy only once per fragment instance and returns
     * the same view on later calls.
     */
    private View rootView;

    public OnCountChangedListener countListener;


    public MessageBaseFragment() {
        // The presenter is created in the constructor, so mPresenter is non-null before any
        // lifecycle callback runs.
        this.setPresenter(new MessagePresenter(this));
    }

    /**
     * Removes the group row whose type matches, scanning only the leading run of msg_group items.
     * An empty type or a missing list does nothing.
     */
    private void removeGroupByType(String type) {
        if (TextUtils.isEmpty(type)) return;
        if (mPresenter == null || mPresenter.items == null) return;

        int index = -1;
        // Group items sit at the top of the list; stop at the first non-group item
        for (int i = 0; i < mPresenter.items.size(); i++) {
            MsgItemData item = mPresenter.items.get(i);
            if (!"msg_group".equals(item.getStyle())) break;
            // The scan keeps going after a match, so the last matching group wins. For example,
            // with rows [group A, group B, group A, normal], type A gives index 2.
            if (type.equals(item.getType())) {
                index = i;
            }
        }
        if (index > -1) {
            removeItemAt(index);
        }
    }

    /**
     * Posted to the view's queue so it runs after pending adapter updates. View state is checked
     * again inside because the view may be destroyed before the Runnable runs.
     */
    private void updateEmptyView() {
        if (getView() == null) return;
        getView().post(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                HeaderAndFooterAdapter adapter = (HeaderAndFooterAdapter) recyclerView.getAdapter();
                if (adapter != null && adapter.getInnerAdapter() != null && adapter.getInnerAdapter().getItemCount() > 0) {
                    // A list whose only item is a read_header row counts as empty, so the empty
                    // page is shown even though the inner adapter reports one item.
                    if(mPresenter != null && mPresenter.items != null && mPresenter.items.size() == 1 && "read_header".equals(mPresenter.items.get(0).getStyle())) {
                        recyclerView.setVisibility(View.GONE);
                        if (emptyUI != null) {
                            emptyUI.onNone();
                            // Points pull-to-refresh at the visible empty page; otherwise it still
                            // tracks the hidden RecyclerView.
                            swipeRefreshLayout.setSwipeableChildren(emptyUI.getShowingView());
                        }
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        if(emptyUI!= null){
                            emptyUI.hide();
                        }
                    }
                } else {
                    recyclerView.setVisibility(View.GONE);
                    if (emptyUI != null) {
                        emptyUI.onNone();
                        swipeRefreshLayout.setSwipeableChildren(emptyUI.getShowingView());
                    }
                }
                // Runs on every path, so the has-data listener is refreshed after each empty-view
                // check.
                updateHasDataState();
            }
        });
    }

    private void bindListeners() {
        footerView.setOnFooterStateListener(new MessageFooterView.OnFooterStateListener() {
            @Override
            public void onFooterStateChanged(int newState) {
                // A footer change to state 3 requests the next page.
                if (newState == 3) {
                    loadNextPage();
                }
            }
        });

        // A footer layout pass while the footer is in state 0 also requests a page. This can chain
        // loads when a short list leaves the footer on screen.
        footerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                if (footerView.getState() == 0) {
                    loadNextPage();
                }
            }
        });

        scrollListener = new PreLoadRecyclerViewScrollListener(new PreLoadRecyclerViewScrollListener.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        // Registered through MessageUtils rather than directly on the RecyclerView. Its loading
        // and load-finished flags are managed by loadNextPage and the load callbacks.
        MessageUtils.addPauseOnScrollListener(recyclerView, scrollListener);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.refresh();
            }
        });
    }

    /**
     * Returns null when no EmptyUI factory is registered with ApiMgr, so every use of emptyUI
     * checks for null.
     */
    protected EmptyUI createEmptyPageComponent() {
        EmptyUI.Factory factory = ApiMgr.INSTANCE.get(EmptyUI.Factory.class);
        if (factory == null) {
            return null;
        }
        EmptyUI ui = factory.create(listWrapper);
        ui.onErrorClick(new Function1<EmptyUI, Unit>() {
            @Override
            public Unit invoke(EmptyUI emptyUI) {
                // The error page's retry shows the loading state and then does a full presenter
                // refresh.
                emptyUI.onLoading();
                mPresenter.refresh();
                return null;
            }
        });
        // A message type of 0 shows the no_notify text; any other type shows no_msg.
        ui.setNoneTipText(ThemeManager.getInstance().getString(getMsgType() == 0 ? R.string.no_notify : R.string.no_msg));
        return ui;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the close_hint button hides the tip. Clicks on the tip container reach this method
        // too but only get tracked.
        if (viewId == R.id.close_hint) {
            closeTipView.setVisibility(View.GONE);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = getRootView();
            View view = inflater.inflate(R.layout.frag_msg_list_common, container, false);
            // With no custom root, the inflated list layout becomes the root. With a
            // RelativeLayout root, the list and a shadow strip are both added below the
            // toolbar_layout_id view. Any other root type gets neither, and its views are then
            // looked up by id in the root.
            if (rootView == null) {
                rootView = view;
            } else if (rootView instanceof RelativeLayout) {
                view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                ((RelativeLayout.LayoutParams) view.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.toolbar_layout_id);
                view.setBackgroundColor(Color.parseColor("#FFF3F3F3"));
                ((ViewGroup) rootView).addView(view);
                View shadow = new View(getContext());
                shadow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.theme_shadow_up_height)));
                shadow.setBackgroundResource(R.drawable.cloud_slid_bar_layer);
                ((RelativeLayout.LayoutParams) shadow.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.toolbar_layout_id);
                ((ViewGroup) rootView).addView(shadow);
            }

            listWrapper = rootView.findViewById(R.id.list_wrapper);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.list_view);

            swipeRefreshLayout = (MultiSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
            swipeRefreshLayout.setSwipeableChildren(recyclerView);
            footerView = new MessageFooterView(getActivity());
            // The footer starts in state 0, the same state onFirstPageLoaded sets when a page has
            // items.
            footerView.setState(0);
            footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            swipeRefreshLayout.setColorSchemeColors(RefreshColorHelper.getColorSchemeColors());
            closeTipView = rootView.findViewById(R.id.ll_close_tip_hint);
            closeTipView.setOnClickListener(this);
            rootView.findViewById(R.id.close_hint).setOnClickListener(this);


            recyclerView.setVisibility(View.GONE);

            RecyclerView.LayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(manager);

            // The subclass adapter is wrapped so the footer can be appended. Several methods cast
            // getAdapter() to HeaderAndFooterAdapter and depend on this wrapping.
            HeaderAndFooterAdapter hfAdapter = new HeaderAndFooterAdapter(createAdapter());
            hfAdapter.addFooterView(footerView);
            recyclerView.setAdapter(hfAdapter);
            // Removing the item animator makes item changes and removals redraw without animation.
            recyclerView.setItemAnimator(null);
            bindListeners();


            if (mPresenter.shouldShowCloseTip()) {
                closeTipView.setVisibility(View.VISIBLE);
            }


            // Only the flags are set here; the list itself is rebuilt later in
            // onViewStateRestored.
            if (savedInstanceState != null && savedInstanceState.getSerializable(DATA) != null) {
                mPresenter.setRestoring(true);
                mPresenter.setShowEventSent(savedInstanceState.getBoolean(HAS_SEND_SHOW_EVENT));
            }
            // Created after the wrapper layout is found, because the factory builds the empty page
            // inside listWrapper.
            emptyUI = createEmptyPageComponent();
        }
        return rootView;
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode != 1000) return;
        if (resultCode != 1000) return;
        if (data == null) return;
        int msgCount = data.getIntExtra(MSG_COUNT, 1);
        // A count of zero or less means the opened group is now empty, so its group row is removed
        // from this list.
        if (msgCount <= 0) removeGroupByType(data.getStringExtra(GROUP_TYPE));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved for an empty list, so a recreated fragment starts with no restored
        // data.
        if (mPresenter == null || mPresenter.items == null || mPresenter.items.size() <= 0) {
            return;
        }

        MsgBody body = new MsgBody();
        body.setMsgList(mPresenter.items);
        if (mPresenter.items.size() > 0) {
            // The last item's id and the total count go into the body so the presenter can restore
            // paging.
            body.setLastId(mPresenter.items.get(mPresenter.items.size() - 1).getId());
            body.setTotalCount(mPresenter.getTotalCount());
        }
        outState.putSerializable(DATA, body);
        outState.putBoolean(HAS_SEND_SHOW_EVENT, mPresenter.getShowEventSentFlag());

        // Assumes the layout manager is the LinearLayoutManager set in onCreateView.
        int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        outState.putInt(LAST_ITEM_POSITION, position);
        if (recyclerView.getChildCount() > 0) {
            // Gap between the RecyclerView's bottom and its last child's bottom.
            // onViewStateRestored scrolls by this amount after jumping to the saved position.
            int lastOffset = recyclerView.getBottom() - recyclerView.getChildAt(recyclerView.getChildCount() - 1).getBottom();
            outState.putInt(LAST_ITEM_OFFSET, lastOffset);
        }
        boolean closeTipIisShow = closeTipView.getVisibility() == View.VISIBLE;
        outState.putBoolean("CloseTipHintIsShow", closeTipIisShow);

    }

    @Override
    public void onThemeChanged(boolean applyByUser) {
        super.onThemeChanged(applyByUser);
        swipeRefreshLayout.setColorSchemeColors(RefreshColorHelper.getColorSchemeColors());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs a first-page load that loadInitialData deferred because the view was not ready.
        if (pendingLoadTask != null) {
            pendingLoadTask.run();
            pendingLoadTask = null;
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Only acts when saved state holds a MsgBody; a plain config change with an empty list
        // restores nothing.
        if (mPresenter == null || savedInstanceState == null) return;

        MsgBody msgBody = (MsgBody) savedInstanceState.getSerializable(DATA);
        if (msgBody == null) return;
        mPresenter.restoreBody(msgBody);
        mPresenter.setShowEventSent(savedInstanceState.getBoolean(HAS_SEND_SHOW_EVENT));

        // Reuses the first-page callback to reset the footer, preload flags and empty view for the
        // restored data.
        onFirstPageLoaded(mPresenter.getCurrentResult());
        final int lastItemPosition = savedInstanceState.getInt(LAST_ITEM_POSITION);
        final int lastItemOffset = savedInstanceState.getInt(LAST_ITEM_OFFSET);
        // The jump and the offset scroll are posted 100 ms and 200 ms later, so the position is
        // applied first and the offset second, after layout.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(lastItemPosition);
                }
            }
        }, 100);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null) {
                    recyclerView.scrollBy(0, lastItemOffset);
                }
            }
        }, 200);
        if (closeTipView != null) {
            boolean closeTipIsShow = savedInstanceState.getBoolean("CloseTipHintIsShow");
            closeTipView.setVisibility(closeTipIsShow ? View.VISIBLE : View.GONE);
        }
    }

    public void refreshAfterDelete(String groupType) {
        // Refreshes with the delete refresh type, which makes onRefreshSucceeded report stats and
        // show the delete-success toast.
        mPresenter.refreshByType("refresh_type_by_delete", groupType);
    }

    public void setEmptyListener(OnHasDataListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    /**
     * Returns false when the view has not been created yet and the spinner cannot be set.
     */
    public boolean setRefreshing(boolean isRefreshing) {
        if (swipeRefreshLayout != null) {
            if (isRefreshing) {
                swipeRefreshLayout.setRefreshing(true);
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
            return true;
        } else {
            return false;
        }
    }

    public void refreshHasDataState() {
        updateHasDataState();
    }

    public void setStatsListener(OnStatsChangedListener statsListener) {
        this.statsListener = statsListener;
    }

    public void recheckHasDataState() {
        updateHasDataState();
    }

    /**
     * Reports true only when the presenter's unread count is above zero and the inner adapter has
     * items. For example, 3 items and 0 unread reports false.
     */
    public void updateHasDataState() {
        if (mPresenter.getUnreadCount() > 0 && ((HeaderAndFooterAdapter) recyclerView.getAdapter()).getInnerAdapter().getItemCount() > 0) {
            if (emptyListener != null) {
                emptyListener.onHasData(true);
            }
        } else {
            if (emptyListener != null) {
                emptyListener.onHasData(false);
            }
        }
    }

    public void markAllReadStart() {
        APP.showProgressDialog(APP.getString(R.string.message_has_been_read_process));
        mPresenter.markAllReadRequest();
    }

    public void onDeleteFailed(int offset) {
        APP.hideProgressDialog();
        APP.showToast(APP.getString(R.string.message_delete_fail));
        updateEmptyView();
    }

    public void onListLoaded(MessageResult<MsgBody> originResult, List<MsgItemData> realItems, boolean isEmpty) {
        // The footer state is updated only when preloading is enabled: 0 when the page returned
        // messages, 2 when it returned none or failed to parse.
        if (isPreLoadEnabled()) {
            if (originResult != null && originResult.data != null && originResult.data.getMsgList() != null && originResult.data.getMsgList().size() != 0) {
                footerView.setState(0);
            } else {
                footerView.setState(2);
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        if (isEmpty) {
            updateEmptyView();
        }

    }

    public void onBatchDeleteFailedRefresh() {
        recyclerView.getAdapter().notifyDataSetChanged();
        updateEmptyView();
        notifyStats();
        APP.hideProgressDialog();
        APP.showToast(APP.getString(R.string.message_checked_delete_fail));
    }

    public void removeItemAt(int position) {
        APP.hideProgressDialog();
        // Out-of-range positions do nothing, and then no result Intent is set.
        if (mPresenter.items != null && mPresenter.items.size() > 0 && position < mPresenter.items.size()) {
            MsgItemData itemData = mPresenter.items.remove(position);
            // notifyItemRemoved updates the row right away, and a full rebind follows 800 ms later
            // so positions captured by other rows are refreshed.
            recyclerView.getAdapter().notifyItemRemoved(position);
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView != null && recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }, 800);

            // Only an unread item lowers the unread count.
            if (itemData.getIsRead() == 0) {
                int uc = mPresenter.getUnreadCount() - 1;
                mPresenter.setUnreadCount(uc);
            }

            updateEmptyView();

            // The count sent back is the inner adapter's item count after the removal. A count of
            // 0 makes the opening screen drop this group in its onFragmentResult.
            int count = ((HeaderAndFooterAdapter) recyclerView.getAdapter()).getInnerAdapter().getItemCount();
            Intent data = new Intent();
            data.putExtra(MSG_COUNT, count);
            data.putExtra(GROUP_TYPE, mPresenter.getGroupType());
            setResult(REQUEST_CODE, data);
        }
    }

    public void onReadFailed() {
        APP.hideProgressDialog();
        APP.showToast(APP.getString(R.string.message_has_been_read_fail));
    }

    public void onRefreshSucceeded(MessageResult<MsgBody> msgBodyMessageResult, List<MsgItemData> realItems, String refreshType, boolean result) {
        onListLoaded(msgBodyMessageResult, realItems, result);
        // Only a delete-triggered refresh reports stats and shows the success toast; other refresh
        // types just reload the list.
        if ("refresh_type_by_delete".equals(refreshType)) {
            notifyStats();
            APP.hideProgressDialog();
            APP.showToast(APP.getString(R.string.message_checked_delete_success));
        }
    }

    public void markAllRead() {
        APP.hideProgressDialog();
        // Every item is marked read locally, then persisted, and the unread count is set to zero.
        for (int i = 0; i < mPresenter.items.size(); i++) {
            mPresenter.items.get(i).setIsRead(1);
        }
        mPresenter.persistReadState();
        recyclerView.getAdapter().notifyDataSetChanged();
        mPresenter.setUnreadCount(0);
        updateHasDataState();
    }

    public void setItemReadState(int position, int isRead) {
        if (mPresenter.items == null || position >= mPresenter.items.size() || position < 0) {
            return;
        }
        MsgItemData item = mPresenter.items.get(position);
        // The unread count drops only on a change from 0 to 1, so marking an item read twice does
        // not count it twice. The badge for the group is cleared on every call, even when nothing
        // changes.
        if (item.getIsRead() == 0 && isRead == 1) {
            int uc = mPresenter.getUnreadCount() - 1;
            mPresenter.setUnreadCount(uc);
            updateHasDataState();
        }
        item.setIsRead(isRead);
        recyclerView.getAdapter().notifyItemChanged(position);
        PushMessageManager.getInstance().setMessageBadge(0, mPresenter.getGroupType());
    }

    public void onLoadMoreFailed(Exception e) {
        swipeRefreshLayout.setRefreshing(false);
        LOG.D(TAG, getClass().getSimpleName() + "onLoadMoreFailed");
        APP.showToast(APP.getString(R.string.message_load_fail));
        // Clears the loading flag and reopens loading so that a later scroll or footer change can
        // retry.
        scrollListener.setLoading(false);
        scrollListener.setLoadFinished(false);
        footerView.setState(3);
        updateEmptyView();
    }

    public void onFirstPageLoaded(MessageResult<MsgBody> response) {
        swipeRefreshLayout.setRefreshing(false);
        scrollListener.setLoading(false);
        // An empty or missing first page stops further preloading and puts the footer in state 2;
        // otherwise loading is reopened and the footer goes to state 0.
        if (response == null || response.data == null || response.data.getMsgList() == null || response.data.getMsgList().size() == 0) {
            scrollListener.setLoadFinished(true);
            footerView.setState(2);


        } else {
            scrollListener.setLoadFinished(false);
            footerView.setState(0);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        updateEmptyView();
    }

    public boolean isShowEventSent() {
        return mPresenter.getShowEventSentFlag();
    }

    public void clearListForRefresh(String refreshType, Object args) {
        APP.hideProgressDialog();
        HeaderAndFooterAdapter adapter = ((HeaderAndFooterAdapter) recyclerView.getAdapter());
        // The list is cleared only when the inner adapter shows items, but the unread count is
        // reset on every call.
        if (adapter.getInnerAdapter().getItemCount() > 0) {
            mPresenter.items.clear();
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        mPresenter.setUnreadCount(0);
        updateEmptyView();
    }

    public void onBatchDeleteFailed() {
        APP.hideProgressDialog();
        APP.showToast(APP.getString(R.string.message_checked_delete_fail));
    }

    public void reloadList() {
        mPresenter.reloadData();
    }

    /**
     * Marks the scroll listener as loading before calling the presenter, and sets footer state 1.
     */
    public void loadNextPage() {
        if (scrollListener != null) {
            scrollListener.setLoading(true);
        }
        footerView.setState(1);
        mPresenter.loadNextPage();
    }

    public void loadInitialData() {
        // The presenter is asked directly whether a view is attached; if not, the request waits
        // for onViewCreated.
        if (!mPresenter.isViewAttached()) {
            // Defer loading until the view has been created
            pendingLoadTask = new Runnable() {
                @Override
                public void run() {
                    mPresenter.loadFirstPage();
                }
            };
        } else {
            mPresenter.loadFirstPage();
        }
    }

    protected void notifyStats() {
        if (statsListener == null) {
            return;
        }
        // Reports the presenter's total, read and pending counts, in that order, to the stats
        // listener when one is set.
        statsListener.onStatsChanged(mPresenter.getTotalCount(), mPresenter.getReadCount(), mPresenter.getPendingCount());
    }

    public int getRealItemCount() {
        if (mPresenter.items == null) return 0;
        return mPresenter.items.size();
    }

    protected abstract BaseRecyclerViewAdapter createAdapter();

    public void deleteSelected() {
        APP.showProgressDialog(APP.getString(R.string.message_delete_process));
        mPresenter.deleteSelectedItems();
    }

    public int getItemCountWithoutDecor() {
        // Subtracts 2 from the wrapped adapter's count when it has a footer view, and 1 otherwise.
        // For example, 10 rows with a footer gives 8.
        HeaderAndFooterAdapter adapter = (HeaderAndFooterAdapter) recyclerView.getAdapter();
        View footerView = adapter.getFooterView();
        int itemCount = adapter.getItemCount();
        if (footerView == null) {
            itemCount -= 1;
        } else {
            itemCount -= 2;
        }
        return itemCount;
    }

    public void refreshAll() {
        mPresenter.refreshAllItems();
        recyclerView.getAdapter().notifyDataSetChanged();
        notifyStats();
    }

    public void setSelectionState(int position, boolean isSelected) {
        mPresenter.setSelectionItem(position, isSelected);
        recyclerView.getAdapter().notifyDataSetChanged();
        notifyStats();
    }

    public void toggleSelectAll() {
        mPresenter.toggleSelectAllItems();
        recyclerView.getAdapter().notifyDataSetChanged();
        notifyStats();
    }

    public abstract boolean isPreLoadEnabled();

    public void setCountListener(OnCountChangedListener countListener) {
        this.countListener = countListener;
    }

    public abstract int getMsgType();

    public abstract ViewGroup getRootView();

    public void onRefreshFailed(Exception e) {
        LOG.D(TAG, getClass().getSimpleName() + "onRefreshFailed");
        swipeRefreshLayout.setRefreshing(false);
        if (e instanceof JSONCodeException) {
            // For a JSONCodeException with code 50000, the user is sent to log in and the first
            // page reloads after login. Other JSONCodeException codes only stop the spinner.
            if (((JSONCodeException) e).mCode == 50000) {
                AccountHelper.loginWithCallback(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.loadFirstPage();
                    }
                });
                return;
            }
        } else {
            // For other errors, an empty list shows the error page instead of a toast. A list that
            // already has items keeps them and shows the refresh-failed toast.
            if (emptyUI != null && (mPresenter.items == null || mPresenter.items.isEmpty())) {
                emptyUI.onError();
                recyclerView.setVisibility(View.GONE);
                return;
            } else {
                updateEmptyView();
            }
            APP.showToast(APP.getString(R.string.message_refresh_fail));
        }
    }

    public void showMoreMenu(View dropDownview, final int position, int dx, int dy) {
        // Does nothing while the popup is already open. The open event is still logged on every
        // other call, with the message type as a string.
        if (menuPopWindow != null && menuPopWindow.isShowing()) {
            return;
        }
        ArrayMap arrayMap = new ArrayMap();
        arrayMap.put("type", getMsgType() + "");
        BEvent.event("news_neDel", arrayMap);
        if (menuPopWindow == null) {
            // The popup is built once, 120 dp wide, and kept for reuse.
            menuPopWindow = new ZYMenuPopWindow(null, Util.dipToPixel2(getActivity(), 120), ViewGroup.LayoutParams.WRAP_CONTENT);
            menuPopWindow.setMenu(IMenu.initMessageMenu());
        }
        // The item listener is replaced on every call, so it always acts on the position passed to
        // the latest showMoreMenu.
        menuPopWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Only the menu entry whose id is 3 acts; it passes the row position and that
                // item's id to the presenter.
                if (id == 3) {
                    MsgItemData itemData = mPresenter.items.get(position);
                    mPresenter.onItemMenuClick(position, itemData.getId());
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, index);
            }
        });
        menuPopWindow.showAt(dropDownview, Gravity.LEFT | Gravity.TOP, dx, dy);
    }


    public void showLoadingView() {
        if (emptyUI != null) {
            emptyUI.onLoading();
        }
    }

    // Hook for subclasses; does nothing by default
    public void onStateChanged(boolean state) {
    }

    public interface OnStatsChangedListener {
        void onStatsChanged(int total, int readTotal, int deleteTotal);
    }

    public interface OnHasDataListener {
        void onHasData(boolean result);
    }

    public interface OnCountChangedListener {
        void onCountChanged(int count);
    }

    public abstract String getPageType();
}
