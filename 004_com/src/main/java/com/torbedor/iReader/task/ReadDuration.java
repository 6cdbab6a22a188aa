/*
 * Measures how long one book, chapter set or program is read, heard or played, and reports that
 * time. start() marks a segment on the uptime clock, pause() adds the segment to savedDuration,
 * and finish() or onEventRequested() turns the total into an event map that BEvent and TaskMgr
 * receive. finish() then resets the timing fields, while onEventRequested() may keep the session
 * open and begin a new segment. A started instance stays in the static INSTANCES list until
 * finish(); the static queries add these live durations to day totals from the database, and
 * network changes reach each listed instance. Time spent while the network is invalid is tracked
 * apart and reported as offlinereadtime.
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
 * Instances come only from create(), which calls init() through the private constructor; timing
 * methods are synchronized on the instance, but the static list and the aggregate queries are not.
 */
public class ReadDuration implements HasContent {

    public static final String TYPE_READ = "read";
    public static final String TYPE_PLAY = "play";

    public static final String TYPE_CLUB = "club";
    public static final String TYPE_TTS_READ = "TTSRead";
    public static final String TYPE_TTS = "TTS";
    public static final String TYPE_ONLINE = "online";
    public static final String TYPE_LISTEN = "listen";
    public static final String TYPE_LISTEN_READ = "listenRead";
    public static final String TYPE_LOCAL = "local";
    public static final int MIN_VALID_DURATION_MS = 10 * 1000;//最小有效阅读时长（毫秒）

    public static final String LOG_TAG = "ReadListenTag" ;
    /*阅读打开到关闭的时间戳*/
    public volatile long openBookBeginTime = 0;
    /*当次阅读开始时的时间戳*/
    public volatile long beginTime = 0;
    /*阅读暂停或结束时保存当次阅读的时长*/
    public volatile long savedDuration = 0;
    /*网络无效时的阅读时间统计*/
    public long netInvalidBeginTime = 0;
    /**
     * Milliseconds of reading with the network invalid, added up from the closed offline segments
     * since the last reset or report.
     */
    public long netInvalidSavedDuration = 0;
    /**
     * Duration in ms set by the latest buildEventMap call; the slot callbacks and TaskMgr read it
     * right after, and reset() keeps it.
     */
    public long readDuration = 0;
    /**
     * Uptime ms of the latest pause() call; 0 means no pause since reset. start() checks it
     * against the one-hour limit.
     */
    public long pauseTime = 0; // 暂停时间戳

    /**
     * Today's read total in ms at first load (the source gives seconds, hence the factor of 1000).
     * Each report adds its duration, so getTodayReadDuration() stays current without querying
     * again; reset() keeps it.
     */
    public long todayReadDurationBeginReport = 0;
    /**
     * Same baseline as above, for the current book only; it loads only while it is still 0 or less
     * and bookId is a real id.
     */
    public long curBookTodayReadDurationBeginReport = 0;
    /*本实例已上报的阅读时长*/
    public long reportedReadDuration = 0;

    /**
     * Sum of the sub-second parts of the reported durations; reporting 12,345 ms then 8,700 ms
     * leaves 345 + 700 = 1,045. start() zeroes it only when it reloads the day baseline.
     */
    public long remainderMillis = 0; //在同一秒下的余数（毫秒）

    /**
     * The value "0" stands for no book id; getBookSha() then hashes the file name, and the
     * per-book baseline is never loaded.
     */
    public String bookId = "0";
    private String filePath = "";
    public String programId = "";
    public String bookType = "";
    public String readType = "";
    public String playType = "";
    /**
     * Insertion-ordered set with no duplicates; joinChapterSet() makes it the cid field, and
     * reset() empties it.
     */
    public Set<String> chapterSet = new LinkedHashSet<>();
    /**
     * -1 means unset, and then no src field goes into the event.
     */
    public int source = -1;

    private ReadDurationCallback mainListener;
    private List<ReadDurationCallback> listeners;
    /**
     * Chooses the real-time topic or the two-event path in reportReadDuration().
     */
    private boolean realTime;
    private TimeSlotListener timeSlotListener;
    /**
     * Sent as the backstage field only for the TTS and listen types.
     */
    private boolean inBackstage = false;

    private ReadDuration() {
        init();
    }

    public static ReadDuration create() {
        return new ReadDuration();
    }

    /**
     * reset() clears the timing fields, but only init() zeroes reportedReadDuration, so
     * getTotalReadDuration() keeps adding across finishes of the same instance.
     */
    @Override
    public void init() {
        reset();
        reportedReadDuration = 0;
        initTodayReadDuration();
    }

