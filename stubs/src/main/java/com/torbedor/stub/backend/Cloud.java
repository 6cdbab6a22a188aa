/*
 * Part of the stand-in for the app's backend (see BackendServer): the cloud bookshelf, the books,
 * voice albums and reservations of resources/backend/cloud.json that the user owns, the books the
 * user hid, and the file of an owned book.
 */
package com.torbedor.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Cloud {
    private Cloud() {
    }

    static void routes(Map<String, BackendServer.Handler> routes) {
        routes.put("/zyapi/cloud/book/list", Cloud::books);
        routes.put("/zyapi/cloud/book/hide", Cloud::hide);
        routes.put("/zyapi/voice/asset/list", Cloud::albums);
        routes.put("/zyapi/cloud/reserve", Cloud::reserves);
        routes.put("/zyapi/book/asset/exist", Cloud::exists);
    }

    /** The user's hidden books, each with when it was hidden (seconds). */
    @SuppressWarnings("unchecked")
    private static Map<String, Long> hidden(Request request) {
        return (Map<String, Long>) Data.user(request).computeIfAbsent("cloudHidden", k -> new ConcurrentHashMap<>());
    }

    /** The owned books changed after updateTime (seconds; 0 for all), hidden ones with status 1. */
    static Reply books(Request request) throws Exception {
        long since = Long.parseLong(request.param("updateTime", "0"));
        Map<String, Long> hidden = hidden(request);
        JSONArray out = new JSONArray();
        JSONArray purchases = Data.json("cloud.json").getJSONArray("purchases");
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject p = purchases.getJSONObject(i);
            String id = String.valueOf(p.getInt("bookId"));
            JSONObject book = Books.find(id);
            Long hiddenAt = hidden.get(id);
            long time = hiddenAt != null ? Math.max(hiddenAt, p.getLong("updateTime")) : p.getLong("updateTime");
            if (book == null || time <= since) {
                continue;
            }
            out.put(new JSONObject().put("bookId", p.getInt("bookId")).put("name", book.getString("name"))
                    .put("author", book.getString("author")).put("fileName", book.getString("name") + ".epub")
                    .put("updateTime", time).put("lastestCid", p.getInt("lastestCid")).put("type", p.getInt("type"))
                    .put("status", hiddenAt != null ? 1 : 0));
        }
        return Reply.ok(new JSONObject().put("total", out.length()).put("books", out));
    }

    /** Hides the owned books named by bookIds (comma separated). */
    static Reply hide(Request request) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        int count = 0;
        for (String id : request.param("bookIds", "").split(",")) {
            if (owns(id)) {
                hidden(request).put(id, now);
                count++;
            }
        }
        return Reply.ok(new JSONObject().put("count", count));
    }

    private static boolean owns(String bookId) throws Exception {
        JSONArray purchases = Data.json("cloud.json").getJSONArray("purchases");
        for (int i = 0; i < purchases.length(); i++) {
            if (String.valueOf(purchases.getJSONObject(i).getInt("bookId")).equals(bookId)) {
                return true;
            }
        }
        return false;
    }

    static Reply albums(Request request) throws Exception {
        return Reply.ok(Data.json("cloud.json").getJSONArray("albums"));
    }

    /** The reserved (paper) books, with where to read and buy them. */
    static Reply reserves(Request request) throws Exception {
        JSONArray reserves = Data.json("cloud.json").getJSONArray("reserves");
        for (int i = 0; i < reserves.length(); i++) {
            JSONObject r = reserves.getJSONObject(i);
            r.put("picUrl", request.base() + "/static/cover_blue.png")
                    .put("bookUrl", request.base() + "/zybk/detail/page?bid=" + r.getString("id"))
                    .put("buyUrl", request.base() + "/zybk/detail/page?bid=" + r.getString("id") + "&act=buy");
        }
        return Reply.ok(new JSONObject().put("tipMessage", "预约的纸书到货后会通知你").put("bookList", reserves));
    }

    /** Whether the user owns the book (mes). */
    static Reply exists(Request request) throws Exception {
        return Reply.json(new JSONObject().put("code", 0).put("mes", owns(request.param("bookId", ""))));
    }
}
