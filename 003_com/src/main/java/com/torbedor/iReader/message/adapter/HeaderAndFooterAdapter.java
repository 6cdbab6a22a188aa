/*
 * Wraps another RecyclerView adapter and adds an optional header view at position 0 and an
 * optional footer view at the last position. Outer positions are shifted by one when a header is
 * present before they reach the inner adapter, and view types are taken from the inner adapter,
 * except for the two reserved ones. A header or footer is present exactly when its view field is
 * non-null. Adding or removing one sends the matching insert or remove notification. The attach,
 * detach and recycle callbacks are passed on to the inner adapter for every holder, header and
 * footer ones included.
 */
package com.torbedor.iReader.message.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class HeaderAndFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Reserved view types; getItemViewType returns them before it asks the inner adapter.
     */
    private static final int TYPE_HEADER = 101;
    private static final int TYPE_FOOTER = 102;

    /**
     * Held as a raw Adapter, so any adapter's items and view types can be shown inside the
     * wrapper.
     */
    private RecyclerView.Adapter innerAdapter;
    private View headerView;
    private View footerView;

    public HeaderAndFooterAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    @Override
    public int getItemCount() {
        // For example, 5 inner items with both header and footer give 7, where the header is at 0,
        // the inner items at 1 to 5 and the footer at 6.
        int count = innerAdapter == null ? 0 : innerAdapter.getItemCount();
        if (hasHeader()) {
            count++;
        }
        if (hasFooter()) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        }
        if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }
        // The header takes slot 0, so outer position 3 becomes inner position 2.
        return innerAdapter.getItemViewType(position - (hasHeader() ? 1 : 0));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer rows are never bound; their views are shown exactly as they were
        // passed in.
        if (!isHeaderPosition(position) && !isFooterPosition(position) && innerAdapter != null) {
            position = hasHeader() ? position - 1 : position;
            innerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header and footer holders wrap the stored views themselves.
            return new ViewHolder(headerView);
        }
        if (viewType == TYPE_FOOTER) {
            return new ViewHolder(footerView);
        }
        if (innerAdapter != null) {
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }
        return null;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // This also runs for header and footer holders, so the inner adapter receives holders it
        // did not create.
        innerAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        innerAdapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        innerAdapter.onViewRecycled(holder);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (!isHeaderPosition(position) && !isFooterPosition(position) && innerAdapter != null) {
            position = hasHeader() ? position - 1 : position;
            innerAdapter.onBindViewHolder(holder, position, payloads);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private boolean isFooterPosition(int position) {
        // Uses the full count, header included, so the footer is always the final row.
        return hasFooter() && position == getItemCount() - 1;
    }

    public View getFooterView() {
        return footerView;
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    private boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    public boolean hasHeader() {
        return headerView != null;
    }

    public View getHeaderView() {
        return headerView;
    }

    public void removeHeader() {
        if (hasHeader()) {
            headerView = null;
            // Only position 0 is reported removed; rows that follow shift up through
            // RecyclerView's normal handling.
            notifyItemRemoved(0);
        }
    }

    public void addHeader(View headerView) {
        if (hasHeader()) {
            // Only one header is allowed at a time; removeHeader must be called before a new one
            // is added.
            throw new IllegalStateException("headview has already exists");
        }
        this.headerView = headerView;
        notifyItemInserted(0);
    }

    private boolean hasFooter() {
        return footerView != null;
    }

    public void addFooter(View footerView) {
        if (hasFooter()) {
            throw new IllegalStateException("footerview has already exists");
        }
        this.footerView = footerView;
        // The count already includes the new footer here, so with 5 inner items and a header it
        // reports an insert at 6.
        notifyItemInserted(getItemCount() - 1);
    }

    public void setHeaderHeight(int height) {
        // Nothing happens if the view is absent, is already measured at that height, or already
        // has that height in its layout params.
        if (headerView == null ||
                headerView.getHeight() == height ||
                headerView.getLayoutParams().height == height) {
            return;
        }
        headerView.getLayoutParams().height = height;
        headerView.requestLayout();
        // The whole list is refreshed so that rows after the resized view are laid out again.
        notifyDataSetChanged();
    }

    public void setFooterHeight(int height) {
        if (footerView == null ||
                footerView.getHeight() == height ||
                footerView.getLayoutParams().height == height) {
            return;
        }
        footerView.getLayoutParams().height = height;
        footerView.requestLayout();
        notifyDataSetChanged();
    }
}
