/*
 * Receives scroll callbacks forwarded by BannerPagerHelper, plus onPageSelected with the snapped
 * position reduced modulo the data size.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Banner滚动监听器
 */
public interface BannerPageChangeListener {

    void onScrollStateChanged(RecyclerView recyclerView, int newState);

    void onScrolled(RecyclerView recyclerView, int dx, int dy);

    void onPageSelected(int position);
}
