/*
 * Measures how long a user reads, listens to or plays a book, and reports each measured span as an
 * analytics event. An instance banks elapsed uptime between start and pause in mSavedDuration and
 * separately counts time spent with no network. On onEvent or setEnabled it builds an event map,
 * sends it through BEvent and TaskMgr, and adds the span to its daily totals. Instances register
 * in the static sInstances list when started. The static getters sum these live, unreported spans
 * with daily totals already stored through Util, TaskDBAdapter or PluginRely. Typical order:
 * create, the setters, start, any pause/start pairs, then onEvent to report and keep timing, or
 * setEnabled to report and stop.
 */
package com.torbedor.iReader.task;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.dj.guaman.gMgNMgNN.LogTopics;
import com.torbedor.iReader.DB.TaskDBAdapter;
import com.torbedor.iReader.DB.iReader.BookTrack;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.valviVio.task.ValviVioTask;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReadDuration implements TaskController {
    public static final  String                                    TYPE_LISTEN       = "listen";
    public static final  String                                    TYPE_TTS          = "TTS";
    public static final  String                                    TYPE_TTS_READ     = "TTSRead";
    public static final  String                                    TYPE_READ         = "read";
    public static final  String                                    TYPE_ONLINE       = "online";
    public static final  String                                    TYPE_LOCAL        = "local";
    public static final  String                                    TYPE_CLUB         = "club";
    public static final  String                                    TYPE_PLAY         = "play";// 视频
    public static final  String                                    TYPE_LISTEN_READ  = "listenRead";
    public static final  String                                    LOG_TAG           = "ReadListenTag";
    /**
     * Ten seconds in milliseconds; isOverThreshold compares a duration against it with >=.
     */
    public static final  int                                       READ_THRESHOLD_MS = 10000;
    /**
     * Instances whose timing has started: start adds each one at most once, and setEnabled removes
     * it. The static getters and notifySourceChanged walk this list.
     */
    private static       List<ReadDuration>                        sInstances        = new ArrayList<ReadDuration>();
    /**
     * "0" stands for no book id; getBookSha then hashes the file name instead, and reset turns an
     * empty id back into "0".
     */
    public               String                                    mBookId           = "0";
    public               String                                    mProgramId        = "";
    public               String                                    mBookType         = "";
    public               String                                    mReadType         = "";
    public               String                                    mPlayType         = "";
    public               int                                       mSource           = -1;
    /**
     * Timestamp from DATE.getFixedTimeStamp, set on the first start after a reset. While it is 0,
     * buildEventMap returns null, so nothing can be reported before start.
     */
    public volatile      long                                      mOpenBookBeginTime;
    /**
     * SystemClock.uptimeMillis at which the current running span began; 0 means not running, which
     * is exactly what isReading tests.
     */
    public volatile      long                                      mBeginTime;
    /**
     * Milliseconds banked from finished spans since the last report; pause and addSavedDuration
     * add to it, while onEvent and reset clear it.
     */
    public volatile      long                                      mSavedDuration;
    /**
     * Uptime at which the current no-network span began, or 0 when none is open.
     */
    public               long                                      mNetInvalidBeginTime;
    public               long                                      mNetInvalidSavedDuration;
    public               long                                      mReadDuration;
    public               long                                      mPauseTime;              // 本次暂停时间
    /**
     * Milliseconds; loaded from PluginRely.getTodayReadingTime seconds times 1000 while it is
     * still <= 0, then raised by each reported span in buildEventMap.
     */
    public               long                                      mTodayReadDurationBeginReport;         // 切换本书前 今日 所有阅读内容总共长度 （过去累计的，不包含本次计时）
    /**
     * Per-book counterpart, loaded from TaskDBAdapter seconds times 1000 only for a real book id,
     * and also raised by each reported span.
     */
    public               long                                      mCurBookTodayReadDurationBeginReport;
    /**
     * Sum of every mReadDuration reported since init; getTodayTotal adds the live span to it.
     */
    public               long                                      mTodayReadDurationReported;
    /**
     * Accumulated sub-second parts of reported spans; for example, a 12345 ms span adds 345.
     */
    public               long                                      mReadDurationRemainder;
    /**
     * LinkedHashSet drops duplicate chapter ids and keeps first-seen order, so the cid field lists
     * each chapter once, in reading order.
     */
    public               Set<String>                               mChapterSet       = new LinkedHashSet<String>();
    private              DurationListener                          mEventListener;
    private              TaskObserver                              mStartListener;
    private              String                                    mFilePath         = "";
    private              boolean                                   mRealTime;
    /**
     * Sent as backstage "1" (true) or "2" (false), and only for TTS and listen types.
     */
    private              boolean                                   mIsBackstage      = false;

    // 阅读时长
    private ReadDuration() {
        // The constructor is private, so create is the only way to obtain an instance; init clears
        // the counters and loads today's total.
        init();
    }

    /**
     * 网络状态变化时，统计网络无效时长
     *
     * @param newSource 网络状态
     */
    public static void notifySourceChanged(int oldSource, int newSource) {
        // Does nothing when the source is unchanged. Otherwise every registered instance closes
        // its open no-network span, and a new one opens when newSource is -1.
        if (oldSource != newSource) {
            for (ReadDuration nn : sInstances) {
                handleNetError(newSource, nn);
            }
        }
    }

    /**
     * 逐行拼接调用栈信息
     */
    @SuppressLint("Log 日志打印")
    public static void logStackTrace() {
        String method = "at ";
        StringBuilder builder = new StringBuilder();
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Formats each frame from index 2 onward as "at Class.method(File:line)", reusing one
        // builder that is cleared for each frame.
        for (int i = 2; i < stackTrace.length; i++) {
            StackTraceElement element = stackTrace[i];
            builder.setLength(0);
            builder.append(method).append(element.getClassName()).append(".").append(element.getMethodName());
            builder.append("(").append(element.getFileName()).append(":");
            builder.append(element.getLineNumber()).append(")");
        }
    }

    /**
     * Each addend is getTotalReadDuration, which already contains that instance's loaded daily
     * total plus its live span, summed over registered "read" instances.
     */
    public static long getTodayReadDurationAll() {
        long totalDurationMillis = 0;
        for (ReadDuration nn : sInstances) {
            if (nn != null && "read".equals(nn.mReadType)) {
                totalDurationMillis += nn.getTotalReadDuration();
            }
        }
        return totalDurationMillis;
    }

    /**
     * Adds the live totals of this book's TTS instances to the book's stored listen time, which
     * Util returns in seconds; for example, 5 stored seconds add 5000 ms.
     */
    public static long getTodayTtsDuration(String bookId) {
        long totalDurationMillis = 0;
        for (ReadDuration nn : sInstances) {
            if (PluginRely.isDebuggable() && nn != null) {

                LOG.D("getTodayTTSReadDurationForBook ", "bookId  ： " + nn.mBookId + "\n" + "  duration.mReadType   ： " + nn.mReadType + "\n" + "  累计阅读时长   ： " + nn.getTotalReadDuration());
            }
            if (nn != null && nn.mBookId.equals(bookId)) {
                if (TYPE_TTS.equals(nn.mReadType)) {
                    totalDurationMillis += nn.getTotalReadDuration();
                }
            }
        }

        long durationMillis = Util.getTodayListenReadingTimeForBook(bookId) * 1000;// 秒 --> 毫秒
        totalDurationMillis += durationMillis;
        return totalDurationMillis;
    }

    /**
     * Uses only the unreported live span of each "play" instance, because the watched time already
     * stored comes separately from Util in seconds.
     */
    public static long getTodayPlayDuration() {
        long totalDurationMillis = 0;
        for (ReadDuration nn : sInstances) {
            if (nn != null && "play".equals(nn.mReadType)) {
                totalDurationMillis += nn.getCurrentSegmentDuration();
            }
        }

        long durationMillis = Util.getTodayWatchSeriesTime() * 1000L;// 秒 --> 毫秒
        totalDurationMillis += durationMillis;
        return totalDurationMillis;
    }

    /**
     * 包括TTS和听书的阅读时长
     */
    public static long getTodayTtsOrListenDuration(String bookId) {
        long totalDurationMillis = 0;
        for (ReadDuration nn : sInstances) {
            if (PluginRely.isDebuggable() && nn != null) {

                LOG.D("TTS_Voice_duration", "bookId  ： " + nn.mBookId + "\n" + "  duration.mReadType   ： " + nn.mReadType + "\n" + "  累计阅读时长   ： " + nn.getTotalReadDuration());
            }
            if (nn != null && nn.mBookId.equals(bookId)) {
                if (TYPE_TTS.equals(nn.mReadType) || TYPE_LISTEN.equals(nn.mReadType)) {
                    totalDurationMillis += nn.getTotalReadDuration();
                }
            }
        }

        long durationMillis = Util.getTodayListenReadingTimeForBook(bookId) * 1000;// 秒 --> 毫秒
        totalDurationMillis += durationMillis;
        return totalDurationMillis;

    }

    public static long getTodayReadDurationForBook(String bookId) {
        long totalDurationMillis = 0;
        for (ReadDuration nn : sInstances) {
            if (PluginRely.isDebuggable() && nn != null) {

                LOG.D("getTodayReadDurationForBook ", "bookId  ： " + nn.mBookId + "\n" + "  duration.mReadType   ： " + nn.mReadType + "\n" + "  累计阅读时长   ： " + nn.getTotalReadDuration());
            }
            if (nn != null && nn.mBookId.equals(bookId)) {
                if (TYPE_READ.equals(nn.mReadType)) {
                    totalDurationMillis += nn.getTotalReadDuration();
                }
            }
        }

        long durationMillis = TaskDBAdapter.getInstance().queryTodayReadTime(bookId, TYPE_READ) * 1000L;// 秒 --> 毫秒
        totalDurationMillis += durationMillis;
        return totalDurationMillis;
    }

    /**
     * 按阅读类型获取今日阅读的总时长
     */
    public static long getTodayDurationByType(String readType) {
        long totalDurationMillis = 0;

        // Iterates over a copy, so changes to sInstances during the loop cannot disturb it. Each
        // live span is cut to whole seconds, so 12345 ms counts as 12000 and matches the seconds
        // granularity of the stored value.
        ArrayList<ReadDuration> instances = new ArrayList<ReadDuration>(sInstances);
        for (ReadDuration nn : instances) {
            if (nn != null && TextUtils.equals(readType, nn.mReadType)) {
                totalDurationMillis += nn.getCurrentSegmentDuration() / 1000 * 1000;
            }
        }

        long durationMillis = Util.getTodayReadDurationByType(readType) * 1000L;// 秒 --> 毫秒

        if (PluginRely.isDebuggable()) {

            LOG.D(LOG_TAG, "获取 本机今日 阅读类型 " + readType + "阅读时长: " + "内存中时长是：" + totalDurationMillis + "---已经存到数据库的是：" + durationMillis + "---共计：" + (totalDurationMillis + durationMillis));
        }


        totalDurationMillis += durationMillis;
        return totalDurationMillis;
    }

    public static long getDurationByType(String bookId, String type) {
        // A null or empty type yields 0. Only read, TTS and listen are dispatched; any other type
        // also returns 0.
        if (TextUtils.isEmpty(type)) {
            return 0;
        }

        if (ReadDuration.TYPE_READ.equals(type)) {
            return getTodayReadDurationForBook(bookId);
        } else if (ReadDuration.TYPE_TTS.equals(type)) {
            return getTodayTtsDuration(bookId);
        } else if (ReadDuration.TYPE_LISTEN.equals(type)) {
            return getTodayListenDuration(bookId);
        }
        return 0;
    }

    /**
     * 获取今日某本书的听书时长
     */
    public static long getTodayListenDuration(String bookId) {
        // Adds the live totals of this book's listen instances to the stored listen seconds for
        // the book, converted to milliseconds.
        long totalDurationMillis = 0;
        for (ReadDuration nn : sInstances) {
            if (PluginRely.isDebuggable() && nn != null) {

                LOG.D("getTodayListenDurationForBook ", "bookId  ： " + nn.mBookId + "\n" + "  duration.mReadType   ： " + nn.mReadType + "\n" + "  累计阅读时长   ： " + nn.getTotalReadDuration());
            }
            if (nn != null && nn.mBookId.equals(bookId)) {
                if (TYPE_LISTEN.equals(nn.mReadType)) {
                    totalDurationMillis += nn.getTotalReadDuration();
                }
            }
        }

        long durationMillis = Util.getTodayListenReadingTimeForBook(bookId) * 1000;// 秒 --> 毫秒
        totalDurationMillis += durationMillis;
        return totalDurationMillis;
    }

    private boolean isOverThreshold(long duration) {
        return duration >= READ_THRESHOLD_MS;
    }

    public static long getTodayListenAndTtsDuration() {
        // Covers every book: adds the live spans of all TTS and listen instances to the stored
        // listen time for the whole day.
        long totalDurationMillis = 0;
        for (ReadDuration nn : sInstances) {
            if (nn != null) {
                if (TYPE_TTS.equals(nn.mReadType) || TYPE_LISTEN.equals(nn.mReadType)) {
                    totalDurationMillis += nn.getCurrentSegmentDuration();
                }
            }
        }

        long durationMillis = Util.getTodayListenReadingTime() * 1000;// 秒 --> 毫秒
        totalDurationMillis += durationMillis;
        return totalDurationMillis;
    }

    private boolean isOverOneHour(long pauseTime) {
        // A pauseTime of 0 means no pause has been recorded. Otherwise more than 3,600,000 ms of
        // uptime must have passed since the pause.
        return pauseTime != 0 && now() - pauseTime > 60 * 60 * 1000;
    }

    private void logEvent(String msg, Map map) {
        // With a map, logs the event payload at error level; without one, logs a warning together
        // with the full toString snapshot of the fields.
        if (map != null) {
            LOG.APM_E(com.torbedor.iReader.tools.LOG.DJ_APM_READ_DURATION, getTypeName() + ", " + msg + "-->" + "\n" + map.toString());
        } else {
            LOG.APM_W(LOG.DJ_APM_READ_DURATION, getTypeName() + ", " + msg + "-->" + "\n" + toString());
        }
    }

    private boolean isReadingText() {
        return TYPE_READ.equals(mReadType);
    }

    private void reportReadDuration(boolean isOnCrash) {
        // buildEventMap sets mReadDuration and advances the daily totals. It returns null if
        // timing never started or the span is <= 0, and then no listener, event or task update
        // happens.
        HashMap<String, String> eventMap = buildEventMap(isOnCrash);
        if (eventMap != null) {
            if (mEventListener != null) {
                mEventListener.onTick(mReadDuration);
            }
            if (mStartListener != null) {
                mStartListener.onTick(mReadDuration);
            }
            // Real-time mode sends one event to readTimeRtTopic. Otherwise two events go out: one
            // with no topic and one to readTimeTopic.
            if (mRealTime) {
                // 上报event
                logEvent("event-realtime", eventMap);
                BEvent.event(LogTopics.readTimeRtTopic, true, "reading_time", eventMap, true, null);
            } else {
                BEvent.event(null, false, "reading_time", eventMap, false, null);
                BEvent.event(LogTopics.readTimeTopic, true, "reading_time", eventMap, false, null, true);

                logEvent("event-notRealTime", eventMap);
            }

            // 看书任务 在上报阅读时长时，上报这次阅读的具体时长
            TaskMgr.getInstance().addReadTask(mBookId, mBookType, (int) (mReadDuration / 1000), mReadType);

            // 记录总共上报过的时长
            mTodayReadDurationReported += mReadDuration;// 毫秒

        } else {
            LOG.APM_I(LOG.DJ_APM_READ_DURATION, getTypeName() + " , eventMap is null ");
        }
    }

    public boolean isRealTime() {
        return mRealTime;
    }

    public void setBackstage(boolean backstage) {
        this.mIsBackstage = backstage;
    }

    /**
     * Extra milliseconds join the banked span and are included in the next report. The method is
     * synchronized like pause and the report methods, which also change mSavedDuration.
     */
    public synchronized void addSavedDuration(long duration) {
        logEvent("AD_WALL_3 " + "补时长前，暂停时保存的阅读时长：" + mSavedDuration + "毫秒，" + "补充 " + duration
                + "毫秒 ", null);
        mSavedDuration += duration;
        logEvent("AD_WALL_3 " + "补时长后：" + mSavedDuration + "毫秒 ", null);
    }

    /**
     * 创建一次阅读时长统计对象
     */
    public static ReadDuration create() {
        return new ReadDuration();
    }

    public synchronized boolean isReading() {
        return mBeginTime != 0;
    }

    private String getBookSha() {
        // Uses the file name when no real book id is set (empty or "0", ignoring case); otherwise
        // hashes the id.
        if (TextUtils.isEmpty(mBookId) || mBookId.equalsIgnoreCase("0")) {
            return BookShaUtil.getSha(FILE.getName(mFilePath));
        }

        return BookShaUtil.getSha(mBookId);
    }

    private String getTypeName() {
        if (TextUtils.isEmpty(mReadType)) {
            return "未知";
        }
        return mReadType;
    }

    public static void onAppCrash() {
        // Loops over a copy because setEnabled removes each instance from sInstances. Each
        // instance reports with crash_mark set, then resets.
        ArrayList<ReadDuration> instances = new ArrayList<ReadDuration>(sInstances);
        for (ReadDuration nn : instances) {
            if (nn != null) {
                nn.setEnabled(true);
            }
        }
    }

    private static void handleNetError(int newSource, ReadDuration nn) {
        if (nn != null) {
            // First closes any open no-network span at the current time. Only if the network is
            // now gone (-1) does it show a toast and, while timing runs, open a new span, so a
            // returning network just ends the span.
            nn.accumulateNetInvalidTime(nn.now());
            if (newSource == -1) {
                // 网络无效
                PluginRely.showToast("网络出错，请检查网络连接");
                if (nn.isReading()) {
                    nn.mNetInvalidBeginTime = nn.now();
                }
            }
        }
    }

    private void accumulateNetInvalidTime(long time) {
        // Adds the span only if one was open and the end time is positive. The begin time is then
        // always cleared, so a span is never added twice.
        if (mNetInvalidBeginTime > 0 && time > 0) {
            mNetInvalidSavedDuration += time - mNetInvalidBeginTime;
        }
        mNetInvalidBeginTime = 0;
    }

    private long now() {
        // Uptime rather than wall-clock time, so changing the device clock does not affect
        // measured spans.
        return SystemClock.uptimeMillis();
    }

    public ReadDuration setSource(int mSource) {
        this.mSource = mSource;
        return this;
    }

    public ReadDuration setBookType(String bookType) {
        mBookType = bookType;
        return this;
    }

    public ReadDuration setEventListener(DurationListener eventListener) {
        mEventListener = eventListener;
        return this;
    }

    public ReadDuration setStartListener(TaskObserver startListener) {
        mStartListener = startListener;
        return this;
    }

    public ReadDuration setFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
        return this;
    }

    public ReadDuration setBookId(String mBookId) {
        this.mBookId = mBookId;
        // Loads the book's stored daily time only once, while the value is still <= 0, and only
        // for a real id, neither empty nor "0".
        if (mCurBookTodayReadDurationBeginReport <= 0 && !TextUtils.isEmpty(this.mBookId) && !"0".equals(this.mBookId)) {
            mCurBookTodayReadDurationBeginReport = TaskDBAdapter.getInstance().queryBookTodayReadDuration(this.mBookId) * 1000L;// 秒 --> 毫秒
        }
        return this;
    }

    /**
     * 获取阅读时长
     */
    public long getTotalReadDuration() {
        // Today's total before the current span, plus the current span including any time still
        // running.
        return mTodayReadDurationBeginReport + getCurrentSegmentDuration();
    }

    public ReadDuration setReadType(String readType) {
        mReadType = readType;
        return this;
    }

    public ReadDuration setRealTime(boolean realTime) {
        mRealTime = realTime;
        return this;
    }

    public ReadDuration setBookInfo(String book_id, String mChapterId) {
        setBookId(book_id);
        addChapterId(mChapterId);
        return this;
    }

    public void initTodayDuration() {
        // Loads only while the value is still <= 0, so calling this again does not overwrite
        // totals already grown in memory.
        if (mTodayReadDurationBeginReport <= 0) {
            // 把DB里面的今日阅读时长转为毫秒增加到内存中
            mTodayReadDurationBeginReport = PluginRely.getTodayReadingTime() * 1000L;
        }
    }

    public synchronized void reset() {
        // Clears only the per-session state. Book id, read type, real-time flag, listeners and
        // daily totals survive, so the same instance can start again for the same book.
        logEvent("clear", null);
        mOpenBookBeginTime = 0;
        mBeginTime = 0;
        mSavedDuration = 0;
        mNetInvalidBeginTime = 0;
        mNetInvalidSavedDuration = 0;
        mPauseTime = 0;
        if (TextUtils.isEmpty(mBookId)) {
            mBookId = "0";
        }
        mBookType = "";
        mSource = -1;
        mChapterSet.clear();
    }

    public ReadDuration setPlayInfo(String playType, String programId) {
        mPlayType = playType;
        mProgramId = programId;
        return this;
    }

    /**
     * 上报时长并结束本次计时，isOnCrash 表示是否因崩溃触发
     */
    @Override
    public synchronized void setEnabled(boolean isOnCrash) {
        // Reports first, while the fields still hold the span, then unregisters, then resets.
        // Resetting before reporting would leave buildEventMap with a zero open time and nothing
        // would be sent.
        LOG.D("ReadListenTag", "上报阅读时长 触发event 当前type：" + getTypeName());
        LOG.APM_D(com.torbedor.iReader.tools.LOG.DJ_APM_READ_DURATION, getTypeName() + " ,event1 isOnCrash " + isOnCrash);
        reportReadDuration(isOnCrash);
        sInstances.remove(this);
        reset();
    }

    /**
     * 外部事发使用计时
     */
    public synchronized void onEvent() {

        // Logs the caller's stack trace to the APM log before acting.
        LOG.APM_D(com.torbedor.iReader.tools.LOG.DJ_APM_READ_DURATION, getTypeName() + " , 外界调用event() \n" + Log.getStackTraceString(new Throwable()));
        // 阅读文字书且应用在后台时，直接上报并结束计时
        if (!APP.sIsFontground && isReadingText()) {

            LOG.APM_D(com.torbedor.iReader.tools.LOG.DJ_APM_READ_DURATION, getTypeName() + " , 此时应用在后台，调用event1");
            // Text reading in the background ends the session completely: report, unregister and
            // reset.
            setEnabled(false);
        } else {
            LOG.APM_D(com.torbedor.iReader.tools.LOG.DJ_APM_READ_DURATION, getTypeName() + " ,此时应用在前台 或者 非文字书阅读，调用 event2");

            // 累计的时间立即上报
            reportReadDuration(false);
            // 重置时长（累计时长、网络无效时长），继续统计
            mSavedDuration = 0;
            // The reported span is now part of the totals, so the banked and offline time are
            // zeroed. If timing is running it restarts from now. For example, begin 1000, now
            // 6000, saved 2000: the report is 7000, then a new span starts at 6000 with 0 saved.
            mNetInvalidSavedDuration = 0;
            if (isReading()) {
                mBeginTime = now();
                logEvent("event2: mBeginTime被赋值为 " + mBeginTime, null);
                // buildEventMap closed the no-network span, so one is reopened here if the network
                // is still down.
                if (NetUtil.isNetInvalid()) {
                    mNetInvalidBeginTime = mBeginTime;
                }
            }
        }
    }

    @Override
    public void init() {
        // Unlike reset, also clears the reported sum and loads today's stored total.
        reset();
        mTodayReadDurationReported = 0;
        initTodayDuration();
    }

    @Override
    public synchronized void pause() {
        LOG.D("ReadListenTag", "暂停阅读时长统计 当前阅读时长类型：" + getTypeName());
        // The pause time is recorded even when not running, so the one-hour check in start
        // measures from the latest pause call.
        mPauseTime = now();
        logEvent(" 1. pause mBeginTime == 0 ? " + (mBeginTime == 0) + " pauseTime " + mPauseTime, null);
        // When already paused there is no open span to bank; returning here avoids counting the
        // same time twice.
        if (mBeginTime == 0) {
            return;
        }
        // For example, begin 10000 and pause 25000 add 15000 ms to the banked time.
        long lastDuration = mPauseTime - mBeginTime;
        mSavedDuration += lastDuration;
        logEvent(" 2. pause mSavedDuration " + mSavedDuration + " lastDuration " + lastDuration, null);
        mBeginTime = 0;
        accumulateNetInvalidTime(mPauseTime);
        if (mStartListener != null) {
            mStartListener.onPause();
        }
    }

    @Override
    public synchronized void start() {
        if (PluginRely.isDebuggable()) {
            logStackTrace();
        }
        LOG.D("ReadListenTag", "阅读时长开始计时， 当前计时阅读类型:" + getTypeName());
        // 阅读文字书时，不统计后台的阅读时长
        if (isReadingText() && !APP.sIsFontground) {
            logEvent("start : 阅读文字书，在后台不统计阅读时长", null);
            // In the background, text reading is forced into the not-running state, and this call
            // returns without starting.
            if (mBeginTime != 0) {
                logEvent("start : 阅读文字书，此时在后台，但是mBeginTime不等于0 ，已经强制置为0", null);
                mBeginTime = 0;
                return;
            }
        } else if (!isReading()) {
            // Runs for non-text types, or for text in the foreground, and only when not already
            // running; a second start while running changes nothing.
            logEvent(" 1. start:  inInReading ？ " + isReading(), null);
            logEvent(" 2. start:  isBeyondOneHour ？ " + isOverOneHour(mPauseTime) + " pauseTime " + mPauseTime + " mOpenBookBeginTime " + mOpenBookBeginTime, null);
            // 暂停超过1小时，上报先前的时长
            if (isOverOneHour(mPauseTime)) {
                // After a pause of over an hour, the earlier span is reported as its own session
                // and the instance is reset and unregistered; the code below re-registers it with
                // a fresh open time.
                setEnabled(false);
            }
            // Stamped once per session, so later pause/start pairs keep the original open time in
            // begintime.
            if (mOpenBookBeginTime == 0) {
                mOpenBookBeginTime = DATE.getFixedTimeStamp();
            }
            mBeginTime = now();
            logEvent(" 3. start:  mOpenBookBeginTime " + mOpenBookBeginTime + " mBeginTime被赋值为 " + mBeginTime, null);
            // If the network is already down when timing starts, the no-network span starts at the
            // same moment.
            if (NetUtil.isNetInvalid()) {
                mNetInvalidBeginTime = mBeginTime;
            }
            // Loads today's total lazily if init found none, and restarts the remainder count at
            // that point.
            if (mTodayReadDurationBeginReport <= 0) {
                mTodayReadDurationBeginReport = PluginRely.getTodayReadingTime() * 1000L;// 秒 --> 毫秒
                mReadDurationRemainder = 0;
            }
            if (mCurBookTodayReadDurationBeginReport <= 0 && !TextUtils.isEmpty(mBookId) && !"0".equals(mBookId)) {
                mCurBookTodayReadDurationBeginReport = TaskDBAdapter.getInstance().queryBookTodayReadDuration(mBookId) * 1000L;// 秒 --> 毫秒
            }
            if (TextUtils.isEmpty(mBookId)) {
                mBookId = "0";
            }
            // The contains check keeps each instance in the list once, so the static sums never
            // count one twice.
            if (!sInstances.contains(this)) {
                sInstances.add(this);
            }
            if (mStartListener != null) {
                mStartListener.onStart();
            }

            logEvent(" 4. start: mBeginTime被赋值为 " + mBeginTime + " mTodayReadDurationBeginReport " + mTodayReadDurationBeginReport + " mCurBookTodayReadDurationBeginReport " + mCurBookTodayReadDurationBeginReport, null);
        }
    }

    /**
     * Sum of the millisecond parts dropped when reported spans are taken as whole seconds.
     */
    public long getReadDurationRemainder() {
        return mReadDurationRemainder;
    }

    public long getCurBookTodayTotal() {
        // This book's stored total for today plus the live span.
        return mCurBookTodayReadDurationBeginReport + getCurrentSegmentDuration();
    }

    public long getCurrentSegmentDuration() {
        long segmentDuration = 0;
        // While paused, only the banked time counts. While running, the open span is added: begin
        // 5000, now 9000 and saved 3000 give 7000.
        if (mBeginTime == 0) {
            segmentDuration = mSavedDuration;
        } else {
            segmentDuration = now() - mBeginTime + mSavedDuration;
        }

        return segmentDuration;
    }

    public long getTodayTotal() {
        // Time reported since init plus the live span; unlike getTotalReadDuration, it leaves out
        // the total loaded from storage.
        return mTodayReadDurationReported + getCurrentSegmentDuration();
    }


    public long getTodayReadDurationTotal() {
        long totalDurationMillis = 0;
        ArrayList<ReadDuration> instances = new ArrayList<ReadDuration>(sInstances);
        // Iterates over a copy of the registered list and uses the same whole-second truncation as
        // getTodayDurationByType for "read".
        for (ReadDuration nn : instances) {
            if (nn != null && "read".equals(nn.mReadType)) {
                totalDurationMillis += nn.getCurrentSegmentDuration() / 1000 * 1000;
            }
        }

        long durationMillis = Util.getTodayReadDurationByType("read") * 1000L;// 秒 --> 毫秒

        if (PluginRely.isDebuggable()) {
            LOG.D(LOG_TAG, "获取 本机今日 文字书类型阅读时长: " + "内存中时长是：" + totalDurationMillis + "---已经存到数据库的是：" + durationMillis + "---共计：" + (totalDurationMillis + durationMillis));
        }
        totalDurationMillis += durationMillis;
        return totalDurationMillis;
    }

    /**
     * 添加一次章节id
     */
    public ReadDuration addChapterId(String chapterId) {
        // Null or empty ids are ignored; repeats are dropped by the set.
        if (!TextUtils.isEmpty(chapterId)) {
            mChapterSet.add(chapterId);
        }
        return this;
    }

    @Override
    public String toString() {
        // Used by logEvent when no map is given, so the log shows every timing field along with
        // the current network state.
        final StringBuilder sb = new StringBuilder("ReadDuration{");
        sb.append("mOpenBookBeginTime=").append(mOpenBookBeginTime);
        sb.append(", mBookId='").append(mBookId).append('\'');
        sb.append(", mProgramId='").append(mProgramId).append('\'');
        sb.append(", mBookType='").append(mBookType).append('\'');
        sb.append(", mReadType='").append(mReadType).append('\'');
        sb.append(", mPlayType='").append(mPlayType).append('\'');
        sb.append(", mBeginTime=").append(mBeginTime);
        sb.append(", mSavedDuration=").append(mSavedDuration);
        sb.append(", mReadDuration=").append(mReadDuration);
        sb.append(", mPauseTime=").append(mPauseTime);
        sb.append(", mChapterSet=").append(mChapterSet);
        sb.append(", mNetInValidBeginTime=").append(mNetInvalidBeginTime);
        sb.append(", mNetInValidSavedDuration=").append(mNetInvalidSavedDuration);
        sb.append(", mTodayReadDurationBeginReport=").append(mTodayReadDurationBeginReport);
        sb.append(", mCurBookTodayReadDurationBeginReport=").append(mCurBookTodayReadDurationBeginReport);
        sb.append(", isNetInvalid = ").append(NetUtil.isNetInvalid());
        sb.append('}');
        return sb.toString();
    }

    private HashMap<String, String> buildEventMap(boolean isOnCrash) {
        logEvent(" 1. buildEventMap: isOnCrash = " + isOnCrash + " mOpenBookBeginTime == 0 ? " + (mOpenBookBeginTime == 0) + " mOpenBookBeginTime " + mOpenBookBeginTime, null);
        // No open time means timing never started in this session, so there is nothing to report.
        if (mOpenBookBeginTime == 0)
            return null;

        // Closes the open no-network span so that offlinereadtime includes it.
        accumulateNetInvalidTime(now());

        mReadDuration = getCurrentSegmentDuration();

        logEvent(" 2. buildEventMap: getCurrentTime() = " + now() + " mReadDuration " + mReadDuration, null);

        // A zero span means nothing was read; returning null here leaves the totals and the task
        // record unchanged.
        if (mReadDuration <= 0) {
            return null;
        }

        // 今日阅读时长(切换本书前) + 各次阅读时长的累加
        mTodayReadDurationBeginReport += mReadDuration;
        // Both daily totals take in the span here, once per report, so readers of the totals see
        // it even after the banked time is cleared.
        mCurBookTodayReadDurationBeginReport += mReadDuration;

        // 对1000的余数
        mReadDurationRemainder += mReadDuration % 1000;
        // readtime and offlinereadtime are milliseconds; begintime is the session open stamp; cid
        // is the comma-joined chapter list.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("begintime", String.valueOf(mOpenBookBeginTime));
        map.put("readtime", String.valueOf(mReadDuration));
        map.put("book_id", mBookId);
        map.put("booksha", getBookSha());
        map.put("tg", mBookType);
        map.put("type", mReadType);
        map.put("cid", getChapterIds());

        // 收费转免费字段
        map.put("pay_to_free", String.valueOf(ValviVioTask.getPayToFree(mBookId)));
        map.put("offlinereadtime", String.valueOf(mNetInvalidSavedDuration));

        if (ReadDuration.TYPE_TTS.equals(mReadType) || ReadDuration.TYPE_LISTEN.equals(mReadType)) {
            map.put("backstage", mIsBackstage ? "1" : "2");
        }
        // 书籍相关信息补充
        BookTrack.read(mBookId).fillReadDuration(map);
        // src is added only when a source was set, since -1 is the unset value restored by reset.
        if (mSource != -1) {
            map.put("src", String.valueOf(mSource));
        }
        // Added only when reporting for onAppCrash.
        if (isOnCrash) {
            map.put("crash_mark", "true");
        }

        // When a play type is set, play_type is added and a separate click event is sent. For the
        // listen type, cid is replaced by the program id.
        if (!TextUtils.isEmpty(mPlayType)) {
            map.put("play_type", mPlayType);
            ArrayMap<String, String> clickMap = new ArrayMap<String, String>();
            if (TYPE_CLUB.equals(mReadType)) {
                clickMap.put("biz_type", "knowledge_pay");
            } else if (TYPE_LISTEN.equals(mReadType)) {
                map.put("cid", mProgramId);
                clickMap.put("biz_type", "treader");
            }
            clickMap.put("page_type", "detail");
            clickMap.put("page_key", mBookId);
            clickMap.put("cli_res_type", "eff_play");
            clickMap.put("play_mode", mPlayType);
            clickMap.put("cli_res_id", mProgramId);

            BEvent.clickEvent(clickMap, true, null);
        }

        return map;
    }

    private String getChapterIds() {
        // Joins chapters with commas in first-seen order, for example {"12","15"} gives "12,15";
        // an empty set gives "".
        if (mChapterSet.size() == 0)
            return "";

        StringBuilder builder = new StringBuilder();
        int size = mChapterSet.size();
        String[] chapters = mChapterSet.toArray(new String[size]);
        for (int i = 0; i < size; i++) {
            String item = chapters[i];
            if (i != 0)
                builder.append(",");
            builder.append(item);
        }

        return builder.toString();
    }
}
