/*
 * Runnable that closes the reader for the menu listener: it either shows the chapter recommended
 * book or finishes the fragment. Afterwards, if the reading engine never finished initializing, it
 * may send an engine-failure tracking event.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;

import java.util.HashMap;
import java.util.Map;

class ExitRecommendTask implements Runnable {
    ExitRecommendTask(ReaderMenuBarListener listener) {
        this.listener = listener;}
    final ReaderMenuBarListener listener;

    @Override
    public void run() {
        //是否需要打开推荐书
        if (ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
            listener.outer.fragment.showChapterRecBook();
        } else {
            listener.outer.fragment.finish();
        }
        // This check runs after either branch above. A report is sent only when the engine is not
        // initialized and needReportEngineFail() also returns true.
        if (!listener.outer.fragment.mEngineInited) {
            //上报引擎初始化失败
            if (listener.outer.fragment.needReportEngineFail()) {
                Map<String, String> map = new HashMap<String, String>();

                // A positive GET_CHAPTER_TIME records is_download_book as true; zero or a negative
                // value records false.
                if (IreaderApplication.GET_CHAPTER_TIME > 0) {
                    map.put("is_download_book", "true");
                } else {
                    map.put("is_download_book", "false");
                }
                SensorsDataHelper.
                        trackEventWithMap("task_toufang_engineiniti_req", 6, "fail", "eng5", "" + listener.outer.fragment.mEngineReportValue, map);
            }
        }
    }
}
