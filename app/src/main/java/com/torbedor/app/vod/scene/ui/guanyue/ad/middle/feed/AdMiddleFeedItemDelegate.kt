/*
 * Builds the page of an AdMiddleFeedData item: a FrameLayout holding the ad's view, when there is
 * one. The view model hears of each page made.
 */
package com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.torbedor.app.shortplay.player.ad.AdMiddleFeedViewModel
import com.torbedor.app.shortplay.player.bean.AdMiddleFeedData
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.ui.ItemDelegate

/** Makes the page of an ad between videos: the ad module's view. */
class AdMiddleFeedItemDelegate(private val viewModel: AdMiddleFeedViewModel) : ItemDelegate {
    /**
     * Items given here must be AdMiddleFeedData, since they are cast to it.
     */
    override fun createView(parent: ViewGroup, item: VodItem): View {
        val page = FrameLayout(parent.context)
        (item as AdMiddleFeedData).adView.getAdView(null)?.let { page.addView(it) }
        // Called even when the ad gives no view, leaving the page empty.
        viewModel.onAdPageCreated(item)
        return page
    }
}
