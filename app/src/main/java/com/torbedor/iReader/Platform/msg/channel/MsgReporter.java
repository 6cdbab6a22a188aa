package com.torbedor.iReader.Platform.msg.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the server's message tasks: at each alarm of MsgScheduler it asks the backend how the
 * tasks are set (MsgScheduler.buildParams), runs each one this client takes as a MsgTask (one run
 * at a time per task), whose data MsgBackupStore keeps for the parts that read it, and sets the
 * next alarm.
 */
public class MsgReporter implements MsgListener {
    public static final String URL_MSG_TASKS = URL.URL_BASE_PHP + "/zyapi/msg/tasks?";
    private static final String TAG = "MsgReporter";
    private static final MsgReporter INSTANCE = new MsgReporter();

    private MsgScheduler scheduler;

    public static MsgReporter getInstance() {
        return INSTANCE;
    }

    /** Listens for the alarm and runs the tasks once now; a second start in the same app does nothing. */
    public synchronized void start(Context context) {
        if (scheduler != null && scheduler.context == context.getApplicationContext()) {
            return;
        }
        scheduler = new MsgScheduler(context, this, Account.getInstance().getUserName());
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                onAlarm();
            }
        };
        IntentFilter filter = new IntentFilter(MsgScheduler.ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            scheduler.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            scheduler.context.registerReceiver(receiver, filter);
        }
        onAlarm();
    }

    @Override
    public void onAlarm() {
        final MsgScheduler current = scheduler;
        if (current == null || "N".equals(current.userId)) {
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int event, Object data) {
                if (event == AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                    runTasks(current, (String) data);
                }
                if (event == AbsHttpChannel.EVENT_ON_FINISH_STRING || event == AbsHttpChannel.EVENT_ON_ERROR) {
                    if (!"N".equals(current.userId)) {
                        current.registerReceiver(MsgScheduler.REPEAT_INTERVAL_MS);
                    }
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL_MSG_TASKS + encodeData(MsgScheduler.buildParams())));
    }

    /** The params with the raw JSON after "&data=" url-encoded, as a url must carry it. */
    private static String encodeData(String params) {
        int at = params.indexOf("&data=");
        return at < 0 ? params : params.substring(0, at + 6) + Uri.encode(params.substring(at + 6));
    }

    /** Runs the tasks of the reply that this client takes (enabled or supported). */
    private void runTasks(MsgScheduler current, String reply) {
        try {
            JSONArray tasks = new JSONObject(reply).getJSONArray("body");
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject t = tasks.getJSONObject(i);
                int id = t.getInt(MsgScheduler.KEY_TASK);
                if (!MsgScheduler.isSupported(id) && !current.enabledTasks.contains(id)) {
                    continue;
                }
                long preTime = 0;
                String stored = MsgBackupStore.getInstance().loadData(String.valueOf(id));
                if (!STR.isEmpty(stored)) {
                    preTime = new JSONObject(stored).optLong(MsgScheduler.KEY_PRE_TIME);
                }
                MsgTask task = new MsgTask(id);
                task.configure(preTime, t.optLong(MsgScheduler.KEY_INTERVAL), "Y".equals(t.optString(MsgScheduler.KEY_FLAG)),
                        t.optString(MsgScheduler.KEY_VERSION), t.optString(MsgScheduler.KEY_DATA), t.optInt("mode"));
                task.setLock(current.lockPool.getLock(id));
                current.lockPool.submitIfIdle(task);
            }
        } catch (Exception e) {
            LOG.E(TAG, "tasks: " + e);
        }
    }

    /** A task was due and ran: its data is kept (MsgBackupStore) for the parts that read it. */
    public void handleTask(int taskId, int interval, String version, String backupPath, String data) {
        MsgScheduler current = scheduler;
        if (current != null) {
            synchronized (current.taskTimes) { // tasks of different ids end on the pool's threads at once
                current.taskTimes.put(taskId, interval);
            }
        }
        LOG.I(TAG, "task " + taskId + " v" + version + " ran, kept at " + backupPath);
    }

    /** No more tasks run and the alarm is off. */
    public void disable() {
        MsgScheduler current = scheduler;
        if (current != null) {
            current.markDisabled();
            current.cancelAlarm();
        }
    }
}
