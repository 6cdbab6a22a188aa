/*
 * A plain adapter that draws each item as a single padded TextView line of the book's name and
 * author, reusing the recycled row when it is a TextView.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The rows of a book list page: each book's name and author.
 */
public class BookListAdapter<T> extends BaseAdapter {
    protected final Activity mActivity;
    protected ArrayList<T> mData;

    public BookListAdapter(Activity activity, ArrayList<T> data) {
        mActivity = activity;
        // A null list becomes a new empty one, so getCount and getItem never meet null.
        mData = data == null ? new ArrayList<T>() : data;
    }

    public void setData(ArrayList<T> data) {
        // Replaces the list without notifyDataSetChanged; the caller must notify.
        mData = data == null ? new ArrayList<T>() : data;
    }

    /** The rows fit the new window width when they are drawn again. */
    public void onConfigurationChanged(Configuration newConfig) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(mActivity);
        row.setPadding(32, 24, 32, 24);
        T item = getItem(position);
        // Only AbsBeanDetail items get text; for example name "A" and author "B" show as "A  B",
        // with two spaces.
        if (item instanceof AbsBeanDetail) {
            AbsBeanDetail book = (AbsBeanDetail) item;
            row.setText(book.mBookName + "  " + book.mAuthor);
        }
        return row;
    }
}
