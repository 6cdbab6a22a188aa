/*
 * Base class for list adapters whose rows are maps of string keys to values, with each row
 * inflated from one layout id. getView reuses a recycled view or inflates a new one, then calls
 * the subclass's bindItemView and onItemViewCreated on it, in that order. The data list can be
 * replaced through setData, and a null list gives a count of zero. It also keeps a checkable flag
 * and a click callback for subclasses, and offers a helper that hides text views that are blank.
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

public abstract class MapListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<? extends Map<String, ?>> data;
    private int layoutId;
    public boolean checkable;
    ItemCallback itemCallback;

    public MapListAdapter(Context context, List<? extends Map<String, ?>> data, int layoutId) {
        this.data = data;
        this.layoutId = layoutId;
        this.inflater = LayoutInflater.from(context);
    }

    private View inflateItemView(final int position, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            // Inflated with no parent, so the layout params in the row's root XML are not applied.
            convertView = inflater.inflate(layoutId, null);
        }

        // Both hooks run on every getView call, recycled views included, so subclasses must reset
        // any state a previous row left behind.
        bindItemView(convertView);
        onItemViewCreated(position, convertView);
        return convertView;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setData(List<? extends Map<String, ?>> data) {
        this.data = data;
    }

    /** Hides the view when its text is empty or only spaces. */
    public boolean hideIfBlank(TextView tv) {
        if (tv == null) {
            return true;
        }

        String text = tv.getText().toString();
        int len = text.length();
        int blankCount = 0;
        // Only the plain space counts as blank: "  " and "" are hidden, but a tab or newline keeps
        // the view shown.
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            if (ch == ' ') {
                blankCount++;
            }
        }

        if (blankCount == len) {
            tv.setVisibility(View.GONE);
            // True means the view is null or has just been hidden, and false means it has text.
            return true;
        }
        return false;
    }

    public void setItemCallback(ItemCallback itemCallback) {
        this.itemCallback = itemCallback;
    }

    public abstract void bindItemView(View view);

    public abstract void onItemViewCreated(int position, View view);

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public List<? extends Map<String, ?>> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int index) {
        return data == null ? null : data.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The row id is just the position.
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        return inflateItemView(index, convertView, parent, layoutId);
    }

    public interface ItemCallback {
        void onItemClick(int position);
    }
}
