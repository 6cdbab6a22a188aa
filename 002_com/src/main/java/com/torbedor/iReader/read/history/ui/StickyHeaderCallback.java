/*
 * Declares how a sticky-header decoration tests rows and obtains its header view type.
 */
package com.torbedor.iReader.read.history.ui;

import android.view.View;

public interface StickyHeaderCallback {

    boolean isStickyView(View view);

    int getHeaderLayoutId();
}
