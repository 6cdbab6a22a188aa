package com.torbedor.iReader.read.util;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures how long the reader stays on a page: the show of a page starts the count with the read
 * time then, its hide reports the difference; an ad page shown in between or the app going to the
 * background drops the pending count.
 */
public class AdPageSpeedUtil {

    public static final AdPageSpeedUtil INSTANCE = new AdPageSpeedUtil();
    private static final String TAG = "AdPageSpeedUtil";

    private String mBookId;
    private int mPageIndex = -1;
    private long mStartReadTime = -1;

    public void reportStartTime(String bookId, int pageIndex, long readTime) {
        mBookId = bookId;
        mPageIndex = pageIndex;
        mStartReadTime = readTime;
    }

    public void reportEndTime(int chapterIndex, int pageIndex, long readTime) {
        if (mStartReadTime < 0 || pageIndex != mPageIndex) {
            clear(false, "page changed before its show was counted");
            return;
        }
        long stay = Math.max(0, readTime - mStartReadTime);
        Map<String, String> params = new HashMap<>();
        params.put("book_id", mBookId == null ? "" : mBookId);
        params.put("chapter_index", String.valueOf(chapterIndex));
        params.put("page_index", String.valueOf(pageIndex));
        params.put("stay_time", String.valueOf(stay));
        SensorsDataHelper.trackEvent2("read_page_speed", new JSONObject(params));
        clear(false, "reported");
    }

    public void clear(boolean background, String reason) {
        LOG.I(TAG, "clear background=" + background + " reason=" + reason);
        mStartReadTime = -1;
        mPageIndex = -1;
    }
}
