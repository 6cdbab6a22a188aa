/*
 * Turns watch and reading time into coin rewards on a floating pendant. Timer ticks arrive in
 * onTime, add up in progressTime and fill the progress circle. Each full cycle plays a Lottie coin
 * animation. refreshReadGoldTask stores the server task and its watched seconds, and refreshData
 * walks the task's configs to pick the current stage, the cycle length and the coins per cycle.
 * When no stage is left to earn, refreshData instead holds the pendant finished and stops the
 * timer through the listener. Completion is judged by getCompleteTime against each config's time,
 * and a second slide-up panel below the circle shows counts from SlideUpTaskManager.
 */
package com.torbedor.iReader.widget.floatingview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.dj.chamei.R
import com.torbedor.app.shortplay.base.util.SlideUpTaskManager
import com.torbedor.app.shortplay.player.ui.fragment.BaseRedPackAndAdFragment
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.util.AnimatorCreator
import com.torbedor.app.vod.scene.ui.guanyue.video.scene.shortplay.util.LifeTimer
import com.torbedor.iReader.account.AccountHelper
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.task.ConfigItem
import com.torbedor.iReader.read.task.ReadGoldTask
import com.torbedor.iReader.task.ReadDuration
import com.torbedor.iReader.task.TaskMgr
import com.torbedor.iReader.tools.ABTestUtil
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.widget.CustomProgressCircle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max

/**
 * Registered as a LifeTimer listener, it receives ticks in onTime and start notices in
 * onTimerStart; it never starts or stops the timer itself but asks onFloatingViewListener to.
 */
