package com.torbedor.iReader.Platform.Collection.behavior;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

/**
 * The screen's size in pixels, as the exposure checks of the behaviour log measure against it, and
 * the reading screen's display events (scroll mode, landscape, auto-turn speed) of that log.
 */
public class ScreenSize {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** The reader chose the scroll page effect (selected: it was already on). */
    public static void trackScrollMode(String bookName, String bookKey, boolean withAd, boolean selected) {
        Map<String, String> params = new HashMap<>();
        params.put("book_name", bookName);
        params.put("book_key", bookKey);
        params.put("with_ad", withAd ? "1" : "0");
        params.put("selected", selected ? "1" : "0");
        BEvent.event("read_scroll_mode", params);
    }

    /** The reader turned the screen (landscape or back); vip: the reader is a VIP. */
    public static void reportBookEvent(String bookName, String bookId, boolean vip) {
        Map<String, String> params = new HashMap<>();
        params.put("book_name", bookName);
        params.put("book_id", bookId);
        params.put("vip", vip ? "1" : "0");
        BEvent.event("read_screen_direction", params);
    }

    /** A setting of the reading page was changed in one of its windows. */
    public static void reportReadingEvent(String page, String bookName, String bookId, String action, String actionName,
                                          String blockType, String blockName, String extra) {
        Map<String, String> params = new HashMap<>();
        params.put("page_type", page);
        params.put("book_name", bookName);
        params.put("book_id", bookId);
        params.put("cli_res_type", action);
        params.put("cli_res_name", actionName);
        params.put("block_type", blockType);
        params.put("block_name", blockName);
        if (extra != null) {
            params.put("extra", extra);
        }
        BEvent.event("read_setting_event", params);
    }
}
