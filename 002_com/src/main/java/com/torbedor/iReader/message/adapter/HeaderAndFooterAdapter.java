/*
 * Wraps another RecyclerView adapter and adds an optional header view before its items and an
 * optional footer view after them. Every position query first checks for the header at 0 and the
 * footer at the last index. Remaining positions shift down by one when a header exists, and are
 * then delegated to the inner adapter. Header and footer are single View instances set through
 * addHeaderView and addFooterView, and lifecycle callbacks are forwarded to the inner adapter.
 */
package com.torbedor.iReader.message.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class HeaderAndFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These types must not equal any type the inner adapter returns. BaseRecyclerViewAdapter uses
     * 1000 to 1010 and -1, so they do not collide.
     */
    private static final int VIEW_TYPE_HEADER = 101;
    private static final int VIEW_TYPE_FOOTER = 102;
    private RecyclerView.Adapter innerAdapter;
    private View headerView, footerView;

    public HeaderAndFooterAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    private boolean isFooterPosition(int position) {
        return hasFooter() && position == getItemCount() - 1;
    }

    private boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    private boolean hasFooter() {
        return footerView != null;
    }

    @Override
    public int getItemCount() {
        // Example: an inner adapter with 5 items plus header and footer gives 7, with the header
        // at 0, inner items at 1 to 5 and the footer at 6.
        int itemCount = innerAdapter == null ? 0 : innerAdapter.getItemCount();
        if (hasHeader()) {
            itemCount += 1;
        }
        if (hasFooter()) {
            itemCount += 1;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return VIEW_TYPE_HEADER;
        }
        if (isFooterPosition(position)) {
            return VIEW_TYPE_FOOTER;
        }
        // With a header present, subtracting one maps wrapper position 1 to inner position 0.
        return innerAdapter.getItemViewType(position - (hasHeader() ? 1 : 0));
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        innerAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header and footer views come ready-made and need no binding; every other position is
        // shifted before the inner adapter binds it.
        if (!isHeaderPosition(position) && !isFooterPosition(position) && innerAdapter != null) {
            int adapterPosition = position;
            if (hasHeader()) {
                adapterPosition = position - 1;
            }
            innerAdapter.onBindViewHolder(holder, adapterPosition);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                // The supplied view becomes the holder's item view directly, in a plain ViewHolder
                // with no binding logic.
                return new ViewHolder(headerView);
            case VIEW_TYPE_FOOTER:
                return new ViewHolder(footerView);
            default:
                return innerAdapter != null ? innerAdapter.onCreateViewHolder(parent, viewType) : null;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        innerAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        innerAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        innerAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        innerAdapter.onViewRecycled(holder);
    }

    public void addHeaderView(View view) {
        if (hasHeader()) {
            // Only one header is allowed; a second call throws until removeHeaderView clears the
            // first.
            throw new IllegalStateException("headview has already exists");
        }
        this.headerView = view;
        notifyItemInserted(0);
    }

    public boolean hasHeader() {
        return headerView != null;
    }

    public View getHeaderView() {
        return headerView;
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    public View getFooterView() {
        return footerView;
    }

    public void addFooterView(View view) {
        if (hasFooter()) {
            throw new IllegalStateException("footerview has already exists");
        }
        this.footerView = view;
        // The footer is set before the index is computed, so getItemCount already counts it and
        // getItemCount() - 1 is the footer's new position.
        notifyItemInserted(getItemCount() - 1);
    }

    public void setFooterHeight(int height) {
        // The update runs only if the height differs from both the measured height and the layout
        // param, which skips a relayout and full refresh when nothing would change. The view must
        // already have layout params.
        if (footerView != null && footerView.getHeight() != height && footerView.getLayoutParams().height != height) {
            footerView.getLayoutParams().height = height;
            footerView.requestLayout();
            notifyDataSetChanged();
        }
    }

    public void setHeaderHeight(int height) {
        if (headerView != null && headerView.getHeight() != height && headerView.getLayoutParams().height != height) {
            headerView.getLayoutParams().height = height;
            headerView.requestLayout();
            notifyDataSetChanged();
        }
    }

    public void removeHeaderView() {
        if (hasHeader()) {
            headerView = null;
            // The header is cleared before notifying, so the count already excludes it when
            // position 0 is reported removed.
            notifyItemRemoved(0);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Uses the same position shift as the two-argument bind, passing the payloads through for
        // partial updates.
        if (!isHeaderPosition(position) && !isFooterPosition(position) && innerAdapter != null) {
            int adapterPosition = position;
            if (hasHeader()) {
                adapterPosition = position - 1;
            }
            innerAdapter.onBindViewHolder(holder, adapterPosition, payloads);
        }
    }
}
