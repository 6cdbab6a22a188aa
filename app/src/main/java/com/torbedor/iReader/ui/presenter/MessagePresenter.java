/*
 * Keeps the list behind a message centre page and does the server calls for it. The fragment's
 * arguments choose the list: with no group type the module's groups are loaded as a single page,
 * otherwise one group's messages, where each further page is asked for after the id of the last
 * item held. Server answers go through UiCallback or post, which move them onto the UI thread and
 * drop them once the view is no longer attached. The items, the unread count and the current
 * result are shared state: takeFirstPage replaces all three and loadNextPage appends to the first
 * two. A restore calls setRestoring(true) so that loadFirstPage asks nothing, then restoreBody
 * installs the saved body and clears that flag.
 */
package com.torbedor.iReader.ui.presenter;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.message.MsgItemFormatter;
import com.torbedor.iReader.message.adapter.BaseRecyclerViewAdapter;
import com.torbedor.iReader.message.data.ActionCallback;
import com.torbedor.iReader.message.data.MessageApi;
import com.torbedor.iReader.message.data.MessageHttpRequest;
import com.torbedor.iReader.message.data.MessageListApi;
import com.torbedor.iReader.message.data.MessageResult;
import com.torbedor.iReader.message.data.MsgBody;
import com.torbedor.iReader.message.data.MsgItemData;
import com.torbedor.iReader.message.data.ResultCallback;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.MessageBaseFragment;
import com.torbedor.iReader.ui.fragment.MessageListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data of a message centre list (MessageBaseFragment): a module's groups, or one group's
 * messages paged after the last id, with the unread count, the selection, and the server's read and
 * delete. The server's answers come back to the page on the UI thread.
 */
public class MessagePresenter extends FragmentPresenter<MessageBaseFragment> {

    /**
     * The rows in their shown order; takeFirstPage replaces them and loadNextPage appends to them,
     * while the selection and the read marks live on the items themselves.
     */
    public List<MsgItemData> items = new ArrayList<>();

    private final MessageListApi mListApi = new MessageListApi();
    private final MessageApi mApi = new MessageApi();
    /**
     * The last first-page result taken; persistReadState writes the items back into it, and
     * getCurrentResult hands it out.
     */
    private MessageResult<MsgBody> mCurrentResult;
    /**
     * Recounted on each first page and raised for each unread item of a later page; nothing here
     * lowers it when a message is read.
     */
    private int mUnreadCount;
    /**
     * While true, loadFirstPage and reloadData return without asking the server.
     */
    private boolean mRestoring;
    private boolean mShowEventSent;

    public MessagePresenter(MessageBaseFragment view) {
        super(view);
    }

    /**
     * A missing argument bundle and a missing key both give "", so callers never get null; an
     * absent group type therefore means the groups page.
     */
    private String arg(String key) {
        Bundle args = mView.getArguments();
        String value = args == null ? null : args.getString(key);
        return value == null ? "" : value;
    }

    /** The module of the messages ("" for all). */
    public String getModuleType() {
        return arg(MessageListFragment.KEY_MODULE_TYPE);
    }

    /** The group shown; "" on the page of the groups. */
    public String getGroupType() {
        return arg(MessageListFragment.KEY_GROUP_TYPE);
    }

    private boolean isGroupsPage() {
        return getGroupType().isEmpty();
    }

    /**
     * On the groups page lastId is ignored; "" asks a group for its first page.
     */
    private void load(String lastId, ResultCallback<MessageResult<MsgBody>> callback) {
        if (isGroupsPage()) {
            mListApi.loadGroups(getModuleType(), callback);
        } else {
            mListApi.loadMessageList(getModuleType(), getGroupType(), lastId, callback);
        }
    }

    /**
     * Moves both outcomes onto the UI thread; each subclass still checks isViewAttached itself
     * before touching the page.
     */
    private abstract static class UiCallback implements ResultCallback<MessageResult<MsgBody>> {
        abstract void onUiComplete(MessageResult<MsgBody> result);

        abstract void onUiFail(Exception e);

        @Override
        public void onComplete(final MessageResult<MsgBody> result) {
            PluginRely.runOnUiThread(() -> onUiComplete(result));
        }

        @Override
        public void onFail(final Exception e) {
            PluginRely.runOnUiThread(() -> onUiFail(e));
        }
    }

