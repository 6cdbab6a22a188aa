/*
 * Backs a list widget with a list of string-keyed maps, leaving view lookup and binding to
 * subclasses. getView reuses the recycled row or inflates layoutRes, then calls initView and
 * bindItem in that order on every call. Subclasses therefore find their child views again before
 * filling them. hideIfBlank and the hideBlank flag are helpers for subclasses.
 */
package com.torbedor.iReader.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public abstract class SimpleMapAdapter extends BaseAdapter {
    private List<? extends Map<String, ?>> data;
    ItemClickListener listener;
    private int layoutRes;
    private LayoutInflater inflater;
    public boolean hideBlank;

    public SimpleMapAdapter(Context context, List<? extends Map<String, ?>> data, int layoutRes) {
        this.data = data;
        this.layoutRes = layoutRes;
        this.inflater = LayoutInflater.from(context);

    }

    private View inflateView(int position, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            // The row is inflated without a parent, so it is not attached here; the list widget
            // attaches it.
            convertView = inflater.inflate(layoutId, null);
        }
        initView(convertView);
        bindItem(position, convertView);
        return convertView;
    }

    public abstract void initView(View itemView);

    public abstract void bindItem(final int position, View convertView);

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return inflateView(position, convertView, parent, layoutRes);
    }

    public List<? extends Map<String, ?>> getData() {
        return data;
    }

    public void setHideBlank(boolean hideBlank) {
        this.hideBlank = hideBlank;
    }


    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<? extends Map<String, ?>> data) {
        // Only the reference is replaced; the list redraws once notifyDataSetChanged is called.
        this.data = data;
    }

    public boolean hideIfBlank(TextView view) {
        if (view == null) {
            return true;
        }
        String text = view.getText().toString();
        int count = 0;
        int len = text.length();
        // Only the space character counts, so a tab or newline makes the text non-blank. For
        // example, "  " is hidden and " a" is not. Empty text gives count 0 equal to length 0 and
        // is hidden too.
        for (int i = 0; i < len; i++) {
            if (text.charAt(i) == ' ') {
                count++;
            }
        }
        if (count == len) {
            view.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public boolean isHideBlank() {
        return hideBlank;
    }
}
