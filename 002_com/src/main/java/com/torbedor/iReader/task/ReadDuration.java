/*
 * Measures how long one book, audio or video session is read, listened to or played, and reports
 * it as a "reading_time" event. An instance is built with create() and chained setters. start()
 * stamps the uptime clock, pause() folds the running span into savedDuration, onEvent() reports
 * and restarts the span, and finish() reports, unregisters and resets. Started instances sit in
 * the static INSTANCES list, which the network-change callback and the static today-duration
 * queries walk, adding in-memory time to stored daily totals. Offline reading is timed in parallel
 * through netInvalidBeginTime and netInvalidSavedDuration, whose sum is sent as offlinereadtime.
 */
package com.torbedor.iReader.task;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.dj.qinxian.event.EventChannels;
import com.torbedor.iReader.DB.TaskDBAdapter;
import com.torbedor.iReader.DB.iReader.BookTrack;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.valviVio.task.PayToFreeHelper;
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

/**
 * 阅读时长统计：计时、打点上报阅读时长，并提供今日阅读时长的查询
 */
public class ReadDuration implements ReadTimeTracker {
    public static final String LOG_TAG = "ReadListenTag";
    public static final String TYPE_READ = "read";  // 文字书
    public static final String TYPE_LOCAL = "local";
    public static final String TYPE_ONLINE = "online";
    public static final String TYPE_CLUB = "club";
    public static final String TYPE_PLAY = "play";
    public static final String TYPE_TTS = "TTS";
    public static final String TYPE_TTS_READ = "TTSRead";
    public static final String TYPE_LISTEN = "listen";
    public static final String TYPE_LISTEN_READ = "listenRead";
    /**
     * Ten seconds in milliseconds, the threshold isOverMinDuration compares a duration against.
     */
    public static final int MIN_DURATION_MS = 10 * 1000;

    // 打开书籍的时间，上报参数 begintime
    public volatile long openBookBeginTime = 0;
    /**
     * Uptime in ms when the current span began; nonzero is exactly what isInReading tests.
     */
    public volatile long beginTime = 0; // 本次开始计时的时间
    /**
     * compensateDuration adds to it, and onEvent clears it after reporting, so it holds only time
     * not yet reported.
     */
    public volatile long savedDuration = 0;  // 暂停前累计的时间
    /**
     * Uptime in ms when the current offline span began; 0 means no offline span is open.
     */
    public long netInvalidBeginTime = 0; // 用来离线阅读统计
    /**
     * Sum of closed offline spans in ms, sent as offlinereadtime and cleared by onEvent and reset.
     */
    public long netInvalidSavedDuration = 0;
    /**
     * Snapshot taken by buildEventMap and passed on to the reporter, the listener and TaskMgr for
     * the same report.
     */
    public long readDuration = 0; // 本次上报的阅读时长
    /**
     * Uptime of the latest pause call; start uses it for the one-hour check, and 0 means no pause
     * since reset.
     */
    public long pauseTime = 0;
    /**
     * "0" marks an unknown id; getBookSha then falls back to filePath, and start and reset turn an
     * empty id into "0".
     */
    public String bookId = "0";  // 书的id
    private String filePath = ""; // bookId 为 0 时用文件名计算 booksha
    public String programId = ""; // 上报参数 cli_res_id


    public String bookType = "";   // 上报参数 tg
    public String readType = "";  // 上报参数 type
    public String playType = ""; // 上报参数 play_type

    /**
     * A LinkedHashSet drops repeats and keeps first-seen order, so cid lists each chapter once in
     * reading order.
     */
    public Set<String> chapterIds = new LinkedHashSet<>(); // 本次阅读的章节id，上报参数 cid
    public int sourceType = -1; // 来源 上报参数 src
    /**
     * Only sent for TTS and listen types, as "1" when true and "2" otherwise.
     */
    private boolean backstage;// 上报参数：backstage

    /**
     * Picks between the single real-time event and the pair of non-real-time events in
     * reportDuration.
     */
    private boolean realTime;   // 是否实时上报
    private ReadDurationReporter reporter;

    private ReadDurationListener listener;

