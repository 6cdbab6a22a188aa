package com.torbedor.app.shortplay.player.ui.fragment

import com.torbedor.app.shortplay.feed.viewmodel.ShortPlayFeedViewModel

/** The recommend feed: the first episode of every series, one a page, in the tab itself. */
class RecommendFeedFragment : BaseRedPackAndAdFragment<ShortPlayFeedViewModel>() {

    override fun viewModelClass() = ShortPlayFeedViewModel::class.java

    override fun isMainTab(): Boolean = true

    override fun initView() {
        super.initView()
        fromSource = "recommendfeed"
        pageName = "推荐feed页"
    }
}
