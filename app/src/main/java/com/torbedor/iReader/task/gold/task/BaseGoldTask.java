package com.torbedor.iReader.task.gold.task;

import com.dj.qinxian.qXqNNNXX.GoldTaskDao;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.net.AbsHttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A timed coin task of the reading screen: its task (coins and duration) comes from the coin-task
 * config the server gives ("timing", under the task's key; kept for the next open); while the reader reads, the timer
 * counts; each full slice is kept for the server (gold.db, pushed by GoldHelper) and told to the
 * listener, until the task is done today.
 */
public abstract class BaseGoldTask extends TimingTask {

    protected int bookId;

    /** Started when made: its day is set, so its first check is no new day that resets the other timed tasks. */
    protected BaseGoldTask(String key) {
        taskKey = key;
        onStart();
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    static final String KEY_TIMING = "key_gold_timing";

    /** A book opened: the timed tasks are fetched again, and the timer goes on if not done today. */
    public void onBookOpen() {
        onStart();
        startTiming();
        PluginRely.getUrlString(false, PluginRely.appendURLParam(URL.URL_GOLD_CONFIG + "type=1"), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... args) {
                if (event != AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    JSONObject body = json.optInt("code", -1) == 0 ? json.optJSONObject("body") : null;
                    JSONArray timing = body == null ? null : body.optJSONArray("timing");
                    if (timing != null) {
                        SPHelper.getInstance().setString(KEY_TIMING, timing.toString());
                        // started on the main thread, as its ticks run: the start shows the bar (on the network thread, with the menu open, it threw and the start was lost)
                        PluginRely.runOnUiThread(() -> {
                            if (callback == null) {
                                startTiming();
                            }
                        });
                    }
                } catch (Exception ignored) {
                }
            }
        }, null);
    }

    private void startTiming() {
        cancelTick(); // a tick asked before the task came (the open's resume, a page turn) counts no task done today
        callback = findTiming(taskKey);
        if (callback != null) {
            setDurationMs(callback.getDurationSeconds() * ONE_SECOND_MS);
            if (canRun()) {
                if (progressListener != null) {
                    progressListener.onStartTiming();
                }
                startSlice();
                scheduleTick();
            }
        }
    }

    /** The timed task of the key among the kept timed tasks, or null. */
    static GoldTimingTask findTiming(String key) {
        try {
            JSONArray timing = new JSONArray(SPHelper.getInstance().getString(KEY_TIMING, "[]"));
            for (int i = 0; timing != null && i < timing.length(); i++) {
                JSONObject t = timing.getJSONObject(i);
                if (t.optString("incrId").equals(key)) {
                    return new GoldTimingTask(t.optString("incrId"), t.optString("id"), t.optInt("coin"), t.optInt("duration"));
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private void startSlice() {
        if (progressListener instanceof BookBrowserITimingProgress) {
            ((BookBrowserITimingProgress) progressListener).onStartSingleTask(callback.getGoldNum());
        }
    }

    /** A task done today counts no more that day (not at a page turn's check, a resume or a reopen). */
    @Override
    protected boolean canRun() {
        return callback == null || !GoldTaskDao.getInstance().hasCompletedToday(Account.getInstance().getUserName(), callback);
    }

    @Override
    protected void onProgressTick() {
        onExecute();
    }

    /** A slice is full: it is kept for the server and the listener hears it. */
    @Override
    protected void onExecute() {
        if (callback == null) {
            return;
        }
        String user = Account.getInstance().getUserName();
        boolean kept;
        synchronized (GoldHelper.DB_LOCK) {
            kept = GoldTaskDao.getInstance().insert(user, callback);
        }
        GoldHelper.getInstance().pushTask(null);
        if (progressListener != null) {
            progressListener.onCompleteSingleTiming(kept ? "+" + callback.getGoldNum() : "", 1);
        }
        if (!canRun()) {
            cancelTick();
            if (progressListener != null) {
                progressListener.onCompleteAllTiming();
            }
        } else {
            startSlice();
            scheduleTick();
        }
    }

    public void pause() {
        setPaused(true);
        cancelTick();
    }

    /** The count goes on where pause() or onPause() left it; no page turn (checkTiming is the turn's check, which a quick turn holds back 5 s). */
    public void resume() {
        setPaused(false);
        if (canRun()) {
            scheduleTick();
        }
    }

    /** The page goes to the background: the count stops where it is. */
    public void onPause() {
        cancelTick();
    }
}
