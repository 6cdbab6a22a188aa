package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;

import java.util.HashMap;
import java.util.Map;

class ExitReadingTask implements Runnable {

    final BookBrowserMenuBarListener menuBarListener;

    ExitReadingTask(BookBrowserMenuBarListener menuBarListener) {
        this.menuBarListener = menuBarListener;
    }

    @Override
    public void run() {
        // When a recommended book has to be opened, exitReader is used instead of a plain finish.
        if (ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
            menuBarListener.readMenuOpenTask.fragment.exitReader();
        } else {
            menuBarListener.readMenuOpenTask.fragment.finish();
        }

        // Runs after the reader has been closed, only for the toufang source and only while no
        // chapter end is pending.
        if (!menuBarListener.readMenuOpenTask.fragment.chapEndPending && menuBarListener.readMenuOpenTask.fragment.isToufangSource()) {
            Map<String, String> tdArgus = new HashMap<>();
            // A positive time gives "true"; zero or below gives "false".
            if (IreaderApplication.GET_CHAPTER_TIME > 0) {
                tdArgus.put("is_download_book", "true");
            } else {
                tdArgus.put("is_download_book", "false");
            }
            // bookId2 is sent as a string.
            SensorsTrackHelper.trackRegisterWithMap("task_toufang_engineiniti_req", 6, "fail", "eng5", menuBarListener.readMenuOpenTask.fragment.bookId2 + "", tdArgus);
        }
    }
}
