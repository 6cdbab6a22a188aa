/*
 * Callback receiving the clicked View through onViewClick.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import android.view.View;

public interface ViewClickListener {

    void onViewClick(View v);
}