    /** Takes a first page in place of the items. */
    private void takeFirstPage(MessageResult<MsgBody> result) {
        // The result is kept even when it or its list is null; items then end up empty and the
        // unread count is 0.
        mCurrentResult = result;
        items.clear();
        if (result != null && result.data != null && result.data.getMsgList() != null) {
            // The list's HTML fields are formatted before the items are added, so the rows show
            // the formatted text.
            MsgItemFormatter.formatHtmlFields(result.data.getMsgList());
            items.addAll(result.data.getMsgList());
        }
        // Counted from scratch: three items with isRead 0, 1 and 0 give 2.
        mUnreadCount = 0;
        for (MsgItemData item : items) {
            if (item.getIsRead() == 0) {
                mUnreadCount++;
            }
        }
    }

    public void loadFirstPage() {
        // A restored page brings its list back (restoreBody); nothing is asked for it.
        if (mRestoring) return;
        load("", new UiCallback() {
            @Override
            void onUiComplete(MessageResult<MsgBody> result) {
                if (!isViewAttached()) return;
                takeFirstPage(result);
                mView.onFirstPageLoaded(result);
            }

            @Override
            void onUiFail(Exception e) {
                if (isViewAttached()) mView.onRefreshFailed(e);
            }
        });
    }

    public void reloadData() {
        loadFirstPage();
    }

    public void refresh() {
        refreshByType("refresh", null);
    }

    /** Loads the first page again; the page learns why (refreshType: a delete, a pull). */
    public void refreshByType(final String refreshType, Object args) {
        load("", new UiCallback() {
            @Override
            void onUiComplete(MessageResult<MsgBody> result) {
                if (!isViewAttached()) return;
                takeFirstPage(result);
                mView.onRefreshSucceeded(result, items, refreshType, items.isEmpty());
            }

            @Override
            void onUiFail(Exception e) {
                if (isViewAttached()) mView.onRefreshFailed(e);
            }
        });
    }

    /** The page after the last item; the groups are one page. */
    public void loadNextPage() {
        // Groups arrive whole with the first page, and an empty list has no last id to page after,
        // so no request is made.
        if (isGroupsPage() || items.isEmpty()) {
            // Answered after the footer's layout that asks, as a server's answer would be.
            PluginRely.getIreaderHander().post(() -> {
                // An empty result with the unchanged items tells the page that nothing more came;
                // the last argument is true only when the list is empty.
                if (isViewAttached()) mView.onListLoaded(new MessageResult<>(), items, items.isEmpty());
            });
            return;
        }
        // The last held item's id is the cursor: items ending with id "57" ask for the messages
        // after "57".
        load(items.get(items.size() - 1).getId(), new UiCallback() {
            @Override
            void onUiComplete(MessageResult<MsgBody> result) {
                if (!isViewAttached()) return;
                // A page without a list still reaches onListLoaded, with the items unchanged.
                if (result.data != null && result.data.getMsgList() != null) {
                    MsgItemFormatter.formatHtmlFields(result.data.getMsgList());
                    for (MsgItemData item : result.data.getMsgList()) {
                        items.add(item);
                        if (item.getIsRead() == 0) mUnreadCount++;
                    }
                }
                mView.onListLoaded(result, items, items.isEmpty());
            }

            @Override
            void onUiFail(Exception e) {
                if (isViewAttached()) mView.onLoadMoreFailed(e);
            }
        });
    }

    /**
     * Both outcomes run on the UI thread and only while the view is attached, so the given
     * runnables can use mView directly.
     */
    private void post(String path, Map<String, String> params, final Runnable onSuccess, final Runnable onFail) {
        mApi.requestParsed(path, params, new ActionCallback<Object>() {
            @Override
            public void onActionSuccess(Object o) {
                PluginRely.runOnUiThread(() -> {
                    if (isViewAttached()) onSuccess.run();
                });
            }

            @Override
            public void onActionFailed(Object o) {
                PluginRely.runOnUiThread(() -> {
                    if (isViewAttached()) onFail.run();
                });
            }
        });
    }

    private static Map<String, String> ids(String ids) {
        Map<String, String> params = new HashMap<>();
        params.put("ids", ids);
        return params;
    }

