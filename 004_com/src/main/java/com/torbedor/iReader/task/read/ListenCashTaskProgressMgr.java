/*
 * Runs a single floating widget that counts down how much listening time is left until the next
 * "listen for cash" reward item is done, and opens the welfare web page when the widget is tapped.
 * Task configs are fetched asynchronously, and initTask picks the first uncompleted item. It turns
 * the gap between that item's required time and today's combined listen-plus-TTS total into a
 * countdown in seconds. A main-looper Handler then ticks about once a second, re-reading the
 * recorded total rather than wall time; when the gap is used up, it reports duration, refetches
 * and restarts on the next item. Page resumes decide where the widget is attached and whether it
 * is visible, while an account switch pauses, clears and refetches.
 */
package com.torbedor.iReader.task.read;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import com.dj.muxiang.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginWebLauncher;
import com.torbedor.iReader.read.TtsNew.TtsManager;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadGoldTaskFetcher;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.voice.media.MediaPlayerManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenCashTaskProgressMgr implements IReadTaskProgressManager {

    private static final String TAG = "ListenCashTaskProgressMgr";
    /**
     * The Handler's message code for a countdown tick; startReadTask, updateCountdown,
     * pauseReadTask and release add or remove ticks by this value.
     */
    public static final int MSG_COUNTDOWN = 1944002;
    /**
     * Countdown states: START means ticks are scheduled, END means the current item's time ran out
     * and a refetch is pending, PAUSE is set by pauseReadTask, and DEFAULT means there is no
     * usable task.
     */
    public static final int COUNTDOWN_STATUS_DEFAULT = 0;//默认
    public static final int COUNTDOWN_STATUS_START = 1;//走
    public static final int COUNTDOWN_STATUS_END = 2;//走结束
    public static final int COUNTDOWN_STATUS_PAUSE = 3;//停止
    /**
     * Static list: a listener added twice is notified twice, and a null listener is never stored.
     */
    private static final List<TTSPlayStateChangeListener> mTTSPlayStateChangeListeners = new ArrayList<>();

    /**
     * Bound to the main looper, so ticks and every runnable posted through this Handler run on the
     * UI thread, where the widget views are changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_COUNTDOWN) {
                updateCountdown();
            }
        }
    };

    private ListenCashTaskProgressFloatLayout mProgressLayout;
    private ReadDuration mReadDuration;
    private long mReadDurationStartTask;//每次开始倒计时是记录当天的总听书时长#毫秒

    /**
     * Seconds left for the current item when the countdown last started; updateCountdown subtracts
     * elapsed listening from this baseline, not from the remaining value.
     */
    private long countdownTimeS;//倒计时#秒
    /**
     * Never negative; used for the widget text and returned by getRemainingCountdownTimeS.
     */
    private long remainingCountdownTimeS;//倒计时剩余时间#秒

    /**
     * Required duration of mTaskItem in milliseconds, copied in initTask and reused by
     * startReadTask to recompute the gap.
     */
    private long taskItemTimeMSec;//任务的听书时长#毫秒
    /**
     * One-shot flag: checkShowWidgetByTask clears it on the next resume and then resets and
     * refetches the task.
     */
    private boolean isRefresh;
    private int countdownStatus;//倒计时状态
    private boolean isShowWidgetOnFragment;

    //任务相关
    private int mAllTaskCount;//今日总任务数
    private int mCanClaimCount;//可领取数量
    private int mTaskFinishCount;//已完成数
    private int mDayType;//日常模式
    private ConfigItem mTaskItem;//当前未完成的任务
    private ReadGoldTask mTask; //阅读金币的整体任务
    private final ReadGoldTaskFetcher mTaskFetcher = new ReadGoldTaskFetcher();
    /**
     * 0 before any fetch, 1 after a fetcherTask success, otherwise the last failure code; the
     * value -5 limits further fetcherTask attempts.
     */
    private int taskFetchStatus;//任务拉取状态
    /**
     * Counts fetcherTask attempts made while the last failure code was -5; any other status resets
     * it.
     */
    private int taskFetchStatus5TryCount;
    /**
     * Shared by fetcherTask and updateTask, so only one config request is in flight at a time;
     * each callback clears it.
     */
    private boolean isTaskFetching;//是否在拉取任务中
    /**
     * Simple class name of the innermost resumed fragment, read by jumpGoldH5 to choose the source
     * parameter.
     */
    private String curFragment;//当前fragment
    /**
     * hashCode string of the fragment or activity the widget was last attached to, so resuming the
     * same page does not rebuild the layout.
     */
    private String curAddWidgetPage;

    private final IAccountChangeCallback mAccountChangeCallback = new IAccountChangeCallback() {
        @Override
        public boolean onBeforeAccountChange(String oldUserName, String newUserName) {
            return true;
        }

        @Override
        public boolean onAfterAccountChange(String oldUserName, String newUserName) {
            log("账号切换: oldUserName:" + oldUserName + " newUserName:" + newUserName);
            // The switch is handled 200 ms later on the main looper instead of inside the
            // callback.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onAccountChange();
                }
            }, 200);
            return false;
        }
    };

    /**
     * Holder idiom: the instance, and with it the account callback registration, is created on the
     * first getInstance call.
     */
    private static class SingletonHolder {

        private static final ListenCashTaskProgressMgr INSTANCE = new ListenCashTaskProgressMgr();

    }

    /**
     * Runs once for the single instance, so the account callback is registered only once.
     */
    private ListenCashTaskProgressMgr() {
        //监听账号切换
        Account.getInstance().addAccountChangeCallback(mAccountChangeCallback);
    }

    public static ListenCashTaskProgressMgr getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void addTTSPlayStateChangeListener(TTSPlayStateChangeListener listener) {
        if (listener == null) return;
        mTTSPlayStateChangeListeners.add(listener);
    }

    public void removeTTSPlayStateChangeListener(TTSPlayStateChangeListener listener) {
        if (listener == null) return;
        mTTSPlayStateChangeListeners.remove(listener);
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }

    /**
     * 切换账号
     */
    private void onAccountChange() {
        // pauseReadTask notifies listeners and sets PAUSE; after the data is cleared, the state is
        // forced to DEFAULT.
        pauseReadTask();
        resetTaskData();
        countdownStatus = COUNTDOWN_STATUS_DEFAULT;
        //切换账号上报听书时间
        reportTimeDuration();
        // The refetch runs 400 ms later with no runnable, so the countdown is not restarted here;
        // a later startReadTask does that.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetcherTask(null);
            }
        }, 400);
    }

    /**
     * 更新主题
     *
     * @param theme
     */
    @Override
    public void updateTheme(String theme) {
        // Applied only on the main thread because it changes widget views; night mode forces style
        // 2, otherwise the style stored by setDefaultStyleType is used.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            int dayType = PluginRely.getEnableNight() ? 2 : mDayType;
            setStyleType(dayType);
        }
    }

    /**
     * 设置默认模式
     *
     * @param drawableType
     */
    @Override
    public void setDefaultStyleType(int drawableType) {
        // Stored so that updateTheme can return to this style when night mode is off.
        mDayType = drawableType;
        setStyleType(drawableType);
    }

    /**
     * 开始倒计时
     */
    @Override
    public void startReadTask() {
        //通知开始播放
        onPlayStateChange(TTSPlayStateChangeListener.STATE_PLAY);
        //是否已经在走了
        if (countdownStatus == COUNTDOWN_STATUS_START) {
            // A second call while running only re-notifies listeners and keeps the existing tick
            // chain and baseline.
            return;
        }
        //有任务
        if (mTaskItem != null && countdownTimeS > 0) {
            //拿到当前播放任务时长
            long readDuration = getTodayReadTime();
            // Example: the item needs 600,000 ms and today's listen plus TTS total is 450,000 ms,
            // giving 150 s; integer division drops any partial second.
            long currentCountdownTimeS = (taskItemTimeMSec - readDuration) / 1000L;//阅读时长计算倒计时
            countdownTimeS = currentCountdownTimeS;
            // The time may already be met since initTask ran, so the item ends at once and a
            // refetch follows.
            if (currentCountdownTimeS <= 0) {
                countdownEnd();
            } else {
                countdownStatus = COUNTDOWN_STATUS_START;//走
                mReadDurationStartTask = readDuration;//记录当前的累计听书时长#毫秒
                remainingCountdownTimeS = currentCountdownTimeS;
                if (PluginRely.isDebuggable()) {
                    log("startReadTask: remainingCountdownTimeS:" + remainingCountdownTimeS + " countdownTimeS:" + countdownTimeS + " mReadDurationStartTask:" + mReadDurationStartTask + " readDuration:" + readDuration);
                }
                updateCountdownUI();
                // Any pending tick is dropped first so only one chain exists; the first tick fires
                // after 1.2 s and later ones every second.
                mHandler.removeMessages(MSG_COUNTDOWN);
                mHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1200);
            }
        } else { //无任务
            // Also reached when countdownTimeS is 0, such as after release or resetTaskData, so
            // the widget falls back to its no-item text.
            mHandler.removeMessages(MSG_COUNTDOWN);
            //没有更多的任务了
            countdownStatus = COUNTDOWN_STATUS_DEFAULT;//默认
            updateCountdownUI();
        }
    }

    /**
     * 暂停任务
     */
    @Override
    public void pauseReadTask() {
        // Remaining values are kept, but the next startReadTask recomputes the gap from the
        // recorded total, so time recorded in between still counts.
        countdownStatus = COUNTDOWN_STATUS_PAUSE;
        mHandler.removeMessages(MSG_COUNTDOWN);
        //通知播放暂停
        onPlayStateChange(TTSPlayStateChangeListener.STATE_PAUSE);
        if (PluginRely.isDebuggable()) {
            log("pauseReadTask: remainingCountdownTimeS:" + remainingCountdownTimeS + " countdownTimeS:" + countdownTimeS + " mReadDurationStartTask:" + mReadDurationStartTask);
        }
    }

    public void eventClickWidget() {
        // Without a widget, only task_name is sent. With one, bubble is empty while the tooltip is
        // hidden, content holds the button text, and button joins the title and description.
        JSONObject object = new JSONObject();
        try {
            object.put("task_name", "听书得现金");
            if (mProgressLayout != null) {
                if (mProgressLayout.isBubbleTooltipVisible()) {
                    object.put("bubble", mProgressLayout.getBubbleTooltipText());
                } else {
                    object.put("bubble", "");
                }
                object.put("content", mProgressLayout.getButtonText());
                object.put("button", mProgressLayout.getTitleText() + mProgressLayout.getDescText());
            }
            SensorsDataHelper.trackEvent2("click_mod_pendant", object);
        } catch (JSONException e) {
            LOG.e(e);
        }
    }

    public void eventGetWidget() {
        // Same payload as eventClickWidget, sent as the exposure event each time
        // checkCanShowWidget shows the widget.
        JSONObject object = new JSONObject();
        try {
            object.put("task_name", "听书得现金");
            if (mProgressLayout != null) {
                if (mProgressLayout.isBubbleTooltipVisible()) {
                    object.put("bubble", mProgressLayout.getBubbleTooltipText());
                } else {
                    object.put("bubble", "");
                }
                object.put("content", mProgressLayout.getButtonText());
                object.put("button", mProgressLayout.getTitleText() + mProgressLayout.getDescText());
            }
            SensorsDataHelper.trackEvent2("get_mod_pendant", object);
        } catch (JSONException e) {
            LOG.e(e);
        }
    }

    /**
     * 释放
     */
    @Override
    public void release() {
        //移除倒计时消息
        mHandler.removeMessages(MSG_COUNTDOWN);
        // Zeroing countdownTimeS makes startReadTask and updateCountdown treat the task as having
        // no countdown until initTask runs again; countdownStatus is left as it was.
        countdownTimeS = 0;
        remainingCountdownTimeS = 0;
    }

    /**
     * 重置
     */
    private void resetTaskData() {
        // With mTask null, the next resume fetches again in checkShowWidgetByTask, and the next
        // checkCanShowWidget call hides the widget.
        mTask = null;
        mTaskItem = null;
        mAllTaskCount = 0;
        mCanClaimCount = 0;
        mTaskFinishCount = 0;
        countdownTimeS = 0;
        remainingCountdownTimeS = 0;
        log("resetTaskData:");
    }

    public boolean isCountdownRunning() {
        return countdownStatus == COUNTDOWN_STATUS_START;
    }

    /**
     * True if either the TTS engine or the club media player reports playing.
     */
    public boolean isPlayingTTSOrClubPlayer() {
        //判断TTS
        if (TtsManager.isTtsPlaying()) {
            return true;
        }
        //判断俱乐部播放
        if (MediaPlayerManager.getInstance().isPlaying()) {
            return true;
        }
        return false;
    }

    @Override
    public String getWelfareType() {
        if (mTask != null) {
            return mTask.getWelfareType();
        }
        return "";
    }

    @Override
    public View getReadTaskProgressLayout() {
        // Null until a resume on one of the pages accepted by checkAddWidgetOnPage creates the
        // layout.
        if (mProgressLayout != null) {
            return mProgressLayout.getView();
        }
        return null;
    }

    //设置听书时长统计类
    @Override
    public void setReadTaskReadDuration(ReadDuration readDuration) {
        mReadDuration = readDuration;
    }

    /**
     * 拉取顶部金币任务
     */
    private void fetcherTask(final Runnable runnable) {
        // Guards run in order: a request already in flight, then no logged-in user, then the retry
        // limit after a -5 failure.
        if (isTaskFetching) {
            log("fetcherTask:任务正在获取中...");
            return;
        }
        if (TextUtils.isEmpty(PluginRely.getUserName())) {
            log("fetcherTask:usr is empty");
            return;
        }
        // After a -5 failure, three more attempts are allowed: the count goes 1, 2, 3, and the
        // fourth call returns without fetching.
        if (taskFetchStatus == -5) {//无任务
            //等于-5重新获取
            if (taskFetchStatus5TryCount >= 3) {
                log("fetcherTask:无任务 -5");
                return;
            }
            taskFetchStatus5TryCount++;
        } else {
            taskFetchStatus5TryCount = 0;
        }
        log("fetcherTask:");
        isTaskFetching = true;
        // On failure, the runnable is not run and no visibility check happens; only the code is
        // kept for the next call.
        mTaskFetcher.fetchTaskConfig(1040, new ReadGoldTaskFetcher.TaskFetchListener() {
            @Override
            public void onSuccess(ReadGoldTask task) {
                log("fetcherTask:onSuccess");
                isTaskFetching = false;
                // Setting status 1 makes the next call reset the -5 retry count.
                taskFetchStatus = 1;
                //初始化任务数据
                initTask(task);
                //检测是否可以展示悬浮窗
                checkCanShowWidget();
                // The runnable runs after initTask and the visibility check, so a restarted
                // countdown measures against the new item.
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                log("fetcherTask:onFail code: " + code + ",msg: " + msg);
                isTaskFetching = false;
                taskFetchStatus = code;
            }
        });
    }

    /**
     * 更新UI倒计时
     */
    private void updateCountdown() {
        //没有任务或者倒计时无效
        if (mTaskItem == null || countdownTimeS <= 0) {
            // A tick with no item or no countdown ends the chain and falls back to DEFAULT, which
            // shows the no-item text.
            mHandler.removeMessages(MSG_COUNTDOWN);
            countdownStatus = COUNTDOWN_STATUS_DEFAULT;
            updateCountdownUI();
            return;
        }
        // Elapsed time comes from the recorded listen-plus-TTS total, not from wall time, so the
        // countdown moves only as that total grows.
        long readDuration = getTodayReadTime();
        //计算阅读的时长
        long elapsedTimeSec = (readDuration - mReadDurationStartTask) / 1000L;
        //当前倒计时 (需要听书时长 - 已经听书的时长) 秒
        long currentCountdownTimeS = countdownTimeS - elapsedTimeSec;
        // Example: with a baseline of 150 s, a start total of 450,000 ms and a current total of
        // 480,500 ms, 30 s have elapsed and 120 s are left; a negative value shows as 0.
        remainingCountdownTimeS = Math.max(0, currentCountdownTimeS);
        updateCountdownUI();
        if (PluginRely.isDebuggable()) {
            log("updateCountdown: remainingCountdownTimeS:" + remainingCountdownTimeS + " elapsedTimeSec:" + elapsedTimeSec + " currentCountdownTimeS:" + currentCountdownTimeS + " countdownTimeS:" + countdownTimeS + " readDuration:" + readDuration + " mReadDurationStartTask:" + mReadDurationStartTask);
        }
        //如果没结束
        if (currentCountdownTimeS >= 0L) {
            // At exactly 0 the tick is still rescheduled, so countdownEnd runs on the first tick
            // where the value drops below zero.
            mHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
        } else {//时间到
            countdownEnd();
        }
    }

    /**
     * 获取当前听书时长，毫秒计算
     *
     * @return 当天听书与TTS时长之和
     */
    private long getTodayReadTime() {
        //当天听书的时间
        long readDuration = ReadDuration.getTodayDurationByType("listen");
        //当天TTS时间
        long TTSDuration = ReadDuration.getTodayDurationByType("TTS");
        // Both totals are in milliseconds; their sum is the single figure every countdown and
        // completion check is measured against.
        return readDuration + TTSDuration;
    }

    /**
     * 获取任务计算时长 - 毫秒
     *
     * @param taskItem 任务
     * @return 任务时长毫秒
     */
    private long getTaskTime(ConfigItem taskItem) {
        if (taskItem == null) {
            // A null item counts as needing no time.
            return 0;
        }
        // getTime is treated as seconds here and scaled to milliseconds for comparison with the
        // read totals.
        return taskItem.getTime() * 1000L;
    }

    private boolean isCompleted(long readDuration, ConfigItem task) {
        // Any non-zero status, including the claimable status 2 counted in initTask, means
        // completed regardless of time; status 0 counts as completed only once today's total
        // reaches the item's time.
        if (task.getStatus() != 0) {
            return true;
        }
        if (readDuration < getTaskTime(task)) {
            return false;
        }
        return true;
    }

    /**
     * 设置Theme
     *
     * @param styleType
     */
    private void setStyleType(int styleType) {
        // Does nothing until checkAddWidgetOnPage has created the layout.
        if (mProgressLayout != null) {
            mProgressLayout.setStyleType(styleType);
        }
    }

    /**
     * 倒计时完成
     */
    private void countdownEnd() {
        //主动上报听书时长
        reportTimeDuration();
        // END marks a pending refetch; updateTask restarts only if the state is still END two
        // seconds after a successful fetch, so a pause in between prevents the restart.
        countdownStatus = COUNTDOWN_STATUS_END;//走结束
        // The 500 ms delay puts the refetch after the upload that reportTimeDuration posts at 200
        // ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTask();
            }
        }, 500);
    }

    /**
     * 更新任务
     */
    private void updateTask() {
        // Unlike fetcherTask, this skips the user and -5 checks and leaves taskFetchStatus
        // unchanged.
        if (isTaskFetching) {
            return;
        }
        isTaskFetching = true;
        mTaskFetcher.fetchTaskConfig(1040, new ReadGoldTaskFetcher.TaskFetchListener() {
            @Override
            public void onSuccess(ReadGoldTask task) {
                log("updateTask:onSuccess");
                isTaskFetching = false;
                //初始化任务数据
                initTask(task);
                // Shows the completion texts first; if a new item exists, the restart two seconds
                // later replaces them with the countdown.
                updateTaskCompletionUI();
                //延迟2S开始
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (countdownStatus == COUNTDOWN_STATUS_END) {
                            startReadTask();
                        }
                    }
                }, 2000);
            }

            @Override
            public void onFail(int code, String msg) {
                // On failure, the state stays END and nothing here restarts the countdown.
                isTaskFetching = false;
                log("updateTask:onFail code: " + code + ",msg: " + msg);
            }
        });
    }

    public void onResumeFromFragment(Activity activity, BaseFragment<?> fragment) {
        // A null activity or fragment becomes an empty name; the steps below that need them return
        // early.
        String simpleNameActivity = activity != null ? activity.getClass().getSimpleName() : "";
        String simpleNameFragment = fragment != null ? fragment.getClass().getSimpleName() : "";
        //找到实际展示的Fragment
        BaseFragment finalFragment = fragment;
        // For the main tab, the visible child is used, and inside the book library its current
        // book fragment, so the name checks below match the page actually on screen.
        if (fragment instanceof MainTabFragment) {
            finalFragment = ((MainTabFragment) fragment).getCurrentFragment();
            if (finalFragment instanceof BookLibraryFragment) {
                finalFragment = ((BookLibraryFragment) finalFragment).getCurrentBookFragment();
            }
        }
        String simpleNameFinalFragment = finalFragment != null ? finalFragment.getClass().getSimpleName() : "";
        log("onResumeFromFragment: activity:" + simpleNameActivity + " fragment:" + simpleNameFragment + " simpleNameFinalFragment:" + simpleNameFinalFragment);
        // Order matters: attaching may create a new layout, which the final visibility check then
        // shows or hides. The task check may also start an async fetch whose success repeats that
        // visibility check.
        curFragment = simpleNameFinalFragment;
        //添加widget至前置Fragment
        checkAddWidgetOnPage(activity, finalFragment);
        //判断Fragment是否可以展示
        checkShowWidgetByFragment(finalFragment);
        //判断是否可以展示
        checkShowWidgetByTask();
        //检测是否可以展示widget
        checkCanShowWidget();
    }

    /**
     * 用来检测是否刷新数据和重新注入小组件
     */
    private void checkShowWidgetByTask() {
        //首次使用或者以前没任务登录获取任务
        if (isRefresh) {
            // Cleared before fetching, so one refresh request causes exactly one reset.
            isRefresh = false;
            //重新更新任务
            if (isCountdownRunning()) {
                // A running countdown is stopped and restarted after the fetch so it measures
                // against the new item; otherwise only the data is refreshed.
                pauseReadTask();//停掉
                resetTaskData();//重置
                fetcherTask(new Runnable() {
                    @Override
                    public void run() {
                        //启动倒计时
                        startReadTask();
                    }
                });
            } else {
                resetTaskData();//重置
                fetcherTask(null);
            }
        } else {
            //有任务跳过，等下次刷新的时候重新检测
            if (mTask != null) {
                // Without a refresh, a loaded task is kept and only a missing one is fetched,
                // subject to fetcherTask's guards.
                return;
            }
            fetcherTask(null);
        }
    }

    /**
     * 检测是否可以展示widget
     */
    private void checkCanShowWidget() {
        // Visible only when the current page allows the widget and a task object has been loaded.
        boolean show = isShowWidgetOnFragment && mTask != null;
        log("checkCanShowWidget: 当前页面:" + isShowWidgetOnFragment + " 是否有任务:" + (mTask != null));
        if (show) {
            Util.showViews(mProgressLayout);
            // Texts are refreshed before the exposure event so the event carries what is on
            // screen.
            updateCountdownUI();
            //曝光
            eventGetWidget();
        } else {
            Util.hideView(mProgressLayout);
        }
    }

    /**
     * 添加widget至页面
     *
     * @param activity
     * @param fragment
     */
    private void checkAddWidgetOnPage(Activity activity, BaseFragment<?> fragment) {
        // The widget goes into the activity's content view, so it overlays the whole page instead
        // of sitting inside the fragment's views.
        if (activity == null) return;
        if (fragment == null) return;
        Window window = activity.getWindow();
        if (window == null) return;
        ViewGroup decorView = window.getDecorView().findViewById(android.R.id.content);
        if (decorView == null) return;
        boolean isAdd = false;
        String currentPageId = "";
        String activityName = activity.getClass().getSimpleName();
        String fragmentName = fragment.getClass().getSimpleName();
        // Only the TTS player, the club player and the bookshelf activity host the widget; players
        // are identified by the fragment and the bookshelf by the activity.
        if (TextUtils.equals("TTSPlayerFragment", fragmentName)) {//TTS播放
            currentPageId = String.valueOf(fragment.hashCode());
            isAdd = true;
        } else if (TextUtils.equals("NewPlayerFragment", fragmentName)) {//有声俱乐部中播放页面
            currentPageId = String.valueOf(fragment.hashCode());
            isAdd = true;
        } else if (TextUtils.equals("ActivityBookShelf", activityName)) {//首页书架
            currentPageId = String.valueOf(activity.hashCode());
            isAdd = true;
        }
        if (!isAdd) return;
        // The same page as last time keeps its layout; a different page gets a fresh one.
        if (TextUtils.equals(curAddWidgetPage, currentPageId)) {
            return;
        }
        // The previous layout is detached from its parent so the old page no longer holds it.
        if (mProgressLayout != null) {
            ViewParent parent = mProgressLayout.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mProgressLayout);
            }
        }
        // The new layout starts without this class's texts; updateCountdownUI, called from
        // checkCanShowWidget, fills them in.
        mProgressLayout = new ListenCashTaskProgressFloatLayout(activity);
        mProgressLayout.setClickLayoutListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The click uses the activity that is current at tap time, not the one the layout
                // was built with.
                jumpGoldH5(PluginRely.getCurrActivity());
                //神策
                eventClickWidget();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        curAddWidgetPage = currentPageId;
        log("addWidgetToFragment:" + curAddWidgetPage);
        decorView.addView(mProgressLayout);
    }

    /**
     * 判断当前Fragment是否可以展示浮窗
     *
     * @param fragment
     */
    private void checkShowWidgetByFragment(BaseFragment<?> fragment) {
        if (fragment == null) {
            return;
        }
        String fragmentName = fragment.getClass().getSimpleName();
        // Allowed pages are matched by simple class name; any other name sets the flag false,
        // while a null fragment leaves it unchanged.
        if (TextUtils.equals("BookShelfFragment", fragmentName)) {
            isShowWidgetOnFragment = true;
        } else if (TextUtils.equals("BKShelfContainerFragment", fragmentName)) {
            isShowWidgetOnFragment = true;
        } else if (TextUtils.equals("ReadHistoryFragment", fragmentName)) {
            isShowWidgetOnFragment = true;
        } else if (TextUtils.equals("SerialFAVFragment", fragmentName)) {
            isShowWidgetOnFragment = true;
        } else if (TextUtils.equals("BookChannelFragment", fragmentName)) {    //书城频道页
            isShowWidgetOnFragment = true;
        } else if (TextUtils.equals("TTSPlayerFragment", fragmentName)) {      //TTS播放页
            isShowWidgetOnFragment = true;
        } else if (TextUtils.equals("NewPlayerFragment", fragmentName)) {      //有声俱乐部播放
            isShowWidgetOnFragment = true;
        } else {
            isShowWidgetOnFragment = false;
        }
    }

    /**
     * 初始化
     *
     * @param task
     */
    public void initTask(ReadGoldTask task) {
        // Null clears all task data, so the next visibility check hides the widget.
        if (task == null) {
            resetTaskData();
            log("initTask:task is null");
            return;
        }
        mTask = task;
        //当前听书时间
        long readDuration = getTodayReadTime();
        // An empty config list keeps mTask but returns before the counts and current item are
        // recalculated.
        List<ConfigItem> configs = mTask.getConfigs();
        if (Util.isEmpty(configs)) {
            log("initTask:configs is empty");
            return;
        }
        if (PluginRely.isDebuggable()) {
            for (int i = 0; i < configs.size(); i++) {
                ConfigItem taskItem = configs.get(i);
                log(i + "任务列表:" + taskItem);
            }
        }
        int finishCount = 0;//完成数
        int finishButNotReceiveCount = 0;//未领取数
        ConfigItem taskItem = null;
        // The first uncompleted item in list order becomes current; status 2 counts as claimable
        // and status 1 as finished, so claimable items are not in the finished count.
        for (int i = 0; i < configs.size(); i++) {
            ConfigItem config = configs.get(i);
            if (taskItem == null && !isCompleted(readDuration, config)) {
                taskItem = config;
            }
            //完成但没领取
            if (config.getStatus() == 2) {
                finishButNotReceiveCount++;
            }
            //已完成
            if (config.getStatus() == 1) {
                finishCount++;
            }
        }
        mAllTaskCount = configs.size();
        mCanClaimCount = finishButNotReceiveCount;
        mTaskFinishCount = finishCount;
        mTaskItem = taskItem;
        // Example: statuses 1, 2, 0 with a total of 700,000 ms; the first two count as completed
        // by status. The third becomes current if its time is over 700 s, and with a millisecond
        // time of 1,200,000 the countdown is 500 s.
        if (mTaskItem != null) {
            taskItemTimeMSec = taskItem.getTimeMSec();
            // The start total is recorded with the baseline so the first tick measures only
            // listening done after this point.
            mReadDurationStartTask = readDuration;//当前听书时间毫秒
            long currentCountdownTimeS = (taskItemTimeMSec - readDuration) / 1000L;//阅读时长计算倒计时
            countdownTimeS = currentCountdownTimeS;
            // Clamped so an item whose time is already met shows 0 instead of a negative
            // countdown.
            if (countdownTimeS < 0) {
                countdownTimeS = 0;
            }
        } else {
            countdownTimeS = 0;
        }
        remainingCountdownTimeS = countdownTimeS;

        log("initTask: mCanClaimCount:" + mCanClaimCount + " mTaskFinishCount:" + mTaskFinishCount + " countdownTimeS:" + countdownTimeS + "秒 " +
                "当日听书时长:" + readDuration + "毫秒 " +
                "当前任务:" + (mTaskItem == null ? "null" : mTaskItem));
    }

    private void onPlayStateChange(int state) {
        if (Util.isEmpty(mTTSPlayStateChangeListeners)) {
            return;
        }
        for (TTSPlayStateChangeListener listener : mTTSPlayStateChangeListeners) {
            listener.onPlayStateChangeListener(state);
        }
    }

    /**
     * 任务完成后UI显示更新
     */
    private void updateTaskCompletionUI() {
        // Used after a refetch; writes the same bubble and totals as updateCountdownUI's no-item
        // branch, even when a new item exists.
        if (mProgressLayout == null) {
            return;
        }
        if (mCanClaimCount > 0) {
            String canClaimText = mCanClaimCount + "笔";
            mProgressLayout.setBubbleTooltipText(canClaimText);
            mProgressLayout.setBubbleTooltipVisible(true);
        } else {
            mProgressLayout.setBubbleTooltipText("");
            mProgressLayout.setBubbleTooltipVisible(false);
        }
        if (mTask == null || Util.isEmpty(mTask.getConfigs())) {
            Util.hideView(mProgressLayout);
        } else {
            // The shown total is the sum of every config's render reward limit, followed by the
            // yuan unit.
            int maxRenderRewardLimitTotal = 0;
            for (int i = 0; i < mTask.getConfigs().size(); i++) {
                ConfigItem configItem = mTask.getConfigs().get(i);
                maxRenderRewardLimitTotal += configItem.getMaxRenderRewardLimit();
            }
            mProgressLayout.setTitleText("累计最高");
            mProgressLayout.setDescText(maxRenderRewardLimitTotal + "元");
            // The button says come back tomorrow only when every item has status 1; any claimable
            // or open item keeps the pending-claim text.
            if (mAllTaskCount == mTaskFinishCount) {
                mProgressLayout.setButtonText("明日再来");
            } else {
                mProgressLayout.setButtonText("待领取");
            }
        }
    }

    /**
     * 更新UI倒计时
     */
    private void updateCountdownUI() {
        if (mProgressLayout == null) {
            return;
        }
        // The bubble shows the number of claimable items, and is blanked and hidden at 0.
        if (mCanClaimCount > 0) {
            String canClaimText = mCanClaimCount + "笔";
            mProgressLayout.setBubbleTooltipText(canClaimText);
            mProgressLayout.setBubbleTooltipVisible(true);
        } else {
            mProgressLayout.setBubbleTooltipText("");
            mProgressLayout.setBubbleTooltipVisible(false);
        }
        // No current item means every config is completed by status or time, or no configs were
        // loaded.
        if (mTaskItem == null) {//无未完成的任务
            if (mTask == null || Util.isEmpty(mTask.getConfigs())) {
                Util.hideView(mProgressLayout);
            } else {
                int maxRenderRewardLimitTotal = 0;
                for (int i = 0; i < mTask.getConfigs().size(); i++) {
                    ConfigItem configItem = mTask.getConfigs().get(i);
                    maxRenderRewardLimitTotal += configItem.getMaxRenderRewardLimit();
                }
                mProgressLayout.setTitleText("累计最高");
                mProgressLayout.setDescText(maxRenderRewardLimitTotal + "元");
                if (mAllTaskCount == mTaskFinishCount) {
                    mProgressLayout.setButtonText("明日再来");
                } else {
                    mProgressLayout.setButtonText("待领取");
                }
            }
        } else {
            // With a current item, the widget shows the remaining time from the last start or
            // tick.
            String countdownTimeString = getCountdownTimeString(remainingCountdownTimeS);
            mProgressLayout.setTitleText("再听书");
            mProgressLayout.setDescText(countdownTimeString);
            mProgressLayout.setButtonText("微信打款");
        }
    }

    /**
     * 倒计时展示文案
     *
     * @param seconds 剩余秒数
     * @return 展示文案
     */
    private String getCountdownTimeString(long seconds) {
        // Example: 0 or less gives 0 s, 180 gives 180 s, 181 rounds up to 4 minutes, 5940 gives 99
        // minutes, and 5941 switches to the 99+ text.
        if (seconds <= 0) {
            return "0秒";
        } else if (seconds <= 180) {//一般显示秒
            return seconds + "秒";
        } else if (seconds <= 5940) {
            return (int) Math.ceil(seconds / 60f) + "分钟";
        } else {
            return 99 + "+分钟";
        }
    }

    /**
     * 主动上报听书时长
     */
    private void reportTimeDuration() {
        // Without a ReadDuration set, only the delayed upload runs.
        if (mReadDuration != null) {
            //代表实时上报
            mReadDuration.setRealTime(true);
            mReadDuration.onEventRequested();
        }
        // The upload is posted 200 ms later so it follows the real-time report request.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //上报听书时长
                TaskMgr.getInstance().uploadTasks();
            }
        }, 200);
    }

    @Override
    public void jumpGoldH5(Activity acty) {
        //跳转h5之前立即上报听书时长
        reportTimeDuration();
        if (PluginRely.getNetType() == -1) {
            PluginRely.showToast(APP.getResources().getString(R.string.net_error_tips_new));
            return;
        }
        String url;
        boolean isInner = true;
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        String referPage = "tingCash";
        // curFragment comes from the last onResumeFromFragment; the two player pages mark the
        // source as the audio player.
        if (TextUtils.equals("TTSPlayerFragment", curFragment) || TextUtils.equals("NewPlayerFragment", curFragment)) {
            referPage = "tingCashAudioPlayer";
        }
        // A missing task counts as no welfare type. Any welfare type other than "old", including none, opens
        // the new-style half page instead of the inner welfare page.
        if (!"old".equals(getWelfareType())) {
            bundle.putBoolean("BUNDLE_KEY_NOT_FULLSCREEN", true);
            bundle.putBoolean("isEnableGuesture", false);
            url = URL.URL_GOLD_NEWSTYLE + "?halfPageExperimentValue=" + ABTestUtil.getUserGroupEventKey(ABTestUtil.KEY_WELFARE_HALF_PAGE_STYLE) + "&source=" + referPage;
            isInner = false;
        } else {
            bundle.putString("event_parameter_page", "福利");
            url = URL.URL_WELFARE_DEFAULT + "&scrollToViewTaskType=1006&" + MainTabConfig.getWelfareParam() + "&source=" + referPage;
        }
        PluginWebLauncher.launchWebPage(isInner, acty, url, bundle, 12306, true);
    }

    /**
     * In seconds; 0 after resetTaskData or release.
     */
    public long getRemainingCountdownTimeS() {
        return remainingCountdownTimeS;
    }

    /**
     * STATE_PLAY is sent on every startReadTask call and STATE_PAUSE on every pauseReadTask call,
     * including the one in an account switch.
     */
    public interface TTSPlayStateChangeListener {
        int STATE_PLAY = 1;//正在播放 可计时
        int STATE_PAUSE = 2;//没播放,不能计时

        void onPlayStateChangeListener(int state);
    }

    private void log(String msg) {
        LOG.I(TAG, msg);
    }
}
