package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.os.Parcelable;

/**
 * Banner data carries a type, which the adapter uses as its view type.
 */
public interface IMultiData extends Parcelable {
    int ITEM_TYPE_DEFAULT = 0;
    int ITEM_TYPE_AD = 1;

    int getItemType();
}
