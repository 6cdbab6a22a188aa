package com.torbedor.app.vod.scene.ui

import android.content.Context
import android.widget.FrameLayout

/** A feed's scene: its pages and the blocks over them. */
class VideoSceneView(context: Context) : FrameLayout(context) {
    val blockManager = BlockManager()
    private val pageView = VideoPageView(context)

    init {
        addView(pageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun pageView(): VideoPageView? = pageView
}
