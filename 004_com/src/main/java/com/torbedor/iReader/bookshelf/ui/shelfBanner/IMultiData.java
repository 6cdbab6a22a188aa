/*
 * Parcelable item whose getItemType, ITEM_TYPE_DEFAULT or ITEM_TYPE_AD, picks the adapter's view
 * type.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.os.Parcelable;

/**
 * 兼容banner data与 ad data
 */
public interface IMultiData extends Parcelable {

    int ITEM_TYPE_DEFAULT = 0;
    int ITEM_TYPE_AD = 1;

    int getItemType();
}
