package com.torbedor.iReader.read.history.ui;

import android.view.View;

/**
 * 默认采用tag作为hover view的标志
 */
public class DefaultStickyChecker implements StickyChecker {
    /**
     * tag为boolean,view为吸顶view,则返回true
     *
     * @param view view
     * @return 是否为吸顶view
     */
    @Override
    public boolean isSticky(View view) {
        // The tag must be a Boolean. A null tag throws on unboxing, and any other type throws
        // ClassCastException.
        return (boolean) view.getTag();
    }

    /**
     * holder viewType
     *
     * @return holder viewType
     */
    @Override
    public int getViewType() {
        // Must equal the view type the adapter uses for sticky items, since the holder is created
        // with it.
        return 4;
    }
}
