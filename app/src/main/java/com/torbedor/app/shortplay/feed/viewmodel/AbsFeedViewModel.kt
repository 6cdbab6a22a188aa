/*
 * Loads the episodes that feedUrl answers, turns each into a playable VodItem and publishes them
 * in items. insert and remove copy that list, change it and set it back, which lets other code put
 * entries such as ads between videos. Watch time per series is summed only in memory.
 */
package com.torbedor.app.shortplay.feed.viewmodel

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.torbedor.app.shortplay.base.bean.Episode
import com.torbedor.app.shortplay.base.bean.objToVideoItemList
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import org.json.JSONObject

/**
 * A feed's pages: the episodes its address (feedUrl) answers, each as a playable video, and what
 * is put between them; and how long each series was watched.
 */
abstract class AbsFeedViewModel : BaseViewModel() {
    val items = MutableLiveData<List<VodItem>>()
    private val playDurations = HashMap<String, Long>()

    abstract fun feedUrl(): String

    fun load() {
        PluginRely.getUrlString(false, PluginRely.appendURLParam(feedUrl()), object : PluginRely.IPluginHttpListener {
            override fun <T : Any?> onHttpEvent(eventType: Int, obj: Any?, vararg args: Any?) {
                // Only event type 5 is handled; any other event leaves items as it was.
                if (eventType != 5) {
                    return
                }
                try {
                    val list = JSONObject(obj.toString()).getJSONObject("body").getJSONArray("list")
                    val videos = ArrayList<VodItem>()
                    for (i in 0 until list.length()) {
                        val episode = Gson().fromJson(list.getJSONObject(i).toString(), Episode::class.java)
                        // Only the first converted item is used, and an episode that yields none
                        // is skipped. The item's id, address, length and title are then
                        // overwritten from the episode.
                        objToVideoItemList(episode)?.firstOrNull()?.let {
                            it.vid = episode.video_code
                            it.url = episode.video_url
                            it.duration = episode.duration
                            // For example, play_name "Love" and order 3 give "Love 第3集".
                            it.desc = episode.play_name + " 第" + episode.order + "集"
                            videos.add(it)
                        }
                    }
                    // postValue lets the HTTP callback publish from its own thread.
                    items.postValue(videos)
                } catch (e: Exception) {
                    LOG.e(e)
                }
            }
        }, null)
    }

    fun insert(position: Int, item: VodItem) {
        val list = ArrayList(items.value ?: emptyList())
        // Out-of-range positions are clamped: position 9 on a 4-item list appends at index 4.
        list.add(position.coerceIn(0, list.size), item)
        items.value = list
    }

    fun remove(filter: (VodItem) -> Boolean) {
        items.value?.let { old -> items.value = old.filterNot(filter) }
    }

    /** Adds ms watched of a series. */
    fun updatePlayDurationToHistory(duration: Long, playId: String) {
        // For example, 3000 ms and then 2000 ms for one playId sum to 5000.
        playDurations[playId] = (playDurations[playId] ?: 0L) + duration
    }
}
