/*
 * Layers reward and ad behavior on top of the feed playback that BaseFeedFragment provides: a
 * watch-to-earn floating reward view, a slide-up reward task, middle-feed ads and a bottom banner
 * ad. onViewCreated wires the activity-scoped ad view models, registers the middle-ad item
 * delegate and the banner block, then requests the reading-task config, whose callback shows the
 * floating view, attaches a LifeTimer and registers account callbacks. Playback callbacks start
 * and pause the shared playReadDuration and the LifeTimer. onStartPlay arms a per-video countdown;
 * when it finishes, the vid becomes eligible, and the next settled upward page selection records
 * it and advances the slide-up task.
 */
package com.torbedor.app.shortplay.player.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.dj.chamei.R
import com.torbedor.app.shortplay.base.bean.ExternalVideoModel
import com.torbedor.app.shortplay.base.bean.VideoAgainAdViewModel
import com.torbedor.app.shortplay.base.util.SlideUpTaskManager
import com.torbedor.app.shortplay.base.util.TrackUtils
import com.torbedor.app.shortplay.feed.viewmodel.AbsFeedViewModel
import com.torbedor.app.shortplay.feed.viewmodel.DurationReportViewModel
import com.torbedor.app.shortplay.feed.viewmodel.VideoStatusVM
import com.torbedor.app.shortplay.player.ad.AdMiddleFeedViewModel
import com.torbedor.app.shortplay.player.ad.BottomBannerAdBlock
import com.torbedor.app.shortplay.player.bean.AdMiddleFeedData
import com.torbedor.app.shortplay.player.ui.APPImpl
import com.torbedor.app.shortplay.player.ui.clickEventName
import com.torbedor.app.shortplay.player.ui.showEventName
import com.torbedor.app.track.doTrackEvent
import com.torbedor.app.track.putIfAbsent
import com.torbedor.app.vod.scene.api.VodItem
import com.torbedor.app.vod.scene.data.model.VideoModel
import com.torbedor.app.vod.scene.ui.guanyue.ad.middle.feed.AdMiddleFeedItemDelegate
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.util.LifeTimer
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.account.IAccountChangeCallback
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.task.ReadDuration
import com.torbedor.iReader.task.TaskMgr
import com.torbedor.iReader.widget.floatingview.SerialFloatingManager
import com.torbedor.iReader.widget.floatingview.SeriesRewardFloatingView
import com.torbedor.utils.HandlerUtil
import com.torbedor.iReader.tools.LOG
import com.torbedor.utils.livedatabus.LiveDataBus

import org.json.JSONObject

/**
 * Subclasses tune scene, main-tab status and middle-ad support through the open hooks below; the
 * fragment also observes the host activity's lifecycle (added in initView, removed on ON_DESTROY)
 * and receives account change callbacks.
 */
