/*
 * Runnable that either opens the record book or finishes the BookBrowserFragment reached through
 * this$2.this$1.this$0, as ChapterRecBookManager decides, and then may send an
 * engine-initialisation failure event through SensorsDataHelper.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;

import java.util.HashMap;
import java.util.Map;

class BookBrowserFragment$MenuShowTask$BookMenuActions$RecordBookOrFinishTask implements Runnable {
    final BookBrowserFragment$MenuShowTask$BookMenuActions this$2;

    BookBrowserFragment$MenuShowTask$BookMenuActions$RecordBookOrFinishTask(
            BookBrowserFragment$MenuShowTask$BookMenuActions bookMenuActions) {
        this$2 = bookMenuActions;
    }

    @Override
    public void run() {
        BookBrowserFragment fragment = this$2.this$1.this$0;
        if (ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
            fragment.openRecordBook();
        } else {
            fragment.finish();
        }
        // The report runs after whichever navigation branch was taken, and only when the fragment
        // was not opened from another app and shouldReportEngineFail() returns true.
        if (!fragment.fromOtherApp && fragment.shouldReportEngineFail()) {
            Map<String, String> extraMap = new HashMap<>();
            // A GET_CHAPTER_TIME above zero marks is_download_book as "true"; zero or a negative
            // value gives "false".
            if (IreaderApplication.GET_CHAPTER_TIME > 0) {
                extraMap.put("is_download_book", "true");
            } else {
                extraMap.put("is_download_book", "false");
            }
            // engineTag is joined with an empty string to pass it as text.
            SensorsDataHelper.trackEventWithMap(
                    "task_toufang_engineiniti_req",
                    6,
                    "fail",
                    "eng5",
                    fragment.engineTag + "",
                    extraMap);
        }
    }
}
