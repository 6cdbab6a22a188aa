/*
 * Part of the stand-in for the app's backend (see BackendServer): the welfare tab's page, with the
 * daily sign-in the user makes there, and the operation floats over the store.
 */
package com.torbedor.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Welfare {
    private Welfare() {
    }

    @SuppressWarnings("unchecked")
    static Set<String> signDays(Request request) {
        Map<String, Object> user = Data.user(request);
        return (Set<String>) user.computeIfAbsent("signDays", k -> ConcurrentHashMap.newKeySet());
    }

    static Reply page(Request request) {
        Set<String> days = signDays(request);
        boolean today = days.contains(LocalDate.now().toString());
        String usr = URLEncoder.encode(request.param("usr", ""), StandardCharsets.UTF_8);
        return Reply.html("<html><head><meta charset='utf-8'><title>福利</title></head><body><h1>福利</h1>"
                + "<p id='days'>已签到 " + days.size() + " 天</p>"
                + (today ? "<p id='signed'>今日已签到</p>"
                : "<a id='sign' href='/zybk/welfare/sign?usr=" + usr + "'>签到</a>")
                + "</body></html>");
    }

    /**
     * The welfare tab's tip (MainTabConfig): status 2 with reward_type 0 asks for today's
     * sign-in, and the red dot shows, until the user has signed in today.
     */
    static Reply tabTips(Request request) throws Exception {
        boolean today = signDays(request).contains(LocalDate.now().toString());
        return Reply.ok(new JSONObject().put("status", today ? 1 : 2).put("reward_type", 0)
                .put("isShowRedDot", !today));
    }

    /**
     * The launcher's welfare shortcut (DesktopShortcut): until the user has signed in today it
     * asks for the sign-in and opens the welfare page; then no config, and the app's own label.
     */
    static Reply desktopMenu(Request request) throws Exception {
        JSONObject body = new JSONObject();
        if (!signDays(request).contains(LocalDate.now().toString())) {
            body.put("withdrawConf", new JSONObject().put("content", "今日签到领金币").put("jumpType", 2)
                    .put("url", request.base() + "/zybk/welfare/index"));
        }
        return Reply.ok(body);
    }

    /** The bubble over the welfare tab: the days signed in, once signed in today; else none. */
    static Reply tabBubble(Request request) throws Exception {
        Set<String> days = signDays(request);
        JSONObject body = new JSONObject();
        if (days.contains(LocalDate.now().toString())) {
            body.put("desc", "已签到" + days.size() + "天");
        }
        return Reply.ok(body);
    }

    /**
     * The operation floats of the store and shelf (FloatAdManager), from floats.json: those whose
     * period holds now, less those the app names in "unique" (the ones it showed today); the
     * addresses on this server.
     */
    static Reply operateFloats(Request request) throws Exception {
        JSONArray all = Data.json("floats.json").getJSONArray("float");
        List<String> shown = Arrays.asList(request.param("unique", "").split(","));
        long now = System.currentTimeMillis();
        JSONArray floats = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = new JSONObject(all.getJSONObject(i).toString());
            String unique = item.getString("uniqueValue");
            if (item.getLong("startTime") < now && now < item.getLong("endTime")
                    && (unique.length() <= 20 || !shown.contains(unique.substring(12, 20)))) {
                for (String key : new String[]{"jumpUrl", "picUrl", "popImage"}) {
                    item.put(key, request.base() + item.getString(key));
                }
                floats.put(item);
            }
        }
        return Reply.ok(new JSONObject().put("float", floats));
    }

    /** Signs the user in for today, then shows the page again. */
    static Reply sign(Request request) {
        signDays(request).add(LocalDate.now().toString());
        return Reply.redirect("/zybk/welfare/index?usr=" + URLEncoder.encode(request.param("usr", ""), StandardCharsets.UTF_8));
    }
}
