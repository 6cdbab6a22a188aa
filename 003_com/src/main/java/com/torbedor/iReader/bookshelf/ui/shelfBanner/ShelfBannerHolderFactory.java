/*
 * Inflates item_shelf_banner_layout without attaching it to parent, since a RecyclerView adds item
 * views itself, and wraps the view in a ShelfBannerHolder; viewType 0 and every other value
 * produce the same holder.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dj.guaman.R;
import com.torbedor.iReader.bookshelf.item.ShelfBanner;

public class ShelfBannerHolderFactory  {

    public static Holder createViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return createShelfBannerHolder(parent);
        }
        return createShelfBannerHolder(parent);
    }

    private static Holder<ShelfBanner> createShelfBannerHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shelf_banner_layout, parent, false);
        return new ShelfBannerHolder(view);
    }
}
