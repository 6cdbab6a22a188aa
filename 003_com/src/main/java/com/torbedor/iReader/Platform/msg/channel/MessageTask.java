/*
 * One scheduled message task, run under the per-task lock set by setLock. execute branches on
 * state. A ready task stamps and saves itself to TaskStore and, if its interval had elapsed,
 * passes its stored JSON and data to TaskManager.schedule. A fetch task first downloads its data
 * URL and then does the same from the HTTP callback.
 */
package com.torbedor.iReader.Platform.msg.channel;

import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * 服务任务
 */
public class MessageTask implements Runnable {

    protected String version;

    protected long preTime;

    protected boolean flag;

    /**
     * Interval in seconds; isDue multiplies it by 1000 to compare it with milliseconds.
     */
    protected long interval;

    /**
     * In the fetch state this holds a URL, and the downloaded response replaces it.
     */
    protected String data;

    protected int state;

    protected int taskId;

    private static final int STATE_READY = 0;

    private static final int STATE_FETCH = 1;

    private ReentrantLock lock;

    public MessageTask(int taskId) {
        this.taskId = taskId;
    }

    private void fetchRemoteData() {
        if (STR.isEmptyNull(data)) {
            return;
        }
        String link = data;
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int what, Object msg) {
                // 数据接收完成
                if (what == 5 && msg != null) {
                    data = (String)msg;
                    state = STATE_READY;
                    // Checked before saveState, because saving resets preTime to now and would
                    // make the task look not yet due.
                    boolean isDue = isDue();
                    saveState();
                    if (isDue) {
                        TaskManager.getInstance().schedule(taskId, (int)interval, version,
                                TaskStore.getInstance().get(String.valueOf(taskId)), data);
                    }
                }
            }

        });

        ch.getUrlString(link);
    }

    public int getTaskId() {
        return taskId;
    }

    public void configure(long preTime, long interval, boolean flag, String version,
            String data, int state) {
        this.preTime = preTime;
        this.interval = interval;
        this.flag = flag;
        this.version = version;
        this.data = data;
        this.state = state;
    }

    protected boolean isDue() {
        // Due only when flag is set and more than interval seconds have passed since preTime; with
        // an interval of 600, the task becomes due 600001 ms after the last save.
        return (System.currentTimeMillis() - preTime) > (interval * 1000) && flag;
    }

    protected String toJsonString() {
        try {
            JSONObject json = new JSONObject();
            json.put(AlarmTaskScheduler.KEY_TASK, taskId);
            json.put(AlarmTaskScheduler.KEY_INTERVAL, interval);
            json.put(AlarmTaskScheduler.KEY_VERSION, version);
            json.put(AlarmTaskScheduler.KEY_PRE_TIME, preTime);
            // The flag is stored as "Y" or "N" rather than as a boolean.
            json.put(AlarmTaskScheduler.KEY_FLAG, flag ? "Y" : "N");
            json.put(AlarmTaskScheduler.KEY_DATA, data);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string is stored if building the JSON throws.
        return "";
    }

    public ReentrantLock getLock() {
        return lock;
    }

    public void setLock(ReentrantLock lock) {
        this.lock = lock;
    }

    protected void saveState() {
        preTime = System.currentTimeMillis();
        String json = toJsonString();
        TaskStore.getInstance().put(String.valueOf(taskId), json);
    }

    public void execute() {
        // Read before saveState in the ready case, for the same reason as in the fetch callback.
        boolean isDue = isDue();
        switch (state) {
            case STATE_READY:
                saveState();

                if (isDue) {
                    TaskManager.getInstance().schedule(taskId, (int)interval, version,
                            TaskStore.getInstance().get(String.valueOf(taskId)), data);
                }
                break;

            case STATE_FETCH:
                fetchRemoteData();
                break;
            default:
        }
    }

    @Override
    public void run() {
        // Without a lock the task does nothing, so setLock must be called before the task is
        // submitted.
        if (lock != null) {
            lock.lock();
            execute();
            lock.unlock();
        }
    }
}
