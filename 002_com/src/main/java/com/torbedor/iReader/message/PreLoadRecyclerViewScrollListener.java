/*
 * Calls onLoadMore during a downward scroll once the last visible row is within five rows of the
 * end. The caller owns the flags. After a callback, loading stays true until the caller calls
 * setLoading(false). setLoadFinished(true) blocks all callbacks until it is reset.
 */
package com.torbedor.iReader.message;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 *  滚动到RecyclerView底部以下{@link #loadThreshold}指定的item数量时回调加载更多的回调
 */
public class PreLoadRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    //距离列表底部多少个item之内触发加载更多的回调
    private static final int loadThreshold = 5;
    private int lastPosition;
    private LoadMoreListener loadMoreListener;
    //为true时不执行加载回调，该值由调用方维持
    private boolean loading;
    //为true时不执行加载回调，该值由调用方维持
    private boolean loadFinished;

    public PreLoadRecyclerViewScrollListener(LoadMoreListener l) {
        loadMoreListener = l;
    }

    /**
     * The layout manager must be a LinearLayoutManager and an adapter must be set, or the cast or
     * the getAdapter call fails. With 20 items the trigger point is 20 - 1 - 5 = 14, so the
     * callback fires once row 14 or later is visible.
     */
    private void checkLoadMore(RecyclerView recyclerView, int dy) {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisiblePosition = manager.findLastVisibleItemPosition();
        if (loadMoreListener != null && !loading && !loadFinished && dy > 0 && lastVisiblePosition >= (recyclerView.getAdapter().getItemCount() - 1 - loadThreshold)) {
            // loading is set before calling out, so further scroll events during the load cannot
            // fire the callback again.
            loading = true;
            lastPosition = lastVisiblePosition;
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // Upward scrolls and scroll events with zero vertical distance never trigger loading.
        if (dy != 0) {
            if (dy > 0)
                checkLoadMore(recyclerView, dy);
        }
        super.onScrolled(recyclerView, dx, dy);
    }

    public void setLoadFinished(boolean loadFinished) {
        this.loadFinished = loadFinished;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
