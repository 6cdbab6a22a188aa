package com.torbedor.iReader.task.gold.task;

import com.dj.qinxian.qXqNNNXX.GoldTaskDao;
import com.dj.qinxian.task.GoldTaskManager;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The timed coin tasks' bookkeeping: hands the tasks done here (gold.db) to the server, which
 * pays them, keeps the server's coin-task config, and starts the timers over on a new day.
 */
public class GoldHelper {
    private static final String TAG = "GoldHelper";
    private static final String CONFIG_TYPE = "1";
    private static final GoldHelper INSTANCE = new GoldHelper();

    /** Hears the outcome of a push: whether the server took the finished tasks. */
    public interface PushCallback {
        void onPushed(boolean success);
    }

    /**
     * gold.db's shared adapter closes itself after each insert: an insert and the push's answer
     * (on the HTTP thread) take turns, so neither closes the other's open transaction.
     */
    static final Object DB_LOCK = new Object();

    private boolean pushing;
    /** A push asked while one is under way: it is sent once that one is answered. */
    private boolean pushAgain;
    private final GoldTaskManager taskManager = new GoldTaskManager();

    public static GoldHelper getInstance() {
        return INSTANCE;
    }

    private GoldHelper() {
    }

    /**
     * Sends the finished tasks not yet sent; the server's taking them marks them sent and drops
     * those sent before today.
     */
    public void pushTask(final PushCallback callback) {
        final String user = Account.getInstance().getUserName();
        final JSONArray records;
        synchronized (DB_LOCK) {
            records = GoldTaskDao.getInstance().getUnpushedRecords(user);
        }
        boolean busy;
        synchronized (this) {
            busy = pushing || records.length() == 0;
            pushAgain |= pushing && records.length() > 0;
            pushing |= records.length() > 0;
        }
        if (busy) {
            if (callback != null) {
                callback.onPushed(records.length() == 0);
            }
            return;
        }
        PluginRely.postUrlString(false, PluginRely.appendURLParam(URL.URL_GOLD_PUSH), new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object data, Object... objects) {
                if (event != AbsHttpChannel.EVENT_ON_ERROR && event != AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                    return;
                }
                boolean success = false;
                try {
                    success = event == AbsHttpChannel.EVENT_ON_FINISH_STRING && new JSONObject(String.valueOf(data)).optInt("code", -1) == 0;
                } catch (Exception e) {
                    LOG.E(TAG, e.getMessage());
                }
                if (success) {
                    String[] ids = new String[records.length()];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = records.optJSONObject(i).optString("_id");
                    }
                    synchronized (DB_LOCK) {
                        GoldTaskDao.getInstance().markPushed(ids);
                        GoldTaskDao.getInstance().deletePushedRecords(user);
                    }
                }
                boolean again;
                synchronized (GoldHelper.this) {
                    pushing = false;
                    again = pushAgain;
                    pushAgain = false;
                }
                if (callback != null) {
                    callback.onPushed(success);
                }
                if (again) {
                    pushTask(null);
                }
            }
        }, null, "data=" + Util.urlEncode(records.toString()));
    }

    /** Fetches the server's coin-task config (type 1) into the coin-task store (gold2.db). */
    public void pullCfgAndSave() {
        taskManager.fetchTasks(CONFIG_TYPE, null);
    }

    /** The coin task of the type, when the config has one that can be done now. */
    public GoldTasknd getTask(int type) {
        return taskManager.getTask(type);
    }

    /** On a new day: the timers start over and yesterday's coin tasks go. */
    public void tryResetTaskQueue() {
        TimingTask.resetAllTasks();
        taskManager.deleteExpiredTasks();
    }
}
