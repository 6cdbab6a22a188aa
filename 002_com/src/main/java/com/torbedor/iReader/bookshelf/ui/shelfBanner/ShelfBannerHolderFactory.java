/*
 * Creates banner page holders: every view type, 0 included, inflates item_shelf_banner_layout into
 * a ShelfBannerHolder. Passing false to inflate lets the RecyclerView attach the view itself.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dj.qinxian.R;
import com.torbedor.iReader.bookshelf.item.ShelfBanner;

/**
 * 书架Banner工厂
 */
public class ShelfBannerHolderFactory {
    public static Holder create(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
            default:
                return inflateHolder(parent);
        }
    }

    private static Holder<ShelfBanner> inflateHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_shelf_banner_layout, parent, false);
        return new ShelfBannerHolder(itemView);
    }

}
