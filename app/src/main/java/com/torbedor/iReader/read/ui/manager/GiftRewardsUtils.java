/*
 * Builds the gift pages' addresses by adding the book and chapter as query parameters to a url the
 * server gives, opens such a url through DynamicPageLauncher, and reports taps in the reading
 * content as the "read_content_click" behaviour event. Every helper is static in the nested
 * Companion, and the author thanks page opens by the same path as the gift page.
 */
package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.net.Uri;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;

/** The gift pages of a book: their address with the book and chapter, opening them, and the click report. */
public class GiftRewardsUtils {

    public static class Companion {

        public static String appendGiftRewardsUrl(String url, String bookId, String bookName, String chapter, String chapterName) {
            if (url == null) {
                return null;
            }
            return Uri.parse(url).buildUpon().appendQueryParameter("bid", bookId).appendQueryParameter("bookName", bookName)
                    .appendQueryParameter("cid", chapter).appendQueryParameter("chapterName", chapterName).build().toString();
        }

        public static void clickReadContentEvent(String bookId, String bookName, String chapter, String chapterName,
                                                 String position, String button) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("bid", bookId);
            map.put("bookName", bookName);
            map.put("cid", chapter);
            map.put("chapterName", chapterName);
            map.put("position", position);
            map.put("button", button);
            BEvent.event("read_content_click", map);
        }

        public static void openGiftRewardsPage(Activity activity, String url) {
            // Without an activity or a url nothing opens, so a null from appendGiftRewardsUrl is
            // dropped quietly.
            if (activity != null && url != null) {
                DynamicPageLauncher.openUrl(activity, url, null, -1, true);
            }
        }

        public static void openAuthorAcknowledgementsPage(Activity activity, String url) {
            openGiftRewardsPage(activity, url);
        }
    }
}
