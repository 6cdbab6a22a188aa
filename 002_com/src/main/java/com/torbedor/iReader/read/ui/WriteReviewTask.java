/*
 * Passes the current real chapter id to the fragment's loginAndDownload, then reports the
 * write-chapter-review action from the top menu.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;

class WriteReviewTask implements Runnable {

    final BookBrowserMenuBarListener menuBarListener;

    WriteReviewTask(BookBrowserMenuBarListener menuBarListener) {
        this.menuBarListener = menuBarListener;
    }

    @Override
    public void run() {
        menuBarListener.readMenuOpenTask.fragment.loginAndDownload(menuBarListener.readMenuOpenTask.fragment.getRealChapterId());
        SensorsDataHelper.trackOperationWhileReading(menuBarListener.readMenuOpenTask.fragment.getBookIdText(), "book", "顶部菜单操作", "写章评");
    }
}
