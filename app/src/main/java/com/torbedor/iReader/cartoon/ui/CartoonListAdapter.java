/*
 * Backs a ListView with the pages of the chapters read so far, in reading order. setPages replaces
 * the pages and appendPages adds the next chapter's pages at the end; both refresh the list. Each
 * row binds its page into a CartoonPageView and then passes it to the shared PageBinder so its
 * image gets read.
 */
package com.torbedor.iReader.cartoon.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dj.qinxian.R;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.view.CartoonPageView;

import java.util.ArrayList;
import java.util.List;

/** The pages of the chapters read so far, one under the other (a comic read as one strip). */
public class CartoonListAdapter extends BaseAdapter {
    private final List<CartoonPaintHead.PaintPageInfo> mData = new ArrayList<>();
    private final CartoonPagerAdaper.PageBinder mBinder;

    public CartoonListAdapter(CartoonPagerAdaper.PageBinder binder) {
        mBinder = binder;
    }

    public List<CartoonPaintHead.PaintPageInfo> getData() {
        return mData;
    }

    public void setPages(List<CartoonPaintHead.PaintPageInfo> pages) {
        mData.clear();
        mData.addAll(pages);
        notifyDataSetChanged();
    }

    public void appendPages(List<CartoonPaintHead.PaintPageInfo> pages) {
        mData.addAll(pages);
        notifyDataSetChanged();
    }

    /**
     * Reuses the pager adapter's lookup, a linear scan that returns the first page matching both
     * chapter id and page index, or -1.
     */
    public int getPosition(int chapterId, int pageIndex) {
        return CartoonPagerAdaper.positionOf(mData, chapterId, pageIndex);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public CartoonPaintHead.PaintPageInfo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is rebound. bind cancels the view's previous page when it differs, so a
        // page scrolled out of sight stops loading.
        CartoonPageView view = (CartoonPageView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.cartoon_viewpager_item, parent, false));
        CartoonPaintHead.PaintPageInfo page = getItem(position);
        view.bind(page);
        if (mBinder != null) {
            mBinder.onBindPage(page);
        }
        return view;
    }
}
