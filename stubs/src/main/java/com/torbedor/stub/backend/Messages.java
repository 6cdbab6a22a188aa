/*
 * Part of the stand-in for the app's backend (see BackendServer): the message centre
 * (/zybk/api/message/...): the messages of resources/backend/messages.json by module and group,
 * what each user has read and deleted, and the unread counts.
 */
package com.torbedor.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Messages {
    private Messages() {
    }

    static void routes(Map<String, BackendServer.Handler> routes) {
        String base = "/zybk/api/message/";
        routes.put(base + "groups", Messages::groups);
        routes.put(base + "listByGroup", Messages::list);
        routes.put(base + "hasNew", Messages::hasNew);
        routes.put(base + "setRead", Messages::setRead);
        routes.put(base + "setReadAll", Messages::setReadAll);
        routes.put(base + "delete", Messages::delete);
    }

    @SuppressWarnings("unchecked")
    private static Set<String> set(Request request, String name) {
        return (Set<String>) Data.user(request).computeIfAbsent(name, k -> ConcurrentHashMap.newKeySet());
    }

    private static String moduleOf(JSONObject data, String groupType) throws Exception {
        JSONArray groups = data.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            if (groups.getJSONObject(i).getString("group_type").equals(groupType)) {
                return groups.getJSONObject(i).getString("moduleType");
            }
        }
        return "";
    }

    /** The user's messages not deleted, newest first, of a module and group ("" for any). */
    private static List<JSONObject> messages(Request request, String module, String group) throws Exception {
        JSONObject data = Data.json("messages.json");
        Set<String> deleted = set(request, "deleted");
        Set<String> read = set(request, "read");
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = data.getJSONArray("messages");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject m = all.getJSONObject(i);
            if (deleted.contains(m.getString("id")) || !group.isEmpty() && !group.equals(m.getString("groupType"))
                    || !module.isEmpty() && !module.equals(moduleOf(data, m.getString("groupType")))) {
                continue;
            }
            m.put("isRead", read.contains(m.getString("id")) ? 1 : 0);
            out.add(m);
        }
        return out;
    }

    /** The groups of a module, each with its newest message; timestamp 0 when all are read. */
    static Reply groups(Request request) throws Exception {
        String module = request.param("moduleType", "");
        JSONArray groups = Data.json("messages.json").getJSONArray("groups");
        JSONArray out = new JSONArray();
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i);
            if (!module.isEmpty() && !module.equals(g.getString("moduleType"))) {
                continue;
            }
            List<JSONObject> list = messages(request, "", g.getString("group_type"));
            String unreadTime = "0";
            for (JSONObject m : list) {
                if (m.getInt("isRead") == 0) {
                    unreadTime = m.getString("publishTime");
                    break;
                }
            }
            out.put(new JSONObject().put("group_type", g.getString("group_type"))
                    .put("group_name", g.getString("group_name")).put("icon", request.base() + g.getString("icon"))
                    .put("title", list.isEmpty() ? "" : list.get(0).getString("title")).put("timestamp", unreadTime));
        }
        return Reply.ok(out);
    }

    /** A group's messages after lastId ("" from the newest), size at a time. */
    static Reply list(Request request) throws Exception {
        List<JSONObject> list = messages(request, request.param("moduleType", ""), request.param("groupType", ""));
        String lastId = request.param("lastId", "");
        int size = Integer.parseInt(request.param("size", "10"));
        int from = 0;
        for (int i = 0; i < list.size() && !lastId.isEmpty(); i++) {
            if (list.get(i).getString("id").equals(lastId)) {
                from = i + 1;
            }
        }
        JSONArray data = new JSONArray();
        String last = "";
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            data.put(list.get(i));
            last = list.get(i).getString("id");
        }
        return Reply.ok(new JSONObject().put("data", data).put("lastId", last));
    }

    /** The unread count and newest unread time of each module, and when to ask again. */
    static Reply hasNew(Request request) throws Exception {
        JSONObject body = new JSONObject().put("interval", 300);
        for (String module : new String[]{"notice", "message", "community"}) {
            int num = 0;
            long time = 0;
            for (JSONObject m : messages(request, module, "")) {
                if (m.getInt("isRead") == 0) {
                    num++;
                    time = Math.max(time, m.getLong("publishTime"));
                }
            }
            body.put(module, new JSONObject().put("num", num).put("timestamp", time));
        }
        return Reply.ok(body);
    }

    private static Reply mark(Request request, String setName, List<JSONObject> messages) throws Exception {
        Set<String> set = set(request, setName);
        for (JSONObject m : messages) {
            set.add(m.getString("id"));
        }
        return Reply.ok(new JSONObject().put("count", messages.size()));
    }

    /** The messages named by ids (comma separated). */
    private static List<JSONObject> byIds(Request request) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        String ids = "," + request.param("ids", "") + ",";
        for (JSONObject m : messages(request, "", "")) {
            if (ids.contains("," + m.getString("id") + ",")) {
                out.add(m);
            }
        }
        return out;
    }

    static Reply setRead(Request request) throws Exception {
        return mark(request, "read", byIds(request));
    }

    /** Every message of a module and group is read. */
    static Reply setReadAll(Request request) throws Exception {
        return mark(request, "read", messages(request, request.param("moduleType", ""), request.param("groupType", "")));
    }

    /** ca=ClientApi_Message.DelAll deletes a module's group, else the messages named by ids. */
    static Reply delete(Request request) throws Exception {
        boolean all = "ClientApi_Message.DelAll".equals(request.param("ca", ""));
        return mark(request, "deleted", all ? messages(request, request.param("moduleType", ""),
                request.param("groupType", "")) : byIds(request));
    }
}
