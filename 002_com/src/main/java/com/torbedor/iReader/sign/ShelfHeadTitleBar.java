/*
 * A concrete shelf title bar that only sizes itself to full width and
 * ViewShelfHeadParent.TITLE_BAR_HEIGHT and lays out horizontally. It adds no child views, so
 * getMoreMenuView finds nothing unless views are added later.
 */
package com.torbedor.iReader.sign;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.torbedor.iReader.bookshelf.ui.ViewShelfHeadParent;

public class ShelfHeadTitleBar extends BaseShelfTitleBar {
    public ShelfHeadTitleBar(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        // Runs during superclass construction through initView.
        LinearLayoutCompat.LayoutParams params=new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, ViewShelfHeadParent.TITLE_BAR_HEIGHT);
        setLayoutParams(params);
        setOrientation(LinearLayout.HORIZONTAL);
    }
}
