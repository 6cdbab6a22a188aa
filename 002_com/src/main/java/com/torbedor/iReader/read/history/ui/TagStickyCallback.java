/*
 * Treats a row as sticky when its view tag, cast to a Boolean, is true, and returns the header
 * view type.
 */
package com.torbedor.iReader.read.history.ui;

import android.view.View;

public class TagStickyCallback implements StickyHeaderCallback {
    @Override
    public boolean isStickyView(View view) {
        return (boolean) view.getTag();
    }

    @Override
    public int getHeaderLayoutId() {
        // Used by StickyItemDecoration as the view type passed to onCreateViewHolder.
        return 4;
    }
}
