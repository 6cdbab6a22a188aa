/*
 * Part of the stand-in for the app's backend (see BackendServer): the platform services' routes.
 * The books' extra info comes from resources/backend/books.json.
 * The push schedule names the MQTT broker of the system property ireader.mqtt (a broker on this
 * machine, e.g. tcp://127.0.0.1:1883; none when unset) and the topics of all users and of the
 * asking user.
 */
package com.torbedor.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

final class Platform {
    private Platform() {
    }

    static void routes(Map<String, BackendServer.Handler> routes) {
        routes.put("/zybk/api/push/schedule", Platform::pushSchedule);
        routes.put("/zyapi/book/extraInfo", Platform::booksExtraInfo);
        routes.put("/zybk/api/splash/list", Platform::splashList);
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
