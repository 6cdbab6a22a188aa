/*
 * Decides when an ad page goes into a feed. init ties the model to an activity, a feed view model
 * and a play type. preLoadAdOnlyOnceToday then fetches one ad view, and onPageSelected inserts
 * that same view each time enough videos have passed since startPositon. Lifecycle calls go on to
 * the ad view, and onDestroy drops it so no more ads are inserted.
 */
package com.torbedor.app.shortplay.player.ad

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torbedor.app.shortplay.feed.viewmodel.AbsFeedViewModel
import com.torbedor.app.shortplay.player.bean.AdMiddleFeedData
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.ui.VideoSceneView
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.module.idriver.ad.IAdView
import com.torbedor.iReader.module.proxy.AdProxy
import com.torbedor.iReader.module.proxy.ProxyFactory
import java.lang.ref.WeakReference

/**
 * The ad put between a feed's videos: asked of the ad module once a day (preLoadAdOnlyOnceToday),
 * put after every INTERVAL videos while there is one, and told when its page shows (adShowState:
 * showing, position). Without an ad module there is no ad, and the feed stays videos only.
 */
class AdMiddleFeedViewModel : ViewModel() {
    val adShowState = MutableLiveData<Pair<Boolean, Int>>()
    /** The position the videos before the next ad are counted from. */
    var startPositon = 0
        private set
    private var activity: WeakReference<Activity>? = null
    private var feed: AbsFeedViewModel? = null
    private var playType = ""
    private var isMainTab = false
    private var supportFeedAd = true
    private var supportRewardAd = false
    private var adView: IAdView? = null

    fun init(activity: Activity, sceneView: VideoSceneView, feedViewModel: AbsFeedViewModel, playType: String) {
        this.activity = WeakReference(activity)
        this.feed = feedViewModel
        this.playType = playType
        // Counting starts from the page showing at init, or from 0 without a pager.
        startPositon = sceneView.pageView()?.currentItem ?: 0
    }

    fun setIsMainTab(mainTab: Boolean) {
        isMainTab = mainTab
    }

    fun setIsSupportMiddleFeedAd(support: Boolean) {
        supportFeedAd = support
    }

    fun setIsSupportMiddleRewardAd(support: Boolean) {
        supportRewardAd = support
    }

    /**
     * The show check and the ad request both use this key, so they always agree.
     */
    private fun adKey(): String = if (supportRewardAd) AD_KEY_REWARD else AD_KEY

    fun preLoadAdOnlyOnceToday() {
        // Each play type, with the main tab counted apart, gets its own count key.
        val dayKey = DAY_KEY + playType + (if (isMainTab) "_tab" else "")
        if (!supportFeedAd || adView != null || AdUtil.getTodayCount(dayKey) > 0) {
            return
        }
        // The count is set before the ad is asked for, so it is set even when no ad view comes
        // back.
        AdUtil.setTodayCount(dayKey)
        val proxy = ProxyFactory.createProxy(AdProxy::class.java)
        if (AdUtil.isShowAd(proxy, adKey())) {
            // If the activity is gone by now, null is passed on; adView stays null when the proxy
            // gives nothing.
            adView = proxy?.getAdView(activity?.get(), adKey())?.also { it.loadAd() }
        }
    }

    fun onPageSelected(position: Int, data: VodItem?) {
        if (data is AdMiddleFeedData) {
            adShowState.value = true to position
            return
        }
        // Leaving an ad page flips the state once to (false, same position); a state that is
        // already false is left alone.
        adShowState.value?.takeIf { it.first }?.let { adShowState.value = false to it.second }
        val ad = adView ?: return
        // For example, with INTERVAL 5 and startPositon 0, selecting 5 inserts the ad at 6 and
        // moves the count to 6. The next ad then comes on selecting 11 and is inserted at 12.
        if (position - startPositon >= INTERVAL) {
            startPositon = position + 1
            feed?.insert(position + 1, AdMiddleFeedData(ad))
        }
    }

    fun onAdPageCreated(data: AdMiddleFeedData) {
        AdUtil.setLifecycle(data.adView, "onCreate")
    }

    fun setShowing(activity: Activity, showing: Boolean, position: Int) {
        adView?.let { AdUtil.setPageResume(it, showing) }
    }

    fun onPageScrollStateChanged(state: Int) {}

    fun onPageSelectDuplicate() {}

    fun onResume() {
        adView?.let { AdUtil.setLifecycle(it, "onResume") }
    }

    fun onStop() {
        adView?.let { AdUtil.setLifecycle(it, "onStop") }
    }

    fun onDestroy() {
        adView?.onDestroy()
        adView = null
    }

    fun removeInsertedAd() {
        // Takes every inserted ad entry out of the feed; startPositon stays as it was.
        feed?.remove { it is AdMiddleFeedData }
    }

    companion object {
        const val AD_KEY = "VIDEO_MIDDLE_FEED"
        const val AD_KEY_REWARD = "VIDEO_MIDDLE_REWARD"
        private const val DAY_KEY = "sp_key_middle_feed_ad_"
        /** Videos between two ads. */
        const val INTERVAL = 5
    }
}
