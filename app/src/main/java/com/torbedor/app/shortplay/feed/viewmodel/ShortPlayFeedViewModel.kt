package com.torbedor.app.shortplay.feed.viewmodel

import com.torbedor.iReader.app.URL

/** The episodes of one series (playId), or without one the recommend feed. */
class ShortPlayFeedViewModel : AbsFeedViewModel() {
    var playId: String? = null

    override fun feedUrl(): String =
        URL.URL_SHORTPLAY_EPISODES + if (playId.isNullOrEmpty()) "" else "?play_id=$playId"
}
