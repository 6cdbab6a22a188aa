package com.torbedor.iReader.Platform.Collection.behavior.repair;

import org.json.JSONObject;

/** Opens a session in a queue's file: the queue numbers the events after it from 0 again. */
public class SessionStartEvent extends BaseEvent {
    private final String sessionId;

    public SessionStartEvent(String sessionId) {
        super("session");
        this.sessionId = sessionId;
    }

    @Override
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "session");
            json.put(RepairConfig.SESSION_ID_KEY, sessionId);
            json.put("ts", System.currentTimeMillis());
        } catch (Exception e) {
            // a plain session line stays
        }
        return json;
    }

    @Override
    public String toLogLine() {
        return toJson().toString();
    }
}
