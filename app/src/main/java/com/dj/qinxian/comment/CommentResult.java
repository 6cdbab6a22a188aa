package com.dj.qinxian.comment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The comments of a chapter as the server gives them: how many there are, and their ids. */
public class CommentResult {
    public int total;
    public final ArrayList<String> ids = new ArrayList<>();

    /** Parses {"total":n,"list":[{"id":..},..]} (or the same under "body"); null when it is not that. */
    public static CommentResult fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("body") && obj.optJSONObject("body") != null) {
                obj = obj.getJSONObject("body");
            }
            CommentResult result = new CommentResult();
            JSONArray list = obj.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item != null) {
                    result.ids.add(item.optString("id"));
                }
            }
            result.total = obj.optInt("total", result.ids.size());
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /** One comment fewer (deleted). */
    public void remove(String commentId) {
        if (ids.remove(commentId) || total > 0) {
            total = Math.max(0, total - 1);
        }
    }
}