@Suppress("WeakerAccess", "MemberVisibilityCanPrivate")
abstract class BaseRedPackAndAdFragment<M : AbsFeedViewModel> : BaseFeedFragment<M>(),
    LifecycleEventObserver, IAccountChangeCallback {

    /**
     * Default is an empty string; the result is sent as accessplay_source by trackTime.
     */
    open fun getFromScene(playId: String?): String = ""

    /**
     * When true, onViewCreated builds no bottom banner block and hides fl_bottom_ad, and
     * onPageSelected records each shown video code through APPImpl.addShowVideo.
     */
    open fun isMainTab(): Boolean = false

    /**
     * Forwarded once to adMiddleFeedViewModel in onViewCreated, as is the reward-video flag below.
     */
    open fun isSupportMiddleAd(): Boolean = true

    open fun isSupportMiddleRewardVideoAd(): Boolean = false

    private val tagName = "BaseRedPackAndAdFragment"

    /**
     * Set in onPause and cleared in the next onResume; while still true during that resume,
     * refreshSlideShowData(true) can hide the slide-up part and exposure tracking is re-armed.
     */
    private var isPaused = false
    /**
     * Built by initLifeTimer and bound to this fragment's lifecycle; resumed by onStartPlay and
     * onResumePlay, paused by onStopPlay, onError and onPausePlay.
     */
    internal var mLifeTimer: LifeTimer? = null
    /**
     * True only while a task-config request is in flight, so repeated onResume calls do not start
     * overlapping requests.
     */
    private var isRequestRead = false

    // 可以减1的vid
    private var addSlideLimitVid: String? = null

    // 是否是上滑而且当前选中生效这两个参数是为了记录当前上滑选中,用于后面是否可以直接减一触发分段的限制
    private var isSlideUp = false
    /**
     * Set by onPageSelected and consumed on the next idle scroll state, so an idle event that
     * follows no real selection cannot count as a slide.
     */
    private var isPageSelected = false
    /**
     * One-shot guard: the slide-up exposure is tracked at most once until a pause and resume
     * re-arm it.
     */
    private var isExposeSlide = true

    // 上一次选中的position，用于判断是否上滑
    private var prePosition = -1

    private var prePlayProgress = -1L

    // 延时任务的vid
    private var postDelayedVid: String? = null

    /**
     * Main-looper handler used only for the zero-second countdown case; its posts are dropped when
     * a different vid starts playing.
     */
    private val handlerSlide: Handler = Handler(Looper.getMainLooper())
    /**
     * countDownSeconds is kept beside the timer so onResume can restart the countdown for
     * postDelayedVid after onPause cancelled it.
     */
    private var mCountdownTimer: CountDownTimer? = null
    private var countDownSeconds = 0

    /**
     * currentItem follows page selection; preVodItem takes its value whenever scrolling settles;
     * curItem is the last item passed to playChange.
     */
    private var currentItem: VodItem? = null
    private var preVodItem: VodItem? = null
    private var curItem: VideoModel? = null

    /**
     * 0：非收费模式
     * 1：收费模式
     */
    protected var currentFeeModel: Int = 0
    /**
     * True only for currentFeeModel == 1; every other value counts as non-fee.
     */
    fun isFee(): Boolean {
        return currentFeeModel == 1
    }

    /**
     * Passed to BottomBannerAdBlock when it is constructed; initBottomBanner separately calls
     * initBottomAdManager on that block.
     */
    protected open fun isDelayInitBottomBanner() : Boolean = false

    private val DURATION_BUFFER = 2000L

    var mSelectOrd = -1

    /**
     * 每次滑动刷新ui数据
     */
    private fun refreshSlideShowData(refreshSlideUpData: Boolean) {
        // Only the resume path (true) after a pause gets here; with no current slide-up task the
        // slide-up part is hidden and the data refresh is skipped.
        if (refreshSlideUpData && isPaused) {
            if (SlideUpTaskManager.getCurrentTask() == null) {
                hideSlideUp()
                return
            }
        }
        // Data is pushed to the floating view only while it is visible.
        seriesRewardFloatingView?.let {
            if (it.visibility == View.VISIBLE) {
                it.setShowData()
            }
        }
    }

    private var seriesRewardFloatingView: SeriesRewardFloatingView? = null

    private var currentVideoTotalPlayTime = 0L

    private var isNextPlayValue: String? = null

    private var bannerAdCTR = false

    private var delayVisible = false

    /**
     * Ensures the sticky visitor-info observer in onFirstFramePrepare is registered at most once
     * per fragment instance.
     */
    private var isVisitorInfoObserved = false

    companion object {
        val TAG = "BaseRedPackAndAdFragment"
        const val TAG_FEEDBACK = "tag_feedback"
        /**
         * Companion-level and lazy, so one ReadDuration is shared by every instance of every
         * subclass; any fragment starting or pausing it moves the same counter that getPlayTime
         * reads.
         */
        val playReadDuration: ReadDuration by lazy { ReadDuration.create().setReadType(ReadDuration.TYPE_PLAY) }
    }

    /**
     * Scoped to the host activity, so other fragments of that activity share this instance; the
     * cast fails if the fragment is detached on first access.
     */
    private val videoAgainAdViewModel: VideoAgainAdViewModel by lazy {
        ViewModelProvider(activity as FragmentActivity).get(
            VideoAgainAdViewModel::class.java
        )
    }

    /**
     * Also activity-scoped; onViewCreated initializes it with the scene view and this fragment's
     * feed view model before any page events are forwarded to it.
     */
    val adMiddleFeedViewModel: AdMiddleFeedViewModel by lazy {
        ViewModelProvider(activity as FragmentActivity).get(
            AdMiddleFeedViewModel::class.java
        )
    }

    /**
     * Play type passed to both the middle-ad view model and the bottom banner block.
     */
    private val PLAY_TYPE = "short_play"

    val middleAdItems: HashSet<VideoModel> = hashSetOf()

    // 底部广告banner
    private var bottomBannerAdBlock: BottomBannerAdBlock? = null

    /**
     * userId seen at the previous onResume; a differing current userId after a successful login
     * calls resetCoinTask.
     */
    private var accountName: String = ""

    /**
     * Event name derived from fromSource; clickCloseBannerAdEvent uses it.
     */
    override fun getClickEventName(): String {
        return clickEventName(fromSource)
    }

    override fun getShowEventName(): String {
        return showEventName()
    }

    /**
     * 请求短剧看剧赚金币任务配置信息
     */
    private fun requestReadTaskConfig() {
        // Returns early while a request is in flight; the flag is cleared in the callback.
        if (isRequestRead) return

        // The floating view is created once, before the request, and added to mVideoRootView, so
        // later calls reuse it.
        if (seriesRewardFloatingView == null) {
            val activity = requireActivity()
            seriesRewardFloatingView = SeriesRewardFloatingView(activity)
            mVideoRootView?.addView(seriesRewardFloatingView)
        }

        isRequestRead = true
        SerialFloatingManager.requestSeriesReadTaskConfig { gold ->
            isRequestRead = false
            // The callback gives up if the fragment has lost its activity by the time the config
            // arrives.
            val hostActivity = activity ?: return@requestSeriesReadTaskConfig
            LOG.D(tagName, "获取到看剧任务")
            traceRewardFloatingView("get_mod_pendant")

            SerialFloatingManager.openSeriesFloatingReward(hostActivity)
            // Shows the red-packet part and loads the gold value; the shared playReadDuration is
            // attached only when the view has no duration yet.
            seriesRewardFloatingView?.let { view ->
                view.showOrHideRedPackageView(true)
                view.refreshReadGoldTask(gold, true)
                view.getReadDuration() ?: run {
                    view.setReadDuration(playReadDuration)
                }
                view.setOnFloatingViewListener(ReadTaskFloatingViewListener(this))
            }

            // The LifeTimer and account callbacks are set up only after the config arrives, so the
            // timer can register the floating view as its listener.
            initLifeTimer()
            setOnAccountChanged()
        }
    }

    /**
     * An existing timer is only re-equipped when its listener list is empty, as after an account
     * change cleared it. Otherwise a new timer is bound to this lifecycle; if the floating view is
     * still null, the timer starts without a listener until a later call adds one.
     */
    fun initLifeTimer() {
        if (mLifeTimer != null) {
            LOG.D(tagName, "initLifeTimer: mLifeTimer != null -- ")
            mLifeTimer?.let { lifeTimer ->
                if (lifeTimer.listenerIsEmpty) {
                    seriesRewardFloatingView?.let {
                        lifeTimer.addListener(it, 100)
                    }
                    LOG.D(tagName, "listener is empty")
                } else {
                    LOG.D(tagName, "listener is not empty,so return")
                }
            }
            return
        }
        val timer = LifeTimer()
        LOG.D(tagName, "isPlaying: ${isPlaying()}")
        timer.setLifecycle(lifecycle)
        seriesRewardFloatingView?.let {
            timer.addListener(it, 100)
        }
        if (seriesRewardFloatingView != null) {
            LOG.D(tagName, "addListener")
        }
        mLifeTimer = timer
    }

    /**
     * 设置账号切换回调监听
     */
    private fun setOnAccountChanged() {
        // Both register and add are called on the Account singleton; onDestroy only calls
        // removeAccountChangeCallback.
        Account.getInstance().registerAccountChangeCallback(this) //添加账号切换回调监听
        Account.getInstance().addAccountChangeCallback(this) //添加账号切换回调监听
    }

    /**
     * 切换账号时回调
     */
    override fun onAfterAccountChange(oldUserName: String?, newUserName: String?): Boolean {
        // Acts only when the old name is non-empty, differs ignoring case and a current handler
        // exists. For example "abc" to "ABC" does nothing, "" to "abc" (first login) does nothing,
        // "abc" to "xyz" resets.
        if (!TextUtils.isEmpty(oldUserName)
            && (!oldUserName.equals(
                newUserName,
                ignoreCase = true
            ))
            && APP.getCurrHandler() != null
        ) {
            seriesRewardFloatingView?.setIsAccountChanged()

            // 清空lifeTimer的监听后重新初始化
            mLifeTimer?.clearListener()
            // Clearing listeners first makes initLifeTimer take its empty-listener branch and
            // re-add the floating view.
            initLifeTimer()
        }
        // Returns false unconditionally, as onBeforeAccountChange does.
        return false
    }

    private fun resetCoinTask() {
    }

    private fun exposePop(stringId: String) {
        // Driven by the VideoStatusVM exposePop observer; pop exposures are tracked only while the
        // fragment is resumed.
        if (isResumed) {
            TrackUtils.track(
                mViewTrack,
                "get_videoplay_content",
                JSONObject().putIfAbsent(
                    "position",
                    "挂件气泡"
                ).putIfAbsent(
                    "qipao_type",
                    stringId
                )
            )
        }
    }

    private fun clickSlideUp() {
        TrackUtils.track(
            mViewTrack, "click_videoplay_content", JSONObject().putIfAbsent(
                "position", "上滑挂件"
            )
        )
    }

    private fun isRecommendFragment(): Boolean {
        return this is RecommendFeedFragment && this.isResumed
    }

    private fun exposeSlideUp() {
        // Requires the re-armed flag, an existing slide-up task and the resumed state, then clears
        // the flag so the event is not repeated.
        if (isExposeSlide && SlideUpTaskManager.getCurrentTask() != null && isResumed) {
            isExposeSlide = false
            TrackUtils.track(
                mViewTrack,
                "get_videoplay_content",
                JSONObject().putIfAbsent("position", "上滑挂件")
            )
        }
    }

    private fun perCircleComplete(coinNum: Int) {
        TrackUtils.track(
            mViewTrack,
            "get_mod_pendant",
            JSONObject().putIfAbsent(
                "position",
                "pendant"
            ).putIfAbsent(
                "task_name",
                "duration_daily"
            ).putIfAbsent(
                "content_number",
                coinNum.toString() + ""
            ).putIfAbsent(
                "content_type",
                "1"
            )
        )
    }

    private fun isNear100(progress: Float?): Boolean {
        // True for progress of at least 90: 90 gives 100 - 90 = 10 <= 10, so true; 89.5 gives
        // 10.5, so false; null is false.
        if (progress == null) return false
        return 100 - progress <= 10f
    }

    override fun initView() {
        super.initView()
        // Reads EXTRA_TOUFANG from the nested "videoInfo" bundle; only the exact value "toufang"
        // switches APPImpl into that mode.
        if (arguments?.getBundle("videoInfo")?.getString("EXTRA_TOUFANG") == "toufang") {
            APPImpl.setInTouFangMode()
        }
        // Removed again in onStateChanged when the activity reaches ON_DESTROY.
        activity?.lifecycle?.addObserver(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observers are registered before super.onViewCreated; the server read time is fetched
        // only for a logged-in user (non-empty userId).
        initCoinTaskViewModel()
        if (!TextUtils.isEmpty(Account.getInstance().userId)) {
            fetchServerDuration()
        }
        super.onViewCreated(view, savedInstanceState)

        // Ad wiring runs only when the scene view has a page view and mViewModel is non-null; the
        // videoSceneview!! below relies on that check.
        videoSceneview?.pageView()?.let { pageView ->
            mViewModel?.apply {
                adMiddleFeedViewModel.init(activity as Activity, videoSceneview!!, this, PLAY_TYPE)
                adMiddleFeedViewModel.setIsMainTab(isMainTab())
                adMiddleFeedViewModel.setIsSupportMiddleFeedAd(isSupportMiddleAd())
                adMiddleFeedViewModel.setIsSupportMiddleRewardAd(isSupportMiddleRewardVideoAd())

                //底部banner广告
                LOG.E("播放器底通广告_","当前是否延时初始化底通 ？${isDelayInitBottomBanner()} ")
                // The banner block exists only off the main tab and uses the middle-ad view model
                // as its bottom-tip delegate.
                if(!isMainTab()){
                    bottomBannerAdBlock = BottomBannerAdBlock(this@BaseRedPackAndAdFragment,this,PLAY_TYPE,isDelayInitBottomBanner(),bottomTipBlock)
                    bottomBannerAdBlock?.setBottomTipDelegate(adMiddleFeedViewModel)
                }

                //预加载中插广告
                adMiddleFeedViewModel.preLoadAdOnlyOnceToday()
            }
            // Registers the delegate so AdMiddleFeedData items in the page adapter are rendered as
            // middle-feed ads.
            pageView.adapterApply {
                register(AdMiddleFeedData::class.java, AdMiddleFeedItemDelegate(adMiddleFeedViewModel))
            }

            // The observer is tied to the fragment view, so it stays active only as long as the
            // view does.
            adMiddleFeedViewModel.adShowState.observe(viewLifecycleOwner){
                LOG.I("中插信息流广告_","ON_PAGE_SELECTED  adShowState: $it")
                // The pair's first and second values are forwarded unchanged to setShowing.
                adMiddleFeedViewModel.setShowing(activity as Activity, it.first, it.second)
            }
        }

        if (mViewModel != null) {
            // Observed with the activity as owner, so this observer lives until the activity is
            // destroyed rather than the view; null values are ignored.
            videoAgainAdViewModel.slideUpTaskDatas.observe(requireActivity()) {
                if (it != null) {
                    refreshSlideShowData(false)
                }
            }
        }

        // On the main tab bottomBannerAdBlock is still null at this point.
        videoSceneview?.blockManager?.addBlock(bottomBannerAdBlock)

        // 监听父Fragment的生命周期
        parentFragment?.lifecycle?.addObserver(mLifecycleObserver)

        if(isMainTab()) {
            // 主tab隐藏底部广告
            mRootView?.findViewById<FrameLayout>(R.id.fl_bottom_ad)?.visibility = View.GONE
        }

        LOG.D(tagName, "onViewCreated")
        // Requests the reading-task config, then loads the "video again" ad data through the
        // shared view model.
        requestReadTaskConfig()
        requestData()
    }

    private fun requestData() {
        videoAgainAdViewModel.loadVideoAgainAD()
    }

    private val mLifecycleObserver by lazy {
        object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_PAUSE -> {
                    }

                    Lifecycle.Event.ON_DESTROY -> {
                        parentFragment?.lifecycle?.removeObserver(this@BaseRedPackAndAdFragment)
                    }

                    else -> {}
                }
            }
        }
    }

    private fun onAdResume() {
        adMiddleFeedViewModel.onResume()
    }

    override fun onResume() {
        super.onResume()

        // Compares the current userId with the one saved at the last resume; accountName is
        // updated after the comparison.
        val p = PluginRely.isLoginSuccess()
        if (p && !TextUtils.equals(accountName, Account.getInstance().userId)) {
            resetCoinTask()
        }
        // Called on each resume; the in-flight flag prevents duplicate requests.
        requestReadTaskConfig()
        accountName = Account.getInstance().userId
        if (!TextUtils.isEmpty(Account.getInstance().userId)) {
            videoAgainAdViewModel.resume()
        }
        onAdResume()
        // Runs before isPaused is cleared, so the hide-when-no-task check applies only to resumes
        // that follow a pause.
        refreshSlideShowData(true)

        if (isPaused) {
            isPaused = false
            // 允许上滑挂件
            isExposeSlide = true
            exposeSlideUp()
        }
        // onPause cancels the timer but keeps postDelayedVid, so the countdown restarts at full
        // length: with a 30 s limit, pausing after 20 s and resuming waits another 30 s.
        if (!TextUtils.isEmpty(postDelayedVid)) {
            startCountDownTimer((countDownSeconds), postDelayedVid)
        }
    }

    override fun getPlayTime(): Long {
        // Reads the shared counter, so it reflects play time from every fragment using it.
        return playReadDuration.getCurrentDuration()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the account callback, closes the floating reward and tears down both ad
        // components.
        Account.getInstance().removeAccountChangeCallback(this)
        seriesRewardFloatingView?.also {
            SerialFloatingManager.closeSeriesFloatingReward(it)
        }
        adMiddleFeedViewModel.onDestroy()
        bottomBannerAdBlock?.onDestroy()
    }

    override fun onBeforeAccountChange(oldUserName: String?, newUserName: String?): Boolean {
        return false
    }

    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        // Snapshot of the selected item taken once scrolling settles.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            preVodItem = currentItem
        }
        adMiddleFeedViewModel.onPageScrollStateChanged(state)
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // 需要区分 PageSelected onPageScrollStateChanged 都会触发
            val isSlideUpNowsSlot = isSlideUp && isPageSelected
            isPageSelected = false

            LOG.I(tagName,
                "onPageSelected 是否是上滑:  $isSlideUpNowsSlot  上一个： $prePosition ，" +
                        "当前选中： $prePosition addSlideLimitVid: $addSlideLimitVid,是否已经减一过：" +
                        APPImpl.isPlayedVideo(addSlideLimitVid)
            )
            // The vid must have finished its countdown and not already be recorded. Example: A
            // plays past its countdown at position 3, then a swipe to 4 settles, so A is recorded
            // and the task advances once. A swipe from 4 back to 2 sets isSlideUp false and
            // nothing is counted.
            if (isSlideUpNowsSlot && !APPImpl.isPlayedVideo(addSlideLimitVid) && addSlideLimitVid != null) {
                LOG.I(tagName, "onPageSelected addPlayedVideo")
                APPImpl.addPlayedVideo(addSlideLimitVid)
                // 触发分段时间流逝
                addSlideLimit()

                // Cleared so the same vid cannot advance the task again on a later idle event.
                addSlideLimitVid = null
            }
        }
    }

    override fun onPageSelectDuplicate() {
        adMiddleFeedViewModel.onPageSelectDuplicate()
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // On the main tab, each shown item is recorded by a video code built from playId and
        // juJiId, both null when the item is not an ExternalVideoModel.
        val dataByPosition = videoSceneview?.pageView()?.getDataByPosition(position)
        dataByPosition?.also {
            if (isMainTab()) {
                APPImpl.addShowVideo(
                    APPImpl.getVideoCode(
                        (it as? ExternalVideoModel)?.collectionInfo?.playId,
                        (it as? ExternalVideoModel)?.juJiId?.toString()
                    )
                )
            }
            currentItem = it
        }
        adMiddleFeedViewModel.onPageSelected(position, dataByPosition)
        // The banner block receives the middle-ad view model's start position together with the
        // page data.
        bottomBannerAdBlock?.onPageSelected(adMiddleFeedViewModel.startPositon, dataByPosition)
        // Uses <=, so the first selection (prePosition -1) and re-selecting the same position both
        // count as upward; 5 to 6 is true, 6 to 5 false.
        isSlideUp = prePosition <= position
        isPageSelected = true
        prePosition = position
    }

    override fun onPause() {
        super.onPause()
        // Saves the floating view's time, reports the duration event and cancels the countdown
        // without clearing postDelayedVid; task upload is posted to the view's queue.
        seriesRewardFloatingView?.saveLastSaveTime()
        playReadDuration.onEventRequested()
        isPaused = true
        mCountdownTimer?.cancel()
        videoSceneview?.post {
            LOG.D("DJ_APM_READ_DURATION", " onpause 上传阅读时长")
            TaskMgr.getInstance().uploadTasks()
        }
    }

    override fun onStop() {
        super.onStop()
        adMiddleFeedViewModel.onStop()
    }

    private fun fetchServerDuration() {
        // The passed callback overrides nothing, so the result is not used here.
        DurationReportViewModel().getUserReadTime(object : DurationReportViewModel.ReadTimeCallback() {

        }
        )
    }

    /**
     * Only ON_DESTROY acts: it unregisters this fragment from the host activity's lifecycle.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
            }

            Lifecycle.Event.ON_START -> {
            }

            Lifecycle.Event.ON_RESUME -> {
            }

            Lifecycle.Event.ON_PAUSE -> {
            }

            Lifecycle.Event.ON_STOP -> {
            }

            Lifecycle.Event.ON_DESTROY -> {
                activity?.lifecycle?.removeObserver(this)
            }

            Lifecycle.Event.ON_ANY -> {
            }

            else -> {
            }
        }
    }

    override fun initData() {
        super.initData()
    }

    /**
     * Open hook that initializes the banner ad manager; it does nothing on the main tab, where no
     * block exists.
     */
    protected open fun initBottomBanner() {
        LOG.E("播放器底通广告_", "延时初始化底通广告。")
        bottomBannerAdBlock?.initBottomAdManager()
    }

    /**
     * 上滑减一后，累加当前上滑任务的分段计数
     */
    private fun addSlideLimit() {
        // Advances the current slide-up task through SlideUpTaskManager using the shared view
        // model. When a reward is due, the view is only touched to hide the slide-up part 1 s
        // later, and only if it is visible and the task was the last one. Otherwise the shown data
        // is refreshed.
        SlideUpTaskManager.addCurrentTaskLimit(object : SlideUpTaskManager.OnAddLimitListener {
            override fun onAddLimitEnd(isNeedAward: Boolean, isLastTask: Boolean,coinNumber: Float) {
                LOG.D(tagName, "onAddLimitEnd")
                // 根据是否当前可以领取，来决定是需要刷新ui数据还是领取后隐藏
                if (isNeedAward) {
                    seriesRewardFloatingView?.let {
                        if (it.visibility == View.VISIBLE && isLastTask) {
                            LOG.D("SlideUpTaskManager", "上滑任务全部完成，且需要让已领取完的红包消失")
                            // The field is re-read inside the delayed runnable, so a view set to
                            // null meanwhile is skipped.
                            HandlerUtil.getCurrHandler().postDelayed({
                                seriesRewardFloatingView?.hideSlideUp()
                            }, 1000)

                            return
                        }
                    }
                    return
                }
                refreshSlideShowData(false)

            }

            override fun onSubTaskFinish() {
                LOG.D(tagName, "onSubTaskFinish")
                seriesRewardFloatingView?.let {
                    if (it.visibility == View.VISIBLE) {
                        // Shows the rewarding state, then refreshes the data 1 s later; nothing
                        // happens if the view is hidden.
                        seriesRewardFloatingView?.setRewarding()
                        seriesRewardFloatingView?.postDelayed({
                            refreshSlideShowData(false)
                        }, 1000)

                        return
                    }
                }
            }
        }, videoAgainAdViewModel)
    }

    override fun onStartPlay(item: VideoModel?, progress: Long, videoDuration: Long) {
        LOG.D(tagName, "onStartPlay")
        super.onStartPlay(item, progress, videoDuration)
        // A null item stops after super; otherwise the vid of getRealCurrentVideoItem is preferred
        // over item.vid for the countdown.
        item ?: return
        addPlayedVideo((getRealCurrentVideoItem() as? VideoModel)?.vid ?: item.vid, progress, videoDuration)
        LOG.D("APPImpl","${this.videoItem?.vid} 是否包含：${isHasPlayCompleted()} ")
        mLifeTimer?.resume()
        LOG.D(tagName, "start()")
        // Resumes the LifeTimer and starts the shared read duration for every non-null start.
        playReadDuration.start()
    }

    private fun isHasPlayCompleted(): Boolean {
        return APPImpl.isContainsVideo(APPImpl.getVideoCode((videoItem as? ExternalVideoModel)?.collectionInfo?.playId,
            (videoItem as? ExternalVideoModel)?.juJiId?.toString())).also {
            LOG.D("APPImpl","视频：${this.videoItem?.vid} 是否已经完成 ：$it")
        }
    }

    private fun addPlayedVideo(vid: String?, progress: Long, videoDuration: Long) {
        // Once every slide-up task is finished, no countdowns are armed.
        if (SlideUpTaskManager.isAllTaskFinish()) return
        val videoModel = getRealCurrentVideoItem() as? VideoModel
        LOG.D(tagName,
            "onStartPlay vid:$vid  ${videoItem?.desc} ---- ${videoModel?.vid}  ${videoModel?.desc} 是否已经减一过：${APPImpl.isPlayedVideo(addSlideLimitVid)} removeCallbacksAndMessages progress:$progress")
        // A pending countdown for a different vid is dropped, including any zero-second post on
        // handlerSlide.
        if (postDelayedVid != null && postDelayedVid != vid) {
            mCountdownTimer?.cancel()
            handlerSlide.removeCallbacksAndMessages(null)
            postDelayedVid = null
        }

        // Arms a countdown only for an unrecorded vid played from position 0, so resuming
        // mid-video arms nothing.
        if (!APPImpl.isPlayedVideo(vid) && progress == 0L) {
            LOG.D(tagName, "postDelayed vid:$vid")
            postDelayedVid = vid
            // 不能让分段时长大于总视频时长
            val videoTimeInSec: Long = videoDuration / 1000
            // Caps the countdown at the video length in whole seconds: a 30 s limit with a 20000
            // ms video gives 20; an 800 ms video truncates to 0.
            countDownSeconds = SlideUpTaskManager.getTimeLimit().coerceAtMost(videoTimeInSec.toInt())
            LOG.I(
                tagName,
                "addPlayedVideo 倒计时：" + countDownSeconds + "配置秒:  " + SlideUpTaskManager.getTimeLimit() + " ,视频时长" + videoTimeInSec
            )
            if (countDownSeconds == 0) {
                // A zero countdown is posted to finish right away instead of starting a timer.
                handlerSlide.post {
                    onCountdownTimerFinish(vid)
                }
            } else {
                startCountDownTimer((countDownSeconds), vid)
            }
        }
    }

    private fun startCountDownTimer(second: Int, vid: String?) {
        mCountdownTimer?.cancel()
        // Counts second * 1000 ms with 1 s ticks that only log; any previous timer is cancelled
        // first so one countdown runs at a time.
        mCountdownTimer = object : CountDownTimer(second * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                LOG.I(tagName, "addPlayedVideo onTick millisUntilFinished  $millisUntilFinished")
            }

            override fun onFinish() {
                onCountdownTimerFinish(vid)
            }
        }.start()
    }

    private fun onCountdownTimerFinish(vid: String?) {
        LOG.I(tagName, "addPlayedVideo 播放超过秒:  $vid")
        LOG.D(tagName, "可以滑动了 postDelayed addSlideLimitVid:$vid 赋值")
        // Marks the vid as eligible for the next settled upward slide and clears the pending vid,
        // so onResume no longer restarts a countdown.
        addSlideLimitVid = vid
        postDelayedVid = null
    }

    private fun trackTime(startTime: Long, endTime: Long, id: String?, isFinish: Boolean) {
        // stay_time is endTime - startTime in the callers' units, and the same value is written to
        // history. String concatenation turns missing fields into the text "null".
        val stayTime = endTime - startTime
        TrackUtils.track(
            mViewTrack,
            "play_time",
            JSONObject()
                .putIfAbsent("duanju_name", "" + videoItem?.collectionInfo?.playName)
                .putIfAbsent("duanju_id", "" + videoItem?.collectionInfo?.playId)
                .putIfAbsent("juji_name", "" + (videoItem as? ExternalVideoModel)?.collectionInfo?.order?.toString())
                .putIfAbsent("juji_id", "" + (videoItem as? ExternalVideoModel)?.juJiId)
                .putIfAbsent("stay_time", stayTime)
                .putIfAbsent("end_time", endTime)
                .putIfAbsent("start_time", startTime)
                .putIfAbsent("accessplay_source", getFromScene(videoItem?.collectionInfo?.playId))
                .putIfAbsent("is_finish", isFinish)
        )
        updatePlayDurationToHistory(stayTime)
    }

    fun traceRewardFloatingView(event: String) {
        // Sends the given event with the fixed task_name.
        val jsonObject = JSONObject()
        jsonObject.put("task_name", "看剧赚金币")
        SensorsDataHelper.trackEvent2(event, jsonObject)
    }

    override fun onStopPlay(item: VideoModel?, progress: Long) {
        super.onStopPlay(item, progress)
        // Stop, error and pause all pause the shared duration and the LifeTimer and mark playback
        // stopped; onResumePlay reverses all three.
        playReadDuration.pause()
        mLifeTimer?.pause()
        setPlaying(false)
    }

    override fun onError(type: Int, msg: String, errCode: Int) {
        super.onError(type, msg, errCode)
        playReadDuration.pause()
        mLifeTimer?.pause()
        setPlaying(false)
    }

    override fun onCompletion(item: VideoModel?, progress: Long) {
        super.onCompletion(item, progress)
        // Records the finished episode's video code, the same code isHasPlayCompleted checks.
        APPImpl.addCompletedVideo(APPImpl.getVideoCode((item as? ExternalVideoModel)?.collectionInfo?.playId,
            (item as? ExternalVideoModel)?.juJiId?.toString()))
        LOG.D("APPImpl","视频：${this.videoItem?.vid} 完成，需要暂停任务")
    }

    override fun onPausePlay(item: VideoModel?, progress: Long) {
        super.onPausePlay(item, progress)
        playReadDuration.pause()
        mLifeTimer?.pause()
        setPlaying(false)
    }

    override fun onResumePlay(item: VideoModel?, progress: Long) {
        super.onResumePlay(item, progress)
        playReadDuration.start()
        mLifeTimer?.resume()
        setPlaying(true)
    }

    override fun onFirstFramePrepare(item: VideoModel?) {
        super.onFirstFramePrepare(item)
        // Only visitors (empty userId) register, once per instance. Sticky delivery means a value
        // posted before registration still arrives; trackShow fires when it is "1".
        if (TextUtils.isEmpty(Account.getInstance().userId) && !isVisitorInfoObserved) {
            isVisitorInfoObserved = true
            LiveDataBus.get()
                .withSticky("key_get_first_visitor_info", String::class.java)
                .observe(this, Observer {
                    if (TextUtils.equals(
                            it,
                            "1"
                        )
                    ) {
                        trackShow()
                    }
                })
        }
        // Switches the shared read duration to the newly framed item.
        item?.also { playChange(it)
        }
    }

    private fun playChange(newItem: VideoModel) {
        if (newItem.vid != curItem?.vid) {
        }
        // Uses playId as the book id, or "-1" when the item has no collection info.
        playReadDuration.setBookId(newItem.collectionInfo?.playId ?: "-1")
        playReadDuration.setBookType("shortplay")
        curItem = newItem
    }

    private fun hideSlideUp() {
        // The slide-up part is hidden only while the floating view is visible.
        seriesRewardFloatingView?.let {
            if (it.visibility == View.VISIBLE) {
                seriesRewardFloatingView?.hideSlideUp()
            }
        }
    }

    private fun closeMiddleEpisodeAd() {
        // Advances the page view to the next video.
        videoSceneview?.pageView()?.also {
            it.swipeToNextVideo()
        }
    }

    fun showFloat() {
        // The floating view's visibility is changed only while the fragment is attached; showFloat
        // and hideFloat share this guard.
        if (activity == null) {
            return
        }
        seriesRewardFloatingView?.visibility = View.VISIBLE
    }

    fun hideFloat() {
        if (activity == null) {
            return
        }
        seriesRewardFloatingView?.visibility = View.GONE
    }

    /**
     * 初始化变现的数据源监听
     */
    private fun initCoinTaskViewModel() {
        // Both observers use the activity as owner; goldCutDownStart is observed with no action,
        // and exposePop values go to the tracking method, which only reports while resumed.
        VideoStatusVM.getVideoStatusVM(context)?.apply {
            goldCutDownStart?.observe(requireActivity()) {
            }
        }
        VideoStatusVM.getVideoStatusVM(context)?.apply {
            exposePop?.observe(requireActivity()) {
                exposePop(it)
            }
        }
    }


    fun clickCoinFloat() {

        // On the recommend feed page the recommend-feed click event is sent, with series fields
        // added only when videoItem is an ExternalVideoModel; any other page sends the play-page
        // red-packet click.
        if (pageName?.equals("推荐feed页") == true) {
            TrackUtils.track(
                mViewTrack,
                "click_recommendfeed_content",
                JSONObject().putIfAbsent("position", "金币挂件").putIfAbsent("page", pageName)
                    .putIfAbsent("page_type", "recommendfeed")
                    .apply {
                        if (this@BaseRedPackAndAdFragment.videoItem is ExternalVideoModel){
                            val videoItem = (this@BaseRedPackAndAdFragment.videoItem as ExternalVideoModel?)
                            this.putIfAbsent("duanju_name",videoItem?.collectionInfo?.playName)
                            // toString on a null playId or juJiId yields the text "null" rather
                            // than omitting the field.
                            this.putIfAbsent("duanju_id",(videoItem?.collectionInfo?.playId.toString()))
                            this.putIfAbsent("juji_name",(videoItem?.collectionInfo?.order?.toString()))
                            this.putIfAbsent("juji_id",(videoItem?.juJiId.toString()))
                        }

                    }
            )
        } else {
            TrackUtils.track(
                mViewTrack, "click_play_content",
                JSONObject()
                    .putIfAbsent("position", "红包挂件")
                    .putIfAbsent("page_type", "play")
                    .putIfAbsent("page", this@BaseRedPackAndAdFragment.pageName)
            )
        }
    }

    fun clickGoldFloat() {
        // Fixed placeholder values (-1 and "0") are sent along with the current video's desc and
        // vid.
        TrackUtils.track(
            mViewTrack,
            "click_mod_pendant",
            JSONObject()
                .putIfAbsent("position", "pendant")
                .putIfAbsent("task_name", "duration_daily")
                .putIfAbsent("task_status", "0")
                .putIfAbsent("content_id", "-1")
                .putIfAbsent("content_number", "-1")
                .putIfAbsent("rockon_time", -1)
                .putIfAbsent("duanshipin_name", videoItem?.desc.toString() + "")
                .putIfAbsent("duanshipin_id", videoItem?.vid + "")
                .putIfAbsent("content_type", "2")
        )
    }

    private fun showGoldFloat() {
        // Tracked only while resumed.
        if (this@BaseRedPackAndAdFragment.isResumed.not()) {
            return
        }
        TrackUtils.track(
            mViewTrack,
            "get_mod_pendant",
            JSONObject()
                .putIfAbsent("position", "pendant")
                .putIfAbsent("task_name", "duration_daily")
                .putIfAbsent("content_id", "-1")
                .putIfAbsent("content_number", "-1")
                .putIfAbsent("task_status", "0")
                .putIfAbsent("content_type", "2")
        )
    }

    fun showBannerAdEvent() {
        // Show and click use the same position value with the show or click event names from the
        // overrides above.
        doTrackEvent(
            getShowEventName(),
            JSONObject().putIfAbsent("position", "底部广告区关闭按钮")
        )
    }

    fun clickCloseBannerAdEvent() {
        doTrackEvent(
            getClickEventName(),
            JSONObject().putIfAbsent("position", "底部广告区关闭按钮")
        )
    }

    /**
     * 更新播放时长到历史记录
     *
     * @param duration
     */
    open fun updatePlayDurationToHistory(duration: Long) {
        // Writes to history only when the current item has a playId and the feed view model
        // exists.
        videoItem?.collectionInfo?.playId?.also { playId ->
            mViewModel?.updatePlayDurationToHistory(duration, playId)
        }
    }

    fun removeInsertedMiddleAd() {
        // Delegates to the middle-ad view model to remove the inserted ad.
        adMiddleFeedViewModel.removeInsertedAd()
    }

}
