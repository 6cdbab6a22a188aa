/*
 * Requests today's total play time for the date on the device's clock. The result goes to a
 * ReadTimeCallback, whose methods do nothing unless overridden.
 */
package com.torbedor.app.shortplay.feed.viewmodel

import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Asks the server how long the user watched short plays today. */
class DurationReportViewModel : BaseViewModel() {

    open class ReadTimeCallback {
        /** Today's seconds. */
        open fun onReadTime(seconds: Int) {}

        open fun onFail() {}
    }

    fun getUserReadTime(callback: ReadTimeCallback) {
        // Locale.US keeps the date digits ASCII whatever the device language.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val url = PluginRely.appendURLParam("${URL.URL_READ_TIME_DAY_INFO}?date=$day&actions=play")
        PluginRely.getUrlString(false, url, object : PluginRely.IPluginHttpListener {
            override fun <T : Any?> onHttpEvent(eventType: Int, obj: Any?, vararg args: Any?) {
                when (eventType) {
                    // Event 0 fails; events other than 0 and 5 are ignored.
                    0 -> callback.onFail()
                    5 -> {
                        val body = runCatching { JSONObject(obj.toString()) }.getOrNull()
                        // A reply that is not JSON, or whose code is missing or not 0, fails. A
                        // missing body or total_time reports 0 seconds.
                        if (body?.optInt("code", -1) == 0) {
                            callback.onReadTime(body.optJSONObject("body")?.optInt("total_time") ?: 0)
                        } else {
                            callback.onFail()
                        }
                    }
                }
            }
        }, null)
    }
}
