package com.torbedor.iReader.read.task;

import com.dj.qinxian.task.DynamicTask;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The reading screen's reward tasks from the open-book config (URL_OPEN_BOOK_CONFIG): the new
 * reader's cash task ("newUserRmb": its id, amount, and whether it may still be taken) and the
 * tasks put at chapter ends ("chapterTasks": from which chapter each shows).
 */
public class ReadTaskHelper {
    private JSONObject rmb;
    private JSONArray chapterTasks;

    /** Fetches the config; the runnable runs on the main thread once it is here. */
    public void refresh(final Runnable done) {
        PluginRely.getUrlString(false, URL.appendURLParam(URL.URL_OPEN_BOOK_CONFIG), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... args) {
                if (event == 5 && data instanceof String) {
                    try {
                        JSONObject body = new JSONObject((String) data).optJSONObject("body");
                        if (body != null) {
                            rmb = body.optJSONObject("newUserRmb");
                            chapterTasks = body.optJSONArray("chapterTasks");
                        }
                    } catch (Exception ignored) {
                    }
                }
                if (done != null) {
                    IreaderApplication.getInstance().getHandler().post(done);
                }
            }
        }, null);
    }

    /** The new reader's cash task is offered. */
    public boolean isNewUserTaskEnabled() {
        return rmb != null;
    }

    /** The new reader's cash task may still be taken. */
    public boolean isNewUserRewardAvailable() {
        return rmb != null && rmb.optInt("status", 0) == 0;
    }

    public JSONObject getRmbData() {
        return rmb;
    }

    public JSONObject getNewUserRmbData() {
        return rmb;
    }

    public String getRmbTaskId() {
        return rmb == null ? null : rmb.optString("taskId");
    }

    /** The task shown at the end of the chapter: the last whose first chapter it has reached. */
    public DynamicTask getDynamicTask(int chapter, boolean loggedIn) {
        DynamicTask task = null;
        for (int i = 0; chapterTasks != null && i < chapterTasks.length(); i++) {
            JSONObject item = chapterTasks.optJSONObject(i);
            if (item != null && chapter >= item.optInt("fromChapter") && (loggedIn || !item.optBoolean("needLogin"))) {
                task = new DynamicTask();
                task.id = item.optString("id");
                task.title = item.optString("title");
                task.url = item.optString("url");
                task.reward = item.optInt("reward");
            }
        }
        return task;
    }

    /** The welfare entry of the chapter's end was seen. */
    public void reportWelfareExpose() {
        BEvent.event("read_welfare_expose");
    }
}
