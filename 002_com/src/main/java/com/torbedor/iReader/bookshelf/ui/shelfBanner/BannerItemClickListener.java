/*
 * Callback for a tap on a banner page, given the tapped view and a position.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.view.View;

public interface BannerItemClickListener {

    void onItemClick(View view, int position);

}
