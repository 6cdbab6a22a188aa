/*
 * Runnable that hands the current chapter info to the fragment's writeChapterComment and then logs
 * a reading-operation event for the current book.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;

/**
 * 顶部菜单写章评任务
 */
class WriteReviewTask implements Runnable {
    WriteReviewTask(ReaderMenuBarListener listener) {
        this.listener = listener;
    }

    final ReaderMenuBarListener listener;
    @Override
    public void run() {
        // The chapter info is read at run time, so it reflects the chapter shown when the task
        // executes.
        listener.outer.fragment.writeChapterComment(listener.outer.fragment.getCurrentChapterInfo());
        //统计顶部菜单的写章评点击
        SensorsDataHelper.trackOperationWhileReading(listener.outer.fragment.getCurrentBookId(), "book", "\u9876\u90e8\u83dc\u5355\u64cd\u4f5c", "\u5199\u7ae0\u8bc4");
    }
}
