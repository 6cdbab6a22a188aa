/*
 * Plays the episodes of the one series whose id comes in the arguments. newInstance puts that id
 * and the "theater" source into the arguments, and initData hands the id to the view model before
 * the base class loads.
 */
package com.torbedor.app.shortplay.player.ui.fragment

import android.os.Bundle
import com.torbedor.app.shortplay.feed.viewmodel.ShortPlayFeedViewModel

/** The player page of one series: its episodes, one a page, in order. */
class EpisodesDetailsFeedFragment : BaseRedPackAndAdFragment<ShortPlayFeedViewModel>() {

    override fun viewModelClass() = ShortPlayFeedViewModel::class.java

    override fun initData() {
        // Set before super.initData(), whose load() needs the id; without the argument it is null.
        mViewModel?.playId = arguments?.getString(KEY_PLAY_ID)
        super.initData()
    }

    companion object {
        const val KEY_PLAY_ID = "playId"

        fun newInstance(playId: String): EpisodesDetailsFeedFragment =
            EpisodesDetailsFeedFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_PLAY_ID, playId)
                    putString("fromSource", "theater")
                }
            }
    }
}
