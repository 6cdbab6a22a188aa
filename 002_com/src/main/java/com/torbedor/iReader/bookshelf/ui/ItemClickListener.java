/*
 * Callback for a clicked shelf view, passing a mode such as MODE_NORMAL or MODE_SELECT.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

public interface ItemClickListener
{
    int MODE_NORMAL = 0;
    int MODE_SELECT = 1;

    void onItemClick(View view, int mode);
}
