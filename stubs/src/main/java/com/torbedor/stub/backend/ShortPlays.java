/*
 * Part of the stand-in for the app's backend (see BackendServer): the short plays. It ships a few
 * series (resources/backend/shortplay.json) whose episodes all play the one small video under
 * static/shortplay/, answers the series list, a series' episodes (without a series: the first
 * episode of each, the recommend feed), a series' cover, and the slide-up task as the user stands
 * today; a slide-up sub-task reported done (ReadTaskManager.reportSubTask) is credited once a day.
 */
package com.torbedor.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

final class ShortPlays {
    private ShortPlays() {
    }

    private static JSONObject data() throws Exception {
        return Data.json("shortplay.json");
    }

    /** The series: play_id, play_name, play_cover (an address), desc and the number of episodes. */
    static Reply list(Request request) throws Exception {
        JSONArray plays = data().getJSONArray("plays");
        for (int i = 0; i < plays.length(); i++) {
            JSONObject play = plays.getJSONObject(i);
            play.put("play_cover", request.base() + play.getString("play_cover"));
        }
        return Reply.ok(new JSONObject().put("list", plays));
    }

    /** The episodes of play_id, in order; without play_id the first episode of every series. */
    static Reply episodes(Request request) throws Exception {
        JSONObject data = data();
        JSONObject video = data.getJSONObject("video");
        String playId = request.param("play_id", "");
        JSONArray plays = data.getJSONArray("plays");
        JSONArray list = new JSONArray();
        for (int i = 0; i < plays.length(); i++) {
            JSONObject play = plays.getJSONObject(i);
            if (!playId.isEmpty() && !playId.equals(play.getString("play_id"))) {
                continue;
            }
            int count = playId.isEmpty() ? 1 : play.getInt("episodes");
            for (int order = 1; order <= count; order++) {
                String id = play.getString("play_id") + String.format("%02d", order);
                list.put(new JSONObject().put("id", id).put("play_id", play.getString("play_id"))
                        .put("play_name", play.getString("play_name"))
                        .put("play_cover", request.base() + play.getString("play_cover"))
                        .put("cover", request.base() + play.getString("play_cover"))
                        .put("order", order).put("online_status", 1)
                        .put("socialize_info", new JSONObject().put("like_count", 100 * order))
                        .put("video_code", "v" + id)
                        .put("video_url", request.base() + video.getString("url"))
                        .put("duration", video.getInt("duration"))
                        .put("video_w", video.getInt("video_w")).put("video_h", video.getInt("video_h")));
            }
        }
        return Reply.ok(new JSONObject().put("list", list));
    }

    /** A series' cover picture (URL.URL_SHORTPLAY_COVER, id = play_id). */
    static Reply cover(Request request) throws Exception {
        JSONArray plays = data().getJSONArray("plays");
        for (int i = 0; i < plays.length(); i++) {
            JSONObject play = plays.getJSONObject(i);
            if (play.getString("play_id").equals(request.param("id", ""))) {
                String name = play.getString("play_cover").substring(1);
                return StaticFiles.file(request, name, Data.bytes(name));
            }
        }
        return Reply.status(404);
    }

    private static String takenKey(String taskId, String subId) {
        return taskId + "|" + subId + "|" + Rewards.today();
    }

    /** The slide-up task (URL.URL_SLIDE_UP): each sub-task done and taken once credited today. */
    static Reply slideUp(Request request) throws Exception {
        Map<String, Object> user = Data.user(request);
        JSONObject task = data().getJSONObject("slideUp");
        JSONArray rewards = task.getJSONArray("reward_list");
        boolean allDone = true;
        double total = 0;
        for (int i = 0; i < rewards.length(); i++) {
            JSONObject reward = rewards.getJSONObject(i);
            boolean done = Rewards.taken(user).contains(takenKey(task.getString("id"), reward.getString("sub_id")));
            reward.put("done_status", done ? 2 : 1).put("reward_status", done ? 2 : 1)
                    .put("done_time", 0).put("reward_time", 0);
            allDone &= done;
            total += reward.getDouble("reward_amount");
        }
        task.put("done_status", allDone ? 2 : 1).put("reward_status", allDone ? 2 : 1).put("reward_amount", total);
        return Reply.ok(task);
    }

    /** A slide-up sub-task reported done: its amount is credited once a day. */
    static Reply report(Request request) throws Exception {
        Map<String, Object> user = Data.user(request);
        JSONObject task = data().getJSONObject("slideUp");
        if (!task.getString("id").equals(request.param("id", "")) || request.param("sign", "").isEmpty()) {
            return Reply.error(Rewards.NO_TASK, "没有这个任务");
        }
        JSONArray rewards = task.getJSONArray("reward_list");
        for (int i = 0; i < rewards.length(); i++) {
            JSONObject reward = rewards.getJSONObject(i);
            if (reward.getString("sub_id").equals(request.param("sub_id", ""))
                    && Rewards.taken(user).add(takenKey(task.getString("id"), reward.getString("sub_id")))) {
                int amount = reward.getInt("reward_amount");
                int balance = Rewards.addCoins(user, amount);
                return Reply.ok(new JSONObject().put("coin", amount).put("totalCoin", balance));
            }
        }
        return Reply.error(Rewards.NOT_DONE, "任务未完成");
    }
}
