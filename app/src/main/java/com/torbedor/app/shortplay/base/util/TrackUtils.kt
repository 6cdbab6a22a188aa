package com.torbedor.app.shortplay.base.util

import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import org.json.JSONObject

object TrackUtils {
    /** Sends the event with the page's own fields (viewTrack: page, page_type...) added. */
    fun track(viewTrack: JSONObject?, eventName: String, properties: JSONObject) {
        viewTrack?.keys()?.forEach { properties.putIfAbsent(it, viewTrack.opt(it)) }
        doTrackEvent(eventName, properties)
    }
}