    /**
     * Today's reading in ms known before the unreported span: seeded from PluginRely seconds ×
     * 1000 and increased by every reported readDuration.
     */
    public long todayReadDurationBeginReport = 0;
    // 当前书今日阅读时长
    public long curBookTodayReadDurationBeginReport = 0;
    public long reportedDuration = 0; // 每次上报时增加的累计阅读时长
    /**
     * Sub-second remainders of reports add up here, e.g. reports of 12345 ms and 8700 ms give 345
     * + 700 = 1045.
     */
    public long leftoverMs = 0;// 每次上报时长中不足一秒的毫秒数累计
    private boolean isOverMinDuration(long duration) {

        return duration >= MIN_DURATION_MS;
    }

    /**
     * Instances started and not yet finished; start adds each one only once, and finish removes
     * it.
     */
    private static List<ReadDuration> INSTANCES = new ArrayList();

    /**
     * Construction runs init, so a fresh instance starts with cleared session fields and a seeded
     * daily total.
     */
    private ReadDuration() {
        init();
    }

    public static ReadDuration create() {
        return new ReadDuration();
    }

    /**
     * Returns null when no session has started since the last reset, or when the measured duration
     * is not positive. Otherwise it folds the duration into both daily totals before building the
     * map, so each call that returns a map counts its duration once in those totals.
     */
    private HashMap<String, String> buildEventMap(boolean isOnCrash) {
        logEvent(" 1. buildEventMap: isOnCrash = " + isOnCrash + " mOpenBookBeginTime == 0 ? " + (openBookBeginTime == 0) + " mOpenBookBeginTime " + openBookBeginTime, null);

        if (openBookBeginTime == 0) {
            return null;
        }

        // Closes any open offline span at the current time, so offlinereadtime covers time up to
        // this report.
        accumulateOfflineDuration(getCurrentTime());

        // Includes savedDuration plus the running span if timing is active.
        readDuration = getCurrentReadDuration();

        logEvent(" 2. buildEventMap: getCurrentTime() = " + getCurrentTime() + " mReadDuration " + readDuration, null);

        // 更新今日累计阅读时间ms
        if (readDuration > 0) {

            todayReadDurationBeginReport += readDuration;

            // 按书 更新今日累计阅读时间ms
            curBookTodayReadDurationBeginReport += readDuration;

            // Keeps only the sub-second part, e.g. 12345 ms adds 345.
            leftoverMs += readDuration % 1000;
        } else {
            return null;
        }

        HashMap<String, String> ext = new HashMap<>();


        ext.put("begintime", openBookBeginTime + "");

        ext.put("readtime", readDuration + "");

        ext.put("book_id", bookId);
        ext.put("booksha", getBookSha());
        ext.put("tg", bookType);
        ext.put("type", readType);
        ext.put("cid", joinChapterIds());
        ext.put("pay_to_free", "" + PayToFreeHelper.isPayToFree(bookId));
        ext.put("offlinereadtime", netInvalidSavedDuration + "");
        if (TYPE_TTS.equals(readType) || TYPE_LISTEN.equals(readType)) {
            ext.put("backstage", backstage ? "1" : "2");
        }
        // BookTrack adds further fields of its own to the same map.
        BookTrack.read(bookId).fillReadDuration(ext);
        if (sourceType != -1) {
            ext.put("src", sourceType + "");
        }
        if (isOnCrash) {
            ext.put("crash_mark", "true");
        }
        // 播放类型
        if (!TextUtils.isEmpty(playType)) {
            ext.put("play_type", playType);

            // For play types a separate click event with cpn parameters is sent alongside the
            // returned map.
            ArrayMap<String, String> cpnMap = new ArrayMap<>();
            if (TYPE_CLUB.equals(readType)) {
                cpnMap.put("biz_type", "knowledge_pay");
            } else if (TYPE_LISTEN.equals(readType)) {
                // For listen, the program id replaces the joined chapter ids in cid.
                ext.put("cid", programId);
                cpnMap.put("biz_type", "treader");
            }
            cpnMap.put("page_type", "detail");
            cpnMap.put("page_key", bookId);

            // 播放行为的cpn参数
            cpnMap.put("cli_res_type", "eff_play");
            cpnMap.put("play_mode", playType);
            cpnMap.put("cli_res_id", programId);

            BEvent.clickEvent(cpnMap, true, null);
        }
        return ext;
    }

