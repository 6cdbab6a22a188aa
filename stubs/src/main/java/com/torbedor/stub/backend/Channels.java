/*
 * Part of the stand-in for the app's backend (see BackendServer): the book store's channel list
 * (ChannelManager, ChannelRepository), each channel's page and the books' covers, from
 * resources/backend/channels.json and books.json.
 */
package com.torbedor.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Channels {
    private Channels() {
    }

    /**
     * The channels, each with its page's url, and the one to open first: the one of the category
     * the user picked (categories=N, remembered for later requests), else the default.
     */
    static Reply nav(Request request) throws Exception {
        JSONObject data = Data.json("channels.json");
        Map<String, Object> user = Data.user(request);
        String category = request.param("categories", "");
        if (!category.isEmpty()) {
            user.put("category", category);
        }
        String preference = data.getString("defaultPreference");
        Object picked = user.get("category");
        if (picked != null) {
            preference = data.getJSONObject("preferenceByCategory").optString((String) picked, preference);
        }
        JSONArray channels = data.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            channel.put("url", request.base() + "/zybk/channel/index?showFloatAd=false&key=" + channel.getString("id"));
        }
        long now = System.currentTimeMillis();
        return Reply.ok(new JSONObject().put("myChannel", channels).put("preferenceKey", preference)
                .put("timestamp", now).put("time", now).put("lastSupportVersion", data.getLong("lastSupportVersion")));
    }

    /** The cover of book bid. */
    static Reply cover(Request request) throws Exception {
        JSONArray books = Data.json("books.json").getJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            if (book.getString("id").equals(request.param("bid", ""))) {
                return Reply.redirect(book.getString("cover"));
            }
        }
        return Reply.status(404);
    }

    /**
     * The new user's starter books (the reading-preference questions): the books of the channels
     * of the categories picked ("1" boys, "2" girls, "1,2" both, "0" none: the default channel's);
     * the first category picked is remembered for the channel list.
     */
    static Reply newUserBooks(Request request) throws Exception {
        JSONObject data = Data.json("channels.json");
        JSONObject byCategory = data.getJSONObject("preferenceByCategory");
        List<String> keys = new ArrayList<>();
        for (String category : request.param("categories", "0").split(",")) {
            if (byCategory.has(category)) {
                if (keys.isEmpty()) {
                    Data.user(request).put("category", category);
                }
                keys.add(byCategory.getString(category));
            }
        }
        if (keys.isEmpty()) {
            keys.add(data.getString("defaultPreference"));
        }
        JSONArray books = Data.json("books.json").getJSONArray("books");
        JSONArray picked = new JSONArray();
        for (int i = 0; i < books.length(); i++) {
            JSONArray channels = books.getJSONObject(i).getJSONArray("channels");
            for (int j = 0; j < channels.length(); j++) {
                if (keys.contains(channels.getString(j))) {
                    picked.put(books.getJSONObject(i));
                    break;
                }
            }
        }
        return Reply.ok(new JSONObject().put("books", picked));
    }

    /** The page of channel key: its books. */
    static Reply page(Request request) throws Exception {
        String key = request.param("key", "");
        JSONArray books = Data.json("books.json").getJSONArray("books");
        StringBuilder html = new StringBuilder("<html><head><meta charset='utf-8'></head><body>");
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            if (book.getJSONArray("channels").toString().contains("\"" + key + "\"")) {
                html.append("<div class='book' id='").append(book.getString("id")).append("'><a href='")
                        .append(request.base()).append("/zybk/detail/page?bid=").append(book.getString("id")).append("'><img src='")
                        .append(request.base()).append(book.getString("cover")).append("'><b>")
                        .append(book.getString("name")).append("</b></a> ").append(book.getString("author"))
                        .append("<p>").append(book.getString("intro")).append("</p></div>");
            }
        }
        return Reply.html(html.append("</body></html>").toString());
    }
}
