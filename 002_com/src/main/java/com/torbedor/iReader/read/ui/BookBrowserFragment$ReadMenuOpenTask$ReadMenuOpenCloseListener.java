package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.read.util.ReadEventTracker;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;

/**
 * 阅读菜单打开、关闭监听
 */
class BookBrowserFragment$ReadMenuOpenTask$ReadMenuOpenCloseListener implements ReadMenu_Bar.MenuOpenCloseListener {
    final BookBrowserFragment$ReadMenuOpenTask this$1;

    BookBrowserFragment$ReadMenuOpenTask$ReadMenuOpenCloseListener(BookBrowserFragment$ReadMenuOpenTask task) {
        this$1 = task;
    }

    @Override
    public void menuOpen(int parentOption) {
        // Cleared on every menu open.
        if (this$1.this$0.isLoadFinished) {
            this$1.this$0.isLoadFinished = false;
        }

        ReadEventTracker.showReadingBlock("19-202-300-401-501-e", this$1.this$0.getBookIdString(), "reading_set");
        BookBrowserFragment$ReadMenuOpenTask task = this$1;
        // Uses the task's val$option, not the parentOption argument.
        task.this$0.onMenuOpen(task.val$option);
    }

    @Override
    public void menuClose(int bar) {
        // Settings are restored only when no settings window exists.
        if (this$1.this$0.readSettingWindow == null) {
            this$1.this$0.restoreReadSettings();
        }
    }
}
