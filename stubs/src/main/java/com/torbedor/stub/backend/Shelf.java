/*
 * Part of the stand-in for the app's backend (see BackendServer): the cloud copy of a user's
 * bookshelf (a POST stores the body, the app's packed shelf, for the user named by usr; a GET
 * hands the stored bytes back, or 404 when the user has none), and the buying of a shelf book,
 * which is a billing stand-in: no user, code 50000 (log in first); a user gets the order page, on
 * which nothing is ever paid. Also the books offered when the user leaves the app (the shop's
 * books, as the exit dialog lists them). And each user's subscriptions to shelf books' chapter
 * updates: type 1 subscribes, 2 cancels, 3 marks the update read (the reader opened the book from
 * its reminder); the app's subscribe post that names only bid subscribes.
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
        return Reply.ok(new JSONObject().put("book_id", bookId).put("type", type));
    }

    /** The shop's books as offers at the app's exit; none carries a reading reward here. */
    static Reply quitBooks(Request request) throws Exception {
        JSONArray books = Data.json("books.json").getJSONArray("books");
        JSONArray list = new JSONArray();
        for (int i = 0; i < books.length(); i++) {
            JSONObject b = books.getJSONObject(i);
            list.put(new JSONObject().put("id", Integer.parseInt(b.getString("id"))).put("bookName", b.getString("name"))
                    .put("author", b.optString("author")).put("picUrl", request.base() + b.getString("cover"))
                    .put("desc", b.optString("intro")));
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
