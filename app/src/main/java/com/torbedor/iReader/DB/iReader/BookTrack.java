package com.torbedor.iReader.DB.iReader;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;

import java.util.Map;

/**
 * Where a book was found (the recommendation request and its info), kept per book so that the
 * book's reading-time events carry it.
 */
public class BookTrack {
    private static final String KEY = "book_track_";

    private final String bookId;

    private BookTrack(String bookId) {
        this.bookId = bookId;
    }

    public static BookTrack read(String bookId) {
        return new BookTrack(bookId);
    }

    /** Remembers the recommendation that led to the book. */
    public void update(String requestId, String recInfo) {
        SPHelper.getInstance().setString(KEY + bookId, (requestId == null ? "" : requestId) + "\n" + (recInfo == null ? "" : recInfo));
    }

    /** Adds the book's recommendation request and info, where it has them, to a reading-time event. */
    public void fillReadDuration(Map<String, String> params) {
        String track = SPHelper.getInstance().getString(KEY + bookId, "");
        if (TextUtils.isEmpty(track)) {
            return;
        }
        String[] parts = track.split("\n", 2);
        params.put("req_id", parts[0]);
        params.put("rec_info", parts.length > 1 ? parts[1] : "");
    }
}
