package com.torbedor.app.shortplay.player.ui

/** The click event of a play page: the recommend feed's own, else the video page's. */
fun clickEventName(fromSource: String?): String =
    if (fromSource == "recommendfeed") "click_recommendfeed_content" else "click_videoplay_content"

/** The show event of a play page. */
fun showEventName(): String = "get_videoplay_content"
