/*
 * Part of the stand-in for the app's backend (see BackendServer): the message tasks the client
 * asks for (tasks=0,1,6...), as set in resources/backend/msgtasks.json; a network task's data is
 * the address its data is fetched from. Task 10 is the store's operation pop-ups (each a page on
 * this server), handed to a user (none before the device has its account) once: the app keeps
 * them and uses each up as it shows it.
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
                if (task.getInt("task") == 10) {
                    if (request.param("usr", "").isEmpty() || Data.user(request).putIfAbsent("popupsHanded", true) != null) {
                        continue;
                    }
                    JSONArray popups = new JSONArray(task.getString("data"));
                    for (int p = 0; p < popups.length(); p++) {
                        popups.getJSONObject(p).put("url", request.base() + popups.getJSONObject(p).getString("url"));
                    }
                    task.put("data", popups.toString());
                }
                out.put(task);
            }
        }
        return Reply.ok(out);
    }
}
