/*
 * Part of the stand-in for the app's backend (see BackendServer): the offers that keep a reader
 * who leaves a locked book (one: a day's content unlock at the reader's exit), and the report that
 * the reader took one, after which it is not offered again that day.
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
