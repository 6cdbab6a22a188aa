/*
 * Drives the reading ring once a second from a main-looper runnable that runs between
 * startReadTask and pauseReadTask or release. Each tick reads the task that ReadTaskManager holds
 * for taskType and picks the item with the least time whose status is not 2. It shows or hides the
 * ring, telling the listener only on a change, and sets the ring to today's reading as a percent
 * of that item's time. fetcherTask and getGoldStatus both refetch the tasks, and the tick is rerun
 * when the fetch reports a coin count. The layout is built lazily on first use, and a click
 * listener given earlier is applied to it then.
 */
package com.torbedor.iReader.task.read;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadQuitInfo;
import com.torbedor.iReader.read.task.ReadTaskInfo;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.TaskUiListener;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.gold.view.GoldProgressLayout;
import com.torbedor.iReader.task.gold.view.OnGoldLayoutClickListener;

import java.util.Set;

/**
 * The reading task's progress ring (task 1006 of the open-book config, key "reading_task"): while
 * the page reads, each second it shows how far today's reading seconds are towards the next
 * reward the server has not marked taken, and the ring tells the page when it shows or hides.
 */
public class ReadTaskProgressManagerOld implements IReadTaskProgressManager {

    /** The new-user tip over the ring is still to be shown. */
    public static boolean isNeedShowNewUserTip = true;

    /**
     * Period of the tick, in milliseconds.
     */
    private static final long TICK_MS = 1000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoldProgressLayout layout;
    private ReadDuration readDuration;
    /**
     * A timer that must not be counted; readSeconds ignores readDuration when it is this same
     * object.
     */
    private ReadDuration conflictDuration;
    private String taskType = "reading_task";
    private OnVisibilityChangedListener visibilityListener;
    private View.OnClickListener clickListener;
    private boolean running;

    /**
     * Reposts itself only while running, so clearing the flag ends the chain even if a tick is
     * executing now.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateReadTaskPoint();
            if (running) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public ReadTaskProgressManagerOld(Context context) {
        this.context = context;
    }

    /**
     * The style type is ignored; this ring has one style.
     */
    @Override
    public void setDefaultStyleType(int styleType) {
    }

