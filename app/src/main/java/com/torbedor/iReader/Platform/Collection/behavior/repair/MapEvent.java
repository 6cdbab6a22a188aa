package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.text.TextUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Map;

/** An event of named values under a topic: one log line "time, topic, values as JSON". */
public class MapEvent extends BaseEvent {
    private final String topic;
    private final Map<String, String> map;

    public MapEvent(String topic, Map<String, String> map) {
        super(topic);
        this.topic = topic;
        this.map = map;
    }

    @Override
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                    try {
                        json.put(entry.getKey(), entry.getValue());
                    } catch (Exception e) {
                        // a value JSON cannot hold is left out
                    }
                }
            }
        }
        return json;
    }

    @Override
    public String toLogLine() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis())
                + "\t" + topic + "\t" + toJson();
    }
}
