package com.torbedor.app.vod.scene.data.model

import com.torbedor.app.vod.scene.api.VodItem

/**
 * A video of a feed: its id (vid), cover, the address it plays from (url), its title (desc), like
 * and collect states, size, and the series it is an episode of (collectionInfo). duration,
 * watchProgress and watchDuration are in ms.
 */
open class VideoModel(
    var vid: String = "",
    var cover: String = "",
    var url: String = "",
    var desc: String? = "",
    var favor: Favor? = null,
    var collect: Favor? = null,
    var videoWidth: Int = 0,
    var videoHeight: Int = 0,
    var collectionInfo: CollectionInfo? = null,
    var videoQuality: String = ""
) : VodItem {
    var duration: Long = 0
    var cpId: String = ""
    var videoAuthor: VideoAuthor? = null
    var watchProgress: Long = 0
    var watchDuration: Long = 0
}

/** A like (or collect) state and its count. */
data class Favor(var status: Boolean, var count: Int)

/** The series a video belongs to: its name and id, the episode's number (order) and the counts. */
data class CollectionInfo(
    var playName: String? = "",
    var playId: String? = "",
    var collectionType: Int = 0,
    var currentCount: Int = 0,
    var recordNumber: String = "",
    var cover: String? = "",
    var order: Int = 0
)

/** Who uploaded a video. */
data class VideoAuthor(
    var authorCode: String = "",
    var authorName: String = "",
    var authorAvatar: String = "",
    var isFollow: Boolean = false
)
