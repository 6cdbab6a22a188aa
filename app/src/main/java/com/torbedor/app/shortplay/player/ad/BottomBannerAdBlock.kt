/*
 * Places one banner ad in the page's fl_bottom_ad frame and hides that frame while an ad page is
 * current. That is either when the selected item is an inserted ad or when the delegate set by
 * setBottomTipDelegate reports one showing. Page selection is then passed on to bottomTipBlock.
 */
package com.torbedor.app.shortplay.player.ad

import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.dj.chamei.R
import com.torbedor.app.shortplay.feed.viewmodel.AbsFeedViewModel
import com.torbedor.app.shortplay.player.bean.AdMiddleFeedData
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.ui.SceneBlock
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.module.idriver.ad.IAdView
import com.torbedor.iReader.module.proxy.AdProxy
import com.torbedor.iReader.module.proxy.ProxyFactory

/**
 * The banner ad under a play page's videos (fl_bottom_ad), asked of the ad module at once or,
 * with delayInit, when the page says (initBottomAdManager); hidden on an ad's own page. Without an
 * ad module the place stays empty.
 */
class BottomBannerAdBlock(
    private val fragment: Fragment,
    feedViewModel: AbsFeedViewModel,
    playType: String,
    delayInit: Boolean,
    private val bottomTipBlock: SceneBlock?
) : SceneBlock {
    private var tipDelegate: AdMiddleFeedViewModel? = null
    private var adView: IAdView? = null

    init {
        if (!delayInit) {
            initBottomAdManager()
        }
    }

    fun setBottomTipDelegate(delegate: AdMiddleFeedViewModel) {
        tipDelegate = delegate
    }

    fun initBottomAdManager() {
        // A second call does nothing once an ad view is held.
        if (adView != null) {
            return
        }
        val proxy = ProxyFactory.createProxy(AdProxy::class.java)
        if (!AdUtil.isShowAd(proxy, AD_KEY)) {
            return
        }
        // The frame is looked up in the fragment's view as it is at this moment, so that view must
        // exist for the banner to be placed.
        adView = proxy?.getAdView(fragment.context, AD_KEY)?.also { ad ->
            ad.loadAd()
            ad.getAdView(null)?.let { fragment.view?.findViewById<FrameLayout>(R.id.fl_bottom_ad)?.addView(it) }
        }
    }

    override fun onPageSelected(startPosition: Int, data: VodItem?) {
        val onAd = data is AdMiddleFeedData || tipDelegate?.adShowState?.value?.first == true
        fragment.view?.findViewById<FrameLayout>(R.id.fl_bottom_ad)?.visibility = if (onAd) FrameLayout.GONE else FrameLayout.VISIBLE
        // bottomTipBlock is told after the visibility change, whatever was decided.
        bottomTipBlock?.onPageSelected(startPosition, data)
    }

    override fun onDestroy() {
        // The ad view is destroyed and dropped, so a later initBottomAdManager call could build a
        // new one.
        adView?.onDestroy()
        adView = null
    }

    companion object {
        const val AD_KEY = "VIDEO_BOTTOM_BANNER"
    }
}
