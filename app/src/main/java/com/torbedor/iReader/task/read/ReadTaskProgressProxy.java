package com.torbedor.iReader.task.read;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.torbedor.iReader.task.ReadDuration;

/**
 * The reading screen's hold on its coin-task progress (the ring at the top): it makes the
 * progress manager for the page it serves and hands the page's calls on to it; without a
 * manager every call does nothing.
 */
public class ReadTaskProgressProxy {

    private final IReadTaskProgressManager manager;

    /** from: the page ("book" for the reading screen). */
    public ReadTaskProgressProxy(Context context, String from) {
        manager = context == null ? null : new ReadTaskProgressManagerOld(context);
    }

    public boolean isReadTaskManagerValid() {
        return manager != null;
    }

    public IReadTaskProgressManager getManager() {
        return manager;
    }

    public View getReadTaskProgressLayout() {
        return manager == null ? null : manager.getReadTaskProgressLayout();
    }

    public String getReadTaskContentEvent() {
        return manager == null ? "" : manager.getReadTaskContentEvent();
    }

    public void setReadTaskReadDuration(ReadDuration readDuration) {
        if (manager != null) {
            manager.setReadTaskReadDuration(readDuration);
        }
    }

    public void setConflictReadDuration(ReadDuration readDuration) {
        if (manager != null) {
            manager.setConflictReadDuration(readDuration);
        }
    }

    public void setTaskType(String type) {
        if (manager != null) {
            manager.setTaskType(type);
        }
    }

    public void startReadTask() {
        if (manager != null) {
            manager.startReadTask();
        }
    }

    public void pauseReadTask() {
        if (manager != null) {
            manager.pauseReadTask();
        }
    }

    public void updateReadTaskPoint() {
        if (manager != null) {
            manager.updateReadTaskPoint();
        }
    }

    public void updateTheme(String theme) {
        if (manager != null) {
            manager.updateTheme(theme);
        }
    }

    public void getGoldStatus() {
        if (manager != null) {
            manager.getGoldStatus();
        }
    }

    public void jumpGoldH5(Activity activity) {
        if (manager != null) {
            manager.jumpGoldH5(activity);
        }
    }

    public void release() {
        if (manager != null) {
            manager.release();
        }
    }
}