class SeriesRewardFloatingView(private val activity: Activity) : BaseFloatingLayout(activity),
    LifeTimer.LifeTimerListener {
    private val TAG = "SeriesRewardFloatingView"

    /**
     * Receives stopTimer, reStartTimer and onJumpH5 requests; every call is null-safe, so before
     * setOnFloatingViewListener these requests are dropped.
     */
    private var onFloatingViewListener: OnFloatingViewListener? = null

    private var mReadGoldTask: ReadGoldTask? = null

    /**
     * Set when refreshData finds no config that is running, unfinished or claimable; onTime then
     * stops the timer, and the coin animation's end switches to the finished image.
     */
    private var isGoldTaskCompleted = false
    /**
     * Set when no config still needs time but one is still status 0 or claimable (status 2); the
     * circle is held full and the timer stopped. checkTaskStatus clears both flags on the next
     * refresh that finds a running config.
     */
    private var isGoldTaskCompletedLocal = false
    /**
     * When true, the get-gold badge is shown at the end of each coin animation.
     */
    private var isShowGetGold = false // 是否显示领取金币
    private var mReadDuration: ReadDuration? = null
    /**
     * Milliseconds gathered toward the current cycle; reset to 0 when a cycle completes and
     * re-seeded from total time by refreshData.
     */
    private var progressTime: Long = 0


    /**
     * Coins for an ordinary finished cycle; rewardCycleGoldNum is for the cycle that completes a
     * config and also carries the remainder of the division. Both are set in refreshData.
     */
    private var pendantCycleGoldNum = 0
    private var rewardCycleGoldNum = 0
    private var mGoldNum = 0

    /**
     * Lower bound for a cycle, so a config with a zero or small pendantCycleTime still gets at
     * least 15 s per circle.
     */
    private val MIN_REWARD_GRANT_TIME_MS = 15000L             // 最小时间间隔
    private var pendantCycleTime = MIN_REWARD_GRANT_TIME_MS            // 单圈时长

    /**
     * The config currently being earned toward; while null, a finished cycle in onTime only
     * animates.
     */
    private var mConfigItem: ConfigItem? = null
    /**
     * Set by setIsAccountChanged so that the next refreshData re-seeds progressTime even when
     * initProgressTime is false.
     */
    private var isAccountChanged = false
    private val PROGRESS_WH = Util.dipToPixel2(56)
    /**
     * Sub-second part in ms of the complete time, saved before a report and handed to ReadDuration
     * by complementReadDurationTime.
     */
    private var lastSaveTime: Long = 0            // 记录误差阅读时长，用于补偿。
    /**
     * Server-reported series watch time, converted from seconds to ms in refreshReadGoldTask.
     */
    private var serverWatchSeriesTime: Long = 0


    private val linearContainer = LinearLayout(activity)

    private var overStatus: ImageView? = null

    private val progressContainer = RelativeLayout(activity)
    private val progressCircle: CustomProgressCircle
    private val animGold: LottieAnimationView
    private val goldNum: TextView
    private val redGold: ImageView
    private val redPackageContainer = LinearLayout(activity)
    private val containerParams: LinearLayout.LayoutParams
    private val ivGetGold: ImageView
    private val ivGetGoldParams: LinearLayout.LayoutParams
    private val slideUpView = LinearLayout(activity)
    private val slideTvTop = TextView(activity)
    private val slideTvStatus = TextView(activity)
    private val slideTvTitle = TextView(activity)
    private val slideTaskContainer = RelativeLayout(activity)
    private val slideTvTag = TextView(activity)

    init {
        // These edge values are not declared in this class; they are set to this pendant's dp
        // values converted to pixels before the layout params are applied.
        MARGIN_TOP_EDGE = Util.dipToPixel2(130)
        MARGIN_BOTTOM_EDGE = Util.dipToPixel2(189)
        LEFT_RIGHT_DIFFERENCE = Util.dipToPixel2(127)
        layoutParams = defaultLayoutParams

        linearContainer.orientation = LinearLayout.VERTICAL
        // Vertical stack: the red-package block (circle plus badge) on top, the slide-up task
        // block below.
        var params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        addView(linearContainer, params)

        redPackageContainer.orientation = LinearLayout.VERTICAL
        params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        linearContainer.addView(redPackageContainer, params)

        // The circle area is a fixed 56dp square; the finished image in
        // setRewardFloatingViewStatusOver uses the same size, so the pendant keeps its footprint.
        containerParams = LinearLayout.LayoutParams(PROGRESS_WH, PROGRESS_WH)
        containerParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        redPackageContainer.addView(progressContainer, containerParams)

        progressCircle = CustomProgressCircle(activity, null)
        // Circle, Lottie animation, coin count text and static coin icon are layered in one
        // RelativeLayout, so startAddCoinAnim swaps what shows in the same spot by hiding and
        // fading them.
        val circleParams = RelativeLayout.LayoutParams(-1, -1)
        circleParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        progressContainer.addView(progressCircle, circleParams)
        progressCircle.setCircleStrokeWidthDp(2)
        progressCircle.setCircleStrokeCap(Paint.Cap.ROUND)

        animGold = LottieAnimationView(activity)
        animGold.setAnimation(R.raw.series_reward_gold)
        val animParams = RelativeLayout.LayoutParams(-1, -1)
        animParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        animParams.setMargins(
            Util.dipToPixel2(1),
            Util.dipToPixel2(1),
            Util.dipToPixel2(1),
            Util.dipToPixel2(1)
        )
        animGold.setLayoutParams(animParams)
        progressContainer.addView(animGold)
        // Hidden until startAddCoinAnim; the animation listener hides it again on end or cancel.
        animGold.visibility = GONE

        goldNum = TextView(activity)
        goldNum.setTextColor(Color.parseColor("#FF900D"))
        goldNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        goldNum.typeface = Typeface.DEFAULT_BOLD
        val goldNumParms = RelativeLayout.LayoutParams(-2, -2)
        goldNumParms.addRule(RelativeLayout.CENTER_HORIZONTAL)
        goldNumParms.setMargins(
            0, Util.dipToPixel2(4),
            0, 0
        )
        // Starts transparent and gone, so the fade started in onAnimationStart controls when the
        // count appears.
        goldNum.alpha = 0f
        goldNum.visibility = GONE
        progressContainer.addView(goldNum, goldNumParms)

        redGold = ImageView(activity)
        redGold.setBackgroundResource(R.drawable.icon_gold_bg)
        val params1 = RelativeLayout.LayoutParams(Util.dipToPixel2(26), Util.dipToPixel2(28))
        params1.addRule(RelativeLayout.CENTER_IN_PARENT)
        progressContainer.addView(redGold, params1)

        ivGetGold = ImageView(activity)
        // Under the login-reward experiment a logged-out user sees the login badge at once;
        // otherwise the badge stays hidden until refreshData finds a claimable config.
        if (ABTestUtil.isDurationTaskLoginRewardNew()) {
            if (!PluginRely.isLoginSuccess()) {
                ivGetGold.setBackgroundResource(R.drawable.icon_not_login)
                ivGetGold.visibility = VISIBLE
            } else {
                ivGetGold.setBackgroundResource(R.drawable.icon_get_gold_in)
                ivGetGold.visibility = GONE
            }
        } else {
            ivGetGold.setBackgroundResource(R.drawable.icon_get_gold_in)
            ivGetGold.visibility = GONE
        }
        ivGetGoldParams = LinearLayout.LayoutParams(
            Util.dipToPixel2(54),
            Util.dipToPixel2(20)
        )
        ivGetGoldParams.gravity = Gravity.CENTER_HORIZONTAL
        // The negative top margin pulls the badge 10dp up over the bottom of the circle.
        ivGetGoldParams.setMargins(0, Util.dipToPixel2(-10), 0, 0)
        redPackageContainer.addView(ivGetGold, ivGetGoldParams)

        // Hidden until showOrHideRedPackageView(true).
        redPackageContainer.setVisibility(GONE)
        // A tap opens the welfare page with the complete time in whole seconds. Under the
        // experiment a logged-out user logs in first, and the page opens in the login callback.
        // onJumpH5 is called after the branch, whichever path was taken.
        redPackageContainer.setOnClickListener({
            if (Util.inQuickClick()) return@setOnClickListener
            if (ABTestUtil.isDurationTaskLoginRewardNew()) {
                if (!PluginRely.isLoginSuccess()) {
                    val bundle = Bundle().also {
                        it.putString("loginTriggerPosition", "短剧详情页挂件登录点")
                    }
                    AccountHelper.launchLoginWithBundle(
                        activity,
                        bundle
                    ) {
                        openWelfare(activity, "shortPlayer", completeTimeSecond)
                    }
                } else {
                    openWelfare(activity, "shortPlayer", completeTimeSecond)
                }
            } else {
                openWelfare(activity, "shortPlayer", completeTimeSecond)
            }

            onFloatingViewListener?.onJumpH5()
        })


        // 上滑
        slideUpView.setId(R.id.slide_ll)
        slideUpView.setOrientation(LinearLayout.VERTICAL)
        slideUpView.setBackgroundResource(R.drawable.slide_task_bg)

        val slideTopLayout = LinearLayout(activity)
        slideTopLayout.setOrientation(LinearLayout.VERTICAL)
        slideTopLayout.setBackgroundResource(R.drawable.slide_task_top_bg)
        slideTopLayout.setGravity(Gravity.CENTER)
        // The top part is 44x30dp and holds the slide-up label and the remaining count.
        var paramsTemp: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(Util.dipToPixel2(44), Util.dipToPixel2(30))
        paramsTemp.gravity = Gravity.CENTER_HORIZONTAL
        paramsTemp.setMargins(0, Util.dipToPixel2(1), 0, 0)
        slideUpView.addView(slideTopLayout, paramsTemp)

        // 上滑文案
        slideTvTop.setText(activity.getString(R.string.slide_up))
        slideTvTop.setTextColor(Color.WHITE)
        slideTvTop.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        slideTvTop.setTypeface(Typeface.DEFAULT_BOLD)
        slideTvTop.includeFontPadding = false

        paramsTemp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        paramsTemp.gravity = Gravity.CENTER_HORIZONTAL
        slideTopLayout.addView(slideTvTop, paramsTemp)

        // 第一行次数
        slideTvStatus.setTextColor(Color.WHITE)
        slideTvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        slideTvStatus.setTypeface(Typeface.DEFAULT_BOLD)
        slideTvStatus.includeFontPadding = false
        slideTvStatus.ellipsize = TextUtils.TruncateAt.END
        slideTvStatus.maxLines = 1
        // Filled by setShowData with the remaining count, or by setRewarding with the coin amount.
        slideTvStatus.setText("")

        slideTopLayout.addView(
            slideTvStatus,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        // 第二行文案
        slideTvTitle.setTextColor(Color.parseColor("#07C160"))
        slideTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        slideTvTitle.setGravity(Gravity.CENTER)
        slideTvTitle.setText("领金币")
        slideUpView.addView(
            slideTvTitle,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )


        val slideParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        slideParams.gravity = Gravity.CENTER_HORIZONTAL
        linearContainer.addView(slideTaskContainer, slideParams)

        var layoutParamsTemp = RelativeLayout.LayoutParams(
            Util.dipToPixel2(46),
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParamsTemp.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // The 20dp top margin leaves room for the tag, which is lifted 14dp above the panel's top
        // edge.
        layoutParamsTemp.setMargins(
            0,
            Util.dipToPixel2(20),
            0,
            0
        )
        slideTaskContainer.addView(slideUpView, layoutParamsTemp)
        // 右上角多少笔标签
        slideTvTag.setBackgroundResource(R.drawable.slide_task_tips)
        slideTvTag.setTextColor(Color.WHITE)
        slideTvTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
        slideTvTag.setTypeface(Typeface.DEFAULT_BOLD)
        slideTvTag.setGravity(Gravity.CENTER)
        slideTvTag.setPadding(
            Util.dipToPixel2(6),
            Util.dipToPixel2(0),
            Util.dipToPixel2(6),
            Util.dipToPixel2(2)
        )

        layoutParamsTemp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            Util.dipToPixel2(20)
        )
        // These rules pin the tag to the top end corner of slideUpView, and the -14dp top margin
        // lifts it partly above that corner.
        layoutParamsTemp.addRule(RelativeLayout.ALIGN_TOP, R.id.slide_ll)
        layoutParamsTemp.addRule(RelativeLayout.ALIGN_END, R.id.slide_ll)
        layoutParamsTemp.setMargins(
            Util.dipToPixel2(9),
            Util.dipToPixel2(-14), 0, 0
        )
        slideTaskContainer.addView(slideTvTag, layoutParamsTemp)

        // Hidden until showSlideUp or setShowData finds a task with remaining times.
        slideTaskContainer.setVisibility(GONE)
        // A tap opens the slide-up welfare entry and tracks the click with a label built from the
        // current top and status texts.
        slideTaskContainer.setOnClickListener({
            if (Util.inQuickClick()) return@setOnClickListener
            openWelfareForSlideUp(activity, "shortPlayer", completeTimeSecond)
            SensorsDataHelper.trackSlideUpTaskPendantClick("" + slideTvTop.text + slideTvStatus.text)

        })
    }

    /**
     * Runs from refreshData once a running config exists. If either completion flag was set, the
     * timer had been stopped and is restarted. If the whole task had been finished, the finished
     * image is replaced by the normal views. Both flags are then cleared so the next tick
     * proceeds.
     */
    private fun checkTaskStatus() {
        if (isGoldTaskCompleted || isGoldTaskCompletedLocal) {
            if (PluginRely.isDebug()) LOG.D(TAG, "重启timer")
            onFloatingViewListener?.reStartTimer()
        }
        if (isGoldTaskCompleted) {
            if (PluginRely.isDebug()) LOG.D(TAG, "恢复UI")
            resetViewStatus()
        }
        isGoldTaskCompleted = false
        isGoldTaskCompletedLocal = false
    }

    /**
     * Applies the saved remainder only while reading and only when the current duration exceeds
     * it, then clears it; otherwise it is kept for a later call. Example: lastSaveTime 430 and
     * current duration 60,000 pass -430 to compensateDuration.
     */
    private fun complementReadDurationTime() {
        val tmpRd = mReadDuration ?: return
        if (lastSaveTime > 0 && tmpRd.isInReading()) {
            if (tmpRd.getCurrentDuration() > lastSaveTime) {
                if (PluginRely.isDebug()) LOG.D(TAG, "补充阅读时长：$lastSaveTime")
                tmpRd.compensateDuration(-lastSaveTime)
                lastSaveTime = 0
            }
        }
    }


    /**
     * Sums the four coin sources but only logs the total; the tracked label is chosen by mGoldNum,
     * 去领取 when above 0 and 去赚钱 otherwise.
     */
    private fun computeGoldNum() {
        if (PluginRely.isDebug()) LOG.D(
            "ClickRewardFloatingView",
            "看剧金币：" + computeSerialGoldNum() + ",阅读金币:" + computeReadGoldNum() + ",听书金币:" + computeListenGoldNum() + ",新人阅读金币:" + newUserReadGoldNum
        )
        val cpt = computeSerialGoldNum() + computeReadGoldNum() + computeListenGoldNum() + newUserReadGoldNum
        if (PluginRely.isDebug()) LOG.D("ClickRewardFloatingView", "总金币：$cpt")
        traceRewardFloatingView(
            "get_mod_pendant",
            if (mGoldNum > 0) "去领取" else "去赚钱"
        )
    }

    /**
     * Drops trailing zeros: 3.0 gives 3, 2.5 formats to 2.50 and becomes 2.5, and 1.25 stays 1.25.
     */
    private fun formatWithoutZero(value: Float): String {
        if (value % 1 == 0f) {
            return value.toInt().toString() // 如果是标准整数，去掉 .00
        }
        return String.format("%.2f", value).trimEnd('0').trimEnd('.') // 去掉末尾多余的0
    }


    /**
     * Total progress in ms is the larger of server watch time plus local reading duration and
     * today's play duration. Example: server 120,000, local 30,000 and today 140,000 give 150,000.
     * A null ReadDuration counts as 0.
     */
    private fun getCompleteTime(): Long {
        val finalReadDuration = mReadDuration?.getCurrentDuration() ?: 0
        val completeTimeTemp = finalReadDuration + serverWatchSeriesTime
        LOG.D(
            TAG,
            "finalReadDuration:" + finalReadDuration + ", serverWatchSeriesTime: " + serverWatchSeriesTime
                    + ", v1:" + completeTimeTemp + ", v2:" + ReadDuration.getTodayPlayDuration()
        )
        return Math.max(
            serverWatchSeriesTime + finalReadDuration,
            ReadDuration.getTodayPlayDuration()
        )
    }

    /**
     * Whole seconds, truncated; the dropped part is what saveLastSaveTime keeps.
     */
    private val completeTimeSecond: Long
        get() = getCompleteTime() / 1000

    /**
     * Config time is in seconds; a null config gives 0 ms.
     */
    private fun getTaskTime(it: ConfigItem?): Long {
        return (if (it == null) 0 else it.time) * 1000L
    }

    /**
     * A null config and any status other than 0 count as done; status 0 is done once
     * getCompleteTime reaches its time. Example: with time 180 s, a complete time of 179,999 ms is
     * not done and 180,000 is.
     */
    private fun isCompleted(it: ConfigItem?): Boolean {
        if (it == null) return true
        LOG.D(
            TAG,
            "是否当前config已完成 status：" + it.status
        )
        return if (it.status == 0) {
            LOG.D(
                TAG,
                "是否当前config已完成 getCompleteTime()：" + getCompleteTime() + ", getTaskTime(it): " + getTaskTime(
                    it
                ) + " "
            )
            getCompleteTime() >= getTaskTime(it)
        } else
            true
    }

    /**
     * Maps progressTime onto the circle's 0..1 range, clamped at both ends. Example: 10,000 ms of
     * a 30,000 ms cycle gives 0.333.
     */
    private fun notifyProcess() {
        var progress = progressTime * 1.0f / pendantCycleTime
        if (progress > 1.0f) {
            if (PluginRely.isDebug()) LOG.D(
                TAG,
                "progress > 1 ，thread:" + Thread.currentThread().name
            )
            progress = 1.0f
        }
        if (progress < 0) {
            if (PluginRely.isDebug()) LOG.D(TAG, "progress < 0")
            progress = 0.0f
        }
        progressCircle.setProgress(progress)
    }

    /**
     * Called on each timer tick with the elapsed ms; the work runs on the main thread because it
     * touches views and the shared fields.
     */
    override fun onTime(time: Long) {
        LOG.D(
            BaseRedPackAndAdFragment.TAG,
            "onTime, this:$activity"
        )
        GlobalScope.launch(Dispatchers.Main) {
            // Either completion flag means the timer should not be running, so the tick asks the
            // listener to stop it and adds nothing.
            if (isGoldTaskCompletedLocal || isGoldTaskCompleted) {
                onFloatingViewListener?.stopTimer()
                return@launch
            }
            LOG.D(
                BaseRedPackAndAdFragment.TAG,
                "onTime--- 更新进度 progressTime: $progressTime, time:$time"
            )
            // Under the login-reward experiment a logged-out user's ticks are discarded, so
            // progress does not grow until login.
            if (!PluginRely.isLoginSuccess() && ABTestUtil.isDurationTaskLoginRewardNew()) {
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "短剧播放任务未登录，不下发金币")
                }
                return@launch
            }
            progressTime += time
            notifyProcess();
            // A cycle completes only when no coin animation is playing. While one plays,
            // progressTime keeps growing and the circle stays clamped full. Any time over the
            // cycle is then dropped by the reset to 0.
            if (progressTime >= pendantCycleTime && animGold != null && !animGold.isAnimating()) {
                progressTime = 0
                goldNum.setText("+$pendantCycleGoldNum")
                // Without a current config there is no stage to report, so only the animation
                // runs.
                if (mConfigItem == null) {
                    startAddCoinAnim()
                    return@launch
                }
                // Stage not yet reached, so this is an ordinary cycle showing the per-cycle coin
                // text.
                if (!isCompleted(mConfigItem)) {
                    startAddCoinAnim()
                } else {
                    // Stage reached: the sub-second remainder is saved and a ReadDuration event is
                    // requested on the IO dispatcher before the delayed work is posted.
                    withContext(Dispatchers.IO) {
                        saveLastSaveTime()
                        mReadDuration?.onEventRequested()
                    }
                    // After 1000 ms the tasks are uploaded, the badge is marked for display and
                    // the text switches to the reward-cycle amount. The configs are then
                    // re-evaluated without hiding the badge or re-seeding progress.
                    val ireaderHander = PluginRely.getIreaderHander()
                    ireaderHander.postDelayed(
                        {
                            TaskMgr.getInstance().uploadTasks()
                            isShowGetGold = true
                            goldNum.setText("+$rewardCycleGoldNum")
                            refreshData(
                                needRefreshStatus = false,
                                initProgressTime = false
                            )
                        }, 1000
                    )
                    startAddCoinAnim()
                }
            }
        }
    }


    /**
     * Acts only when isWelfareOpening is set: it clears the flag, requests the series task config
     * again and applies it through refreshReadGoldTask.
     */
    override fun onTimerStart() {
        if (isWelfareOpening) {
            isWelfareOpening = false
            SerialFloatingManager.requestSeriesReadTaskConfig {
                refreshReadGoldTask(it)
            }
        }
    }

    override fun onTimerStop() {
    }


    /**
     * Entry point for new server data; it must run before refreshData, which reads mReadGoldTask
     * with !!. Passing initProgressTime as true re-seeds the circle from total time.
     */
    fun refreshReadGoldTask(readGoldTask: ReadGoldTask, initProgressTime: Boolean = false) {
        if (PluginRely.isDebug()) LOG.D(TAG, "refreshReadGoldTask")
        mReadGoldTask = readGoldTask
        serverWatchSeriesTime = (readGoldTask.seriesWatchTime.toLong()) * 1000L
        refreshData(needRefreshStatus = true, initProgressTime = initProgressTime)
    }

    /**
     * Walks configs in order: completed ones move preTaskTime forward, the first one not completed
     * becomes the current stage, and the first status 2 and first status 0 configs are noted.
     * Under the login-reward experiment a logged-out user only gets the login badge, and nothing
     * else is recomputed.
     */
    private fun refreshData(needRefreshStatus: Boolean, initProgressTime: Boolean) {
        if (!PluginRely.isLoginSuccess() && ABTestUtil.isDurationTaskLoginRewardNew()) {
            ivGetGold.setBackgroundResource(R.drawable.icon_not_login)
            return
        } else {
            ivGetGold.setBackgroundResource(R.drawable.icon_get_gold_in)
        }
        LOG.D(TAG, "refreshData 开始 - needRefreshStatus: " + needRefreshStatus + ", initProgressTime: " + initProgressTime)

        // A full refresh hides the claim badge; the loop below shows it again if any config has
        // status 2.
        if (needRefreshStatus) {
            LOG.D(TAG, "需要刷新状态，重置金币显示")
            isShowGetGold = false
            ivGetGold.visibility = GONE
        }

        val configItems = mReadGoldTask!!.configs
        LOG.D(TAG, "refreshData configs: " + configItems + ", configs.size: " + configItems.size)
        // preTaskTime ends as the time of the last completed config in list order, and curTaskTime
        // as the time of the current stage, both in ms.
        var preTaskTime: Long = 0
        var curTaskTime: Long = 0
        var coinNum = 0


        var firstUnCompleteItem: ConfigItem? = null //第一个未完成的
        var configItem: ConfigItem? = null // 第一个当前执行任务

        var firstCanDrawItem: ConfigItem? = null //第一个可领取的配置
        for ((index, it) in configItems.withIndex()) {
            LOG.D(TAG, "处理第" + (index + 1) + "个配置 - config: " + it + ", status: " + it.status)
            if (isCompleted(it)) {
                preTaskTime = getTaskTime(it)
                LOG.D(TAG, "配置已完成，更新preTaskTime: " + preTaskTime)
            } else if (configItem == null) {
                configItem = it
                curTaskTime = getTaskTime(it)
                coinNum = it.coin
                LOG.D(TAG, "找到第一个未完成配置 - configItem: " + it + ", curTaskTime: " + curTaskTime+", coinNum: " + coinNum)
            }

            if (firstCanDrawItem == null) {
                if (it.status == 2) {
                    ivGetGold.visibility = VISIBLE
                    isShowGetGold = true
                    LOG.D(TAG, "找到第一个可领取配置 - firstCanDrawItem: " + it)
                    firstCanDrawItem = it
                }
            }
            if (firstUnCompleteItem == null) {
                if (it.status == 0) {
                    LOG.D(TAG, "找到第一个未完成配置 - firstUnCompleteItem: " + it)
                    firstUnCompleteItem = it
                }
            }
        }

        // Nothing is running, unfinished or claimable, so the whole task is over.
        if (configItem == null && firstUnCompleteItem == null && firstCanDrawItem == null) {
            LOG.D(TAG, "任务全部完成 - 设置完成状态并停止定时器")
            isGoldTaskCompleted = true
            setRewardFloatingViewStatusOver()
            onFloatingViewListener?.stopTimer()
            return
        } else if (configItem == null) {
            LOG.D(TAG, "本地任务完成，福利页还没完成 - 停止进度并设置本地完成状态")
            stopProgress()
            isGoldTaskCompletedLocal = true
            onFloatingViewListener?.stopTimer()
            return
        }

        LOG.D(TAG, "检查任务状态")
        checkTaskStatus()

        mConfigItem = configItem
        // Example: a config cycle of 10 s gives max(15,000, 10,000) = 15,000 ms, and 30 s gives
        // 30,000.
        pendantCycleTime = max(MIN_REWARD_GRANT_TIME_MS, configItem.pendantCycleTime * 1000L)
        LOG.D(TAG, "设置单圈时长 - pendantCycleTime: " + pendantCycleTime + ", configItem.pendantCycleTime: " + configItem.pendantCycleTime)

        // 初始化进度刷新进度
        if ((initProgressTime || isAccountChanged) && getCompleteTime() > preTaskTime) {
            LOG.D(TAG, "需要初始化进度时间或账户已变更 - initProgressTime: " + initProgressTime + ", isAccountChanged: " + isAccountChanged)
            isAccountChanged = false
            lastSaveTime = 0
            val newProgressTime = max(0L, (getCompleteTime() - preTaskTime) % pendantCycleTime)
            LOG.D(TAG, "刷新进度 - old: " + progressTime + ", new: " + newProgressTime + ", getCompleteTime: " + getCompleteTime() + ", preTaskTime: " + preTaskTime)
            progressTime = newProgressTime
        }

        // Stage length in ms, from the previous completed stage to the current one.
        val taskTime = curTaskTime - preTaskTime
        LOG.D(TAG, "计算任务时长 - 上个任务完成时间: " + preTaskTime + ", 当前任务完成时长: " + curTaskTime + ", 当前在执行阶段任务所需时长: " + taskTime)

        // Number of full cycles in the stage, at least 1, so the division below is never by zero.
        // Example: a 120,000 ms stage with a 30,000 ms cycle gives 4; a 10,000 ms stage gives 0,
        // raised to 1.
        var circleNum = (taskTime / pendantCycleTime).toInt()
        if (circleNum == 0) {
            circleNum = 1
        }
        LOG.D(TAG, "计算圈数 - circleNum: " + circleNum)
        // Coins are split evenly, with the remainder on the last cycle. Example: 10 coins over 4
        // cycles give 2 per cycle and 10 - 2*3 = 4 for the reward cycle.
        pendantCycleGoldNum = coinNum / circleNum
        rewardCycleGoldNum = coinNum - pendantCycleGoldNum * (circleNum - 1)
        LOG.D(TAG, "计算金币分配 - 单圈金币: " + pendantCycleGoldNum + ", 奖励圈金币: " + rewardCycleGoldNum + ", 单圈时长: " + pendantCycleTime + ", 总金币: " + coinNum)

        // 补充客户端保留的误差阅读时长
        LOG.D(TAG, "补充阅读时长")
        complementReadDurationTime()
        LOG.D(TAG, "refreshData 结束")
    }

    @SuppressLint("SetTextI18n")
    fun setShowData() {
        // Only a positive remaining count updates and shows the panel; with 0 the panel is left as
        // it was.
        val limit = SlideUpTaskManager.getRemainTimes()
        LOG.I(
            "SlideUpTaskManager",
            "setShowData 任务进行中 limit:$limit"
        )
        if (limit > 0) {
            slideTaskContainer.visibility = VISIBLE
            slideTvTop.visibility = VISIBLE
            slideTvTitle.text = "领金币"
            slideTvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            // The remaining count is read again here rather than taken from limit.
            slideTvStatus.setText(SlideUpTaskManager.getRemainTimes().toString() + "次")
            setTagCount(SlideUpTaskManager.getTaskRemainTimes())
            SensorsDataHelper.trackSlideUpTaskPendantShow("" + slideTvTop.text + slideTvStatus.text)
        }
    }

    /**
     * Switches the panel to the payout state: it hides the top label, enlarges the status text and
     * shows the current task's coin amount, which is 0 when there is no task.
     */
    fun setRewarding() {
        slideTvTitle.text = "发放中"
        slideTvTop.visibility = GONE
        slideTvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        val currentTask = SlideUpTaskManager.getCurrentTask()
        val coinNum = currentTask?.taskCoinNum ?: 0.0f
        slideTvStatus.text = formatWithoutZero(coinNum)
    }

    /**
     * 重置UI
     */
    private fun resetViewStatus() {
        // Restores the two containers removed by setRewardFloatingViewStatusOver.
        linearContainer.removeAllViews()
        linearContainer.addView(redPackageContainer)
        linearContainer.addView(slideTaskContainer)
    }

    /**
     * 奖励金币动画停止
     */
    private fun stopAwardAnim() {
        if (animGold != null && animGold.isAnimating) {
            animGold.cancelAnimation()
        }
    }

    /**
     * 进度停止
     */
    private fun stopProgress() {
        progressCircle.setProgress(1f)
    }

    /**
     * 保存上次阅读时长 用于账号迁移之后补充阅读时长
     */
    fun saveLastSaveTime() {
        // 如果存在误差阅读时长就补充阅读时长
        if (lastSaveTime > 0) {
            // A remainder still pending is applied first so it is not overwritten. Then the ms
            // part that completeTimeSecond truncates is kept; for example, 125,430 ms keeps 430.
            complementReadDurationTime()
        }
        // 记录误差阅读时长
        lastSaveTime = getCompleteTime() % 1000
        if (PluginRely.isDebug()) LOG.D(TAG, "缺失阅读时长：$lastSaveTime")
    }

    fun setIsAccountChanged() {
        if (PluginRely.isDebug()) LOG.D(TAG, "onAfterAccountChange")
        isAccountChanged = true
    }

    fun setReadDuration(rd: ReadDuration?) {
        mReadDuration = rd
    }

    fun setOnFloatingViewListener(listener: OnFloatingViewListener) {
        this.onFloatingViewListener = listener
    }

    /**
     * 悬浮球状态完成
     */
    fun setRewardFloatingViewStatusOver() {
        // Cancels any coin animation and replaces all pendant children with one finished image the
        // size of the circle; resetViewStatus undoes this.
        if (PluginRely.isDebug()) LOG.D(TAG, "setRewardFloatingViewStatusOver")
        stopAwardAnim()
        linearContainer.removeAllViews()
        overStatus = ImageView(activity)
        overStatus!!.setBackgroundResource(R.drawable.icon_series_gold_over)
        val lp = LinearLayout.LayoutParams(PROGRESS_WH, PROGRESS_WH)
        linearContainer.addView(overStatus, lp)
    }

    /**
     * 红包divider 显示/隐藏
     *
     * @param isShow
     */
    fun showOrHideRedPackageView(isShow: Boolean) {
        // The guards make repeated calls with the same value no-ops.
        if (isShow) {
            if (redPackageContainer.visibility == VISIBLE) {
                return
            }
            redPackageContainer.visibility = VISIBLE
        } else {
            if (redPackageContainer.visibility != VISIBLE) {
                return
            }
            redPackageContainer.visibility = GONE
        }
    }


    fun getReadDuration(): ReadDuration? {
        return mReadDuration
    }

    fun showSlideUp() {
        // Nothing happens while the pendant itself is not visible.
        if (visibility != VISIBLE)
            return
        // With no current task, or when showing is not allowed, the panel is hidden.
        if (SlideUpTaskManager.getCurrentTask() == null || !SlideUpTaskManager.isCanShowTask()) {
            hideSlideUp()
            return
        }
        if (slideTaskContainer.visibility == VISIBLE) {
            setShowData()
            return
        }
        // Makes the panel visible after setShowData, even when setShowData skipped its update for
        // a zero remaining count.
        setShowData()
        slideTaskContainer.visibility = VISIBLE
    }

    fun hideSlideUp() {
        val view = slideTaskContainer
        // Called before the visibility check; setTagCount itself returns early when the panel is
        // already gone.
        setTagCount(0)
        if (view.visibility == GONE) {
            return
        }
        view.visibility = GONE
    }

    fun setTagCount(count: Int) {
        // The tag is updated only while the panel is shown. It is shown only when
        // SlideUpTaskManager allows tags and the count is positive.
        if (slideTaskContainer.visibility == GONE)
            return
        if (!SlideUpTaskManager.isShowTag()) {
            slideTvTag.visibility = GONE
            return
        }
        if (count <= 0) {
            slideTvTag.visibility = GONE
            return
        }
        slideTvTag.visibility = VISIBLE
        slideTvTag.text = "" + count + "笔"
    }


    /**
     * Replaces earlier listeners, so only the listener added here reacts. The static icon is
     * hidden when the animation starts and faded back in when it ends.
     */
    fun startAddCoinAnim() {
        animGold?.let { it.visibility = VISIBLE }
        animGold?.let { it.removeAllAnimatorListeners() }
        animGold?.let {
            it.addAnimatorListener(object : AnimatorListenerAdapter() {
                // A cancel, as from stopAwardAnim, only hides the animation view; the icon hidden
                // at start is left hidden.
                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    animGold?.let { it.visibility = GONE }
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // At the end of a cycle animation the icon is restored and the coin text
                    // hidden. The claim badge shows if a claim is pending, and the finished image
                    // replaces the pendant if the whole task is done.
                    AnimatorCreator.createAlpha0To1(redGold, 250, 0)
                    animGold?.visibility = GONE
                    goldNum.visibility = GONE
                    if (isShowGetGold) {
                        ivGetGold.visibility = VISIBLE
                    }
                    if (isGoldTaskCompleted) {
                        setRewardFloatingViewStatusOver()
                    }
                }

                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    redGold.visibility = INVISIBLE
                    AnimatorCreator.createAlpha0To1(goldNum, 750, 1500)
                }
            })
        }
        animGold?.let { it.playAnimation() }
    }
}
