/*
 * Part of the stand-in for the app's backend (see BackendServer): the cloud copy of a user's
 * bookshelf (a POST stores the body, the app's packed shelf, for the user named by usr; a GET
 * hands the stored bytes back, or 404 when the user has none), and the buying of a shelf book,
 * which is a billing stand-in: no user, code 50000 (log in first); a user gets the order page, on
 * which nothing is ever paid. Also the books offered when the user leaves the app (the shop's
 * books, as the exit dialog lists them). And each user's subscriptions to shelf books' chapter
 * updates: type 1 subscribes, 2 cancels, 3 marks the update read (the reader opened the book from
 * its reminder); the app's subscribe post that names only bid subscribes. Subscribing and reading
 * note the store's chapter count of the book (updateMarks); the reminder list names each followed
 * book that has more chapters now, with how many are new. The reader's update reminder of a book
 * (URL_GET/CHANGE_UPDATE_NOTIFY: act=get its state, act=set with set=1 on, 0 off) is that subscription.
 */
package com.torbedor.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class Shelf {
    private Shelf() {
    }

    static void routes(Map<String, BackendServer.Handler> routes) {
        routes.put("/zyapi/bookshelf/backup", Shelf::backup);
        routes.put("/zybk/api/book/read", Shelf::read);
        routes.put("/zybk/api/book/order", Shelf::order);
        routes.put("/zyapi/quit/recommendBooks", Shelf::quitBooks);
        routes.put("/zyapi/bookshelf/update/subscribe", Shelf::subscribe);
        routes.put("/zyapi/bookshelf/update/remind", Shelf::remind);
        routes.put("/zyapi/book/updateNotify", Shelf::updateNotify);
    }

    /** The user's followed books that have chapters the user has not been told of. */
    @SuppressWarnings("unchecked")
    static Reply remind(Request request) throws Exception {
        Map<String, Object> user = Data.user(request);
        Map<String, String> states = (Map<String, String>) user.getOrDefault("updateSubscribe", Map.of());
        Map<String, Integer> marks = (Map<String, Integer>) user.getOrDefault("updateMarks", Map.of());
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> state : states.entrySet()) {
            Integer mark = marks.get(state.getKey());
            int updated = mark == null || "2".equals(state.getValue()) ? 0 : Serial.chapterCount(state.getKey()) - mark;
            if (updated > 0) {
                list.put(new JSONObject().put("bookId", Integer.parseInt(state.getKey())).put("updatedChapterNum", updated));
            }
        }
        return Reply.ok(list);
    }

    /** Keeps the user's state of a book's update subscription. */
    @SuppressWarnings("unchecked")
    static Reply subscribe(Request request) throws Exception {
        String bookId = request.param("book_id", request.param("bid", ""));
        String type = request.param("type", "1");
        if (!bookId.matches("\\d+") || !type.matches("[123]")) {
            return Reply.error(1, "bad book_id or type");
        }
        Map<String, String> states = (Map<String, String>) Data.user(request)
                .computeIfAbsent("updateSubscribe", k -> new java.util.concurrent.ConcurrentHashMap<String, String>());
        states.put(bookId, type);
        Map<String, Integer> marks = (Map<String, Integer>) Data.user(request)
                .computeIfAbsent("updateMarks", k -> new java.util.concurrent.ConcurrentHashMap<String, Integer>());
        marks.put(bookId, Serial.chapterCount(bookId));
        return Reply.ok(new JSONObject().put("book_id", bookId).put("type", type));
    }

    /** The reader's update reminder of a book: its subscription's state, turned on or off first with act=set. */
    @SuppressWarnings("unchecked")
    static Reply updateNotify(Request request) throws Exception {
        String bookId = request.param("bookId", "");
        if (!bookId.matches("\\d+")) {
            return Reply.error(1, "bad bookId");
        }
        if ("set".equals(request.param("act", ""))) {
            request.params.put("bid", bookId);
            request.params.put("type", "1".equals(request.param("set", "")) ? "1" : "2");
            subscribe(request);
        }
        Map<String, String> states = (Map<String, String>) Data.user(request).getOrDefault("updateSubscribe", Map.of());
        String state = states.get(bookId);
        return Reply.ok(new JSONObject().put("state", state != null && !"2".equals(state)));
    }

    /** The shop's books, each with its store page, as offers at the app's exit; none carries a reading reward here. */
    static Reply quitBooks(Request request) throws Exception {
        JSONArray books = Data.json("books.json").getJSONArray("books");
        JSONArray list = new JSONArray();
        for (int i = 0; i < books.length(); i++) {
            JSONObject b = books.getJSONObject(i);
            list.put(new JSONObject().put("id", Integer.parseInt(b.getString("id"))).put("bookName", b.getString("name"))
                    .put("author", b.optString("author")).put("picUrl", request.base() + b.getString("cover"))
                    .put("desc", b.optString("intro")).put("url", request.base() + "/zybk/detail/page?bid=" + b.getString("id")));
        }
        return Reply.ok(new JSONObject().put("conf", new JSONObject()).put("books", list));
    }

    /** The command that sends the client to the book's order page. */
    static Reply read(Request request) throws Exception {
        String usr = request.param("usr", "");
        if (usr.isEmpty()) {
            return Reply.error(50000, "请先登录");
        }
        String orderUrl = request.base() + "/zybk/api/book/order?dk=" + URLEncoder.encode(request.param("dk", ""), StandardCharsets.UTF_8)
                + "&usr=" + URLEncoder.encode(usr, StandardCharsets.UTF_8);
        JSONObject command = new JSONObject().put("Data", new JSONObject().put("Charging", new JSONObject().put("OrderUrl", orderUrl)));
        return Reply.ok(command.toString());
    }

    static Reply order(Request request) {
        return Reply.html("<html><head><meta charset='utf-8'><title>购买</title></head><body><h1>购买</h1>"
                + "<p id='state'>未支付</p></body></html>");
    }

    static Reply backup(Request request) throws Exception {
        Map<String, Object> user = Data.user(request);
        if ("POST".equals(request.method)) {
            if (request.body.length == 0) {
                return Reply.error(400, "empty shelf");
            }
            user.put("shelfBackup", request.body);
            return Reply.ok(request.body.length);
        }
        byte[] stored = (byte[]) user.get("shelfBackup");
        return stored == null ? Reply.status(404) : new Reply(200, "application/octet-stream", stored);
    }
}
