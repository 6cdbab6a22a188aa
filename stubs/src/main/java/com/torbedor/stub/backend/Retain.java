/*
 * Part of the stand-in for the app's backend (see BackendServer): the offers that keep a reader
 * who leaves a locked book (one: a day's content unlock at the reader's exit), and the report that
 * the reader took one, after which it is not offered again that day. With a type, the retention pop's
 * side: its settings (a reader who opened the book twice, or read it ten minutes, is keen on it), the
 * add-to-shelf prompt's text, and its recommendations (none).
 */
package com.torbedor.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Map;

final class Retain {
    private static final int CONTENT_UNLOCK_ID = 801;

    private Retain() {
    }

    static Reply list(Request request) throws Exception {
        String type = request.param("type", "");
        if ("config".equals(type)) {
            // a reader who opens a book a second time (or reads it ten minutes) is taken as keen on it
            return Reply.ok(new JSONObject().put("strongOpenCount", 2).put("strongSeconds", 600));
        }
        if ("content".equals(type)) {
            return Reply.ok(new JSONObject().put("title", "喜欢这本书？加入书架，下次接着读")
                    .put("content", "下次打开书架就能接着读").put("buttonText", "加入书架"));
        }
        if ("recommend".equals(type)) {
            return Reply.ok(new JSONObject().put("isRecommend", false).put("recommendList", new JSONArray()));
        }
        JSONArray pops = new JSONArray();
        if (!LocalDate.now().toString().equals(Data.user(request).get("retainTaken"))) {
            pops.put(new JSONObject().put("id", CONTENT_UNLOCK_ID).put("popType", 8).put("rewardType", 1)
                    .put("rewardNum", 1).put("showLocation", "今日免费解锁全部章节"));
        }
        return Reply.ok(new JSONObject().put("list",
                new JSONObject().put("exitReader", new JSONObject().put("activePopList", pops))));
    }

    static Reply report(Request request) throws Exception {
        if (!String.valueOf(CONTENT_UNLOCK_ID).equals(request.param("id", ""))) {
            return Reply.error(404, "no such offer");
        }
        Map<String, Object> user = Data.user(request);
        user.put("retainTaken", LocalDate.now().toString());
        return Reply.json(new JSONObject().put("code", 0).put("msg", "success"));
    }
}
