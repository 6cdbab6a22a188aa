/*
 * Part of the stand-in for the app's backend (see BackendServer): the platform services' routes.
 * The books' extra info comes from resources/backend/books.json. The behaviour uploads are kept in
 * memory by topic, and /stub/behavior shows them.
 * The push schedule names the MQTT broker of the system property ireader.mqtt (a broker on this
 * machine, e.g. tcp://127.0.0.1:1883; none when unset) and the topics of all users and of the
 * asking user.
 */
package com.torbedor.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Platform {
    private Platform() {
    }

    static void routes(Map<String, BackendServer.Handler> routes) {
        routes.put("/zybk/api/push/schedule", Platform::pushSchedule);
        routes.put("/zyapi/book/extraInfo", Platform::booksExtraInfo);
        routes.put("/zybk/api/splash/list", Platform::splashList);
        routes.put("/zybk/api/behavior/upload", Platform::behaviorUpload);
        routes.put("/stub/behavior", Platform::behaviorReceived);
        routes.put("/check/network.html", Platform::probe);
        routes.put("/check/probe.txt", Platform::probe);
        routes.put("/zyapi/client/code/report", Platform::clientCodeReport);
        routes.put("/stub/clientCode", Platform::clientCodeReceived);
    }

    /** The network diagnosis's probe pages: "ok" when reached. */
    static Reply probe(Request request) {
        return new Reply(200, "text/plain; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8));
    }

    /** The behaviour lines received, by topic. */
    private static final Map<String, StringBuilder> BEHAVIOR = new ConcurrentHashMap<>();

    /** A behaviour queue's upload: its lines (the body) under topic. */
    static Reply behaviorUpload(Request request) throws Exception {
        if (request.body.length == 0) {
            return Reply.error(1, "no data");
        }
        StringBuilder lines = BEHAVIOR.computeIfAbsent(request.param("topic", ""), k -> new StringBuilder());
        synchronized (lines) {
            lines.append(new String(request.body, StandardCharsets.UTF_8)).append('\n');
        }
        return Reply.ok(new JSONObject());
    }

    /** For the tests: what the topic's uploads brought, as text. */
    static Reply behaviorReceived(Request request) {
        StringBuilder lines = BEHAVIOR.get(request.param("topic", ""));
        return new Reply(200, "text/plain; charset=utf-8",
                (lines == null ? "" : lines.toString()).getBytes(StandardCharsets.UTF_8));
    }

    /** The device ids (cid, aaid) reported for each user. */
    private static final Map<String, JSONObject> CLIENT_CODES = new ConcurrentHashMap<>();

    /** A user's device ids: kept when the request is signed and brings one at least. */
    static Reply clientCodeReport(Request request) throws Exception {
        String cid = request.param("cid", "");
        String aaid = request.param("aaid", "");
        if (request.param("sign", "").isEmpty() || cid.isEmpty() && aaid.isEmpty()) {
            return Reply.error(1, "bad request");
        }
        CLIENT_CODES.put(request.param("usr", ""), new JSONObject().put("cid", cid).put("aaid", aaid));
        return Reply.ok(new JSONObject());
    }

    /** For the tests: the ids kept for usr ({} when none). */
    static Reply clientCodeReceived(Request request) {
        return Reply.json(CLIENT_CODES.getOrDefault(request.param("usr", ""), new JSONObject()));
    }

    /** The start screen's picture, shown for 3 s from yesterday to a week from now. */
    static Reply splashList(Request request) throws Exception {
        long day = 24 * 3600 * 1000L;
        long now = System.currentTimeMillis();
        return Reply.ok(new JSONArray().put(new JSONObject().put("splashurl", request.base() + "/static/splash_autumn.png")
                .put("starttime", now - day).put("endtime", now + 7 * day).put("showtime", 3000)));
    }

    /** The extra info (name, author, intro, cover) of the store books among bookIds (a,b,c). */
    static Reply booksExtraInfo(Request request) throws Exception {
        JSONArray infos = new JSONArray();
        for (String id : request.param("bookIds", "").split(",")) {
            JSONObject book = Books.find(id.trim());
            if (book != null) {
                infos.put(new JSONObject().put("bookId", Integer.parseInt(id.trim())).put("name", book.getString("name"))
                        .put("author", book.getString("author")).put("intro", book.optString("intro"))
                        .put("cover", book.optString("cover")));
            }
        }
        return Reply.ok(infos);
    }

    static Reply pushSchedule(Request request) throws Exception {
        JSONObject body = new JSONObject();
        body.put("broker", System.getProperty("ireader.mqtt", ""));
        JSONArray topics = new JSONArray().put("push/all");
        String user = request.param("usr", "");
        if (!user.isEmpty()) {
            topics.put("push/user/" + user);
        }
        body.put("topics", topics);
        return Reply.ok(body);
    }
}
