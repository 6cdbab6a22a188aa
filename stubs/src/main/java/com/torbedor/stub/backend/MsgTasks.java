/*
 * Part of the stand-in for the app's backend (see BackendServer): the message tasks the client
 * asks for (tasks=0,1,6...), as set in resources/backend/msgtasks.json; a network task's data is
 * the address its data is fetched from.
 */
package com.torbedor.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

final class MsgTasks {
    private MsgTasks() {
    }

    static Reply tasks(Request request) throws Exception {
        List<String> asked = Arrays.asList(request.param("tasks", "").split(","));
        JSONArray all = Data.json("msgtasks.json").getJSONArray("tasks");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject task = all.getJSONObject(i);
            if (asked.contains(String.valueOf(task.getInt("task")))) {
                if (task.getInt("mode") == 1) {
                    task.put("data", request.base() + task.getString("data"));
                }
                out.put(task);
            }
        }
        return Reply.ok(out);
    }
}
