package com.torbedor.iReader.online.ui;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.app.URL;

/**
 * The order page (ActivityFee) as the reader and the comic paywall open it by link (extra "url"),
 * for the book the reader buys in.
 */
public class ActivityReFee extends ActivityFee {

    /** The book the reader buys in (for the order it opens next). */
    private static String sBookId;

    /** Opens the order page of the url (request code 4096, heard by the reader). */
    public static void openFee(Activity activity, String url) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, ActivityReFee.class).putExtra("url", url), 4096);
        }
    }

    public static void setBookId(Activity activity, String bookId) {
        sBookId = bookId;
    }

    /** After a recharge: the order of the book's chapter again (URL_PACKORDER). */
    public static void startFee(Activity activity, String chapterId) {
        openFee(activity, URL.URL_PACKORDER + "&bid=" + sBookId + "&cid=" + chapterId);
    }
}
