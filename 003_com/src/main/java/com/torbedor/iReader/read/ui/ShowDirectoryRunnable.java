/*
 * Runs the directory step posted 200 ms after the menu item tap. It records three analytics
 * events, then opens the directory through the same fragment that ReaderMenuItemListener's task
 * holds.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.read.util.ReadEventStatistics;

class ShowDirectoryRunnable implements Runnable {
    final ReaderMenuItemListener listener;

    ShowDirectoryRunnable(ReaderMenuItemListener listener) {
        this.listener = listener;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.listener.task.fragment.trackEvent("负一屏", "目录");
        ReadEventStatistics.trackMenuItem(this.listener.task.fragment.getBookIdStr(), "directory");
        SensorsDataHelper.trackOperationWhileReading(this.listener.task.fragment.getBookIdStr(), "book", "阅读器操作", "目录");
        // False is passed to showDirectory after all tracking has been recorded.
        this.listener.task.fragment.showDirectory(false);
    }
}
