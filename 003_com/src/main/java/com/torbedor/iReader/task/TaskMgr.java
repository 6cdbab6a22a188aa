/*
 * Singleton that records reading time and feature usage and uploads them from a background handler
 * thread. While no upload runs, records go straight to the database; while the uploading flag is
 * set, they wait in three in-memory queues. flushPendingTasks drains those queues into the
 * database and clears the flag. It runs on empty payloads, on exceptions, and on the handled
 * success and error outcomes of both upload paths. init must run once in the main process before
 * anything uploads: it starts the thread and schedules a poll message that re-posts itself every
 * five minutes. The flag and queues are shared across threads and guarded by the instance lock.
 */
package com.torbedor.iReader.task;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dj.qinxian.privilege.AppVipHelper;
import com.torbedor.iReader.DB.TaskDBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.manager.ReadRecallNotificationManager;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.threadpool.FifoThreadPool;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.Zip;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;
import com.torbedor.sls.tech.HttpTrchTrace;
import com.torbedor.sls.util.NetUtils;

import java.util.Date;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class TaskMgr {
    public static final String TAG = "TaskMgr";

    /**
     * 上传轮询间隔：5分钟
     */
    private static final int POLL_INTERVAL_MS = 5 * 60 * 1000;
    /**
     * Only messages with this what value are handled, whether they come from scheduleUpload or
     * uploadTasks.
     */
    private static final int MSG_UPLOAD_CODE = 1;

    /**
     * arg1 that marks a poll message. Only poll messages push gold tasks, check the VIP end time
     * and schedule the next poll.
     */
    private static final int ARG_POLL = 2;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static TaskMgr instance = new TaskMgr();

    /**
     * Both stay null until init succeeds, so scheduleUpload and uploadTasks do nothing before
     * then.
     */
    private HandlerThread uploadThread;
    private Handler uploadHandler;

    /**
     * Records created while uploading is true wait here rather than in the tables the upload will
     * clear. Access is under the instance lock.
     */
    private Queue<ReadTask> readTimeQueue = new LinkedList<>();
    private Queue<ReadTask> historyReadTimeQueue = new LinkedList<>();
    private Queue<FeatureTask> featureTaskQueue = new LinkedList<>();

    /**
     * 正在上传；上传期间新任务先缓存到队列
     */
    private volatile boolean uploading = false;

    /**
     * Static and set only at the end of a successful init, so any later init call returns at once.
     */
    private volatile static boolean initialized = false;

    private TaskMgr() {
    }

    public static TaskMgr getInstance() {
        return instance;
    }

    private static final int MSG_UPLOAD = 1;

    private static void log(String message) {
    }

    /**
     * Builds the payload from stored records and posts it over HTTPS. The listener clears stored
     * data only on an accepted body, and it flushes the queues on error or finish.
     */
    private void uploadReadTimeHttps(String account) {
        try {
            // The day is fixed before sending, so clearUploadedData clears the day the payload was
            // built for, not the day the response arrives.
            final Date now = new Date(getFixedTimeStamp()); // 要上传的阅读天
            final String postData = ReadTaskUploadUtil.buildUploadJson(account);
            // No payload means no callback will run, so the queues are flushed here to clear
            // uploading.
            if (TextUtils.isEmpty(postData)) {
                flushPendingTasks();
                log("postJson is empty, return");
                LOG.I(TAG, "postJson is empty");
                return;
            }
            LOG.I(TAG, "postJson \n" + postData);

            final Map<String, String> postMap = ReadTaskUploadUtil.buildRequestParams(account, postData, true);

            log("do Uploading ... account is :" + account);
            final int isLogin = PluginRely.isLoginSuccess() ? 1 : 0;
            // isLogin is 1 when the plugin reports a successful login, otherwise 0.
            final String url = URL.appendURLParamNoSign(URL.URL_READ_TIME_REPORT) + "&pkgName=com.dj.guaman" + "&isLogin=" + isLogin;
            LOG.D("ReadListenTag", "上报url：" + url);
            AbsHttpChannel httpChannel = new HttpsChannel(new OnHttpsEventListener() {
                @Override
                public void onHttpEvent(int event, Object obj) {
                    // On a transport error nothing stored is cleared. The records remain for the
                    // next poll, and queued records are added to them.
                    if (event == AbsHttpChannel.EVENT_ON_ERROR) {
                        LOG.E("time_stampTaskMgr", "doUpload: " + "上报阅读时长失败..." + "");
                        LOG.D("ReadListenTag", "上传阅读时长失败");
                        flushPendingTasks();
                        LOG.E(TAG, "doUpload" + " fail");
                        log("doUpload" + " fail");

                        if (NetUtils.INSTANCE.isReportHttpEventOnError(event, String.valueOf(obj))) {
                            HttpTrchTrace httpTrchTrace = new HttpTrchTrace(url, String.valueOf(obj), "", " http_duration_report", 0, "EVENT_ON_ERROR");
                            httpTrchTrace.report(false);
                        }
                    } else if (event == AbsHttpChannel.EVENT_ON_FINISH_STRING) {

                        LOG.D("ReadListenTag", "上传阅读时长成功");
                        // Event 5 carries the response string. Stored data is cleared only if
                        // ReadTaskUploadUtil.isUploadSuccess accepts the body.
                        final String response = (String) obj;

                        if (ReadTaskUploadUtil.isUploadSuccess(response)) {
                            clearUploadedData(account, now, postData);
                        }else{
                            // A rejected body leaves stored data in place and is traced unless
                            // NetUtils treats it as intercepted.
                            if (!NetUtils.INSTANCE.isIntercept(response)) {
                                HttpTrchTrace httpTrchTrace = new HttpTrchTrace(url, String.valueOf(obj), "", " http_duration_report", 1, "EVENT_ON_FINISH_STRING");
                                httpTrchTrace.report(false);
                            }
                        }

                        // Flushing after clearing means queued records reach the database only
                        // after the uploaded ones are removed, so they survive for the next
                        // upload.
                        flushPendingTasks();
                        LOG.E("time_stampTaskMgr", "doUpload: " + "上报阅读时长成功 = " + response);
                        LOG.I(TAG, "do Uploading success\n");
                        log("ddo Uploading success\n");
                    }
                }
            });
        LOG.E("time_stampTaskMgr", "doUpload: " + "上报阅读时长..." + "");
        httpChannel.setRequestProperty("Content-Type", "text/plain");
        LOG.D("ReadListenTag", "开始上传阅读时长");
        // The parameter map is serialized to JSON and gzipped as the body, sent with the
        // text/plain header set above.
        httpChannel.getUrlStringSync(url, Zip.gZip(JSON.toJSONString(postMap)));
        LOG.I(TAG, "do Uploading");
        } catch (Exception e) {
            // Any exception while building or sending still flushes, so uploading cannot stay
            // true.
            flushPendingTasks();
            LOG.E(TAG, e.getMessage(), e);

            // The url built in the try block is out of scope here, so the trace URL is rebuilt
            // without isLogin.
            String url = URL.URL_READ_TIME_REPORT;
            url = URL.appendURLParamNoSign(url);
            url = url + "&pkgName=com.dj.guaman";

            HttpTrchTrace httpTrchTrace = new HttpTrchTrace(url, "", "", " http_duration_report", -1, "EVENT_ON_EXCEPTION：" + e.getMessage());
            httpTrchTrace.report(false);
        }
    }

    /**
     * cached true appends to the queue; false writes through saveTodayReadTask. Callers pass the
     * current uploading value.
     */
    private void cacheReadTask(ReadTask task, boolean cached) {
        LOG.D("ReadListenTag", "尝试保存阅读时长 是否添加到队列：" + cached + ", task:" + task.toString());
        if (cached) {
            readTimeQueue.add(task);
        } else {
            TaskDBAdapter.getInstance().saveTodayReadTask(task);
        }
    }

    /**
     * Posts a poll message due in POLL_INTERVAL_MS (300000 ms). The account name is read now and
     * carried in the bundle, so the poll uploads for that account.
     */
    private void scheduleUpload() {
        if (uploadHandler != null) {
            Message uploadMsg = Message.obtain();
            uploadMsg.what = MSG_UPLOAD_CODE;
            uploadMsg.arg1 = ARG_POLL;
            Bundle bundle = new Bundle();
            bundle.putString("accountName", Account.getInstance().getUserName());
            uploadMsg.setData(bundle);
            log("发送轮询上传消息");
            uploadHandler.sendMessageDelayed(uploadMsg, POLL_INTERVAL_MS);
        }
    }

    /**
     * Moves every queued record into the database, then clears `uploading`. The flag is reset only
     * after the queues are drained. A queued read task holds only its session's seconds, so the
     * seconds stored by then for its day and book are added before it is saved.
     */
    private synchronized void flushPendingTasks() {
        // Example: a queued task of 120 s whose book has 600 s stored for the day is saved as 720
        // s, with the encoded value recomputed from 720.
        while (true) {
            ReadTask curPoll = readTimeQueue.poll();
            if (curPoll == null)
                break;
            int total = curPoll.getReadTime() + TaskDBAdapter.getInstance().queryTodayReadTaskByBook(curPoll);
            curPoll.setReadTime(total);
            curPoll.setEncryDuration(ReadTaskUploadUtil.xorEncodeInt(total));
            cacheReadTask(curPoll, false);
        }

        // History records are saved as they are, with no stored total added.
        while (true) {
            ReadTask curPoll = historyReadTimeQueue.poll();
            if (curPoll == null)
                break;
            cacheHistoryReadTime(curPoll, false);
        }

        while (true) {
            FeatureTask curFeature = featureTaskQueue.poll();
            if (curFeature == null)
                break;
            cacheFeatureTask(curFeature, false);
        }
        uploading = false;

    }

    /**
     * Same payload as the HTTPS path, but sent through ReadTimeReporter. The outcome arrives as a
     * Success, BusinessError or NetworkError result.
     */
    private void uploadReadTimeByReporter(String accountName) {
        final int isLogin = PluginRely.isLoginSuccess() ? 1 : 0;
        final String url = URL.appendURLParamNoSign(URL.URL_READ_TIME_REPORT) + "&pkgName=com.dj.guaman" + "&isLogin=" + isLogin;
        LOG.D("ReadListenTag", "上报url：" + url);
        try {
            final String postData = ReadTaskUploadUtil.buildUploadJson(accountName);
            if (TextUtils.isEmpty(postData)) {
                flushPendingTasks();
                log("postJson is empty, return");
                LOG.I(TAG, "postJson is empty");
                return;
            }
            LOG.I(TAG, "postJson \n" + postData);

            ReadTimeReporter.Companion.getInstance().reportReadTime(accountName, postData, new ReadTimeReporter.ReadTimeReportCallback() {
                @Override
                public void onResult(ReadTimeReporter.ReadTimeReportResult result) {
                    if (result instanceof ReadTimeReporter.ReadTimeReportResult.Success) {
                        // Unlike the HTTPS path, the day here is taken when the result arrives,
                        // not when the payload was built.
                        Date now = new Date(getFixedTimeStamp());
                        // 要上传的阅读天
                        clearUploadedData(accountName, now, postData);// 清空已上传的数据和历史表
                        // As in the HTTPS path, clearing comes before flushing so queued records
                        // are not removed with the uploaded ones.
                        flushPendingTasks();
                        LOG.E("time_stampTaskMgr", "doUploadWithTimeStampIntercept: " + "上报阅读时长成功");
                        LOG.I(TAG, "do Uploading success\n");
                        log("doUploadWithTimeStampIntercept success\n");
                    } else if (result instanceof ReadTimeReporter.ReadTimeReportResult.BusinessError) {
                        ReadTimeReporter.ReadTimeReportResult.BusinessError errorResult = (ReadTimeReporter.ReadTimeReportResult.BusinessError) result;
                        flushPendingTasks();
                        LOG.E("time_stampTaskMgr", "doUploadWithTimeStampIntercept: " + "上报阅读时长业务失败... " + errorResult.getResponseBody());
                        LOG.D("ReadListenTag", "上传阅读时长业务失败");
                        LOG.E(TAG, "doUploadWithTimeStampIntercept business fail");
                        log("doUploadWithTimeStampIntercept business fail");
                        if (!NetUtils.INSTANCE.isIntercept(errorResult.getResponseBody())) {
                            HttpTrchTrace httpTrchTrace = new HttpTrchTrace(url, errorResult.getResponseBody(), "", " http_duration_report", 1, "EVENT_ON_FINISH_STRING");
                            httpTrchTrace.report(false);
                        }
                    } else if (result instanceof ReadTimeReporter.ReadTimeReportResult.NetworkError) {
                        ReadTimeReporter.ReadTimeReportResult.NetworkError errorResult = (ReadTimeReporter.ReadTimeReportResult.NetworkError) result;
                        flushPendingTasks();
                        LOG.E("time_stampTaskMgr", "doUploadWithTimeStampIntercept: " + "上报阅读时长失败... " + errorResult.getErrorMsg());
                        LOG.D("ReadListenTag", "上传阅读时长失败");
                        LOG.E(TAG, "doUploadWithTimeStampIntercept fail");
                        log("doUploadWithTimeStampIntercept fail");
                        // The reporter supplies no event code, so 0 is passed as the event.
                        if (NetUtils.INSTANCE.isReportHttpEventOnError(0, errorResult.getErrorMsg())) {
                            HttpTrchTrace httpTrchTrace = new HttpTrchTrace(url, errorResult.getErrorMsg(), "", " http_duration_report", 0, "EVENT_ON_ERROR");
                            httpTrchTrace.report(false);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // url is built before the try block, so this trace keeps isLogin.
            flushPendingTasks();
            LOG.E(TAG, e.getMessage(), e);
            HttpTrchTrace httpTrchTrace = new HttpTrchTrace(url, "", "", " http_duration_report", -1, "EVENT_ON_EXCEPTION：" + e.getMessage());
            httpTrchTrace.report(false);
        }
    }

    /**
     * The uploading parameter shadows the field; callers pass the field value they read while
     * holding the lock.
     */
    private void cacheFeatureTask(FeatureTask task, boolean uploading) {
        LOG.D("ReadListenTag", "尝试保存功能布点 是否添加到队列：" + uploading + ", task:" + task.toString());
        if (uploading) {
            featureTaskQueue.add(task);
        } else {
            TaskDBAdapter.getInstance().insertFeatureTask(task);
        }
    }

    /**
     * Same queue-or-store rule as cacheReadTask, but stored through saveHistroyReadTime with no
     * summing on flush.
     */
    private void cacheHistoryReadTime(ReadTask task, boolean cached) {
        LOG.D("ReadListenTag", "尝试保存历史阅读时长 是否添加到队列：" + cached + ", task:" + task.toString());
        if (cached) {
            historyReadTimeQueue.add(task);
        } else {
            TaskDBAdapter.getInstance().saveHistroyReadTime(task);
        }
    }

    private long getFixedTimeStamp() {
        return DATE.getFixedTimeStamp();
    }

    /**
     * Debuggable builds and the two listed customer ids use the reporter path; every other build
     * posts directly over HTTPS.
     */
    private void upload(String account) {
        boolean uploadByFlow = PluginRely.isDebuggable() || Device.CUSTOMER_ID.equals("124301") || Device.CUSTOMER_ID.equals("131131");
        if (uploadByFlow) {
            this.uploadReadTimeByReporter(account);
        } else {
            this.uploadReadTimeHttps(account);
        }
    }

    /**
     * clearReadAndFeatureTask is keyed by the day only. clearTodayHistroyReadtime is keyed by the
     * uploaded payload and the account.
     */
    private void clearUploadedData(String account, Date now, String postData) {
        LOG.D("ReadListenTag", "上传阅读时长成功， 清空数据库阅读时长");
        TaskDBAdapter.getInstance().clearReadAndFeatureTask(now);
        TaskDBAdapter.getInstance().clearTodayHistroyReadtime(postData, account);
        LOG.I(TAG, "task.db clear");
    }

    /**
     * Builds a record for today with one slot per KEY_FEATURES entry and sets a single bit. Any
     * exception from validation or setFeatureBit is caught and only logged, so nothing is stored.
     */
    public void addFeatureTask(int id) {
        Date day = new Date(DATE.getFixedTimeStamp());
        final FeatureTask task = new FeatureTask(day, TaskDBAdapter.KEY_FEATURES.length);
        try {
            int bit = ReadTaskUploadUtil.validateFeatureId(id);
            int idx = ReadTaskUploadUtil.validateFeatureSlot(id);
            task.setFeatureBit(idx, bit);
            // Holding the lock makes reading uploading and storing one step against
            // flushPendingTasks, which clears the flag only after draining.
            synchronized (this) {
                cacheFeatureTask(task, uploading);
            }
        } catch (Throwable e) {
            LOG.E(TAG, e.getMessage());
        }
    }

    /**
     * Returns at once when no account is logged in. An empty bookId is stored as "0", and the
     * database work runs on FifoThreadPool, off the caller's thread.
     */
    public void addReadTask(final String bookId, final String chapterId, final int duration, final String type) {
        LOG.D("ReadListenTag", "添加阅读时长任务 当前type:" + type + ", duration:" + duration);
        final String account = Account.getInstance().getUserName();
        if (TextUtils.isEmpty(account))
            return;
        final String cid = TextUtils.isEmpty(bookId) ? "0" : bookId;
        FifoThreadPool.execute3(new Runnable() {
            @Override
            public void run() {
                LOG.D("ReadListenTag", "执行添加阅读时长保存 当前type:" + type);
                try {
                    long timeStamp = getFixedTimeStamp();
                    Date timeToday = new Date(timeStamp);
                    int todayDuration = duration;
                    // Seconds elapsed since the start of the current day, used as the most that
                    // can belong to today.
                    int todaySpend = (int) ((timeStamp - DATE.getDayBegin(timeStamp)) / 1000);

                    ReadTask task = new ReadTask(timeToday, account, cid, type, chapterId, duration);
                    // During an upload the stored total is not added, so the queued task holds
                    // only this session's duration; flushPendingTasks() adds it when saving.
                    synchronized (TaskMgr.this) {
                    if (!uploading) {// 未在上传时，才累加数据库中的今日时长
                        todayDuration += TaskDBAdapter.getInstance().queryTodayReadTaskByBook(task);
                    }

                    LOG.D("ReadListenTag", "执行添加阅读时长保存 当前type:" + type + ", todayDuration:" + todayDuration + ", todaySpend:" + todaySpend);
                    int yesterdayToday = 0;
                    // Example at 00:10:00: todaySpend is 600. With 900 s to store and nothing
                    // stored, today gets 600 and the other 300 go to yesterday.
                    if (todayDuration > todaySpend) {// 跨天拆分
                        yesterdayToday = todayDuration - todaySpend;
                        todayDuration = todaySpend;

                        task.setReadTime(todayDuration);
                        task.setEncryDuration(ReadTaskUploadUtil.xorEncodeInt(todayDuration));
                    } else {
                        task.setReadTime(todayDuration);
                        task.setEncryDuration(ReadTaskUploadUtil.xorEncodeInt(todayDuration));
                    }
                    // `uploading` cannot change inside this block, so both writes see the same value.
                    boolean cached = uploading;
                    cacheReadTask(task, cached);

                    if (yesterdayToday != 0) {// 跨天拆分，插一条记录
                        // The overflow is dated 24 hours earlier. Unlike today's part, it is not
                        // summed with what is already stored for that day.
                        timeStamp = timeStamp - 1000 * 60 * 60 * 24;// 减一天
                        Date timeYesterday = new Date(timeStamp);// 减24小时
                        ReadTask taskReadYesterday = new ReadTask(timeYesterday, account, cid, type, chapterId, yesterdayToday);
                        cacheReadTask(taskReadYesterday, uploading);
                    }
                    }

                    // The accumulated record uses only this session's duration, capped at
                    // todaySpend. It is written outside the lock and goes straight to the database
                    // even during an upload.
                    todayDuration = duration > todaySpend ? todaySpend : duration;
                    ReadTask todayTask = new ReadTask(timeToday, account, cid, type, chapterId, todayDuration);
                    TaskDBAdapter.getInstance().saveTodayAcculateReadTime(todayTask);
                    ReadRecallNotificationManager.getInstance().updateReadingTimeIfNeeded();
                } catch (Throwable e) {
                    LOG.E(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Quits the upload thread on the handler from PluginRely. On API 18+ quitSafely delivers
     * messages already due and drops delayed ones such as the next poll. initialized stays true,
     * so a later init returns without starting a new thread.
     */
    public void exit() {
        log("Call exit...");
        if (PluginRely.getIreaderHander() != null) {
            PluginRely.getIreaderHander().post(new Runnable() {
                @Override
                public void run() {
                    if (uploadThread != null) {
                        if (Build.VERSION.SDK_INT >= 18) {
                            try {
                                uploadThread.quitSafely();
                            } catch (Throwable e) {
                                log("quitSafely：" + e.toString());
                            }
                        } else {
                            uploadThread.quit();
                        }
                    }
                }
            });
        }
    }

    /**
     * 初始化；确保 在UI 进程执行
     */
    public synchronized void init(Context context) {
        log(" TaskMgr init context：" + context + " init: " + initialized);
        // A null context or any call after a successful init does nothing. The method is
        // synchronized, so two callers cannot both start a thread.
        if (context == null || initialized) {
            return;
        }

        // Outside the main process no thread starts and initialized stays false.
        if (!IreaderApplication.isMainProcess) {
            log("not UI process...");
            return;
        }

        log("真实的执行了 init...");
        uploadThread = new HandlerThread("TaskMgr_upload", Process.THREAD_PRIORITY_BACKGROUND);
        // The thread is registered with CrashHandler unless RepairConfig.skipThreadWrap is set.
        if (!com.torbedor.iReader.Platform.Collection.behavior.repair.RepairConfig.skipThreadWrap) {
            CrashHandler.getInstance().wrapIgnoreThread(uploadThread);
        }
        uploadThread.start();
        // Every upload message runs here on the background looper, one at a time.
        uploadHandler = new Handler(uploadThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_UPLOAD_CODE) {
                    log("do upload message ...");
                    String accountName = Account.getInstance().getUserName();
                    Bundle data = msg.getData();
                    if (data != null) {
                        accountName = data.getString("accountName");
                    }
                    // Checked before locking, so a message arriving mid-upload skips only the
                    // upload; the poll work below still runs.
                    if (!uploading) {// 阻止重复上传
                        if (!TextUtils.isEmpty(accountName)) {
                            synchronized (TaskMgr.this) {
                                // From here until flushPendingTasks runs, new records go to the
                                // queues instead of the database.
                                uploading = true;
                            }
                            upload(accountName);
                        }
                    }
                    // Only poll messages re-post themselves. Immediate uploads run once.
                    if (msg.arg1 == ARG_POLL) {
                        //轮询扫描上报金币任务
                        GoldHelper.getInstance().pushTask(null);

                        //VIP 临近到期（20分钟内）时刷新
                        long vipEndTime = AppVipHelper.getInstance().getVipEndTime();
                        long endingTime = vipEndTime - Util.getServerTimeOrPhoneTime();
                        // 1200000 ms is 20 minutes. With 5 minutes of VIP left, endingTime is
                        // 300000 and a refresh runs; an expired VIP gives a negative value and no
                        // refresh.
                        if (endingTime > 0 && endingTime < 1200000) {
                            AppVipHelper.getInstance().refreshVipState();
                        }
                        // Re-posting here keeps the five-minute chain going for as long as the
                        // thread lives.
                        scheduleUpload();
                    }

                }
            }
        };
        initialized = true;
        // The first poll fires five minutes after init.
        scheduleUpload();
    }

    /**
     * Uploads for the currently logged-in user.
     */
    public void uploadTasks() {
        String accountName = Account.getInstance().getUserName();
        uploadTasks(accountName);
    }

    public void uploadTasks(String accountName) {
        // Returns quietly during an upload or with no account. Before init, uploadHandler is null,
        // so nothing is sent.
        if (uploading || TextUtils.isEmpty(accountName)) {
            log("正在上传或者account是空，没有执行立刻上传");
            return;
        }
        if (uploadHandler != null) {
            Message uploadMsg = Message.obtain();
            uploadMsg.what = MSG_UPLOAD_CODE;
            // arg1 1 is not ARG_POLL, so this message uploads once and does not reschedule.
            uploadMsg.arg1 = 1;
            Bundle bundle = new Bundle();
            bundle.putString("accountName", accountName);
            uploadMsg.setData(bundle);
            log("发送立刻上传消息");
            uploadHandler.sendMessage(uploadMsg);
        }
    }

}
