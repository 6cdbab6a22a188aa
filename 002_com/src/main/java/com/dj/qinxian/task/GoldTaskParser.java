/*
 * Turns the server's gold-task JSON into GoldTasknd objects keyed by type. parseTasks checks the
 * envelope (code, body, switch, config) and caches the raw reply with a timestamp in SPHelper. It
 * then hands the config array to parseTaskArray, which builds one task per entry through
 * createTask and, for types that need it, attaches reward configs via parseConfigs. A failed
 * envelope check or a JSON error returns null rather than an empty map.
 */
package com.dj.qinxian.task;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.task.gold2.bean.Bubble;
import com.torbedor.iReader.task.gold2.bean.Config;
import com.torbedor.iReader.task.gold2.bean.Extension;
import com.torbedor.iReader.task.gold2.bean.GoldChapTask;
import com.torbedor.iReader.task.gold2.bean.GoldClickTask;
import com.torbedor.iReader.task.gold2.bean.GoldPopTask;
import com.torbedor.iReader.task.gold2.bean.GoldReadEndBubbleTask;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.task.gold2.bean.SStatus;
import com.torbedor.iReader.task.gold2.constant.GoldTaskType;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>金币任务结果解析器</p>
 *
 */
class GoldTaskParser {

    /**
     * 解析金币任务配置
     *
     * @param result
     * @return
     */
    public static Map<Integer, GoldTasknd> parseTasks(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(result);
            // A missing code reads as 0 and passes. Any other code, a missing body, a switch of 0
            // or an empty config array yields null.
            int code = obj.optInt("code");
            if (code == 0) {
                JSONObject body = obj.optJSONObject("body");
                if(body == null){
                    return null;
                }
                if(body.optInt("switch")==0){
                    return null;
                }
                JSONArray configArray = body.optJSONArray("config");
                if (configArray == null || configArray.length() == 0) {
                    return null;
                }
                // The reply is cached only after every envelope check has passed, together with
                // the time it was stored.
                SPHelper.getInstance().setString("key_gold_cfg2", result);
                SPHelper.getInstance().setLong("key_gold_cfg_ts2", Util.getServerTimeOrPhoneTime());
                return parseTaskArray(configArray);
            }
        } catch (JSONException e) {
            LOG.e(e);
        }
        return null;
    }


    private static Map<Integer, GoldTasknd> parseTaskArray(JSONArray taskArray) {
        Map<Integer, GoldTasknd> tasks = new HashMap<Integer, GoldTasknd>();
        JSONObject taskObj = null;
        int taskLength = taskArray.length();
        for (int i = 0; i < taskLength; i++) {
            taskObj = taskArray.optJSONObject(i);
            // Entries are keyed by type, so a later entry with the same type replaces an earlier
            // one; an entry without type gets type 0.
            int type = taskObj.optInt("type");
            // createTask runs before the config check, so its side effects, such as the
            // red-envelope timestamp update, happen even for entries skipped below.
            GoldTasknd task = createTask(type, taskObj);
            if (GoldTaskType.needConfigInfoTask(type)) {
                JSONArray configArray = taskObj.optJSONArray("config");
                // A type flagged by needConfigInfoTask with no configs is left out of the map
                // entirely.
                if (configArray == null || configArray.length() == 0) {
                    continue;
                }
                parseConfigs(task, configArray);
            }
            tasks.put(type, task);
        }
        return tasks;
    }


    /**
     * 解析配置文件
     *
     * @param task        任务
     * configArray 配置数组
     */
    private static void parseConfigs(GoldTasknd task, JSONArray configArray) {
        JSONObject ctObj = null;
        int length = configArray.length();
        for (int i = 0; i < length; i++) {
            // Each element becomes one Config appended to the task; missing numeric fields read as
            // 0.
            ctObj = configArray.optJSONObject(i);
            int incrId = ctObj.optInt("incrId");
            int coin = ctObj.optInt("coin");
            int ratio = ctObj.optInt("ratio");
            int type = ctObj.optInt("type");
            int group = ctObj.optInt("group");
            Config config = new Config();
            config.setCoinNum(coin);
            config.setRatio(ratio);
            config.setId(incrId);
            config.setType(type);
            config.setGroup(group);
            task.addConfig(config);
        }
    }

    /**
     * Chooses a task subclass by type, fills its type-specific fields, then sets the fields every
     * task shares. Types 28 and 29 both use GoldReadEndBubbleTask, but only 29 reads bubble and
     * status; 30 and 31 share RedEnvelopesTask.
     */
    private static GoldTasknd createTask(int type, JSONObject obj) {
        GoldTasknd task = null;
        //阅读章节
        if (17 == type) {
            GoldChapTask chapTask = new GoldChapTask();
            task = chapTask;
            chapTask.setLeastTime(obj.optInt("leastTime"));
        } else if (16 == type) {
            GoldClickTask clickTask = new GoldClickTask();
            task = clickTask;
            clickTask.setTime(obj.optInt("time"));
        } else if (999 == type) {
            GoldPopTask popTask = new GoldPopTask();
            task = popTask;
            popTask.setChapTaskCount(obj.optInt("chapterCount"));
        } else if (29 == type) {
            GoldReadEndBubbleTask bubbleTask = new GoldReadEndBubbleTask();
            task = bubbleTask;
            String showName = obj.optString("showName", "");
            String content = obj.optString("content", "");
            //extention
            Extension extension = Extension.parseJSON(obj.optJSONObject("extension"));
            //气泡
            Bubble bubble = Bubble.parseJSON(obj.optJSONObject("bubble"));
            SStatus status = SStatus.parseJSON(obj.optJSONObject("status"));
            bubbleTask.setShowName(showName);
            bubbleTask.setContent(content);
            bubbleTask.setExtension(extension);
            bubbleTask.setBubble(bubble);
            bubbleTask.setStatus(status);
        } else if (30 == type || 31 == type) {
            RedEnvelopesTask redEtask = new RedEnvelopesTask();
            task = redEtask;
            String showName = obj.optString("showName", "");
            String content = obj.optString("content", "");
            //extention
            Extension extension = Extension.parseJSON(obj.optJSONObject("extension"));
            SStatus status = SStatus.parseJSON(obj.optJSONObject("status"));
            redEtask.setShowName(showName);
            redEtask.setContent(content);
            redEtask.setExtension(extension);
            redEtask.setStatus(status);
            //有状态时更新完成任务的时间戳
            if(status != null){
                // The stored completion time for this red-envelope type follows the status
                // drawTime only when a non-null status came back.
                RedEnvelopesTask.updateCompleteTaskTimeStamp(type, status.getDrawTime());
            }
        } else if (28 == type) {
            GoldReadEndBubbleTask readEndTask = new GoldReadEndBubbleTask();
            task = readEndTask;
            String showName = obj.optString("showName", "");
            String content = obj.optString("content", "");
            //extention
            Extension extension = Extension.parseJSON(obj.optJSONObject("extension"));
            readEndTask.setShowName(showName);
            readEndTask.setContent(content);
            readEndTask.setExtension(extension);
        }

        // Any type not listed above falls back to a plain GoldTasknd, so every entry still yields
        // a task.
        if (task == null) {
            task = new GoldTasknd();
        }
        // incrId becomes the group id and count the total; a missing remainingCount gives 0 and a
        // missing cliShowNum gives -1. Example: {type:16, time:30, incrId:7, count:5} produces a
        // GoldClickTask with time 30, group id 7, total 5, remaining 0 and cliShowNum -1.
        int incrId = obj.optInt("incrId");
        int count = obj.optInt("count");
        int remainingCount = obj.optInt("remainingCount", 0);
        int cliShowNum = obj.optInt("cliShowNum", -1);

        //读取但暂未使用
        obj.optString("expId", "");
        obj.optString("groupKey", "");

        task.setGroupId(incrId);
        task.setType(type);
        task.setTotalCount(count);
        task.setRemainCount(remainingCount);
        task.setCliShowNum(cliShowNum);
        return task;
    }

}
