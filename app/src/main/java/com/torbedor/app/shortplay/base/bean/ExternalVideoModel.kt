package com.torbedor.app.shortplay.base.bean

import com.torbedor.app.vod.scene.data.model.CollectionInfo
import com.torbedor.app.vod.scene.data.model.Favor
import com.torbedor.app.vod.scene.data.model.VideoModel

/** An episode of a short play as the feed plays it: its episode id (juJiId) and whether it is off line. */
class ExternalVideoModel(
    vid: String = "",
    cover: String = "",
    url: String = "",
    desc: String? = "",
    favor: Favor? = null,
    collect: Favor? = null,
    videoWidth: Int = 0,
    videoHeight: Int = 0,
    collectionInfo: CollectionInfo? = null,
    videoQuality: String = ""
) : VideoModel(vid, cover, url, desc, favor, collect, videoWidth, videoHeight, collectionInfo, videoQuality) {
    var juJiId: Int? = null
    var offLine: Boolean = false
}