    /**
     * The id is set before the chapter so that setBookId() can load the per-book baseline for the
     * new id.
     */
    public ReadDuration setBookAndChapter(String bookId, String chapterId) {
        this.setBookId(bookId);
        this.addChapter(chapterId);
        return this;
    }

    public ReadDuration addChapter(String chapterId) {
        // Null or empty chapter ids are dropped, so they never add an empty entry to cid.
        if (!TextUtils.isEmpty(chapterId)) {
            chapterSet.add(chapterId);
        }
        return this;
    }

    /**
     * The list is created lazily and duplicates are kept, so a listener added twice gets each
     * callback twice.
     */
    public ReadDuration addListener(ReadDurationCallback listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
        return this;
    }

    @Deprecated
    public ReadDuration addListenerDeprecated(ReadDurationCallback listener) {
        return addListener(listener);
    }

    public ReadDuration setTimeSlotListener(TimeSlotListener timeSlotListener) {
        this.timeSlotListener = timeSlotListener;
        return this;
    }

    public ReadDuration setBookId(String bookId) {
        this.bookId = bookId;

        // The baseline loads once, while it is 0 or less; changing bookId after that keeps the old
        // book's baseline.
        if (curBookTodayReadDurationBeginReport <= 0 && !TextUtils.isEmpty(bookId) && !"0".equals(this.bookId)) {
            curBookTodayReadDurationBeginReport = TaskDBAdapter.getInstance().queryBookTodayReadDuration(this.bookId) * 1000L;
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

    public ReadDuration setReadType(String readType) {
        this.readType = readType;
        return this;
    }

    public ReadDuration setPlayTypeAndProgramId(String playType,String programId) {
        this.playType = playType;
        this.programId = programId;
        return this;
    }

    public ReadDuration setRealTime(boolean realTime) {
        this.realTime = realTime;
        return this;
    }

    public ReadDuration setMainListener(ReadDurationCallback listener) {
        this.mainListener = listener;
        return this;
    }

    public ReadDuration setSource(int source) {
        this.source = source;
        return this;
    }

    public boolean isRealTime() {
        return realTime;
    }

    public void setInBackstage(boolean inBackstage) {
        this.inBackstage = inBackstage;
    }

    /*是否过了1小时*/
    private boolean isBeyondOneHour(long time){
        // A time of 0 means never paused and gives false. Example: paused at uptime 1,000,000 and
        // now 4,700,000 gives a gap of 3,700,000, which is over 3,600,000, so the result is true.
        return time==0?false:(getCurrentTime2() - time)>3600*1000;
    }

    /*补充一段阅读时长（毫秒）到暂停时保存的时长*/
    public synchronized void compensateDuration(long millis) {
        logDebugEvent("AD_WALL_3 补时长前，暂停时保存的阅读时长："+savedDuration + "毫秒，补充 " +millis+"毫秒 " , null);
        // The amount goes into savedDuration, which getCurrentDuration() adds in whether or not a
        // segment is running; a negative amount would subtract.
        savedDuration += millis;
        logDebugEvent("AD_WALL_3 补时长后："+savedDuration +"毫秒 " , null);
    }

    public synchronized boolean isInReading() {
        return beginTime != 0;
    }

    /**
     * 暂停计时
     */
    @Override
    public synchronized void pause() {
        LOG.D("ReadListenTag", "暂停阅读时长统计 当前阅读时长类型：" + getReadTypeLabel()) ;
        // pauseTime is set even when no segment runs, so a repeated pause moves the one-hour check
        // forward.
        pauseTime = getCurrentTime2();
        logDebugEvent(" 1. pause mBeginTime == 0 ? " + (beginTime == 0) + " pauseTime " + pauseTime, null);
        if (beginTime == 0) {
            return;
        }
        // Example: beginTime 5,000 and pauseTime 17,500 add 12,500 ms to savedDuration.
        long lastDuration = pauseTime - beginTime;
        savedDuration += lastDuration;

        logDebugEvent(" 2. pause mSavedDuration " + savedDuration + " lastDuration " + lastDuration , null);
        // Clearing beginTime marks the instance as not reading, so a second pause() returns early
        // and counts nothing twice.
        beginTime = 0;

        // The offline segment is closed at the same instant as the reading segment, so both
        // measure to the same end.
        accumulateNetInvalidDuration(pauseTime);
        // Here the added listeners hear onPause before the main listener; in start() the main
        // listener hears onStart first.
        if (listeners != null) {
            for (ReadDurationCallback listener : listeners) {
                listener.onPause();
            }
        }
        if (mainListener != null) {
            mainListener.onPause();
        }
    }

    /**
     * Time is added only while an offline segment is open, and the start mark is always cleared,
     * so a second call adds nothing.
     */
    private void accumulateNetInvalidDuration(long time) {
        //累计网络无效模式读阅读时长
        if (netInvalidBeginTime > 0 && time > 0) {
            netInvalidSavedDuration += time - netInvalidBeginTime;
        }
        netInvalidBeginTime = 0;
    }


    /*主动开始计时*/
    @Override
    public synchronized void start() {
        if (PluginRely.isDebuggable()){
            logStackTrace();
        }
        LOG.D("ReadListenTag","阅读时长开始计时， 当前计时阅读类型:"+ getReadTypeLabel());
        /*0. 文字书，后台不计时*/
        if(isTextBook() && !APP.sIsFontground){
            logDebugEvent("start : 阅读文字书，在后台不统计阅读时长", null);
            if(beginTime==0){
                return;
            }else{
                logDebugEvent("start : 阅读文字书，此时在后台，但是mBeginTime不等于0 ，已经强制置为0", null);
                beginTime = 0 ;
                return;
            }
        }

        // The main listener gets onStart even when a segment is already running; the other
        // listeners do not.
        if (mainListener != null) {
            mainListener.onStart();
        }
        if (isInReading()) {
            return;
        }
        logDebugEvent(" 1. start:  inInReading ？ " + isInReading(), null);
        logDebugEvent(" 2. start:  isBeyondOneHour ？ " + isBeyondOneHour(pauseTime) + " pauseTime " + pauseTime + " mOpenBookBeginTime " + openBookBeginTime, null);
        // A pause of over an hour ends the earlier session: finish() reports it, removes this
        // instance from INSTANCES and clears openBookBeginTime, so a fresh session opens below.
        if (isBeyondOneHour(pauseTime)){
            finish(false);
        }
        /*2. 初始化阅读开始时间点*/
        if (openBookBeginTime == 0) {
            // openBookBeginTime comes from DATE, not from the uptime clock, and is sent only as
            // begintime; durations never use it.
            openBookBeginTime = DATE.getFixedTimeStamp();
        }
        // SystemClock.uptimeMillis() does not advance during deep sleep, so sleep time is not
        // counted.
        beginTime = getCurrentTime2();
        logDebugEvent(" 3. start:  mOpenBookBeginTime " + openBookBeginTime + " mBeginTime被赋值为 " + beginTime, null);
        //累计网络无效模式开始时间
        if (NetUtil.isNetInvalid()) {
            // Being offline at start opens an offline segment at the same instant as the reading
            // segment.
            netInvalidBeginTime = beginTime;
        }
        /*3. 获取今天的已经阅读了多少毫秒上报*/
        if (todayReadDurationBeginReport <= 0) {
            todayReadDurationBeginReport = PluginRely.getTodayReadingTime() * 1000L;
            // The remainder restarts with each new day baseline, because it belongs to the reports
            // added on top of that baseline.
            remainderMillis = 0;
        }
        /*4. 获取细分到某本书的时长*/
        if (curBookTodayReadDurationBeginReport <= 0 && !TextUtils.isEmpty(bookId) && !"0".equals(bookId)) {
            curBookTodayReadDurationBeginReport = TaskDBAdapter.getInstance().queryBookTodayReadDuration(bookId) * 1000L;
        }
        /*5. 参数容错*/
        if (TextUtils.isEmpty(bookId)) {
            // An empty id becomes "0" after the baseline check, so the per-book query is never
            // made for it.
            bookId = "0";
        }

        // The check keeps each instance in the list once; finish() removes it again.
        if (!INSTANCES.contains(this)){
            INSTANCES.add(this);
        }

        if (listeners != null) {
            for (ReadDurationCallback listener : listeners) {
                listener.onStart();
            }
        }

        logDebugEvent(" 4. start: mBeginTime被赋值为 " + beginTime + " mTodayReadDurationBeginReport " + todayReadDurationBeginReport
                + " mCurBookTodayReadDurationBeginReport " + curBookTodayReadDurationBeginReport, null);
    }

    public void initTodayReadDuration() {
        // Same loading as in start(), but remainderMillis is not touched.
        if (todayReadDurationBeginReport <= 0) {
            todayReadDurationBeginReport = PluginRely.getTodayReadingTime() * 1000L;
        }
    }

    /**
     * The report must come before reset(), since reset() zeroes the fields buildEventMap reads.
     * Listeners, realTime, the day baselines and reportedReadDuration survive; isOnCrash only adds
     * crash_mark.
     */
    @Override
    public synchronized void finish(boolean isOnCrash) {
        LOG.D("ReadListenTag","上报阅读时长 触发event 当前type："+getReadTypeLabel());
        LOG.APM_D(LOG.DJ_APM_READ_DURATION,getReadTypeLabel() + " ,event1 isOnCrash " + isOnCrash);
        reportReadDuration(isOnCrash);
        INSTANCES.remove(this);
        reset();
    }

    /**
     * bookId is kept unless empty, and readType, playType, programId, listeners, the baselines,
     * readDuration and remainderMillis are left as they are.
     */
    public synchronized void reset() {
        logDebugEvent("clear" , null);
        /*清空变量值*/
        openBookBeginTime = 0;
        beginTime = 0;
        savedDuration = 0;
        netInvalidBeginTime = 0;
        netInvalidSavedDuration = 0;
        pauseTime = 0;
        if (TextUtils.isEmpty(bookId)) {
            bookId = "0"; // 赋初值
        }
        bookType = ""; // 赋初值
        source = -1;   // 赋初值
        chapterSet.clear();
    }

    /**
     * When buildEventMap returns null there are no callbacks, no events and no TaskMgr task, only
     * a log line. Otherwise the slot callbacks fire before the events are sent.
     */
    private void reportReadDuration(boolean isOnCrash) {
        HashMap<String, String> eventMap = buildEventMap(isOnCrash);
        if (eventMap != null) {
            if (timeSlotListener != null) {
                timeSlotListener.onTimeSlotFinish(readDuration);
            }
            if (listeners != null) {
                for (ReadDurationCallback listener : listeners) {
                    listener.onTimeSlotFinish(readDuration);
                }
            }
            String event;
            if (realTime) {
                event = LogTopics.readTimeRtTopic;
                logDebugEvent("event-realtime", eventMap);
                // Real-time mode sends one event on the real-time topic. The other branch sends
                // two: one with a null topic and one on readTimeTopic.
                BEvent.event(event, true, "reading_time", eventMap, true,null);
            } else {
                BEvent.event(null, false, "reading_time", eventMap, false, null);

                event = LogTopics.readTimeTopic;

                BEvent.event(event, true, "reading_time", eventMap, false, null , true);
                logDebugEvent("event-notRealTime", eventMap);
            }
            // TaskMgr gets whole seconds, truncated: 12,999 ms becomes 12.
            TaskMgr.getInstance().addReadTask(bookId, bookType, (int)(readDuration / 1000), readType);
            reportedReadDuration += readDuration;


        }else{
            LOG.APM_I(LOG.DJ_APM_READ_DURATION,getReadTypeLabel() + " , eventMap is null ");
        }

    }


    @SuppressLint("Log 日志打印")
    public static void logStackTrace() {
        StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
        // The loop skips the first two stack frames.
        for (int i = 2; i < stackElements.length; i++) {
            StackTraceElement element = stackElements[i];
            String info = "at " + element.getClassName() + "." + element.getMethodName() + "(" + element.getFileName() + ":" + element.getLineNumber() + ")";
        }
    }

    /**
     * A text book in the background ends the whole session. In any other case the time so far is
     * reported and the session stays open, with the same openBookBeginTime, so later reports share
     * its begintime.
     */
    public synchronized void onEventRequested() {

        LOG.APM_D(LOG.DJ_APM_READ_DURATION, getReadTypeLabel() +  " , 外界调用event() \n" + Log.getStackTraceString(new Throwable()));


        if (!APP.sIsFontground && isTextBook()){
            LOG.APM_D(LOG.DJ_APM_READ_DURATION,getReadTypeLabel()+" , 此时应用在后台，调用event1");
            finish(false);
        }else{
            LOG.APM_D(LOG.DJ_APM_READ_DURATION, getReadTypeLabel()+" ,此时应用在前台 或者 非文字书阅读，调用 event2");

            reportReadDuration(false);

            // Saved time is cleared even when the report was skipped for a null map, so only time
            // after this point goes into the next report.
            savedDuration = 0;
            netInvalidSavedDuration = 0;
            if (isInReading()) {
                // The running segment restarts at the current time so the reported part is not
                // counted again. Example: begun at 10,000, a call at 40,000 reports 30,000 and
                // moves beginTime to 40,000.
                beginTime = getCurrentTime2();
                logDebugEvent("event2: mBeginTime被赋值为 " + beginTime, null);
                //累计网络无效模式开始时间
                if (NetUtil.isNetInvalid()) {
                    // buildEventMap has just closed any offline segment, so one is reopened here
                    // if the network is still invalid.
                    netInvalidBeginTime = beginTime;
                }
            }
        }

    }

    private String getReadTypeLabel(){
        return  TextUtils.isEmpty(readType) ? "未知" : readType ;
    }

    private long getCurrentTime2() {
        // Uptime is ms since boot, so the stored times are only compared with each other, never
        // with wall-clock time.
        return SystemClock.uptimeMillis();
    }



    /**
     * Returns null if no session was opened since reset, or if the duration is 0 or less. A
     * non-null result has already closed the offline segment and moved readDuration, both day
     * baselines and the remainder forward, so callers must report it and then clear the saved
     * time.
     */
    private HashMap<String, String> buildEventMap(boolean isOnCrash) {

        logDebugEvent(" 1. buildEventMap: isOnCrash = " + isOnCrash + " mOpenBookBeginTime == 0 ? " + (openBookBeginTime == 0) +" mOpenBookBeginTime "+openBookBeginTime , null);
        if (openBookBeginTime == 0) {
            return null;
        }
        // 累计网络无效
        accumulateNetInvalidDuration(getCurrentTime2());
        readDuration = getCurrentDuration();
        logDebugEvent(" 2. buildEventMap: getCurrentTime() = " + getCurrentTime2() + " mReadDuration " + readDuration , null);
        if (readDuration <= 0) {
            return null;
        }
        // The baselines take in the reported time because the callers clear the live duration
        // right after; without this step getTodayReadDuration() would drop the reported time.
        todayReadDurationBeginReport += readDuration;
        curBookTodayReadDurationBeginReport += readDuration;
        // 累计不足一秒的余数
        remainderMillis += readDuration % 1000;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("begintime", String.valueOf(openBookBeginTime));
        params.put("readtime", String.valueOf(readDuration));
        // 书籍ID
        params.put("book_id", bookId);
        /*本地文件没有书籍ID时，上报文件名的sha*/
        params.put("booksha" , getBookSha());
        params.put("tg", bookType);
        params.put("type", readType);
        // cid
        params.put("cid", joinChapterSet());
        // The value is the text "true" or "false" from PayToFreeHelper.
        params.put("pay_to_free", String.valueOf(PayToFreeHelper.isPayToFree(bookId)));

        // 是在非网络模式下，阅读时长
        params.put("offlinereadtime" ,String.valueOf(netInvalidSavedDuration));

        if (TYPE_TTS.equals(readType) || TYPE_LISTEN.equals(readType)) {
            // "1" means in the background and "2" means in the foreground.
            params.put("backstage", inBackstage ? "1" : "2");
        }

        // BookTrack for this book may add its own fields to the same map before it is returned.
        BookTrack.read(bookId).fillReadDuration(params);

        if (source != -1) {
            params.put("src", String.valueOf(source));
        }
        if(isOnCrash) {
            params.put("crash_mark" , "true");
        }
        // A play type also sends a click event. For the listen type, cid is replaced by programId;
        // types other than club and listen get no biz_type.
        if (!TextUtils.isEmpty(playType)) {
            params.put("play_type", playType);
            ArrayMap<String, String> map = new ArrayMap<>();
            if (TYPE_CLUB.equals(readType)) {
                map.put("biz_type", "knowledge_pay");
            } else if (TYPE_LISTEN.equals(readType)) {
                // 听书时 cid 上报节目ID
                params.put("cid", programId);
                map.put("biz_type", "treader");
            }
            map.put("page_type", "detail");
            map.put("page_key", bookId);
            map.put("cli_res_type", "eff_play");
            map.put("play_mode", playType);
            map.put("cli_res_id", programId);
            BEvent.clickEvent(map , true , null);
        }
        return params;

    }

    /**
     * 文字书的sha
     * @return
     */
    private String getBookSha() {
        // 为本地文件，使用文件名sha
        if (TextUtils.isEmpty(bookId) || bookId.equalsIgnoreCase("0")) {
            // A missing id or "0", in any case, hashes the local file name; any other id is hashed
            // as it is.
            return ReadTask.getBookSha(FILE.getName(filePath));
        }

        return ReadTask.getBookSha(bookId);
    }

    /**
     * Joins the chapters in insertion order with commas: {"3","5"} gives "3,5", and an empty set
     * gives "".
     */
    private String joinChapterSet() {
        if (chapterSet.size() == 0) return "";
        StringBuilder sb = new StringBuilder();
        int size = chapterSet.size();
        String[] strings = chapterSet.toArray(new String[size]);
        for (int i = 0; i < size; i++) {
            String s = strings[i];
            //逗号隔开
            if (i != 0) {
                sb.append(",");
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * 获取阅读时长
     *
     * @return 当前模块计时阅读时长
     */
    public long getCurrentDuration() {
        // A paused instance returns only the saved time. Example: saved 20,000, beginTime 50,000,
        // now 65,000 gives 15,000 + 20,000 = 35,000.
        if (beginTime == 0) {
            return savedDuration;
        }else{
            return getCurrentTime2() - beginTime + savedDuration;
        }
    }

    private boolean isValidDuration(long duration) {
        if (duration >= MIN_VALID_DURATION_MS) {
            return true;
        }
        return false;
    }

    public long getTodayReadDuration() {
        // The day baseline plus the unreported time, in ms.
        return todayReadDurationBeginReport + getCurrentDuration();
    }

    public long getBookTodayDuration() {
        return curBookTodayReadDurationBeginReport + getCurrentDuration();
    }

    public long getTotalReadDuration() {
        // The ms reported by this instance since init() plus the time not yet reported.
        return reportedReadDuration + getCurrentDuration();
    }

    public long getRemainderMillis() {
        return remainderMillis;
    }

    /**
     * A shared, unsynchronized list of started and unfinished instances; some of the queries below
     * loop over it directly, and others loop over a copy.
     */
    private static List<ReadDuration> INSTANCES = new ArrayList<ReadDuration>();

    /**
     * Only a real change of network type is passed on; handleNetError() treats a new type of -1 as
     * no network.
     */
    public static void notifyNetStateChanged(int oldNetType, int newNetType) {
        if (oldNetType != newNetType) {
            for (ReadDuration readDuration : INSTANCES) {
                if (readDuration != null) {
                    readDuration.handleNetError(newNetType);
                }
            }
        }
    }

    /**
     * Every change closes the open offline segment; only a change to -1 shows the toast and, while
     * a segment runs, opens a new offline segment.
     */
    private void handleNetError(int netInvalid) {
        long currentTime = getCurrentTime2();
        //累计网络无效模式读阅读时长
        accumulateNetInvalidDuration(currentTime);

        if (netInvalid == -1) {
            PluginRely.showToast("网络出错，请检查网络连接");
            if (isInReading()) {
                netInvalidBeginTime = getCurrentTime2();
            }
        }
    }

    /**
     * 文字书阅读时长减去TTS阅读时长，不小于0
     * @return
     */
    public static long getTodayNonTtsReadDuration(){
        // Text reading minus TTS reading, kept at 0 or more; for example 30,000 − 45,000 gives 0.
        return Math.max(getTodayDurationByType(TYPE_READ) - getTodayDurationByType(TYPE_TTS_READ),0);
    }

    public static long getTodayDurationByType(String readType){
        long todayDura = 0;

        // The loop goes over a copy. Live time is cut to whole seconds (12,345 becomes 12,000) to
        // match the database, which is read in seconds and multiplied by 1000.
        List<ReadDuration> readerIns = new ArrayList<>(INSTANCES);
        for (ReadDuration readDuration : readerIns) {
            if (readDuration != null && TextUtils.equals(readType, readDuration.readType)) {
                todayDura += readDuration.getCurrentDuration() / 1000 * 1000;
            }
        }

        long todayTextDurInDb = Util.getTodayReadDurationByType(readType) * 1000L;

        if (PluginRely.isDebuggable()){
            LOG.D(LOG_TAG, "获取 本机今日 阅读类型 "+ readType + "阅读时长: 内存中时长是："+todayDura +
                    "---已经存到数据库的是："+todayTextDurInDb + "---共计："+ (todayTextDurInDb + todayDura));
        }
        return todayTextDurInDb + todayDura;
    }

    /**
     * 本机今日文字书阅读时长 = 内存中时长（取整到秒）+ 数据库中时长
     * */
    public long getTodayTextReadDuration(){
        // Same sum as getTodayDurationByType(TYPE_READ), with whole seconds of live time for the
        // text type plus the database value.
        List<ReadDuration> readerIns = new ArrayList<>(INSTANCES);
        long todayTextDurMem = 0;
        for (ReadDuration readDuration : readerIns) {
            if (readDuration != null && TYPE_READ.equals(readDuration.readType)) {
                todayTextDurMem += readDuration.getCurrentDuration() / 1000 * 1000;
            }
        }
        long todayTextDurInDb = Util.getTodayReadDurationByType(TYPE_READ) * 1000L;
        if (PluginRely.isDebuggable()){
            LOG.D(LOG_TAG, "获取 本机今日 文字书类型阅读时长: 内存中时长是："+todayTextDurMem +
                    "---已经存到数据库的是："+todayTextDurInDb + "---共计："+ (todayTextDurInDb + todayTextDurMem));
        }
        return todayTextDurInDb + todayTextDurMem;
    }

    /**
     * 内存中文字书的今日阅读时长之和
     * @return
     */
    public static long getLiveTextReadDuration(){
        // Each text instance adds its own day baseline plus its live time, so the result holds one
        // baseline for each listed instance.
        long duration = 0;
        for (ReadDuration readDuration : INSTANCES) {
            if (readDuration != null) {
                if(TYPE_READ.equals(readDuration.readType)){
                    duration += readDuration.getTodayReadDuration();
                }
            }
        }
        return duration;
    }

    /**
     * 今日TTS和听书时长 = 内存中时长 + 数据库中时长
     */
    public static long getTodayListenDurationTotal(){
        //内存中时长
        long todayListenDurationMem = 0;
        // Live TTS and listen time goes in at full ms precision, without the cut to whole seconds.
        for (ReadDuration readDuration : INSTANCES) {
            if (readDuration != null) {
                //内存中 听书阅读类型时长总和
                if(TYPE_TTS.equals(readDuration.readType) || TYPE_LISTEN.equals(readDuration.readType)){
                    todayListenDurationMem += readDuration.getCurrentDuration();
                }
            }
        }

        //数据库中时长
        long todayListenDurationInDb = Util.getTodayListenReadingTime() * 1000;
        //共计
        return todayListenDurationInDb+todayListenDurationMem;
    }
    public static long getTodayListenDurationForBook(String bookId){
        //内存中时长
        long todayListenBookDurationMem = 0;
        for (ReadDuration readDuration : INSTANCES) {
            if (PluginRely.isDebuggable()){
                if (readDuration!=null){
                    LOG.D("getTodayListenDurationForBook ", "bookId  ： " + readDuration.bookId + "\n  duration.mReadType   ： "
                            + readDuration.readType + "\n  累计阅读时长   ： " + readDuration.getTodayReadDuration());
                }
            }
            // Matching instances add getTodayReadDuration(), which is the day baseline plus live
            // time, not only the live time.
            if (readDuration != null) {
                //内存中 听书本的阅读类型时长总和
                if(readDuration.bookId.equals(bookId)){
                    if (TYPE_LISTEN.equals(readDuration.readType)){
                        todayListenBookDurationMem += readDuration.getTodayReadDuration();
                    }
                }
            }
        }
        //数据库中时长
        long todayListenBookDurationInDb = Util.getTodayListenReadingTimeForBook(bookId) * 1000;
        //共计
        return todayListenBookDurationInDb + todayListenBookDurationMem;
    }
    public static long getTodayTTSReadDurationForBook(String bookId){
        //内存中时长
        long todayTTSBookDurationMem = 0;
        for (ReadDuration readDuration : INSTANCES) {
            if (PluginRely.isDebuggable()){
                if (readDuration!=null){
                    LOG.D("getTodayTTSReadDurationForBook ", "bookId  ： " + readDuration.bookId + "\n  duration.mReadType   ： "
                            + readDuration.readType + "\n  累计阅读时长   ： " + readDuration.getTodayReadDuration());
                }
            }
            // Only the TTS type is summed in memory, but the database part uses the same per-book
            // listen query as the listen method.
            if (readDuration != null) {
                //内存中 tts本的阅读类型时长总和
                if(readDuration.bookId.equals(bookId)){
                    if (TYPE_TTS.equals(readDuration.readType)){
                        todayTTSBookDurationMem += readDuration.getTodayReadDuration();
                    }
                }
            }
        }
        //数据库中时长
        long todayTTSBookDurationInDb = Util.getTodayListenReadingTimeForBook(bookId) * 1000;
        //共计
        return todayTTSBookDurationInDb + todayTTSBookDurationMem;
    }

    /**
     * 按阅读类型获取某本书今日阅读时长
     * */
    public static long getTodayDurationForBook(String bookId ,String readType){
        // A null or empty type, or any type other than read, TTS or listen, gives 0.
        if (TextUtils.isEmpty(readType)){
            return 0;
        }
        if (TYPE_READ.equals(readType)){
            return getTodayReadDurationForBook(bookId);
        }else if (TYPE_TTS.equals(readType)){
            return getTodayTTSReadDurationForBook(bookId);
        }else if (TYPE_LISTEN.equals(readType)){
            return getTodayListenDurationForBook(bookId);
        }
        return 0;
    }

    public static long getTodayReadDurationForBook(String bookId){
        //内存中时长
        long todayReadBookDurationMem = 0;
        for (ReadDuration readDuration : INSTANCES) {
            if (PluginRely.isDebuggable()){
                if (readDuration!=null){
                    LOG.D("getTodayReadDurationForBook ", "bookId  ： " + readDuration.bookId + "\n  duration.mReadType   ： "
                            + readDuration.readType + "\n  累计阅读时长   ： " + readDuration.getTodayReadDuration());
                }
            }
            // The database part is today's per-book time for the read type, in seconds, multiplied
            // by 1000.
            if (readDuration != null) {
                //内存中 阅读本的阅读类型时长总和
                if(readDuration.bookId.equals(bookId)){
                    if (TYPE_READ.equals(readDuration.readType)){
                        todayReadBookDurationMem += readDuration.getTodayReadDuration();
                    }
                }
            }
        }
        //数据库中时长
        long todayReadBookDurationInDb = TaskDBAdapter.getInstance().queryTodayReadTime(bookId, TYPE_READ) * 1000L;
        //共计
        return todayReadBookDurationInDb + todayReadBookDurationMem;
    }

    /**
     * 今日播放时长 = 内存中播放类型时长 + 今日看剧时长
     */
    public static long getTodayPlayDuration() {
        //内存中时长
        long todayPlayDurationMem = 0;
        // Live time of the play type plus the day's watch time, given in seconds and multiplied by
        // 1000.
        for (ReadDuration readDuration : INSTANCES) {
            if (readDuration != null) {
                //内存中 播放类型时长总和
                if(TYPE_PLAY.equals(readDuration.readType)){
                    todayPlayDurationMem += readDuration.getCurrentDuration();
                }
            }
        }
        return Util.getTodayWatchSeriesTime()*1000L + todayPlayDurationMem;
    }

    /**
     * 获取某本书今日TTS和听书时长
     */
    public static long getTodayTtsDurationForBook(String bookId) {
        //内存中时长
        long todayTtsDurationMem = 0;
        // Sums the TTS and listen types together for this book, using each instance's day baseline
        // plus live time.
        for (ReadDuration readDuration : INSTANCES) {
            if (PluginRely.isDebuggable()){
                if (readDuration!=null){
                    LOG.D("TTS_Voice_duration", "bookId  ： " + readDuration.bookId + "\n  duration.mReadType   ： "
                            + readDuration.readType + "\n  累计阅读时长   ： " + readDuration.getTodayReadDuration());
                }
            }
            if (readDuration != null ) {
                if(readDuration.bookId.equals(bookId)){
                    //内存中 听书本的阅读类型时长总和
                    if(TYPE_TTS.equals(readDuration.readType) || TYPE_LISTEN.equals(readDuration.readType)) {
                        todayTtsDurationMem += readDuration.getTodayReadDuration();
                    }
                }
            }
        }
        return  Util.getTodayListenReadingTimeForBook(bookId) * 1000+todayTtsDurationMem;
    }

    /**
     * With a map, the log is written at error level along with the map; without one, at warn level
     * with a toString() snapshot.
     */
    private void logDebugEvent(String log, Map map){
        if (map != null){
            LOG.APM_E(LOG.DJ_APM_READ_DURATION, getReadTypeLabel() + ", " + log + "-->\n" + map.toString());
        }else{
            LOG.APM_W(LOG.DJ_APM_READ_DURATION, getReadTypeLabel() + ", " + log + "-->\n" + toString());
        }
    }

    public static void finishAll() {
        // finish 会从 INSTANCES 中移除自身，遍历副本
        for (ReadDuration readDuration : new ArrayList<>(INSTANCES)) {
            if (readDuration != null) {
                // Every report from this path carries crash_mark.
                readDuration.finish(true);
            }
        }
    }

    /**
     * Only the read type counts as a text book; it alone stops timing in the background.
     */
    private boolean isTextBook(){
        return TYPE_READ.equals(readType);
    }

    /**
     * isNetInvalid is read at the moment toString() is called, not stored.
     */
    @Override
    public String toString() {
        return "ReadDuration{mOpenBookBeginTime=" + openBookBeginTime + ", mBookId='" + bookId + "', mProgramId='" + programId
                + "', mBookType='" + bookType + "', mReadType='" + readType + "', mPlayType='" + playType
                + "', mBeginTime=" + beginTime + ", mSavedDuration=" + savedDuration + ", mReadDuration=" + readDuration
                + ", mPauseTime=" + pauseTime + ", mChapterSet=" + chapterSet + ", mNetInValidBeginTime="
                + netInvalidBeginTime + ", mNetInValidSavedDuration=" + netInvalidSavedDuration + ", mTodayReadDurationBeginReport=" + todayReadDurationBeginReport
                + ", mCurBookTodayReadDurationBeginReport=" + curBookTodayReadDurationBeginReport + ", isNetInvalid = " + NetUtil.isNetInvalid()
                + "}";
    }
}
