package com.torbedor.iReader.task.gold.task;

import com.torbedor.iReader.adThird.SensorsDataHelper;

import org.json.JSONObject;

/**
 * The reading screen's pushed-book timed task (the config's "timing" task of key "2"): counted
 * like the others, shown when its reward is taken, reported with the reward.
 */
public class GoldTask extends BaseGoldTask {

    static final String KEY = "2";

    public GoldTask() {
        super(KEY);
    }

    public String getTaskId() {
        return callback == null ? null : callback.getTaskId();
    }

    /** The count goes on with the page (called on the page's timer). */
    public void onTiming() {
        checkTiming();
    }

    public void show() {
        if (progressListener != null) {
            progressListener.onStartTiming();
        }
    }

    public void onTaskReward(String taskId, String groupId, int gold) {
        try {
            SensorsDataHelper.trackEvent2("gold_task_reward", new JSONObject().put("task_id", taskId)
                    .put("group_id", groupId).put("coin", gold));
        } catch (Exception ignored) {
        }
    }
}
