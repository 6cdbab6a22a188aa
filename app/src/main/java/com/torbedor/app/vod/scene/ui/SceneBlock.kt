package com.torbedor.app.vod.scene.ui

import com.torbedor.app.vod.scene.api.VodItem

/** A part of a video scene that follows its pages (a banner, a tip). */
interface SceneBlock {
    fun onPageSelected(startPosition: Int, data: VodItem?) {}

    fun onDestroy() {}
}

/** The blocks of a scene. */
class BlockManager {
    private val blocks = ArrayList<SceneBlock>()

    fun addBlock(block: SceneBlock?) {
        if (block != null && block !in blocks) {
            blocks.add(block)
        }
    }

    fun onDestroy() {
        blocks.forEach { it.onDestroy() }
        blocks.clear()
    }
}
