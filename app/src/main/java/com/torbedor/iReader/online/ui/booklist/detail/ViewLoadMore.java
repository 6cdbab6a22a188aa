/*
 * A list that calls its OnLoadMoreListener whenever a scroll shows its last row, unless loading is
 * turned off or no listener is set. Footers go through its own addFooterView, so removeFooterViews
 * can drop them all together. After a failed page, showError adds one tappable row; a tap removes
 * that row and asks for the page again.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dj.qinxian.R;

import java.util.ArrayList;

/**
 * A list that asks its OnLoadMoreListener for the next page when its end comes into view; after a
 * failed page its last row offers the retry.
 */
public class ViewLoadMore extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Holds every footer added through addFooterView, since removeFooterViews removes only these.
     */
    private final ArrayList<View> mFooters = new ArrayList<>();
    private OnLoadMoreListener mListener;
    private boolean mLoadMoreEnabled = true;
    private TextView mErrorView;

    public ViewLoadMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list listens to its own scrolling; setting another scroll listener would stop the
        // loads.
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    @Override
    public void addFooterView(View v) {
        super.addFooterView(v);
        mFooters.add(v);
    }

    public void removeFooterViews() {
        for (View footer : mFooters) {
            removeFooterView(footer);
        }
        mFooters.clear();
    }

    /** The page failed: a last row tells so, and a tap on it asks for the page again. */
    public void showError() {
        // Built once and reused, so repeated failures never stack more than one error row.
        if (mErrorView == null) {
            mErrorView = new TextView(getContext());
            mErrorView.setText(R.string.cloud_note_error);
            mErrorView.setPadding(32, 24, 32, 24);
            mErrorView.setOnClickListener(v -> {
                removeFooterView(mErrorView);
                // Also taken out of mFooters, so the contains check lets the next failure add it
                // again.
                mFooters.remove(mErrorView);
                loadMore();
            });
        }
        if (!mFooters.contains(mErrorView)) {
            addFooterView(mErrorView);
        }
    }

    private void loadMore() {
        if (mLoadMoreEnabled && mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, 20 rows with 8 visible from row 12 gives 12 + 8 >= 20, so a load is asked
        // for. This holds on every scroll callback while the end stays in view.
        if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMore();
        }
    }
}
