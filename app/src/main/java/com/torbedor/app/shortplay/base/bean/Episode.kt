package com.torbedor.app.shortplay.base.bean

/**
 * An episode as the backend answers it (URL.URL_SHORTPLAY_EPISODES): its id, series, number,
 * cover, online state (4 = off line), likes, and the video it plays (video_code, video_url,
 * duration in ms).
 */
data class Episode(
    val id: String = "",
    val play_id: String? = "",
    val play_name: String? = "",
    val play_cover: String? = "",
    val order: Int = 0,
    val cover: String = "",
    val online_status: Int = 0,
    val socialize_info: SocializeInfo? = null,
    val video_code: String = "",
    val video_url: String = "",
    val duration: Long = 0
) {
    data class SocializeInfo(val like_count: Int = 0)
}