    /** A tap on a row: a group opens; an unread message is read. */
    public void onItemClick(final int position) {
        // A position outside the items does nothing.
        if (position < 0 || position >= items.size()) return;
        MsgItemData item = items.get(position);
        if (BaseRecyclerViewAdapter.STYLE_MSG_GROUP.equals(item.getStyle())) {
            // The group's list opens as a cover fragment for a result only when the activity is an
            // ActivityBase; otherwise the tap does nothing.
            if (mView.getActivity() instanceof ActivityBase) {
                ((ActivityBase) mView.getActivity()).getCoverFragmentManager().startFragmentForResult(
                        MessageListFragment.newInstance(getModuleType(), item.getType(), item.getTitle()),
                        MessageBaseFragment.REQUEST_CODE);
            }
            return;
        }
        // A tap on a message that is already read sends nothing; an unread row shows as read only
        // after the server accepts.
        if (item.getIsRead() == 0) {
            post(MessageHttpRequest.SET_READ_PATH, ids(item.getId()),
                    () -> mView.setItemReadState(position, 1), () -> mView.onReadFailed());
        }
    }

    /** The row's menu: its one entry deletes the message. */
    public void onItemMenuClick(final int position, String id) {
        // The row is removed only on the server's success, at the position captured when the menu
        // was tapped.
        post(MessageHttpRequest.DELETE_PATH + MessageHttpRequest.DEL_BATCH_PARAMS, ids(id),
                () -> mView.removeItemAt(position), () -> mView.onDeleteFailed(position));
    }

    public void markAllReadRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("moduleType", getModuleType());
        params.put("groupType", getGroupType());
        // The server's scope is this page's module and group; on the groups page the group type is
        // "".
        post(MessageHttpRequest.SET_READ_ALL_PATH, params, () -> mView.markAllRead(), () -> mView.onReadFailed());
    }

    public void deleteSelectedItems() {
        StringBuilder selected = new StringBuilder();
        for (MsgItemData item : items) {
            if (item.isSelected()) {
                // The selected ids are joined with commas: selected ids "4" and "9" give "4,9".
                selected.append(selected.length() == 0 ? "" : ",").append(item.getId());
            }
        }
        // On success the first page is loaded again instead of rows being removed here, so the
        // items, the counts and the selection follow the server.
        post(MessageHttpRequest.DELETE_PATH + MessageHttpRequest.DEL_BATCH_PARAMS, ids(selected.toString()),
                () -> refreshByType("refresh_type_by_delete", getGroupType()), () -> mView.onBatchDeleteFailed());
    }

    /** The read marks of the items stay in the current page's result (what a restore shows). */
    public void persistReadState() {
        if (mCurrentResult != null && mCurrentResult.data != null) {
            // A new list holding the same item objects, so later adds to or clears of items leave
            // the saved list as it is.
            mCurrentResult.data.setMsgList(new ArrayList<>(items));
        }
    }

    public void restoreBody(MsgBody body) {
        // The body is wrapped as a result so that takeFirstPage takes it like a first page from
        // the server; the flag is cleared afterwards, so later loads reach the server again.
        MessageResult<MsgBody> result = new MessageResult<>();
        result.code = 0;
        result.data = body;
        takeFirstPage(result);
        mRestoring = false;
    }

    public MessageResult<MsgBody> getCurrentResult() {
        return mCurrentResult;
    }

    /** The tip shows while the app's notifications are switched off. */
    public boolean shouldShowCloseTip() {
        NotificationManager manager = (NotificationManager) APP.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        return manager != null && !manager.areNotificationsEnabled();
    }

    public void setRestoring(boolean restoring) {
        mRestoring = restoring;
    }

    public void setShowEventSent(boolean sent) {
        mShowEventSent = sent;
    }

    public boolean getShowEventSentFlag() {
        return mShowEventSent;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public void setUnreadCount(int count) {
        // A negative count is clamped: -2 is stored as 0.
        mUnreadCount = Math.max(0, count);
    }

    public int getTotalCount() {
        return items.size();
    }

    public int getReadCount() {
        int read = 0;
        for (MsgItemData item : items) {
            // Only an isRead of exactly 1 counts as read.
            if (item.getIsRead() == 1) read++;
        }
        return read;
    }

    /** The items selected (to delete). */
    public int getPendingCount() {
        int selected = 0;
        for (MsgItemData item : items) {
            if (item.isSelected()) selected++;
        }
        return selected;
    }

    /** Clears the selection. */
    public void refreshAllItems() {
        for (MsgItemData item : items) {
            item.setSelected(false);
        }
    }

    public void setSelectionItem(int position, boolean isSelected) {
        if (position >= 0 && position < items.size()) {
            items.get(position).setSelected(isSelected);
        }
    }

    public void toggleSelectAllItems() {
        // Everything is selected unless every item already is: 3 of 5 selected selects all 5,
        // while 5 of 5 clears them all; an empty list stays as it is.
        boolean all = getPendingCount() < items.size();
        for (MsgItemData item : items) {
            item.setSelected(all);
        }
    }
}
