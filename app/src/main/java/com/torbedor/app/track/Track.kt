package com.torbedor.app.track

import com.torbedor.iReader.plugin.MineRely
import org.json.JSONObject

/** Sends an analytics event. */
fun doTrackEvent(eventName: String, properties: JSONObject) {
    MineRely.sensorsTrack(eventName, properties)
}

/** Puts the value unless the key is set already; answers this object, for chaining. */
fun JSONObject.putIfAbsent(key: String, value: Any?): JSONObject {
    if (!has(key)) {
        put(key, value)
    }
    return this
}
