package com.dj.qinxian.stat;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

/** The download list's analytics events. */
public class StatReporter {

    /** A comic's download list was opened. */
    public static void reportCartoonDetail(String bookId) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("bid", bookId);
        map.put("type", "28");
        BEvent.event("download_detail", map);
    }

    /** The player was asked for from the download list. */
    public static void reportOpenPlayer(int type, String id, String title) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("bid", id);
        map.put("type", String.valueOf(type));
        map.put("bookname", title);
        BEvent.event("download_play", map);
    }
}
