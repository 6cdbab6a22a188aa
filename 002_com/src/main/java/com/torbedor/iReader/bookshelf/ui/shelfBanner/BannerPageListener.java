/*
 * Callbacks that BannerScrollController forwards from the banner RecyclerView: scroll deltas,
 * scroll-state changes and the selected page.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import androidx.recyclerview.widget.RecyclerView;

public interface BannerPageListener {
    void onScrolled(RecyclerView view, int dx, int dy);

    void onPageSelected(int position);

    void onScrollStateChanged(RecyclerView recyclerView, int newState);
}
