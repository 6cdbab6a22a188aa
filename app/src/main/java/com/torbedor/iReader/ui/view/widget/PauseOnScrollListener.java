package com.torbedor.iReader.ui.view.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Hands a list's scroll events on to the page's own listener. The flags (pause image loading while
 * scrolling / flinging) have no effect: the image loader has no pause.
 */
public class PauseOnScrollListener extends RecyclerView.OnScrollListener {

    private final RecyclerView.OnScrollListener mListener;

    public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling, RecyclerView.OnScrollListener listener) {
        mListener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (mListener != null) {
            mListener.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (mListener != null) {
            mListener.onScrolled(recyclerView, dx, dy);
        }
    }
}
