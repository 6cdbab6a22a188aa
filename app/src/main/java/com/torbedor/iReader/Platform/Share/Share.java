package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * The share in progress, one at a time: a sign-in or login page that interrupts it hands the result
 * back to it, and a cancelled sign-in drops it.
 */
public class Share {
    private static final Share INSTANCE = new Share();
    private Object mBase;

    public static Share getInstance() {
        return INSTANCE;
    }

    /** The share in progress, null when none. */
    public Object getmBase() {
        return mBase;
    }

    /**
     * Shares a web page ({title, content, url, imageUrl}) through the system's share sheet: the
     * title, the text and the link.
     */
    public void shareWeb(Activity activity, JSONObject share, ShareListener listener) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, share.optString("title"));
        send.putExtra(Intent.EXTRA_TEXT, share.optString("title") + "\n" + share.optString("content") + "\n" + share.optString("url"));
        activity.startActivity(Intent.createChooser(send, share.optString("title")));
    }

    /** Drops the share in progress. */
    public void recycle() {
        mBase = null;
    }
}
