/*
 * Base for queued log events: it holds the event type and a sequence number, sn, which
 * RepairEventQueue.enqueue sets before the event is written.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import org.json.JSONObject;

public abstract class BaseEvent {
    protected String eventType;

    public BaseEvent(String eventType) {
        this.eventType = eventType;
    }

    public int sn;

    abstract JSONObject toJson();

    public abstract String toLogLine();
}
