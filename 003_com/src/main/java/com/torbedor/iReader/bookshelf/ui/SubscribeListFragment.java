/*
 * Shows one page of the subscription manager. The presenter is built in the constructor and shared
 * with the adapter, and the list type comes from the bundle written by newInstance. Refresh and
 * load-more gestures are forwarded to the presenter, and each result replaces the adapter's data.
 * notifyListener reports this list's type to the parent so that both lists can reload.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dj.api.component.ui.EmptyUI;
import com.dj.guaman.presenter.SubscribeListPresenter;
import com.torbedor.iReader.bookshelf.item.SubscribeBookList;
import com.torbedor.iReader.ui.fragment.ListFragment;

public class SubscribeListFragment extends ListFragment<SubscribeBookList, SubscribeListPresenter> {

    public static final String TYPE_KEY = "type";

    private SubscribeListAdapter adapter;
    private OnSubscribeChangedListener listener;

    public static SubscribeListFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        // Written under the literal "type", which is the same string as TYPE_KEY.
        bundle.putInt("type", type);

        SubscribeListFragment fragment = new SubscribeListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public SubscribeListFragment() {
        // Built in the constructor so that mPresenter exists before createAdapter and
        // createEmptyPageComponent use it.
        setPresenter(new SubscribeListPresenter(this));
    }

    private String getStatusText() {
        if (mPresenter != null) {
            // Type 0 gets the "已开启提醒" title and any other type gets the other one. With no
            // presenter, the class's simple name is used instead.
            return mPresenter.getType() == 0 ? "已开启提醒" : "未开启提醒";
        } else {
            return SubscribeListFragment.class.getSimpleName();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater
                .inflate(com.dj.guaman.R.layout.layout_refresh_list, container, false);
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        adapter = new SubscribeListAdapter(mPresenter);
        return adapter;
    }

    @Override
    protected EmptyUI createEmptyPageComponent() {
        EmptyUI mEmptyPage = super.createEmptyPageComponent();
        if (mEmptyPage != null) {
            mEmptyPage.setNoneTipText(mPresenter.getEmptyTip());
        }
        return mEmptyPage;
    }

    @Override
    public void onViewCreatedAfterSuper(View view, Bundle savedInstanceState) {
        super.onViewCreatedAfterSuper(view, savedInstanceState);
        mRecycleView.setLoadMoreEnabled(true);
    }

    @Override
    public void pullDownToRefresh() {
        mPresenter.pullDownToRefresh();
    }

    @Override
    public void pullUpToLoadMore() {
        mPresenter.pullUpLoadMore();
    }

    @Override
    public void clickToRefresh() {
        mPresenter.clickToRefresh();
    }

    @Override
    public void clickToLoadMore() {
        mPresenter.clickLoadMore();
    }

    @Override
    public void bindDataToAdapter(SubscribeBookList data, boolean isLoadMore, boolean pull) {
        // isLoadMore and pull are ignored: the whole SubscribeBookList is handed to the adapter
        // each time.
        adapter.setData(data);
    }

    /**
     * 订阅发生变化，需要重新拉数据
     */
    public void reloadData() {
        mPresenter.reload();
    }

    public void setListener(OnSubscribeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void setPageInfo() {

    }

    @Override
    protected String getFragmentTitle() {
        // Title and screen name both come from getStatusText, so they follow the presenter's type.
        return getStatusText();
    }

    @Override
    protected String getFragmentScreenName() {
        return getStatusText();
    }

    public RecyclerView getRecyclerView() {
        return mRecycleView;
    }

    public void notifyListener() {
        if (listener != null) {
            // Does nothing until setListener has been called. It reports this list's own type.
            listener.onSubscribeChanged(mPresenter.getType());
        }
    }

    public interface OnSubscribeChangedListener {
        /**
         * 订阅发生变化，通知上层接口
         *
         * @param type 当前通知的列表类型
         */
        void onSubscribeChanged(int type);
    }
}
