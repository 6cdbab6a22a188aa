package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.adThird.BookEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * The behaviour log's exposure event: an item of a page block came into view.
 */
public class ExposeTracker {

    /** resId: the block the item shows in. */
    public static void trackExpose(BookEvent event, String resId) {
        Map<String, String> params = new HashMap<>();
        params.put("block_id", resId);
        params.put("item_id", event.getItemId());
        params.put("item_type", event.getItemType());
        params.put("position", event.getShowLocation());
        BEvent.event("item_expose", params);
    }
}
