/*
 * Part of the stand-in for the app's backend (see BackendServer): the analytics log endpoint. It
 * takes the events the analytics SDK sends (a JSON array) and keeps them in the order they came;
 * a GET (stand-in only) answers those of the event named by "event".
 */
package com.torbedor.stub.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class SensorsLog {
    private static final List<JSONObject> sEvents = new ArrayList<>();

    private SensorsLog() {
    }

    static Reply receive(Request request) throws JSONException {
        if ("GET".equals(request.method)) {
            JSONArray named = new JSONArray();
            for (JSONObject event : events()) {
                if (event.optString("event").equals(request.params.get("event"))) {
                    named.put(event);
                }
            }
            return Reply.ok(new JSONObject().put("events", named));
        }
        if (!"POST".equals(request.method)) {
            return Reply.status(405);
        }
        JSONArray events = new JSONArray(new String(request.body, StandardCharsets.UTF_8));
        synchronized (sEvents) {
            for (int i = 0; i < events.length(); i++) {
                sEvents.add(events.getJSONObject(i));
            }
        }
        return Reply.ok(new JSONObject().put("count", events.length()));
    }

    /** The events received so far. */
    public static List<JSONObject> events() {
        synchronized (sEvents) {
            return new ArrayList<>(sEvents);
        }
    }
}
