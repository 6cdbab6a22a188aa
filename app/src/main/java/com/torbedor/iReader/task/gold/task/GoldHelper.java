package com.torbedor.iReader.task.gold.task;

import com.dj.qinxian.qXqNNNXX.GoldTaskDao;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The timed coin tasks' bookkeeping: hands the tasks done here (gold.db) to the server, which
 * pays them, keeps the server's coin-task config, and starts the timers over on a new day.
 */
public class GoldHelper {
    private static final String TAG = "GoldHelper";
    private static final GoldHelper INSTANCE = new GoldHelper();

    /** Hears the outcome of a push: whether the server took the finished tasks. */
    public interface PushCallback {
        void onPushed(boolean success);
    }

    private volatile boolean pushing;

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
        final JSONArray records = GoldTaskDao.getInstance().getUnpushedRecords(user);
        if (pushing || records.length() == 0) {
            if (callback != null) {
                callback.onPushed(records.length() == 0);
            }
            return;
        }
        pushing = true;
        PluginRely.postUrlString(false, PluginRely.appendURLParam(URL.URL_GOLD_PUSH), new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object data, Object... objects) {
                if (event != 0 && event != 5) {
                    return;
                }
                pushing = false;
                boolean success = false;
                try {
                    success = event == 5 && new JSONObject(String.valueOf(data)).optInt("code", -1) == 0;
                } catch (Exception e) {
                    LOG.E(TAG, e.getMessage());
                }
                if (success) {
                    String[] ids = new String[records.length()];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = records.optJSONObject(i).optString("_id");
                    }
                    GoldTaskDao.getInstance().markPushed(ids);
                    GoldTaskDao.getInstance().deletePushedRecords(user);
                }
                if (callback != null) {
                    callback.onPushed(success);
                }
            }
        }, null, "data=" + Util.urlEncode(records.toString()));
    }

    /** Fetches the coin-task config and keeps it (key_gold_cfg2, with its time). */
    public void pullCfgAndSave() {
        PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_GOLD_CONFIG + "type=1"), new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object data, Object... objects) {
                if (event != 5) {
                    return;
                }
                try {
                    if (new JSONObject(String.valueOf(data)).optInt("code", -1) == 0) {
                        SPHelper.getInstance().setString("key_gold_cfg2", String.valueOf(data));
                        SPHelper.getInstance().setLong("key_gold_cfg_ts2", Util.getServerTimeOrPhoneTime());
                    }
                } catch (Exception e) {
                    LOG.E(TAG, e.getMessage());
                }
            }
        }, null);
    }

    /** On a new day: the timers start over. */
    public void tryResetTaskQueue() {
        TimingTask.resetAllTasks();
    }
}
