/*
 * Reports the gift page opening as "open_gift", with the book's id and name.
 */
package com.dj.qinxian.tracker;

import com.torbedor.iReader.adThird.SensorsDataHelper;

import org.json.JSONObject;

/** Analytics of the book's gift page. */
public class GiftEventTracker {

    public static void trackGiftOpen(String bookId, String bookName) {
        try {
            // Exceptions are swallowed here, so the caller never sees one.
            SensorsDataHelper.trackEvent2("open_gift", new JSONObject().put("book_id", bookId).put("book_name", bookName));
        } catch (Exception ignored) {
        }
    }
}
