package com.torbedor.iReader.cartoon.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.dj.qinxian.R;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.view.CartoonPageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the chapters read so far, one a pager item. When more chapters follow, a last item
 * stands for the next chapter until its pages are added.
 */
public class CartoonPagerAdaper extends PagerAdapter {
    public interface PageBinder {
        /** The page is shown: its image is to be read. */
        void onBindPage(CartoonPaintHead.PaintPageInfo page);
    }

    private final List<CartoonPaintHead.PaintPageInfo> mData = new ArrayList<>();
    private final PageBinder mBinder;
    private boolean mHasNext;
    private int mCurrentPosition;

    public CartoonPagerAdaper(PageBinder binder) {
        mBinder = binder;
    }

    public List<CartoonPaintHead.PaintPageInfo> getData() {
        return mData;
    }

    /** Shows only this chapter's pages. */
    public void setPages(List<CartoonPaintHead.PaintPageInfo> pages, boolean hasNext) {
        mData.clear();
        mData.addAll(pages);
        mHasNext = hasNext;
        notifyDataSetChanged();
    }

    /** Adds the next chapter's pages after the ones shown. */
    public void appendPages(List<CartoonPaintHead.PaintPageInfo> pages, boolean hasNext) {
        mData.addAll(pages);
        mHasNext = hasNext;
        notifyDataSetChanged();
    }

    /** The page at the position, or null for the next chapter's item. */
    public CartoonPaintHead.PaintPageInfo getPage(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public int getPosition(int chapterId, int pageIndex) {
        return positionOf(mData, chapterId, pageIndex);
    }

    /** Where the chapter's page stands among the pages, or -1. */
    static int positionOf(List<CartoonPaintHead.PaintPageInfo> pages, int chapterId, int pageIndex) {
        for (int i = 0; i < pages.size(); i++) {
            CartoonPaintHead.PaintPageInfo page = pages.get(i);
            if (page.head.mChapID == chapterId && page.index == pageIndex) {
                return i;
            }
        }
        return -1;
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /** Shows the page's image again. */
    public void refreshItem(CartoonPaintHead.PaintPageInfo page, int position) {
        if (page != null && mBinder != null) {
            mBinder.onBindPage(page);
        }
    }

    @Override
    public int getCount() {
        return mData.size() + (mHasNext ? 1 : 0);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CartoonPageView view = (CartoonPageView) LayoutInflater.from(container.getContext())
                .inflate(R.layout.cartoon_viewpager_item, container, false);
        CartoonPaintHead.PaintPageInfo page = getPage(position);
        view.bind(page);
        if (page == null) {
            view.findViewById(R.id.cartoon_viewpager_item_loading).setVisibility(View.VISIBLE);
            ((android.widget.TextView) view.findViewById(R.id.cartoon_viewpager_item_loading))
                    .setText(R.string.cartoon_next_chapter);
        } else if (mBinder != null) {
            mBinder.onBindPage(page);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        CartoonPageView view = (CartoonPageView) object;
        if (view.getPage() != null) {
            view.getPage().cancel();
        }
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // each view moves to its page's place, or is dropped when its page is no longer shown
        CartoonPaintHead.PaintPageInfo page = ((CartoonPageView) object).getPage();
        int position = page == null ? -1 : mData.indexOf(page);
        return position < 0 ? POSITION_NONE : position;
    }
}
