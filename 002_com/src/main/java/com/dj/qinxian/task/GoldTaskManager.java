/*
 * Keeps the gold tasks from the latest fetch in memory, keyed by task type, and mirrors them into
 * the database. requestTasks fetches the config through GoldRequester, replaces the map with what
 * GoldTaskParser returns, saves each task via GoldTaskDao, then notifies the caller. getTask
 * serves later lookups from the map. uploadTask reports a task's completion and turns the server's
 * JSON reply into a TaskResponseBean or a failure.
 */
package com.dj.qinxian.task;

import android.os.Bundle;

import com.dj.guaman.reward.GoldRequester;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.TaskResponseBean;
import com.torbedor.iReader.task.gold2.listener.CallBack;
import com.torbedor.iReader.task.gold2.listener.ITaskUploadListener;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class GoldTaskManager {

    /**
     * Replaced wholesale on each successful fetch and becomes null when parsing yields nothing,
     * which is why readers check it for null.
     */
    private Map<Integer, GoldTasknd> tasks = new ConcurrentHashMap<Integer, GoldTasknd>();
    private GoldTaskDao dao = new GoldTaskDao();
    private GoldRequester network = new GoldRequester();


    /**
     * 把任务刷到数据库
     */
    private void saveTasksToDb() {
        if (tasks != null && tasks.size() > 0) {
            // Each type is updated if hasTask finds today's status-1 row for the current user, and
            // inserted otherwise; flag is always written as 0 here.
            for (Integer type : tasks.keySet()) {
                GoldTasknd task = tasks.get(type);
                if (task != null) {
                    String userName = Account.getInstance().getUserName();
                    if (dao.hasTask(userName, type)) {
                        dao.update(userName, task, 0);
                    } else {
                       dao.insert(userName, task, 0);
                    }
                }

            }
        }
    }


    /**
     * 通过任务类型获取金币任务
     * @param type
     * @return
     */
    public GoldTasknd getTask(int type) {

        if (tasks != null && tasks.size() > 0) {
            // A task is handed out only when isValid passes, and createAward runs on it at every
            // such lookup.
            GoldTasknd task = tasks.get(type);
            if (task != null && task.isValid()) {
                task.createAward();
                return task;
            }
        }
        return null;
    }


    /**
     * 进行网络请求
     * @param url
     * @param callback
     */
    public void fetchTasks(String url, CallBack callback) {
        // Same as requestTasks with no extra request parameters.
        requestTasks(url, null, callback);
    }


    public void deleteExpiredTasks() {
        // Drops rows saved before today for the current account's user name.
        dao.deleteUserTasksBeforeToday(Account.getInstance().getUserName());
    }


    /**
     * 这里才开始进入网络请求
     * @param url
     * @param bundle
     * @param callback
     */
    public void requestTasks(String url, Bundle bundle, final CallBack callback) {
        network.fetchConfig(url, bundle, new GoldRequester.StatusCallback() {
            @Override
            public void onFail(int errorCode, String errMsg) {
                if (callback != null) {
                    callback.onFail(errorCode, errMsg);
                }

            }

            @Override
            public void onSuccess(String result) {
                if (tasks != null) {
                    // The old map is emptied before the parse result replaces it. If parsing
                    // returns null, the map becomes null, nothing is saved and getTask returns
                    // null, but the callback still reports success.
                    tasks.clear();

                }
                tasks = GoldTaskParser.parseTasks(result);
                LOG.I("Gold2", "fetch result 结果:" + result);
                //把任务刷入数据库
                saveTasksToDb();
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }



    public void clearTasks() {
        if (tasks != null) {
            tasks.clear();
        }
    }

    /**
     * 上传任务完成情况到服务器
     * @param task
     * @param groupId
     * @param time
     */
    public void uploadTask(GoldTasknd task, int groupId, int time, final ITaskUploadListener uploadListener) {
        network.uploadGold(task, groupId, time, new GoldRequester.StatusCallback() {
            @Override
            public void onFail(int errorCode, String errMsg) {
               if(uploadListener != null){
                   uploadListener.onFail(errorCode, errMsg);
               }
            }

            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject obj = new JSONObject(result);
                    // A reply without code reads as 0 and is treated as success. Example: code 0
                    // with body {coin:10, count:3} yields a bean with coin 10 and
                    // hasCompletedCounts 3, and drawTime goes to lastGetTime.
                    int code = obj.optInt("code");
                    String msg = obj.optString("msg");
                    if (code == 0) {
                        TaskResponseBean bean = new TaskResponseBean();
                        JSONObject body = obj.optJSONObject("body");
                        if (body != null) {
                            bean.coin = body.optInt("coin");
                            bean.lastGetTime = body.optLong("drawTime");
                            bean.hasCompletedCounts = body.optInt("count");
                            if(uploadListener != null){
                                uploadListener.onUploadFinish(bean);
                            }
                            return;
                        }

                    } else {
                        if(uploadListener != null){
                            uploadListener.onFail(code, msg);
                        }
                        return;
                    }

                } catch (Exception e) {

                }
                // Reached when code is 0 but body is missing, or when the reply is not valid JSON.
                if(uploadListener != null){
                    uploadListener.onFail(-1, "解析异常");
                }

            }
        });
    }

    /**
     * 数据库更新
     * @param userName
     * @param task
     * @param flag
     */
    public void update(String userName, GoldTasknd task, int flag) {
        // Unlike saveTasksToDb, the caller chooses the flag value written to the row.
        dao.update(userName, task, flag);
    }
}
