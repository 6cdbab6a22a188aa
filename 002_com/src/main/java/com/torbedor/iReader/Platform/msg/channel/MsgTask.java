/*
 * Runs one task by id: configure loads its stored state, setLock supplies the lock, and run calls
 * execute while holding it. In local mode execute reports the data directly, and in network mode
 * it first fetches content from the URL held in data. Due status is always checked before
 * recordRun, because recordRun sets preTime to now and saves the record through MsgBackupStore.
 */
package com.torbedor.iReader.Platform.msg.channel;

import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class MsgTask implements Runnable {

    /**
     * Values of mode; any other value makes execute do nothing.
     */
    private static final int TYPE_LOCAL = 0;
    private static final int TYPE_NETWORK = 1;

    protected int taskId;
    protected long interval;
    /**
     * Persisted as the string "Y" or "N"; a false flag makes isDue always false.
     */
    protected boolean flag;
    protected String version;
    protected String data;
    protected int mode;
    protected long preTime;
    private ReentrantLock lock;

    public MsgTask(int taskId) {
        this.taskId = taskId;
    }

    /**
     * Uses data as the request URL; on a non-null string result the response replaces data and
     * mode becomes local, so the saved record holds the fetched content, and a later execute on
     * this object does not fetch again.
     */
    private void requestRemote() {
        if (STR.isEmptyNull(data)) {
            return;
        }
        String url = data;
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int what, Object msg) {
                // event 5: request finished
                if (what == AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                    if (msg != null) {
                        data = (String) msg;
                        mode = TYPE_LOCAL;
                        // Checked before recordRun because recordRun sets preTime to now, after
                        // which isDue would be false for any non-negative interval.
                        boolean due = isDue();
                        recordRun();
                        if (due)
                            MsgReporter.getInstance().handleTask(taskId, (int) interval, version, MsgBackupStore.getInstance().getBackupPath(String.valueOf(taskId)), data);
                    }
                }
            }
        });
        channel.getUrlString(url);
    }

    protected void recordRun() {
        preTime = System.currentTimeMillis();
        String info = toJsonString();
        MsgBackupStore.getInstance().saveData(String.valueOf(taskId), info);
    }

    public void setLock(ReentrantLock lock) {
        this.lock = lock;
    }

    protected String toJsonString() {
        try {
            JSONObject jo = new JSONObject();
            jo.put(MsgScheduler.KEY_TASK, taskId);
            jo.put(MsgScheduler.KEY_INTERVAL, interval);
            jo.put(MsgScheduler.KEY_VERSION, version);
            jo.put(MsgScheduler.KEY_PRE_TIME, preTime);
            jo.put(MsgScheduler.KEY_FLAG, (flag ? "Y" : "N"));
            jo.put(MsgScheduler.KEY_DATA, data);
            return jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public ReentrantLock getLock() {
        return lock;
    }

    /**
     * interval is in seconds; e.g. interval 60 and preTime 100000 ms ago give 100000 > 60000, so
     * the task is due if flag is set.
     */
    protected boolean isDue() {
        return System.currentTimeMillis() - preTime > interval * MsgScheduler.SECOND_MS && flag;
    }

    public void configure(long preTime, long interval, boolean flag, String version, String data, int mode) {
        this.preTime = preTime;
        this.interval = interval;
        this.flag = flag;
        this.version = version;
        this.data = data;
        this.mode = mode;
    }

    public int getTaskId() {
        return taskId;
    }

    /**
     * In local mode the run is recorded, and preTime reset, even when the task is not due; only
     * the report depends on due.
     */
    public void execute() {
        boolean due = isDue();
        switch (mode) {
            case TYPE_NETWORK:
                requestRemote();
                break;
            case TYPE_LOCAL:
                recordRun();
                if (due) {
                    MsgReporter.getInstance().handleTask(taskId, (int) interval, version, MsgBackupStore.getInstance().getBackupPath(String.valueOf(taskId)), data);
                }
                break;
        }
    }

    @Override
    public void run() {
        // With no lock set, run does nothing.
        if (lock != null) {
            lock.lock();
            try {
                execute();
            } finally {
                lock.unlock();
            }
        }
    }
}
