package com.torbedor.iReader.task.gold2.listener;

import com.torbedor.iReader.task.gold2.bean.TaskResponseBean;

/**
 * Hears a coin task reported as done: what the server paid, or why not.
 */
public interface ITaskUploadListener {
    void onUploadFinish(TaskResponseBean bean);

    void onFail(int errorCode, String errMsg);
}
