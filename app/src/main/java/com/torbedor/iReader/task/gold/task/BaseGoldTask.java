package com.torbedor.iReader.task.gold.task;

import com.dj.qinxian.qXqNNNXX.GoldTaskDao;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A timed coin task of the reading screen: its task (coins and duration) comes from the coin-task
 * config the server gave ("timing", under the task's key); while the reader reads, the timer
 * counts; each full slice is kept for the server (gold.db, pushed by GoldHelper) and told to the
 * listener, until the task is done today.
 */
public abstract class BaseGoldTask extends TimingTask {

    protected int bookId;
    private int sliceCount;

    protected BaseGoldTask(String key) {
        taskKey = key;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    /** A book opened: the task is looked up again and the timer goes on if it is not done today. */
    public void onBookOpen() {
        onStart();
        callback = findTiming(taskKey);
        if (callback != null) {
            setDurationMs(callback.getDurationSeconds() * ONE_SECOND_MS);
            if (!GoldTaskDao.getInstance().hasCompletedToday(Account.getInstance().getUserName(), callback)) {
                if (progressListener != null) {
                    progressListener.onStartTiming();
                }
                startSlice();
                checkTiming();
            }
        }
    }

    /** The timed task of the key in the kept coin-task config, or null. */
    static GoldTimingTask findTiming(String key) {
        try {
            JSONObject json = new JSONObject(SPHelper.getInstance().getString("key_gold_cfg2", "{}"));
            JSONObject body = json.optJSONObject("body");
            JSONArray timing = body == null ? null : body.optJSONArray("timing");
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
        sliceCount++;
        if (progressListener instanceof BookBrowserITimingProgress) {
            ((BookBrowserITimingProgress) progressListener).onStartSingleTask(sliceCount);
        }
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
        boolean kept = GoldTaskDao.getInstance().insert(user, callback);
        GoldHelper.getInstance().pushTask(null);
        if (progressListener != null) {
            progressListener.onCompleteSingleTiming(kept ? "+" + callback.getGoldNum() : "", 1);
        }
        if (GoldTaskDao.getInstance().hasCompletedToday(user, callback)) {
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

    public void resume() {
        setPaused(false);
        checkTiming();
    }

    /** The page goes to the background: the count stops where it is. */
    public void onPause() {
        cancelTick();
    }
}
