/*
 * Decides whether a red badge shows on two menu entries, identified by ids 9 and 4. Any other id
 * leaves the view unchanged.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;

class BookBrowserFragment$ReadMenuShowTask$MenuRedPointListener implements WindowMenu_Bar.IRedPointListener {
    final BookBrowserFragment$ReadMenuShowTask task;

    BookBrowserFragment$ReadMenuShowTask$MenuRedPointListener(BookBrowserFragment$ReadMenuShowTask task) {
        this.task = task;
    }

    @Override
    public void onViewShow(final int id, View view) {
        if (id == 9) {
            // The badge shows until this stored flag is set, and it defaults to visible when the
            // key is absent.
            if (!SPHelperTemp.getInstance().getBoolean("sp_tts_click_ting_curversion", false)) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        } else if (id == 4) {
            // The badge shows only while this book key has a positive red-point count, so zero or
            // less hides it.
            int count = ReadMenuPopup.getRedPointCount(task.fragment.getBookKey());
            if (count > 0) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }
}