    /**
     * A real book id is hashed directly; with an empty or "0" id, the file name from filePath is
     * hashed instead.
     */
    private String getBookSha() {
        if (!TextUtils.isEmpty(bookId) && !bookId.equalsIgnoreCase("0")) {
            return BookShaHelper.getSha(bookId);
        }
        return BookShaHelper.getSha(FILE.getName(filePath));
    }

    /**
     * Nothing happens when the state has not changed; otherwise each registered instance is told
     * the new state.
     */
    public static void onNetworkStateChanged(int oldS, int newS) {
        if (oldS == newS) {
            return;
        }

        for (ReadDuration instance : INSTANCES) {
            if (instance != null) {
                instance.handleNetworkState(newS);
            }
        }
    }

    /**
     * The open offline span is closed first, so any state change ends offline timing. Only the
     * state -1 (no network) shows a toast and, while timing, opens a new offline span at the
     * current time.
     */
    private void handleNetworkState(int netState) {

        accumulateOfflineDuration(getCurrentTime());
        if (netState == -1) { // 无网：提示网络出错，请检查网络连接
            PluginRely.showToast("网络出错，请检查网络连接");
            // 如果是正在阅读，记下无网时开始阅读的时间，便于此段阅读时长记入离线阅读时长
            if (isInReading()) {
                netInvalidBeginTime = getCurrentTime();
            }
        }
    }

    /**
     * After a successful build, the reporter, the listener, the analytics event and TaskMgr all
     * receive the same readDuration. Only then is it added to reportedDuration. A null map sends
     * only an APM log line.
     */
    private void reportDuration(boolean isOnCrash) {
        HashMap<String, String> eventMap = buildEventMap(isOnCrash);
        if (eventMap != null) {
            if (reporter != null) {
                reporter.report(readDuration);
            }

            if (listener != null) {
                listener.report(readDuration);
            }

            // Real-time mode sends one event on the real-time channel; otherwise the event goes
            // out twice, once with no channel and once on the non-real-time channel.
            if (realTime) {
                logEvent("event-realtime", eventMap);
                BEvent.event(EventChannels.REAL_TIME, true, "reading_time", eventMap, true, null);
            } else {
                BEvent.event(null, false, "reading_time", eventMap, false, null);
                BEvent.event(EventChannels.NOT_REAL_TIME, true, "reading_time", eventMap, false, null, true);
                logEvent("event-notRealTime", eventMap);
            }

            // Whole seconds with truncation, e.g. 12345 ms becomes 12.
            TaskMgr.getInstance().addReadTask(bookId, bookType, (int) (readDuration / 1000), readType);

            // 累计已上报的阅读时长
            reportedDuration += readDuration;
        } else {
            LOG.APM_I(LOG.DJ_APM_READ_DURATION, getReadTypeName() + " , eventMap is null ");
        }
    }

    /**
     * A pauseTime of 0 means no pause is recorded, so the check is false; 3600000 ms is one hour.
     */
    private boolean isPausedOverOneHour(long pauseTime) {
        // 暂停时间超过一小时
        return pauseTime != 0 && getCurrentTime() - pauseTime > 3600000;
    }

    /**
     * Adds the span only when both times are positive, e.g. begin 5000 and now 65000 add 60000.
     * The start time is cleared in every case, so a span is never counted twice.
     */
    private void accumulateOfflineDuration(long now) {
        // 累计起来无网状态下的阅读时长
        if (netInvalidBeginTime > 0 && now > 0) {
            netInvalidSavedDuration += now - netInvalidBeginTime;
        }
        netInvalidBeginTime = 0;
    }

    private boolean isTextBook() {
        return TYPE_READ.equals(readType);
    }

    /**
     * Chained setup: sets the id (which may seed the per-book total) and records the chapter.
     */
    public ReadDuration setBookAndChapter(String bookId, String chapterId) {
        setBookId(bookId);
        addChapterId(chapterId);
        return this;
    }