    @Override
    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        visibilityListener = listener;
    }

    @Override
    public View getReadTaskProgressLayout() {
        // Built on first use, by the page or by the first tick.
        if (layout == null) {
            layout = new GoldProgressLayout(context);
            // the ring and 登录赚钱 take the tap: it goes on to the entry's holder (the page's click container)
            layout.setClickListener(new OnGoldLayoutClickListener() {
                public void onProgressLayoutClick() {
                    ((View) layout.getParent()).callOnClick();
                }

                public void onUnloginLayoutClick() {
                    ((View) layout.getParent()).callOnClick();
                }
            });
            // Applies a listener that setOnClickListener stored before the layout existed.
            if (clickListener != null) {
                layout.setOnClickListener(clickListener);
            }
        }
        return layout;
    }

    @Override
    public void startReadTask() {
        // The guard keeps a second start from posting a second chain, which would tick twice a
        // second.
        if (!running) {
            running = true;
            handler.post(tick);
        }
    }

    @Override
    public void pauseReadTask() {
        running = false;
        // Drops a tick that is already posted, so nothing runs after the pause.
        handler.removeCallbacks(tick);
    }

    /** The ring at today's reading towards the next reward; hidden when no reward is left. */
    @Override
    public void updateReadTaskPoint() {
        ReadGoldTask task = ReadTaskManager.getInstance().getTask(taskType);
        ConfigItem next = null;
        if (task != null && task.getConfigs() != null) {
            for (ConfigItem item : task.getConfigs()) {
                // Skips items with status 2; when two items have the same time, the first one
                // found is kept.
                if (item.getStatus() != 2 && (next == null || item.getTime() < next.getTime())) {
                    next = item;
                }
            }
        }
        // Ensures the layout exists before it is updated, even if the page has not asked for it.
        View view = getReadTaskProgressLayout();
        layout.updateLoginStatus(PluginRely.isLoginSuccess());
        int visibility = next == null ? View.GONE : View.VISIBLE;
        // A new view starts VISIBLE, so when a reward is left on the first tick the listener hears
        // nothing; it is told only when the ring first goes GONE.
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(visibility);
            }
        }
        // A time of 0 or less would divide by zero, so the ring then keeps its last progress.
        if (next != null && next.getTime() > 0) {
            long seconds = readSeconds() / 1000;
            // Example: an item of 600 s and 150000 ms read gives 150 s and 150*100/600 = 25; the
            // value is capped at 100 once the time is reached.
            layout.updateProgress((int) Math.min(100, seconds * 100 / next.getTime()));
        }
    }

    /** Today's reading in milliseconds: the page's timer with what it has not reported yet. */
    private long readSeconds() {
        long millis = ReadDuration.getTodayDurationByType(ReadDuration.TYPE_READ);
        // The larger value wins, so seconds the page's timer has counted but not yet stored still
        // move the ring.
        if (readDuration != null && readDuration != conflictDuration) {
            millis = Math.max(millis, readDuration.getTodayReadDuration());
        }
        return millis;
    }

    @Override
    public void setTaskType(String type) {
        taskType = type;
    }

    @Override
    public void updateTheme(String theme) {
        if (layout != null) {
            layout.updateTheme(theme);
        }
    }

    @Override
    public void release() {
        // Stops the ticks before the layout is torn down, so no tick draws into it.
        pauseReadTask();
        if (layout != null) {
            layout.onDestory();
        }
    }

    @Override
    public void setReadTaskReadDuration(ReadDuration readTaskReadDuration) {
        readDuration = readTaskReadDuration;
    }

    @Override
    public void fetcherTask(int trigger, int... params) {
        // The trigger and params are ignored; any trigger refetches the whole config.
        getTaskByOpenBookConfig();
    }

    @Override
    public void setConflictReadDuration(ReadDuration readTaskReadDuration) {
        conflictDuration = readTaskReadDuration;
    }

    @Override
    public void getGoldStatus() {
        getTaskByOpenBookConfig();
    }

    /** Fetches the reading tasks of the open-book config again and redraws the ring. */
    public void getTaskByOpenBookConfig() {
        // Only updateGoldNum acts: it redraws the ring against the refetched task, and every other
        // callback does nothing.
        ReadTaskManager.getInstance().fetchAllReadTasks(new TaskUiListener() {
            public void refreshTaskProgress() {
            }

            public void showTaskPopup(ReadGoldTask task) {
            }

            public void updateFloatConfig(ReadTaskInfo info) {
            }

            public void updateGoldNum(int goldNum) {
                updateReadTaskPoint();
            }

            public void updateHalfWelfareUrl(String url) {
            }

            public void updateNewUserGoldDialogConfig(ReadQuitInfo config) {
            }

            public void updateTotalCoin(int totalCoin) {
            }

            public void showNewUserPopup(ConfigItem configItem) {
            }

            public void updateBookReadTotalTime(long time) {
            }

            public void updateRiskBookIds(Set<String> set) {
            }
        });
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
        if (layout != null) {
            layout.setOnClickListener(listener);
        }
    }

    @Override
    public String getReadTaskContentEvent() {
        return "进度条"; // the progress-bar content (BaseReadTaskProgressLayout.CONTENT_TYPE_PROGRESS)
    }

    @Override
    public String getWelfareType() {
        ReadGoldTask task = ReadTaskManager.getInstance().getTask(taskType);
        // Empty when no task of this type is held.
        return task == null ? "" : task.getWelfareType();
    }

    @Override
    public void jumpGoldH5(Activity act) {
        MineRely.jumpGoldH5(act);
    }
}
