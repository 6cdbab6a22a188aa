/*
 * Shows a floating coin-task widget over the content frame of whichever activity last passed the
 * interceptors, and keeps its reading countdown in step with reading and TTS state.
 * onFragmentResumed attaches the view and calls loadCoinTask. requestCoinTasks then fetches on IO,
 * parses with Gson and converts the result through mDataProcess, and onLoadTaskEnd shows the
 * result and may start the countdown. The countdown runs on main-looper Handler messages: each
 * tick takes 1000 ms off mShowBean.countTime. At zero, countDownEnd reports reading time, reloads
 * the data after 2 s and re-enables clicks after 2 s. mShowBean, mCountDownStatus, mEntrance and
 * isCoinTaskClickable are shared by every path, and all of them live in the single companion
 * instance.
 */
package com.torbedor.iReader.floatingview

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.gson.Gson
import com.torbedor.iReader.adThird.SensorsDataHelper
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper as TtsManager
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT
import com.torbedor.iReader.read.ui.NoDoubleClickListener
import com.torbedor.iReader.task.ReadDuration
import com.torbedor.iReader.task.ReadDurationCallback
import com.torbedor.iReader.task.TaskMgr
import com.torbedor.iReader.theme.listener.OnThemeChangedListener
import com.torbedor.iReader.tools.ABTestUtil
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.utils.extension.gone
import com.torbedor.utils.extension.visible
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * @Description: 金币任务入口管理类
 */
class CoinTaskManager: OnThemeChangedListener {

    /**
     * One shared instance holds all state, so the floating view, the current activity and the
     * countdown follow whichever page most recently passed onFragmentResumed.
     */
    companion object {
        val instance: CoinTaskManager = CoinTaskManager()
    }

    /** 金币任务请求的 Job */
    private var requestJob: Job? = null

    /** 是否开始了阅读 */
    private var isReadingStarted = false

    /** Json 解析辅助类 */
    private val gson  by lazy {
        Gson()
    }

    /** 金币任务数据仓库 */
    private val mRepository: CoinTaskRepository by lazy {
        CoinTaskRepository()
    }

    private val mDataProcess: CoinTaskDataProcessFactory by lazy {
        // Turns parsed CoinTaskData into the CoinTaskShowBean that is shown, and formats the
        // widget text via calculateMaxCash and calculateTimeInUnit.
        CoinTaskDataProcessFactory()
    }

