package com.torbedor.iReader.online.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.WebFragment;

/**
 * The page that sells a chapter (extra "url"), as the reader and the comic paywall open it; it
 * slides in from the bottom.
 */
public class ActivityReFee extends ActivityBase {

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.list_container);
        setContentView(content);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("url", getIntent().getStringExtra("url"));
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.list_container, WebFragment.newInstance(args)).commit();
        }
    }
}
