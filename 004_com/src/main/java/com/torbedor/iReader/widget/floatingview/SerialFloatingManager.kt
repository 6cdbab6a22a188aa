/*
 * Acts as a process-wide singleton that places and removes reward floating views inside an
 * activity's content area and drives the play-duration and lifetime timers for short-drama
 * playback. Fragment resumes on ActivityBookShelf reach onResumeFromFragment, which debounces a
 * task on the shared handler; that task walks the top fragment chain, maps it to a source string,
 * shows or detaches the click-reward view, and then queues an overlap check. Overlap checks are
 * debounced per activity and pass the visible floating layouts to a lazily built exclusion
 * manager. Player callbacks forward to playReadDuration and the optional mLifeTimer, and every
 * call on mLifeTimer is null-safe, so it does nothing until initLifeTimer has run.
 */
package com.torbedor.iReader.widget.floatingview

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.torbedor.app.shortplay.bottomBar.ShortPlayerContainerFragment
import com.torbedor.app.shortplay.player.ui.fragment.BaseRedPackAndAdFragment
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.util.LifeTimer
import com.torbedor.iReader.DB.SPHelper
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.account.IAccountChangeCallback
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf
import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment
import com.torbedor.iReader.floatingview.CoinTaskManager
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.task.ConfigItem
import com.torbedor.iReader.read.task.ReadQuitInfo
import com.torbedor.iReader.read.task.ReadGoldTask
import com.torbedor.iReader.read.task.TaskUiListener
import com.torbedor.iReader.read.task.ReadTaskManager
import com.torbedor.iReader.read.task.ReadTaskInfo
import com.torbedor.iReader.task.ReadDuration
import com.torbedor.iReader.theme.listener.OnThemeChangedListener
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.ui.fragment.BookLibraryFragment
import com.torbedor.iReader.ui.fragment.MainTabFragment
import com.torbedor.iReader.ui.fragment.base.BaseFragment

import java.lang.ref.WeakReference
import java.util.WeakHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

