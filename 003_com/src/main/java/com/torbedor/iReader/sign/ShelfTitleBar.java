/*
 * Concrete bookshelf title bar that lays itself out horizontally, at full width and at the shared
 * title bar height.
 */
package com.torbedor.iReader.sign;

import android.content.Context;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.torbedor.iReader.bookshelf.ui2.ViewShelfHeadParent;

public class ShelfTitleBar extends BaseShelfTitleBar {

    public ShelfTitleBar(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        // This is read during construction, so the static height must be set before the view is
        // created.
        int height = ViewShelfHeadParent.titleBarHeight;
        setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, height));
        setOrientation(HORIZONTAL);
    }
}
