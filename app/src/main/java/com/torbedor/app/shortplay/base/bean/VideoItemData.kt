/*
 * Keeps one play-record entry and shapes it for the player. VideoItemBean stores the fields under
 * camelCase names, and its read-only getters give them back under snake_case names. The getters
 * also fold the nested beans into the player's Favor and CollectionInfo types. SocializeInfoBean,
 * VideoAuthorInfo and CollectionEntity are a record's nested objects, and each field has a default
 * value.
 */
package com.torbedor.app.shortplay.base.bean

import com.google.gson.annotations.SerializedName
import com.torbedor.app.vod.scene.data.model.CollectionInfo
import com.torbedor.app.vod.scene.data.model.Favor

/**
 * A played episode as a play record keeps it (videoItemCastToVideoItemBean): the video, who
 * watched it and when, how far (watch_progress, watch_duration in ms), its social states (2 = yes,
 * 1 = no) and its series. The snake_case members are the names the record is read back under.
 */
class VideoItemBean(
    @SerializedName("episode_id") val episodeId: String = "",
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("video_code") val videoCode: String = "",
    @SerializedName("video_title") val videoTitle: String = "",
    @SerializedName("media_id") val mediaId: String = "",
    @SerializedName("video_url") val videoUrl: String = "",
    @SerializedName("quality_video_url") val qualityVideoUrl: String = "",
    @SerializedName("h265_video_url") val h265VideoUrl: String = "",
    val definition: Int = 0,
    @SerializedName("codec_type") val codecType: String = "",
    @SerializedName("video_duration") val videoDuration: Long = 0,
    @SerializedName("video_cover") val videoCover: String = "",
    @SerializedName("video_w") val videoW: Int = 0,
    @SerializedName("video_h") val videoH: Int = 0,
    @SerializedName("video_status") val videoStatus: Int = 0,
    @SerializedName("cp_id") val cpId: String = "",
    @SerializedName("play_event_id") val playEventId: String = "",
    @SerializedName("play_time") val playTime: Long = 0,
    val watch_progress: Long = 0,
    val watch_number: Int = 0,
    val watch_duration: Long = 0,
    val video_quality: String = "",
    @SerializedName("socialize_info") val socializeInfo: SocializeInfoBean? = null,
    @SerializedName("video_author_info") val videoAuthorInfo: VideoAuthorInfo? = null,
    @SerializedName("collection") val collectionEntity: CollectionEntity? = null
) {
    /**
     * This is the only member that can be set after construction; it starts as an empty string.
     */
    @SerializedName("first_frame_url")
    var first_frame_url: String = ""

    /**
     * These getters have no backing field: each reads the camelCase constructor value, so both
     * names always agree.
     */
    val video_code: String get() = videoCode
    val video_title: String get() = videoTitle
    val video_cover: String get() = videoCover
    val video_w: Int get() = videoW
    val video_h: Int get() = videoH
    /**
     * The flag is yes only when is_favor is exactly 2, and a record with no socializeInfo gives
     * Favor(false, 0). For example, is_favor 2 with a count of 15 gives Favor(true, 15), while
     * is_favor 1 gives false. A new Favor is built on each read.
     */
    val favor: Favor get() = Favor(socializeInfo?.is_favor == 2, socializeInfo?.video_favor_count ?: 0)
    /**
     * Collecting follows the same rule: is_collect must be 2, and the count falls back to 0.
     */
    val collect: Favor get() = Favor(socializeInfo?.is_collect == 2, socializeInfo?.video_collect_count ?: 0)
    val collectionInfo: CollectionInfo?
        get() = collectionEntity?.let {
            // This is null without a collection. The text counts are parsed, and text that is not
            // a number gives 0: episodeCount "12" gives 12, and "" gives 0. totalEpisodeCount goes
            // through as text, and watch_number is passed last.
            CollectionInfo(it.episodeName, it.episodeId, it.collectionType.toIntOrNull() ?: 0,
                it.episodeCount.toIntOrNull() ?: 0, it.totalEpisodeCount, it.coverUrl, watch_number)
        }
}

/** A record's social states: 2 = yes, 1 = no. */
data class SocializeInfoBean(
    val is_followed: Int = 1,
    val is_favor: Int = 1,
    val is_collect: Int = 1,
    val video_favor_count: Int = 0,
    val video_collect_count: Int = 0
)

data class VideoAuthorInfo(
    val uploader_code: String = "",
    val uploader_nickname: String = "",
    val uploader_avatar: String = ""
)

/** A record's series; the counts are kept as text. */
data class CollectionEntity(
    val episodeId: String = "",
    val episodeName: String = "",
    val collectionType: String = "0",
    val episodeCount: String = "0",
    val totalEpisodeCount: String = "",
    val coverUrl: String = ""
)