object SerialFloatingManager :
    IAccountChangeCallback, OnThemeChangedListener {

    /**
     * Log tag for this object; the logging calls below use BaseRedPackAndAdFragment.TAG instead.
     */
    val TAG = "SerialFloatingManager"

    /**
     * Delay in milliseconds used by scheduleOverlapCheck; a call arriving inside this window
     * replaces the pending check, so only the last one runs.
     */
    private const val OVERLAP_CHECK_DELAY_MS: Long = 80L

    /**
     * Pending click-reward visibility task, kept so that a newer fragment resume can cancel it
     * before it runs.
     */
    private var addClickRewardFloatingViewRunnable: Runnable? = null

    /**
     * Simple class names compared against the short-play container's child fragment; on a match
     * the name itself is passed on as the source string.
     */
    private const val FRAGMENT_SHORT_PLAY_TAB = "ShortPlayTabFragment"
    private const val FRAGMENT_DRAMA_HISTORY = "DramaHistoryFragment"

    /** 浮窗重叠互斥管理器 */
    private val mFloatViewMutualExclusionManager by lazy {
        // Built only when a check first finds two or more visible floating layouts.
        FloatViewMutualExclusionManager()
    }

    /** 每个 Activity 待执行的重叠检测 Runnable */
    private val mOverlapCheckRunnableMap = WeakHashMap<Activity, Runnable>()

    /**
     * 收集指定 Activity 主内容容器（android.R.id.content）中所有可见的 BaseFloatingLayout。
     */
    private fun collectFloatingViewsFromContent(activity: Activity): MutableList<WeakReference<View>> {
        // Only direct children of the content container are scanned, so floating layouts nested
        // deeper are not seen, and children that are INVISIBLE or GONE are skipped.
        val floatingViews = mutableListOf<WeakReference<View>>()
        val content = activity.window?.decorView?.findViewById<ViewGroup>(android.R.id.content)
        // With no window or content view an empty list comes back, and the caller then skips
        // resolution because the size is below two.
        if (content == null) return floatingViews
        for (i in 0 until content.childCount) {
            val child = content.getChildAt(i)
            if (child is BaseFloatingLayout && child.visibility == View.VISIBLE) {
                floatingViews += WeakReference(child)
            }
        }
        return floatingViews
    }

    /**
     * 延迟执行重叠检测，同一 Activity 只保留最后一次待执行的检测。
     */
    @JvmStatic
    fun scheduleOverlapCheck(activity: Activity) {
        val handler = PluginRely.getIreaderHander()
        // Cancelling the earlier runnable for this activity collapses bursts: three calls within
        // 80 ms lead to one check, 80 ms after the last call.
        val oldRunnable = mOverlapCheckRunnableMap[activity]
        if (oldRunnable != null) {
            handler.removeCallbacks(oldRunnable)
        }
        // The runnable holds the activity weakly and the map is weak-keyed, so a destroyed
        // activity can be collected before the delay ends; the runnable then returns without work.
        val activityRef = WeakReference(activity)
        val newRunnable = Runnable {
            val target = activityRef.get() ?: return@Runnable
            val floatingViews = collectFloatingViewsFromContent(target)
            // One floating view cannot overlap another, so resolution needs at least two.
            if (floatingViews.size >= 2) {
                mFloatViewMutualExclusionManager.resolveOverlap(floatingViews)
            }
        }
        // The entry is not removed after the runnable runs; it is simply replaced on the next
        // schedule for the same activity.
        mOverlapCheckRunnableMap[activity] = newRunnable
        handler.postDelayed(newRunnable, OVERLAP_CHECK_DELAY_MS)
    }

    /**
     * Returns true only for RecommendFeedFragment, which keeps the click-reward view from being
     * scheduled on that screen.
     */
    private fun ignoreClickRewardFloatingViewShow(curFragmentScreenName: String): Boolean {
        if (curFragmentScreenName == "RecommendFeedFragment") {
            return true
        }
        return false
    }

    /**
     * Returns nothing; it maps the current main tab to a source and applies it. Example: a
     * MainTabFragment showing BKShelfContainerFragment gives "bookshelf", while an unlisted tab or
     * a top fragment that is not MainTabFragment gives "", which detaches the view.
     */
    private fun isShowClickRewardFloatingView(topActivity: Activity) {
        // The cast requires the activity to be an ActivityBase; any other activity throws
        // ClassCastException here.
        val topFragment =
            (topActivity as ActivityBase).coverFragmentManager.topFragment
        if (topFragment is MainTabFragment) {
            val currentItemFragment = topFragment.getCurrentItemFragment()
            // When the main tab has no current item fragment, the view is left exactly as it was.
            if (currentItemFragment != null) {
                if (currentItemFragment is BookLibraryFragment) {
                    changeClickRewardFloatingViewVisibility("bookstore", topActivity)
                } else if (currentItemFragment is BKShelfContainerFragment) {
                    changeClickRewardFloatingViewVisibility("bookshelf", topActivity)
                } else if (currentItemFragment.javaClass.simpleName == "BookCategoryFragment") {
                    changeClickRewardFloatingViewVisibility("category", topActivity)

                } else if (currentItemFragment.javaClass.simpleName == "MineFragment") {
                    changeClickRewardFloatingViewVisibility("mine", topActivity)
                } else if (currentItemFragment is ShortPlayerContainerFragment) {
                    // Inside the short-play container only the two known child names produce a
                    // source; any other child, or none, leaves "", which hides the view.
                    val curFragment = currentItemFragment.currentFragment
                    var screenName = ""
                    if (curFragment != null) {
                        val className = curFragment.javaClass.simpleName
                        if (className == FRAGMENT_SHORT_PLAY_TAB) {
                            screenName = FRAGMENT_SHORT_PLAY_TAB
                        } else if (className == FRAGMENT_DRAMA_HISTORY) {
                            screenName = FRAGMENT_DRAMA_HISTORY
                        }
                    }
                    changeClickRewardFloatingViewVisibility(screenName, topActivity)
                } else {
                    changeClickRewardFloatingViewVisibility("", topActivity)

                }
            }
        } else {
            changeClickRewardFloatingViewVisibility("", topActivity)
        }
    }

    private fun setOnAccountChanged() {
        Account.getInstance().addAccountChangeCallback(SerialFloatingManager)
    }

    /**
     * 是否支持短剧浮窗的 fragment
     */
    private fun supportSerialFloatView(curFragmentScreenName: String): Boolean {
        if (curFragmentScreenName == "RecommendFeedFragment") {
            return true
        }
        if (curFragmentScreenName == "EpisodesDetailsFeedFragment") {
            return true
        }
        return false
    }

    /**
     * A non-empty source updates the view, attaches it to the content frame if it has no parent,
     * and shows it; an empty source only detaches it, so the instance from getInstance can be
     * attached again later.
     */
    fun changeClickRewardFloatingViewVisibility(source: String, activity: Activity) {
        val clickRewardFloatingView = ClickRewardFloatingView.getInstance(activity)
        if (source.isNotEmpty()) {
            clickRewardFloatingView.setSource(source)
            // Checking the parent keeps the view from being added twice, which ViewGroup.addView
            // rejects with an IllegalStateException.
            if (clickRewardFloatingView.parent == null) {
                val rootView =
                    activity.window.decorView.findViewById<FrameLayout>(android.R.id.content)
                rootView?.addView(clickRewardFloatingView)
            }
            clickRewardFloatingView.show()
        } else {
            if (clickRewardFloatingView.parent != null) {
                (clickRewardFloatingView.parent as ViewGroup).removeView(clickRewardFloatingView)
            }
        }
    }

    /**
     * 清除掉
     */
    fun closeSeriesFloatingReward(seriesRewardFloatingView: SeriesRewardFloatingView?) {
        // A null or already detached view is ignored, so a repeated call does nothing.
        if (seriesRewardFloatingView != null) {
            if (seriesRewardFloatingView.parent != null) {
                (seriesRewardFloatingView.parent as ViewGroup).removeView(
                    seriesRewardFloatingView
                )
            }
        }
    }

    /**
     * Only the recommend feed child counts: it gives "bookStore" under BookLibraryFragment and
     * "theater" under ShortPlayerContainerFragment, and every other path returns "". The result
     * becomes the tag suffix used by openSeriesFloatingReward.
     */
    fun getFeedTabSource(activity: Activity): String {
        var tabSource = ""
        val topFragment =
            (activity as ActivityBase).coverFragmentManager.topFragment
        LOG.D(BaseRedPackAndAdFragment.TAG, "curTopFragment:$topFragment")
        if (topFragment is MainTabFragment) {
            val curFragment = topFragment.getCurrentItemFragment()
            if (curFragment != null) {
                LOG.D(BaseRedPackAndAdFragment.TAG, "currentItemFragment:$curFragment")
                if (curFragment is BookLibraryFragment) {
                    val childFragment = curFragment.getCurrentBookFragment()
                    if (childFragment != null) {
                        LOG.D(
                            BaseRedPackAndAdFragment.TAG,
                            "curFragment:$childFragment"
                        )
                        if (childFragment.javaClass.simpleName == "RecommendFeedFragment") {
                            tabSource = "bookStore"
                        }
                    }
                    return tabSource
                }
                if (curFragment is ShortPlayerContainerFragment) {
                    val childFragment = curFragment.currentFragment
                    if (childFragment != null) {
                        LOG.D(
                            BaseRedPackAndAdFragment.TAG,
                            "curFragment:$childFragment"
                        )
                        if (childFragment.javaClass.simpleName == "RecommendFeedFragment") {
                            tabSource = "theater"
                        }
                    }
                }
                return tabSource
            }
        } else {
            return tabSource
        }
        return tabSource
    }

    /**
     * 获取看剧时长
     */
    fun getPlayTime(): Long {
        // Reads the accumulated value from playReadDuration, which is created on first access if
        // no earlier call made it.
        return playReadDuration.getCurrentDuration()
    }

    /**
     * 短剧生命周期内计时器
     */
    private var mLifeTimer: LifeTimer? = null

    /**
     * 短剧播放计时器
     */
    val playReadDuration: ReadDuration by lazy {
        // Created once and reused for the object's lifetime; refreshReadDuration changes its book
        // fields rather than replacing it.
        ReadDuration.create().setReadType(ReadDuration.TYPE_PLAY)
    }

    /**
     * 获取所在tab，用于区分短剧来源
     */
    fun getTabSource(activity: Activity): String {
        var tabSource = ""
        val topFragment =
            (activity as ActivityBase).coverFragmentManager.topFragment
        if (topFragment is MainTabFragment) {
            val curFragment = topFragment.getCurrentItemFragment()
            if (curFragment != null) {
                if (curFragment is BookLibraryFragment) {
                    val childFragment = curFragment.getCurrentBookFragment()
                    if (childFragment != null) {
                        // 是否是短剧Tab
                        if (childFragment.javaClass.simpleName == FRAGMENT_SHORT_PLAY_TAB) {
                            tabSource = "bookstoreShortPlayTab"
                        }
                    }
                    return tabSource
                }
                if (curFragment is BKShelfContainerFragment) {
                    val childFragment = curFragment.currentFragment
                    if (childFragment != null) {

                        if (childFragment.javaClass.simpleName == "SerialFAVFragment") {
                            tabSource = "bookshelfShortPlayTab"
                        }
                    }
                    return tabSource
                }
                if (curFragment is ShortPlayerContainerFragment) {
                    val childFragment = curFragment.currentFragment
                    if (childFragment != null) {
                        val className = childFragment.javaClass.simpleName

                        if (className == FRAGMENT_SHORT_PLAY_TAB) {
                            tabSource = FRAGMENT_SHORT_PLAY_TAB
                        } else if (className == FRAGMENT_DRAMA_HISTORY) {
                            tabSource = FRAGMENT_DRAMA_HISTORY
                        }
                    }
                    return tabSource
                }
                return tabSource
            }
        } else {
            return tabSource
        }
        return tabSource
    }

    /**
     * Looks for a frame tagged "video_view_" plus the feed source and reuses the view inside it
     * tagged "tag_duration_serial_float" plus the same source; on the theater feed the frame tag
     * is "video_view_theater".
     */
    fun openSeriesFloatingReward(activity: Activity): SeriesRewardFloatingView {
        LOG.D(BaseRedPackAndAdFragment.TAG, "openSeriesFloatingReward $activity")
        val feedViewSource = getFeedTabSource(activity)
        val decorView = activity.window.decorView

        val frameLayout =
            decorView.findViewWithTag<FrameLayout>("video_view_" + feedViewSource)
        LOG.D(
            BaseRedPackAndAdFragment.TAG,
            "openSeriesFloatingReward frameLayout: $frameLayout, feedSource:$feedViewSource"
        )

        val seriesRewardTag = "tag_duration_serial_float" + feedViewSource
        var seriesRewardFloatingView: SeriesRewardFloatingView?
        if (frameLayout == null) {
            seriesRewardFloatingView = SeriesRewardFloatingView(activity)
            seriesRewardFloatingView.tag = seriesRewardTag
            return seriesRewardFloatingView
        }
        seriesRewardFloatingView = frameLayout.findViewWithTag(seriesRewardTag)
        LOG.D(
            BaseRedPackAndAdFragment.TAG,
            "openSeriesFloatingReward seriesRewardFloatingView:$seriesRewardFloatingView"
        )
        // The first call for a frame creates and attaches the view; later calls find it by tag, so
        // repeated calls do not stack copies.
        if (seriesRewardFloatingView == null) {
            seriesRewardFloatingView = SeriesRewardFloatingView(activity)
            seriesRewardFloatingView.tag = seriesRewardTag
            frameLayout.addView(seriesRewardFloatingView)
            return seriesRewardFloatingView
        }
        return seriesRewardFloatingView
    }

    /**
     * Only sets the identifiers on playReadDuration; no start or pause is issued here.
     */
    fun refreshReadDuration(bookId: String, bookType: String) {
        playReadDuration.setBookId(bookId)
        playReadDuration.setBookType(bookType)
    }

    /**
     * 初始化在线时长计时器
     */
    fun initLifeTimer() {
        // The timer is created once; later calls return early and keep the existing instance and
        // its state.
        mLifeTimer = if (mLifeTimer == null) {
            LifeTimer()
        } else {
            return
        }
    }

    fun onResumeFromFragment(
        activity: Activity,
        fragmentScreenName: String,
        pageName: String,
        fragment: BaseFragment<*>
    ) {
        // CoinTaskManager is notified for every activity, but the click-reward and overlap work
        // below runs only on ActivityBookShelf.
        CoinTaskManager.instance
            .onFragmentResumed(activity, fragment, pageName)

        if (activity is ActivityBookShelf) {
            // The stored flag defaults to true, so the view is considered unless the key was saved
            // as false.
            val showClickRewardFloating =
                SPHelper.getInstance().getBoolean("key_show_task_floating_view", true)
            if (showClickRewardFloating && !ignoreClickRewardFloatingViewShow(
                    fragmentScreenName
                )
            ) {
                //控制任务浮标的显示和隐藏
                addClickRewardFloatingViewRunnable?.let {
                    // Cancelling the previous task means rapid resumes within 200 ms apply only
                    // the last fragment state.
                    PluginRely.getIreaderHander().removeCallbacks(it)
                }
                addClickRewardFloatingViewRunnable = Runnable {
                    isShowClickRewardFloatingView(activity)
                }
                addClickRewardFloatingViewRunnable?.let {
                    PluginRely.getIreaderHander().postDelayed(it, 200)
                }
            } else {
                // Cancels any pending show so that it cannot add the view back after it is
                // detached here.
                addClickRewardFloatingViewRunnable?.let {
                    PluginRely.getIreaderHander().removeCallbacks(it)
                }
                changeClickRewardFloatingViewVisibility("", activity)
            }
            // Posted after the 200 ms visibility task and then delayed a further 80 ms by
            // scheduleOverlapCheck, so the overlap check runs after the view has been shown or
            // removed; this post itself is never cancelled.
            PluginRely.getIreaderHander().postDelayed({
                scheduleOverlapCheck(activity)
            }, 200)
        }
    }

    /**
     * The lifetime timer gets resume only when isPlaying is true, but start on every call; both
     * calls are skipped if initLifeTimer has not run.
     */
    fun handleOnStartPlay(isPlaying: Boolean) {
        if (isPlaying) {
            mLifeTimer?.resume()
        }
        LOG.D(BaseRedPackAndAdFragment.TAG, "start()")
        mLifeTimer?.start()
        playReadDuration.start()
    }

    fun handleInPause() {
        // Passes the request to playReadDuration without pausing either timer.
        playReadDuration.onEventRequested()
    }

    fun handleOnStopPlay() {
        // Stop, pause and error are handled the same way: both timers are paused.
        playReadDuration.pause()
        mLifeTimer?.pause()
    }

    fun handleOnPausePlay() {
        playReadDuration.pause()
        mLifeTimer?.pause()
    }

    fun handleOnResumePlay() {
        // Restarts the play duration and resumes the lifetime timer, mirroring handleOnPausePlay.
        playReadDuration.start()
        mLifeTimer?.resume()
    }

    fun handleOnError() {
        playReadDuration.pause()
        mLifeTimer?.pause()
    }

    override fun onAfterAccountChange(oldUserName: String?, newUserName: String?): Boolean {
        if (!TextUtils.isEmpty(oldUserName) && !oldUserName.equals(
                newUserName,
                ignoreCase = true
            )
        ) {
            APP.getCurrHandler()
        }
        // Returns false whatever the user names are.
        return false
    }

    override fun onBeforeAccountChange(
        oldUserName: String?,
        newUserName: String?
    ): Boolean {
        // Returns false for every account change.
        return false
    }



    override fun onThemeChanged(refreshAll: Boolean) {
        // Theme changes are forwarded only to CoinTaskManager; the views placed by this object are
        // not refreshed here.
        CoinTaskManager.instance.onThemeChanged(refreshAll)
    }

    /**
     * 埋点
     */
    @Throws(JSONException::class)
    fun traceRewardFloatingView(event: String) {
        // Sends the given event with a fixed task_name property; JSONException is declared because
        // JSONObject.put can throw it.
        val jsonObject = JSONObject()
        jsonObject.put("task_name", "看剧赚金币")
        SensorsDataHelper.trackEvent2(
            event,
            jsonObject
        )
    }

    fun requestSeriesReadTaskConfig(refresh: ((readGoldTask: ReadGoldTask) -> Unit)?) {
        // The fetch starts on an IO coroutine in GlobalScope, so no screen lifecycle cancels it,
        // and this code never switches refresh to the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            ReadTaskManager.getInstance()
                .fetchSeriesTask(object : TaskUiListener {
                    override fun updateTotalCoin(curUsrTotalCoin: Int) {
                    }

                    override fun updateGoldNum(todayGetNum: Int) {
                        // Reads the cached series_reading_task and calls refresh only when it
                        // exists and has configs; any exception, including one thrown by refresh,
                        // is caught and logged only in debug builds.
                        kotlin.runCatching {
                            val openBookConfig =
                                ReadTaskManager.getInstance().getTask("series_reading_task")
                            if (openBookConfig != null) {
                                LOG.D(
                                    BaseRedPackAndAdFragment.TAG,
                                    "getTaskByOpenBookConfig callback: ${openBookConfig.getConfigs()}"
                                )
                                val configs = openBookConfig.getConfigs()
                                if (configs.isNotEmpty()) {
                                    refresh?.invoke(openBookConfig)
                                }
                            }
                        }.onFailure {
                            if (PluginRely.isDebug()) {
                                LOG.E("SeriesRewardFloatingView", "onFailure:${it.message}")
                            }
                        }
                    }

                    override fun showNewUserPopup(task: ConfigItem?) {}

                    override fun updateBookReadTotalTime(totalTime: Long) {}

                    override fun updateNewUserGoldDialogConfig(config: ReadQuitInfo?) {}

                    override fun updateFloatConfig(config: ReadTaskInfo?) {}

                    override fun refreshTaskProgress() {}

                    override fun updateHalfWelfareUrl(url: String?) {}

                    override fun updateRiskBookIds(riskBookIds: MutableSet<String>?) {}

                    override fun showTaskPopup(task: ReadGoldTask?) {}
                })
        }
    }
}
