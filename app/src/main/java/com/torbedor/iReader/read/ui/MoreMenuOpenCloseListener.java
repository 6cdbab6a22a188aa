package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.window.ReadMenu_Bar;

/** The read menu's "more" panel opened and closed: once closed, the screen timeout is the reader's again. */
class MoreMenuOpenCloseListener implements ReadMenu_Bar.MenuOpenCloseListener {
    final BookBrowserMenuBarListener menuBarListener;

    MoreMenuOpenCloseListener(BookBrowserMenuBarListener menuBarListener) {
        this.menuBarListener = menuBarListener;
    }

    @Override
    public void menuOpen(int parentOption) {
    }

    @Override
    public void menuClose(int bar) {
        menuBarListener.readMenuOpenTask.fragment.restoreScreenTimeout();
    }
}
