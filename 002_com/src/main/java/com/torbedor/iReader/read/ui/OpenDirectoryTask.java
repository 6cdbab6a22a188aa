package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.read.util.ReadEventTracker;

/**
 * Posted with a delay from the directory menu item. It reports the click to both trackers, then
 * opens the chapter list.
 */
class OpenDirectoryTask implements Runnable {

    final MenuClickListener menuClickListener;

    OpenDirectoryTask(MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    @Override
    public void run() {
        menuClickListener.readMenuOpenTask.fragment.reportItemClick("负一屏", "目录");
        ReadEventTracker.clickReading(menuClickListener.readMenuOpenTask.fragment.getBookIdText(), "directory");
        SensorsTrackHelper.trackReadingItemOperation(menuClickListener.readMenuOpenTask.fragment.getBookIdText(), "book", "阅读器操作", "目录");
        menuClickListener.readMenuOpenTask.fragment.showChapList(false);
    }
}
