/*
 * Reacts to the reading menu: opening it logs an exposure and a menu click, and closing it
 * restores the screen timeout.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.read.util.ReadEventTracker;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;

/**
 * 阅读菜单打开、关闭监听
 */
class ReadMenuOpenCloseListener implements ReadMenu_Bar.MenuOpenCloseListener {
    final ReadMenuOpenTask this$1;

    ReadMenuOpenCloseListener(ReadMenuOpenTask task) {
        this$1 = task;
    }

    @Override
    public void menuOpen(int parentOption) {
        // The flag is cleared on every menu open, so a load that finished earlier no longer counts
        // as finished.
        if (this$1.fragment.isLoadFinished) {
            this$1.fragment.isLoadFinished = false;
        }

        ReadEventTracker.showReadingBlock("19-202-300-401-501-e", this$1.fragment.getBookIdText(), "reading_set");
        ReadMenuOpenTask task = this$1;
        // Uses the task's position, not the parentOption argument.
        task.fragment.reportReadMenuClick(task.position);
    }

    @Override
    public void menuClose(int bar) {
        // While a setting window is still open, the timeout is left as it is.
        if (this$1.fragment.settingWindow == null) {
            this$1.fragment.restoreScreenTimeout();
        }
    }
}
