/*
 * Listener for the read menu bar opening and closing. Opening clears the fragment's
 * pendingMenuRefresh flag, records a reading_set float-ad stat and adds a new
 * MenuWindowStatusListener; closing reopens the book menu only when menuView is null.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.read.util.ReadStatUtil;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;

class BookBrowserFragment$MenuShowTask$MenuOpenCloseHandler implements ReadMenu_Bar.MenuOpenCloseListener {
    final BookBrowserFragment$MenuShowTask this$1;

    BookBrowserFragment$MenuShowTask$MenuOpenCloseHandler(BookBrowserFragment$MenuShowTask menuShowTask) {
        this$1 = menuShowTask;
    }

    @Override
    public void menuOpen(int mode) {
        BookBrowserFragment fragment = this$1.fragment;
        // The check only guards the write: the flag ends false either way.
        if (fragment.pendingMenuRefresh) {
            fragment.pendingMenuRefresh = false;
        }
        ReadStatUtil.recordClickAdFloat("19-202-300-401-501-e", fragment.getBookId(), "reading_set");
        fragment.addMenuStatusListener(new BookBrowserFragment$MenuShowTask$MenuWindowStatusListener(this$1));
    }

    @Override
    public void menuClose(int mode) {
        BookBrowserFragment fragment = this$1.fragment;
        // menuClose reopens the book menu only when menuView is null and otherwise does nothing.
        if (fragment.menuView == null) {
            fragment.reopenBookMenu();
        }
    }
}
