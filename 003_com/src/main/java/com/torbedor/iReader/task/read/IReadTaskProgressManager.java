/*
 * Contract for the object that drives the reading-task progress UI: it hands out the progress
 * view, starts, pauses and refreshes the task, applies the theme and task type, takes read
 * durations, fetches tasks with a trigger code, and releases its resources. Listeners registered
 * through it receive visibility changes and requests to show a coin pop.
 */
package com.torbedor.iReader.task.read;

import android.app.Activity;
import android.view.View;

import com.torbedor.iReader.task.ReadDuration;

/**
 * 阅读任务管理
 */
public interface IReadTaskProgressManager {

    void setDefaultStyleType(int styleType);

    void setOnVisibilityChangedListener(OnVisibilityChangedListener onVisibilityChangedListener);

    View getReadTaskProgressLayout();

    void startReadTask();

    /**
     * 暂停阅读任务
     */
    void pauseReadTask();

    /**
     * 更新数据
     */
    void updateReadTaskPoint();


    void setTaskType(String type);

    void updateTheme(String theme);

    void release();

    void setReadTaskReadDuration(ReadDuration readTaskReadDuration);

    /**
     * params is varargs, so callers may pass only the trigger code.
     */
    void fetcherTask(int trigger, int... params);

    void setConflictReadDuration(ReadDuration readTaskReadDuration);

    void getGoldStatus();

    void setOnClickListener(View.OnClickListener listener);

    String getReadTaskContentEvent();

    String getWelfareType();

    void jumpGoldH5(Activity act);


    /**
     * 可见回调
     */
    interface OnVisibilityChangedListener {
        void onVisibilityChanged(int visibility);

        /**
         * 展示金币气泡
         */
        void showCoinPop(int showStyle, int coinNum, boolean recordDay, String readTaskId);
    }
}
