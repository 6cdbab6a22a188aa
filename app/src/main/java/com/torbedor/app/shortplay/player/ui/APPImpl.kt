package com.torbedor.app.shortplay.player.ui

/**
 * What the short-play pages share while the app runs: whether it was opened from an ad campaign
 * (toufang mode), and which videos were shown, played far enough to count a slide (by vid) and
 * watched to the end (by video code, series id + episode id).
 */
object APPImpl {
    private val shownVideos = HashSet<String>()
    private val playedVideos = HashSet<String>()
    private val completedVideos = HashSet<String>()
    var isInTouFangMode = false
        private set

    fun setInTouFangMode() {
        isInTouFangMode = true
    }

    fun getVideoCode(playId: String?, juJiId: String?): String = "${playId ?: ""}_${juJiId ?: ""}"

    fun addShowVideo(code: String) {
        shownVideos.add(code)
    }

    fun isPlayedVideo(vid: String?): Boolean = vid != null && vid in playedVideos

    fun addPlayedVideo(vid: String?) {
        vid?.let { playedVideos.add(it) }
    }

    fun addCompletedVideo(code: String) {
        completedVideos.add(code)
    }

    fun isContainsVideo(code: String): Boolean = code in completedVideos
}
