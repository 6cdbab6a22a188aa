package com.torbedor.iReader.online.ui.booklist.detail;

import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

/** The book list page's share: the share's data, and a guard against double taps. */
public class ShareHelper {
    private static final long FAST_CLICK_MILLIS = 500;
    private static long sLastClick = -FAST_CLICK_MILLIS;

    /** Told of each change of a ViewEditText's text, setText included. */
    public interface OnTextChangedListener {
        void onTextChanged(ViewEditText view, CharSequence text);
    }

    /** Whether this tap came within FAST_CLICK_MILLIS of the last one. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now >= sLastClick && now - sLastClick < FAST_CLICK_MILLIS;
        sLastClick = now;
        return fast;
    }

    public static JSONObject buildShareObject(String title, String content, String url, String imageUrl) {
        JSONObject share = new JSONObject();
        try {
            share.put("title", title).put("content", content).put("url", url).put("imageUrl", imageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return share;
    }
}
