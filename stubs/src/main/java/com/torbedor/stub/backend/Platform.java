/*
 * Part of the stand-in for the app's backend (see BackendServer): the platform services' routes.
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