    private val coroutineExceptionHandler: CoroutineExceptionHandler by lazy {
        // Only logs. Because the scope uses a SupervisorJob, a failing child launch does not
        // cancel the scope, so later loads can still launch.
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                log("coin task coroutine exception : $exception")
            }
        }
    }

    private val scope: CoroutineScope by lazy {
        // Dispatchers.Main is the default, so launches without an explicit dispatcher run on the
        // main thread; the request and upload work switch to Dispatchers.IO explicitly.
        CoroutineScope(Dispatchers.Main + SupervisorJob() + CoroutineName("coin_task") + coroutineExceptionHandler)
    }

    /** Activity拦截器，用于筛选需要展示悬浮的Activity */
    private val mActivityInterceptor: CoinTaskActivityInterceptor by lazy {
        CoinTaskActivityInterceptor()
    }

    /** Fragment拦截器，用于筛选需要展示悬浮的Fragment */
    private val mFragmentInterceptor: CoinTaskFragmentInterceptor by lazy {
        CoinTaskFragmentInterceptor()
    }

    /** 金币任务 Tips 倒计时 Handler Message */
    private val MSG_COUNT_DOWN = 10001011

    /** 金币任务恢复可点击 Handler Message */
    private val MSG_COIN_TASK_CLICKABLE = 10001012

    /** 倒计时结束后的延迟时长 -- 过 2 s 再刷新金币任务 */
    private val MSG_DELAY = 2000L

    /**  倒计时 执行一次的频率，这里设为 1 秒执行一次 */
    private val COUNT_DOWN_DELAY = 1000L

    /** 金币任务 Tips 的倒计时 Handler */
    private val mHandler: Handler by lazy {
        // Both message kinds are identified by their what value, which lets pauseCountDown and
        // countDownEnd cancel pending ticks with removeMessages.
        object : Handler(Looper.getMainLooper()){
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MSG_COUNT_DOWN -> {
                        log("coin task count down, count time : ${getRemainTime()}")
                        updateCountdown()
                    }

                    MSG_COIN_TASK_CLICKABLE -> {
                        log("coin task clickable")
                        // Fires MSG_DELAY (2000 ms) after countDownEnd, ending the window in which
                        // onCoinTaskClick ignores taps.
                        isCoinTaskClickable = true
                    }
                }
            }
        }
    }

    /** CoinTaskManager 关联的界面 */
    private var mActivity: Activity? = null

    /** 倒计时状态 */
    private var mCountDownStatus: CountDownStatus = CountDownStatus.DEFAULT

    /** 以下为计时监听，用于获取当前计时状况 */
    private val durationLifeCallback: ReadDurationCallback by lazy {
        // Registered on ReadDuration in setReadDuration. onStart and onPause flip
        // isReadingStarted, which startCountDownIfNeed requires to be true before ticking.
        object : ReadDurationCallback {
            // 阅读开始
            override fun onStart() {
                isReadingStarted = true
                handleReadingStart()
            }

            // 阅读暂停
            override fun onPause() {
                isReadingStarted = false
                handleReadingPause()
            }

            // 单次计时循环完结
            override fun onTimeSlotFinish(duration: Long) {
                // handleTimeSlotFinish only logs the duration, so slot completion does not change
                // the countdown.
                handleTimeSlotFinish(duration)
            }
        }
    }

    /** 金币任务悬浮View */
    private var mCoinTaskFloatingView: CoinTaskFloatingView? = null

    /** 金币任务入口（阅读页 / 非阅读页 / 关闭） */
    private var mEntrance: CoinTaskFloatingEntrance = CoinTaskFloatingEntrance.DISABLE

    /** 金币任务的任务数据 */
    private var mShowBean: CoinTaskShowBean? = null

    /** 金币任务是否可以点击，在任务完成但是数目还没刷新时，不可以点击，其余情况可以点击 */
    private var isCoinTaskClickable = true

    /**
     * Set by setReadDuration. reportReadingDuration skips its two calls on it while it is still
     * null.
     */
    private var mReadDuration: ReadDuration? = null

    /**
     * Only the reading-page entrance may show the close button; every other entrance hides it.
     */
    private fun checkFloatingViewVisibility() {
        // 只有阅读页能显示关闭按钮
        mCoinTaskFloatingView?.setIsCloseBtnCanShow(mEntrance == CoinTaskFloatingEntrance.READINGPAGE)
    }

    /**
     * A null bean hides the widget without reporting. Otherwise the exposure event is reported
     * even when the entrance does not allow the widget to be shown.
     */
    private fun checkViewCanShowByData(data: CoinTaskShowBean?) {
        if (data == null) {
            log("data is null, then gone the widget.")
            mCoinTaskFloatingView?.gone()
            return
        }
        if (CoinTaskFloatingEntrance.needShowCoinTask(mEntrance)) {
            showWithCoinTaskData(data)
        }
        // 上报曝光量
        report("get_mod_pendant", data.btnName, data.content, data.unClaimedTips)
    }

    /**
     * The countdown has reached zero. Both pending messages are cleared, reading time is reported,
     * and the bean is rebuilt as PROCESSING with countTime 0 and the "待领取" button. A fresh load
     * follows after 2 s. If mShowBean is null, only the status change and the report happen.
     */
    private fun countDownEnd() {
        log("countDownEnd")
        mCountDownStatus = CountDownStatus.COMPLETED
        mHandler.removeMessages(MSG_COUNT_DOWN)
        mHandler.removeMessages(MSG_COIN_TASK_CLICKABLE)
        reportReadingDuration()
        mShowBean?.let { data ->
            // 更新计时完成的状态
            mShowBean = CoinTaskShowBean(
                taskState = TaskState.PROCESSING,
                unClaimedTips = data.unClaimedTips,
                content = mDataProcess.calculateMaxCash(data.maxCash),
                btnName = "待领取",
                maxCash = data.maxCash,
                countTime = 0L,
                needCountDown = false
            )
            // The UI is refreshed right away, so the waiting-to-claim text appears before the
            // reload replaces the data.
            updateCountdownUI()
            scope.launch(Dispatchers.IO){
                delay(MSG_DELAY)
                reloadCoinTask() // 重新刷新数据
            }
            // 两秒之后才允许重新点击
            mHandler.sendEmptyMessageDelayed(MSG_COIN_TASK_CLICKABLE, MSG_DELAY)
        }

    }

    /**
     * 判断当前是否处于开始并处理计时状态
     */
    private fun isCountDownInProgress() = mCountDownStatus == CountDownStatus.PROGRESSING

    private fun loadCoinTask() {
        // Cancel first. A cancelled job is no longer active, so the isActive guard in
        // requestCoinTasks lets the new request through instead of skipping it.
        requestJob?.cancel()
        // Stops any tick from the old bean. startCountDownIfNeed restarts the countdown from the
        // new data once it arrives.
        pauseCountDown() // 每次加载新的数据，都要重置掉原来的计时过程
        scope.launch {
            requestCoinTasks()
        }
    }

    private fun onCloseClick(){
        log("onCloseClick --- ")
        // The view is only hidden, not removed, and the countdown is paused; the saved time is
        // used by CoinTaskFloatingEntrance.
        CoinTaskFloatingEntrance.saveEntranceTime() // 记录关闭入口的时间
        mCoinTaskFloatingView?.gone()
        pauseCountDown()
    }

    private fun onCoinTaskClick(){
        // isCoinTaskClickable is false from the moment updateCountdown hits zero until
        // MSG_COIN_TASK_CLICKABLE arrives 2000 ms later.
        if (!isCoinTaskClickable) {
            log("the task is finishing, can't click, wait for 2 seconds.")
            return
        }
        pauseCountDown()
        reportReadingDuration()
        scope.launch {
            // The page opens 200 ms after the tap, on the main dispatcher, after the countdown has
            // been paused and the duration report started.
            delay(200)
            // The page source comes from the entrance: READINGPAGE gives "reader", OTHER gives
            // "readCashReader", and DISABLE gives an empty string.
            val source = when(mEntrance){
                CoinTaskFloatingEntrance.READINGPAGE -> {
                    "reader"
                }
                CoinTaskFloatingEntrance.OTHER -> {
                    "readCashReader"
                }
                else -> {
                    ""
                }
            }
            // For example, a tap on the reading page yields
            // URL_GOLD_NEWSTYLE?halfPageExperimentValue=<group>&source=reader, where the group
            // comes from ABTestUtil.
            val url = URL.URL_GOLD_NEWSTYLE +  "?halfPageExperimentValue=" + ABTestUtil.getUserGroupEventKey(ABTestUtil.KEY_WELFARE_HALF_PAGE_STYLE) + "&source=${source}"
            val bundle: Bundle = Bundle()
            bundle.putBoolean("BUNDLE_KEY_NOT_FULLSCREEN", true)
            bundle.putBoolean("isEnableGuesture", false)
            DynamicPageLauncher.openPage(true, mActivity, url, bundle, 12296, true)
        }
        // The click event is reported immediately, before the delayed page launch runs.
        mShowBean?.let { report("click_mod_pendant", it.btnName, it.content, it.unClaimedTips) }

    }

    private fun onLoadTaskEnd(data: CoinTaskShowBean?) {
        // The bean is stored before the null check, so a null result also clears the cached task
        // and stops later ticks from using stale data.
        mShowBean = data
        if (data == null) {
            mCoinTaskFloatingView?.gone()
            return
        }
        checkViewCanShowByData(data)
        startCountDownIfNeed()
    }

    /**
     * 暂停任务倒计时
     */
    private fun pauseCountDown() {
        // countTime stays in mShowBean, so a later startCountDownIfNeed resumes from the remaining
        // time rather than from the full time.
        mCountDownStatus = CountDownStatus.PAUSED
        mHandler.removeMessages(MSG_COUNT_DOWN)
    }

    private fun reloadCoinTask() {
        log("reload coin tasks.")
        loadCoinTask()
    }

    /**
     * 上报埋点
     */
    private fun report(eventName: String,
                       content: String,
                       button: String,
                       bundle: String,
                       ) {
        val params = mutableMapOf(
            "task_name" to "阅读得现金",
            "content" to content,
            "button" to button,
            "buddle" to bundle)
        // The four values are sent as one JSON object under the given event name.
        SensorsDataHelper.trackEvent2(eventName, org.json.JSONObject(params as Map<*, *>))
    }

    /**
     * 上报阅读时长
     */
    private fun reportReadingDuration() {
        // No report is made while TTS is playing. Otherwise ReadDuration is switched to real time
        // and asked to emit, and task upload follows 200 ms later on IO.
        if (TtsManager.isPlaying()) {
            log("tts playing , not report reading duration.")
            return
        }
        mReadDuration?.setRealTime(true)
        mReadDuration?.onEventRequested()
        scope.launch(Dispatchers.IO) {
            delay(200)
            TaskMgr.getInstance().uploadTasks()
        }

    }

    private suspend fun requestCoinTasks(){
        // A request still in flight makes this call a no-op; loadCoinTask cancels the old job
        // first, so the guard only catches calls that skip loadCoinTask.
        if (requestJob?.isActive == true) {
            log("coin task request job is active, wait for finish.")
            return
        }
        requestJob = scope.launch(Dispatchers.IO){
            // A null body hides the widget. A parse failure passes null data into
            // mDataProcess.process. The fail branch only logs, leaving the current bean and view
            // unchanged.
            mRepository.getCoinTask(success = {
                log("load coin task success, body = $it")
                if(it == null){
                    // null 表示不展示悬浮球
                    onLoadTaskEnd(null)
                } else {
                    // 处理 JSONObject
                    val data = try {
                        gson.fromJson(it.toString(), CoinTaskData::class.java)
                    } catch (e: Exception) {
                        if (PluginRely.isDebuggable()) {
                            log("parse json = $it to CoinTaskData failed, error msg = ${e.message}")
                        }
                        null
                    }
                    log("original play time : ${data?.day_time_info?.reading}")
                    onLoadTaskEnd(mDataProcess.process(data))
                }

            }, fail = {
                // 处理失败
                log("load coin task failed.")
            })
        }
        // Suspends the caller from loadCoinTask until the repository call inside the job
        // completes.
        requestJob?.join()
    }

    /**
     * 重置所有数据
     */
    private fun resetData() {
        log("reset all data.")
        mShowBean = null
        isCoinTaskClickable = true
    }

    /**
     * Both listeners are set each time the view is attached to a new content frame, and are
     * wrapped in NoDoubleClickListener.
     */
    private fun setClickListeners(){
        mCoinTaskFloatingView?.setCoinTaskClickListener(NoDoubleClickListener {
            onCoinTaskClick()
        })
        mCoinTaskFloatingView?.setCloseListener(NoDoubleClickListener {
            onCloseClick()
        })
    }

    /**
     * 设定数据，并显示悬浮View
     */
    private fun showWithCoinTaskData(data: CoinTaskShowBean){
        // The close-button rule is applied before the view is made visible and filled with count,
        // content and button text.
        checkFloatingViewVisibility()
        mCoinTaskFloatingView?.let {
            it.visible()
            it.setCount(data.unClaimedTips)
            it.setContent(data.content)
            it.setBtnText(data.btnName)
        }
    }

    private fun startCountDownIfNeed() {
        // A countdown only runs on the reading page, after reading has started, while TTS is
        // silent, and while the task is in neither the UNCLAIMED nor the COMPLETED state.
        if (mEntrance != CoinTaskFloatingEntrance.READINGPAGE) {
            log("not reading page, needn't recycle the timer.")
            return
        }
        if (!isReadingStarted) {
            log("reading not started, won't start countdown.")
            return
        }
        if (TtsManager.isPlaying()) {
            log("tts playing, won't start countdown.")
            return
        }
        // 只有当显示未完成的状态下才能进行 countdown
        if (mShowBean == null || mShowBean?.taskState == TaskState.UNCLAIMED || mShowBean?.taskState == TaskState.COMPLETED) {
            log("data is null or state is : ${mShowBean?.taskState}, can't start countdown.")
            return
        }
        // Clears any pending tick, so repeated calls (for example onStart after a load) never
        // leave two ticks queued.
        mHandler.removeMessages(MSG_COUNT_DOWN)
        // 1. 从现有数据中获取倒计时时长
        val countTime = mShowBean?.countTime ?: 0L
        log("countdown time : $countTime")
        // A bean that already has no time left goes straight to countDownEnd, which shows the
        // claim state and schedules a reload.
        if (countTime <= 0 ) {
            // 终结倒计时
            log("stop countdown, for the count time : $countTime")
            countDownEnd()
            return
        }
        // 2. 开启倒计时，或接管倒计时
        mCountDownStatus = CountDownStatus.PROGRESSING
        // The first tick comes one second after start. For example, countTime 3000 shows 2000
        // after 1 s.
        mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, COUNT_DOWN_DELAY)

    }

    /**
     * Remaining countdown time in milliseconds, or 0 when there is no task.
     */
    fun getRemainTime() = mShowBean?.countTime ?: 0L

    fun log(message: String) {
        if (PluginRely.isDebuggable()) {
            // Logs only in debuggable builds.
            Log.e("CoinTaskViewModel", message)
        }
    }

    fun onFragmentResumed(activity: Activity, fragment: BaseFragment<*>, pageName: String){
        // A false result disables the entrance but leaves the existing view as it is.
        if (mActivityInterceptor.intercept(activity, pageName)) {
            log("onFragmentResumed : activity: ${activity::class.java.simpleName}")
            mActivity = activity
            val interceptor = mFragmentInterceptor.intercept(fragment, pageName)
            // The view is built once, with the first qualifying activity as its context, and is
            // then moved between the content frames of later activities.
            if (mCoinTaskFloatingView == null) {
                // 当前 Show 的界面未定，所以后面要需要显示悬浮时，利用 Activity 加入，加入完毕以后再改变可见性
                mCoinTaskFloatingView = CoinTaskFloatingView(activity).apply{
                    // 初始不显示
                    visibility = View.GONE
                }
            }
            // The close button stays hidden until showWithCoinTaskData applies the entrance rule.
            mCoinTaskFloatingView?.setIsCloseBtnCanShow(false)
            val coinTaskFloatingView = mCoinTaskFloatingView ?: kotlin.run {
                // 悬浮View不存在则终止流程
                log("coin task floating view is null.")
                return
            }
            // 初始化入口值
            mEntrance = if (activity is Activity_BookBrowser_TXT) {
                // 阅读页
                CoinTaskFloatingEntrance.READINGPAGE
            } else {
                CoinTaskFloatingEntrance.OTHER
            }

            // 每次进入都需手动设定夜间模式，这里判断之前需要手动完成阅读页入口值的初始化
            coinTaskFloatingView.onThemeChanged(if (mEntrance == CoinTaskFloatingEntrance.READINGPAGE) {
                PluginRely.getEnableNight()
            } else {
                false
            })

            // If the content frame is missing, the view stays in its previous parent.
            val content = activity.window.decorView.findViewById(android.R.id.content) as FrameLayout? ?: return
            val parentView = coinTaskFloatingView.parent
            log("activity : ${activity.javaClass.simpleName}, fragment : ${fragment.javaClass.simpleName}, pageName : $pageName, interceptor : $interceptor, parentView : $parentView")
            // The view is detached from the old page before the show check, so a page that fails
            // the check leaves the widget attached nowhere.
            if (parentView != null) {
                (parentView as ViewGroup).removeView(coinTaskFloatingView)
            }
            // Needs both the fragment interceptor and the entrance rule to allow showing; only
            // then is the view added, wired up and loaded.
            if (!interceptor || !CoinTaskFloatingEntrance.needShowCoinTask(mEntrance)) {
                log("not show.")
                return
            }
            content.addView(coinTaskFloatingView)
            setClickListeners() // 设定监听
            loadCoinTask()

        } else {
            // 关闭
            mEntrance = CoinTaskFloatingEntrance.DISABLE
            log("coin task manage activity interceptor : false.")
        }
    }


    /**
     * Forwards theme changes to the floating view when one exists.
     */
    override fun onThemeChanged(refreshAll: Boolean) {
        mCoinTaskFloatingView?.onThemeChanged(refreshAll)
    }

    fun setReadDuration(duration: ReadDuration) {
        mReadDuration = duration.apply {
            // Routes reading start, pause and slot callbacks into this manager.
            setMainListener(durationLifeCallback)
        }
    }

    fun ttsPause() {
        // Only logs. The countdown resumes on the next ReadDuration onStart, provided TTS is no
        // longer playing then.
        log("tts pause.")
    }

    fun ttsStart() {
        log("tts start, need to pause the reading.")
        // TTS start is handled like a reading pause: the countdown stops and isReadingStarted
        // becomes false.
        isReadingStarted = false
        handleReadingPause()
    }

    private fun handleReadingPause() {
        log("handleReadingPause")
        pauseCountDown()
    }

    private fun handleReadingStart() {
        log("handleReadingStart")
        startCountDownIfNeed()
    }

    private fun handleTimeSlotFinish(duration:Long) {
        log("handleTimeSlotFinish duration=$duration")
    }

    private fun updateCountdown() {
        log("update countdown : mCountDownStatus $mCountDownStatus")
        val data = mShowBean
        var count = data?.countTime ?: 0L
        // A missing bean or no remaining time stops ticking and returns the status to DEFAULT
        // without calling countDownEnd.
        if (data == null || count <= 0) {
            mHandler.removeMessages(MSG_COUNT_DOWN)
            mCountDownStatus = CountDownStatus.DEFAULT
            return
        }
        // Each tick removes 1000 ms to match COUNT_DOWN_DELAY, floored at zero. For example, 2500
        // becomes 1500, then 500, then 0.
        count = (count - 1000).coerceAtLeast(0L)
        // 更新Tips的字段
        mShowBean = CoinTaskShowBean(
            taskState = TaskState.PROCESSING,
            unClaimedTips = data.unClaimedTips,
            content = mDataProcess.calculateTimeInUnit(count),
            btnName = data.btnName,
            maxCash = data.maxCash,
            countTime = count,
            needCountDown = count > 0
        )
        // Shown only if the entrance still allows it; the bean is updated either way.
        updateCountdownUI()
        if (count > 0) {
            mHandler.removeMessages(MSG_COUNT_DOWN)
            mHandler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, COUNT_DOWN_DELAY)
        } else {
            // Clicks are blocked before countDownEnd schedules the reload and the re-enable
            // message.
            isCoinTaskClickable = false
            countDownEnd()
        }
    }

    private fun updateCountdownUI() {
        // 判断入口
        log("updateCountdownUI -- : $mEntrance")
        // When the entrance forbids showing, the bean keeps changing but the widget is left
        // untouched.
        if (CoinTaskFloatingEntrance.needShowCoinTask(mEntrance)) {
            mShowBean?.let {
                // 设定数据
                showWithCoinTaskData(it)
            }
            return
        }
    }

}