    public ReadDuration setListener(ReadDurationListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The per-book total is queried only while it is not positive and the id is real, so later id
     * changes leave a loaded total untouched.
     */
    public ReadDuration setBookId(String bookId) {
        this.bookId = bookId;

        if (curBookTodayReadDurationBeginReport <= 0 && !TextUtils.isEmpty(bookId) && !"0".equals(this.bookId)) {
            curBookTodayReadDurationBeginReport = TaskDBAdapter.getInstance().queryBookTodayReadDuration(this
                    .bookId) * 1000L;
        }
        return this;
    }

    public ReadDuration setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public ReadDuration setBookType(String bookType) {
        this.bookType = bookType;
        return this;
    }

    public ReadDuration setPlayInfo(String playType, String programId) {
        this.playType = playType;
        this.programId = programId;
        return this;
    }

    public ReadDuration setReadType(String readType) {
        this.readType = readType;
        return this;
    }

    public ReadDuration setSourceType(int sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    public void setBackstage(boolean b) {
        this.backstage = b;
    }

    public ReadDuration setReporter(ReadDurationReporter reporter) {
        this.reporter = reporter;
        return this;
    }

    /**
     * A positive value is kept, so re-running this does not overwrite totals grown by earlier
     * reports.
     */
    public void initTodayReadDuration() {
        // todayReadDurationBeginReport 单位为 ms，当 <=0 时才需要重新读取
        if (todayReadDurationBeginReport <= 0) {
            todayReadDurationBeginReport = PluginRely.getTodayReadingTime() * 1000L;
        }
    }

    public ReadDuration setRealTime(boolean realTime) {
        this.realTime = realTime;
        return this;
    }

    /**
     * The added time lands in savedDuration and so goes out with the next report; a running span
     * still counts from beginTime.
     */
    public synchronized void compensateDuration(long duration) {
        logEvent("AD_WALL_3 补时长前，暂停时保存的阅读时长：" + savedDuration + "毫秒，补充 " + duration + "毫秒 ", null);
        this.savedDuration += duration;
        logEvent("AD_WALL_3 补时长后：" + savedDuration + "毫秒 ", null);
    }


    public boolean isRealTime() {
        return realTime;
    }

    /**
     * Example: 600000 ms before the report plus 30000 ms in progress gives 630000.
     */
    public long getTodayReadDuration() {
        return todayReadDurationBeginReport + getCurrentReadDuration();
    }

    public long getCurBookTodayReadDuration() {
        return curBookTodayReadDurationBeginReport + getCurrentReadDuration();
    }


    public ReadDuration addChapterId(String chapterId) {
        if (!TextUtils.isEmpty(chapterId)) {
            chapterIds.add(chapterId);
        }
        return this;
    }

    /**
     * uptimeMillis is monotonic and does not advance in deep sleep, so device sleep is not counted
     * as reading.
     */
    private long getCurrentTime() {
        return SystemClock.uptimeMillis();
    }

    public synchronized boolean isInReading() { // beginTime 不为零代表在阅读中
        return beginTime != 0;
    }

    /**
     * 当前累计的阅读时长，包括暂停前保存的时长
     *
     * @return ms
     */
    public long getCurrentReadDuration() {
        long res = 0;
        if (beginTime == 0) {
            res = savedDuration;
        } else {
            res = getCurrentTime() - beginTime;
            res += savedDuration;
        }


        return res;
    }

    /**
     * A text book in the background never starts; if a span is running, beginTime is zeroed
     * without folding it into savedDuration. A second start while timing does nothing. After a
     * pause of more than an hour, finish reports and resets the old session first, so the new one
     * gets a fresh openBookBeginTime. Starting then seeds any unloaded daily totals (leftoverMs is
     * zeroed only on that reseed), opens an offline span if the network is down, and registers the
     * instance.
     */
    @Override
    public synchronized void start() {
        if (PluginRely.isDebuggable()) {
            logCallerStack();
        }
        LOG.D(LOG_TAG, "阅读时长开始计时， 当前计时阅读类型:" + getReadTypeName());
        if (isTextBook() && !APP.sIsFontground) {
            logEvent("start : 阅读文字书，在后台不统计阅读时长", null);
            if (beginTime == 0) {
                return;
            }

            logEvent("start : 阅读文字书，此时在后台，但是mBeginTime不等于0 ，已经强制置为0", null);
            beginTime = 0;

            return;
        }

        if (isInReading()) {
            return;
        }


        logEvent(" 1. start:  inInReading ？ " + isInReading(), null);
        logEvent(" 2. start:  isBeyondOneHour ？ " + isPausedOverOneHour(pauseTime) + " pauseTime " + pauseTime + " mOpenBookBeginTime " + openBookBeginTime, null);

        // 暂停超过1小时，先把上一次的记录上报掉
        if (isPausedOverOneHour(pauseTime)) {
            finish(false);
        }
        if (openBookBeginTime == 0) {
            openBookBeginTime = DATE.getFixedTimeStamp();
        }
        beginTime = getCurrentTime();
        logEvent(" 3. start:  mOpenBookBeginTime " + openBookBeginTime + " mBeginTime被赋值为 " + beginTime, null);

        // 统计离线阅读
        if (NetUtil.isNetInvalid()) {
            netInvalidBeginTime = beginTime;
        }

        if (todayReadDurationBeginReport <= 0) {
            todayReadDurationBeginReport = PluginRely.getTodayReadingTime() * 1000L;
            leftoverMs = 0;
        }

        if (curBookTodayReadDurationBeginReport <= 0 && !TextUtils.isEmpty(bookId) && !"0".equals(bookId)) {
            curBookTodayReadDurationBeginReport = TaskDBAdapter.getInstance().queryBookTodayReadDuration(this
                    .bookId) * 1000L;
        }

        if (TextUtils.isEmpty(bookId)) {
            bookId = "0";
        }

        if (!INSTANCES.contains(this)) {
            INSTANCES.add(this);
        }

        if (listener != null) {
            listener.onStart();
        }
        logEvent(" 4. start: mBeginTime被赋值为 " + beginTime + " mTodayReadDurationBeginReport " + todayReadDurationBeginReport + " mCurBookTodayReadDurationBeginReport " + curBookTodayReadDurationBeginReport, null);
    }

    /**
     * Clears the session timing, the offline counters, the chapters, bookType and sourceType. It
     * keeps readType, play info, the listeners, realTime, the daily totals, reportedDuration and
     * leftoverMs, and turns an empty bookId into "0".
     */
    public synchronized void reset() {
        logEvent("clear", null);

        openBookBeginTime = 0;

        beginTime = 0;
        savedDuration = 0;
        netInvalidBeginTime = 0;
        netInvalidSavedDuration = 0;
        pauseTime = 0;

        if (TextUtils.isEmpty(bookId)) {
            bookId = "0";
        }
        bookType = "";
        sourceType = -1;

        chapterIds.clear();
    }

    /**
     * pauseTime is stamped even when not timing, so the one-hour window in start runs from the
     * latest pause call. The running span is then folded into savedDuration and the offline span
     * closed at that same instant.
     */
    @Override
    public synchronized void pause() {
        LOG.D(LOG_TAG, "暂停阅读时长统计 当前阅读时长类型：" + getReadTypeName());
        pauseTime = getCurrentTime();
        logEvent(" 1. pause mBeginTime == 0 ? " + (beginTime == 0) + " pauseTime " + pauseTime, null);

        if (beginTime == 0) {
            return;
        }

        long lastDuration = pauseTime - beginTime;
        savedDuration += lastDuration;

        logEvent(" 2. pause mSavedDuration " + savedDuration + " lastDuration " + lastDuration, null);

        beginTime = 0;

        // 累计起来无网状态下的阅读时长
        accumulateOfflineDuration(pauseTime);

        if (listener != null) {
            listener.onPause();
        }
    }

    /**
     * Order matters: reset clears openBookBeginTime, so resetting before reporting would make
     * buildEventMap return null and lose the duration.
     */
    @Override
    public synchronized void finish(boolean isOnCrash) {
        LOG.D(LOG_TAG, "上报阅读时长 触发event 当前type：" + getReadTypeName());
        LOG.APM_D(LOG.DJ_APM_READ_DURATION, getReadTypeName() + " ,event1 isOnCrash " + isOnCrash);
        reportDuration(isOnCrash);
        INSTANCES.remove(this);

        reset();
    }

    /**
     * Periodic report. A background text book is finished outright. Otherwise the time is
     * reported, then savedDuration and offline time are cleared and a running span restarts at
     * now, so reported time is not sent again. A paused session keeps beginTime at 0.
     */
    public synchronized void onEvent() {
        LOG.APM_D(LOG.DJ_APM_READ_DURATION, getReadTypeName() + " , 外界调用event() \n" + Log.getStackTraceString(new Throwable()));
        // 文字书在后台时直接结束
        if (!APP.sIsFontground && isTextBook()) {

            LOG.APM_D(LOG.DJ_APM_READ_DURATION, getReadTypeName() + " , 此时应用在后台，调用event1");
            finish(false);
        } else { // 应用在前台或者非文字书：上报后继续计时
            LOG.APM_D(LOG.DJ_APM_READ_DURATION, getReadTypeName() + " ,此时应用在前台 或者 非文字书阅读，调用 event2");
            reportDuration(false);
            // 已上报的时长清空
            savedDuration = 0;

            netInvalidSavedDuration = 0;

            if (isInReading()) {
                beginTime = getCurrentTime();
                logEvent("event2: mBeginTime被赋值为 " + beginTime, null);

                // 统计离线阅读
                if (NetUtil.isNetInvalid()) {
                    netInvalidBeginTime = beginTime;
                }
            }
        }
    }

    /**
     * With a map, it logs at error level with the map's contents; without one, it logs at warning
     * level with the whole state from toString.
     */
    private void logEvent(String string, Map map) {
        if (map != null) {
            LOG.APM_E(LOG.DJ_APM_READ_DURATION, getReadTypeName() + ", " + string + "-->\n" + map.toString());
        } else {
            LOG.APM_W(LOG.DJ_APM_READ_DURATION, getReadTypeName() + ", " + string + "-->\n" + toString());
        }
    }

    /**
     * Joins in insertion order, e.g. chapters "12" then "15" give "12,15"; an empty set gives "".
     */
    private String joinChapterIds() {
        if (chapterIds.size() == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        int size = chapterIds.size();
        String[] chapterIdarray = chapterIds.toArray(new String[size]);

        for (int index = 0; index < size; ++index) {
            final String item = chapterIdarray[index];
            if (index != 0) {
                sb.append(",");
            }
            sb.append(item);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "ReadDuration{" +
                "mOpenBookBeginTime=" + openBookBeginTime +
                ", mBookId='" + bookId + '\'' +
                ", mProgramId='" + programId + '\'' +
                ", mBookType='" + bookType + '\'' +
                ", mReadType='" + readType + '\'' +
                ", mPlayType='" + playType + '\'' +
                ", mBeginTime=" + beginTime +
                ", mSavedDuration=" + savedDuration +
                ", mReadDuration=" + readDuration +
                ", mPauseTime=" + pauseTime +
                ", mChapterSet=" + chapterIds +
                ", mNetInValidBeginTime=" + netInvalidBeginTime +
                ", mNetInValidSavedDuration=" + netInvalidSavedDuration +
                ", mTodayReadDurationBeginReport=" + todayReadDurationBeginReport +
                ", mCurBookTodayReadDurationBeginReport=" + curBookTodayReadDurationBeginReport +
                ", isNetInvalid = " + NetUtil.isNetInvalid() +
                '}';
    }

    /**
     * 结束并上报所有正在统计的阅读时长（标记为崩溃）
     */
    public static void stopAll() {
        for (ReadDuration instance : new ArrayList<>(INSTANCES)) {
            if (instance != null) {
                instance.finish(true);
            }
        }
    }


    public long getLeftoverMs() {
        return leftoverMs;
    }

    /**
     * Reported time plus time still unreported, in ms.
     */
    public long getReportedDuration() {
        return reportedDuration + getCurrentReadDuration();
    }


    /**
     * @return 本机今日文字书类型的阅读总时长 ms
     */
    public long getTotalTodayReadDuration() {
        long todayAllBooks = 0;

        for (ReadDuration rd :  new ArrayList<>(INSTANCES)) {
            if (rd != null && ReadDuration.TYPE_READ.equals(rd.readType)) {

                // 切去不足一秒的毫秒数，单位是 ms
                todayAllBooks += rd.getCurrentReadDuration() / 1000 * 1000;
            }
        }


        long todayDbReadTime = Util.getTodayReadDurationByType(TYPE_READ) * 1000L;
        long allTime = todayDbReadTime + todayAllBooks;

        if (PluginRely.isDebuggable()) {
            LOG.D(ReadDuration.LOG_TAG, "获取 本机今日 文字书类型阅读时长: 内存中时长是：" + todayAllBooks + "---已经存到数据库的是：" + todayDbReadTime + "---共计：" + allTime);
        }

        return allTime;
    }

    /**
     * 获取今日听书的时长
     *
     * @return ms
     */
    public static long getTodayTtsAndListenDuration() {
        long todayAllBooks = 0;

        for (ReadDuration rd : INSTANCES) {
            if (rd != null && (ReadDuration.TYPE_TTS.equals(rd.readType) || ReadDuration.TYPE_LISTEN.equals(rd.readType))) {

                todayAllBooks += rd.getCurrentReadDuration();
            }
        }


        long todayDbListenTime = Util.getTodayListenReadingTime() * 1000;
        long allTime = todayDbListenTime + todayAllBooks;

        return allTime;
    }


    /**
     * 该阅读类型今日的阅读时长
     *
     * @param readType
     * @return ms
     */

    public static long getTodayDurationForType(String readType) {
        long todayListen = 0;
        List<ReadDuration> instance = new ArrayList<>(INSTANCES);
        for (ReadDuration rd : instance) {
            if (rd != null && TextUtils.equals(readType, rd.readType)) {
                // 截掉不足一秒的毫秒数
                long duration = rd.getCurrentReadDuration() / 1000 * 1000;
                todayListen += duration;
            }
        }


        long todayDbListenTime = 0;
        todayDbListenTime = Util.getTodayReadDurationByType(readType) * 1000L;


        long allTime = todayDbListenTime + todayListen;

        if (PluginRely.isDebuggable()) {
            LOG.D(ReadDuration.LOG_TAG, "获取 本机今日 阅读类型 " + readType + "阅读时长: 内存中时长是：" + todayListen + "---已经存到数据库的是：" + todayDbListenTime + "---共计：" + allTime);
        }

        return allTime;
    }

    /**
     * 内存中文字书类型的今日阅读时长之和
     *
     * @return ms
     */
    public static long getTodayTextReadDuration() {
        long todayDuration = 0;

        for (ReadDuration rd : INSTANCES) {
            if (rd != null && ReadDuration.TYPE_READ.equals(rd.readType)) {
                todayDuration += rd.getTodayReadDuration();
            }
        }

        return todayDuration;
    }

    /**
     * 视频播放时长
     */
    public static long getTodayPlayDuration() {
        long todayPlay = 0;

        for (ReadDuration rd : INSTANCES) {
            if (rd != null && ReadDuration.TYPE_PLAY.equals(rd.readType)) {

                todayPlay += rd.getCurrentReadDuration();
            }
        }


        long todayDbPlayTime = Util.getTodayWatchSeriesTime() * 1000L;
        long allTime = todayDbPlayTime + todayPlay;

        return allTime;
    }

    /**
     * 获取今日TTS阅读某本书的总时长
     *
     * @param bookId
     */
    public static long getTodayTtsDurationForBook(String bookId) {
        long todayDuration = 0;
        for (ReadDuration rd : INSTANCES) {
            if (PluginRely.isDebuggable() && rd != null) {
                LOG.D("getTodayTTSReadDurationForBook ", "bookId  ： " + rd.bookId + "\n  duration.mReadType   ： " + rd.readType + "\n  累计阅读时长   ： " + rd.getTodayReadDuration());
            }

            if (rd != null && rd.bookId.equals(bookId) && TYPE_TTS.equals(rd.readType)) {
                todayDuration += rd.getTodayReadDuration();
            }
        }

        long totalTime = Util.getTodayListenReadingTimeForBook(bookId) * 1000 + todayDuration;
        return totalTime;
    }

    /**
     * 获取今日听某本书的总时长
     *
     * @param bookId
     */
    public static long getTodayListenDurationForBook(String bookId) {
        // Same sum as the TTS query, but for instances of the listen type.
        long todayDuration = 0;
        for (ReadDuration rd : INSTANCES) {
            if (PluginRely.isDebuggable() && rd != null) {
                LOG.D("getTodayListenDurationForBook ", "bookId  ： " + rd.bookId + "\n  duration.mReadType   ： " + rd.readType + "\n  累计阅读时长   ： " + rd.getTodayReadDuration());
            }

            if (rd != null && rd.bookId.equals(bookId) && TYPE_LISTEN.equals(rd.readType)) {
                todayDuration += rd.getTodayReadDuration();
            }
        }

        long totalTime = Util.getTodayListenReadingTimeForBook(bookId) * 1000 + todayDuration;
        return totalTime;
    }


    /**
     * 获取今日阅读某本书的总时长
     *
     * @param bookId
     */
    public static long getTodayReadDurationForBook(String bookId) {
        // The stored part comes from TaskDBAdapter for the read type instead of the listen-time
        // helper.
        long todayDuration = 0;
        for (ReadDuration rd : INSTANCES) {
            if (PluginRely.isDebuggable() && rd != null) {
                LOG.D("getTodayReadDurationForBook ", "bookId  ： " + rd.bookId + "\n  duration.mReadType   ： " + rd.readType + "\n  累计阅读时长   ： " + rd.getTodayReadDuration());
            }
            if (rd != null && rd.bookId.equals(bookId) && TYPE_READ.equals(rd.readType)) {
                todayDuration += rd.getTodayReadDuration();
            }
        }
        long totalTime = TaskDBAdapter.getInstance().queryTodayReadTime(bookId, TYPE_READ) * 1000L + todayDuration;
        return totalTime;
    }

    /**
     * 根据阅读类型获取今日阅读某本书的总时长
     *
     * @param bookId
     * @param readType
     */
    public static long getTodayReadDurationByType(String bookId, String readType) {
        // Routes by type; an empty or unmatched type returns 0.
        if (TextUtils.isEmpty(readType)) {
            return 0;
        }
        if (TYPE_READ.equals(readType)) {
            return getTodayReadDurationForBook(bookId);

        } else if (TYPE_TTS.equals(readType)) {
            return getTodayTtsDurationForBook(bookId);
        } else if (TYPE_LISTEN.equals(readType)) {
            return getTodayListenDurationForBook(bookId);
        } else {
            return 0;
        }
    }

    /**
     * 获取今日TTS和听某本书的总时长
     *
     * @param bookId
     */
    public static long getTodayTtsAndListenDurationForBook(String bookId) {
        long todayDuration = 0;
        for (ReadDuration rd : INSTANCES) {
            if (PluginRely.isDebuggable() && rd != null) {
                LOG.D("TTS_Voice_duration", "bookId  ： " + rd.bookId + "\n  duration.mReadType   ： " + rd.readType + "\n  累计阅读时长   ： " + rd.getTodayReadDuration());
            }

            if (rd != null && rd.bookId.equals(bookId) && (TYPE_TTS.equals(rd.readType) || TYPE_LISTEN.equals(rd.readType))) {
                todayDuration += rd.getTodayReadDuration();
            }
        }

        long totalTime = Util.getTodayListenReadingTimeForBook(bookId) * 1000 + todayDuration;
        return totalTime;
    }

    @SuppressLint("Log 日志打印")
    public static void logCallerStack() {
        // 获取当前线程的调用栈
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

        for (int i = 2; i < stackTrace.length; i++) {
            StackTraceElement element = stackTrace[i];
            String callerInfo = "at " + element.getClassName() + "." + element.getMethodName() + "(" +
                    element.getFileName() + ":" + element.getLineNumber() + ")";
        }
    }

    /**
     * Falls back to a fixed label when readType is empty, so log lines always name a type.
     */
    private String getReadTypeName(){
        if (TextUtils.isEmpty(readType)) {
            return "未知";
        } else {
            return readType;
        }
    }

    /**
     * Called from the constructor: clears session state, zeroes reportedDuration and seeds today's
     * total if it is not yet set.
     */
    @Override
    public void init() {
        reset();
        reportedDuration = 0;
        initTodayReadDuration();
    }
}
