/*
 * Parcelable banner item that reports its view type; default and ad type constants are provided.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.os.Parcelable;

public interface IMultiData extends Parcelable {
    int ITEM_TYPE_DEFAULT = 0;
    int ITEM_TYPE_AD = 1;

    int getItemType();
}
