/*
 * Receives the result of the pack fee call made by PackFeeRunnable and shows the pack accept
 * failure toast on failure; success, the task and resultObj are ignored.
 */
package com.dj.muxiang.cloudbook;

import com.dj.muxiang.R;
import com.dj.muxiang.task.Task;
import com.dj.muxiang.task.TaskCallback;
import com.torbedor.iReader.app.APP;

class PackAcceptCallback implements TaskCallback {
    final PackFeeRunnable runnable;

    PackAcceptCallback(PackFeeRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void update(Task task, boolean result, Object resultObj) {
        if (!result) {
            APP.showToast(APP.getString(R.string.pack_accept_fail));
        }
    }
}
