/*
 * Part of the stand-in for the app's backend (see BackendServer): the reader's social side. The
 * idea server keeps each user's public notes of a book by chapter (what the app sends replaces
 * what it sent before for that chapter) and answers how many public notes other readers left at
 * each paragraph of the chapters asked for.
 */
package com.torbedor.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Ideas {
    private Ideas() {
    }

    static void routes(Map<String, BackendServer.Handler> routes) {
        routes.put("/zyapi/idea/sync", Ideas::sync);
    }

    /** book -> user -> chapter -> the user's public notes. */
    private static final Map<String, Map<String, Map<Integer, JSONArray>>> NOTES = new ConcurrentHashMap<>();

    /** usr, bookId, chapterIds (the chapters to count), data [{chapterId, body: [notes]}], sign. */
    static Reply sync(Request request) throws Exception {
        String user = request.param("usr", "");
        String book = request.param("bookId", "");
        if (user.isEmpty() || book.isEmpty() || request.param("sign", "").isEmpty()) {
            return Reply.error(50000, "not logged in");
        }
        Map<String, Map<Integer, JSONArray>> users = NOTES.computeIfAbsent(book, k -> new ConcurrentHashMap<>());
        Map<Integer, JSONArray> mine = users.computeIfAbsent(user, k -> new ConcurrentHashMap<>());
        JSONArray data = new JSONArray(request.param("data", "[]"));
        for (int i = 0; i < data.length(); i++) {
            JSONObject chapter = data.getJSONObject(i);
            mine.put(chapter.getInt("chapterId"), chapter.getJSONArray("body"));
        }
        JSONObject counts = new JSONObject();
        for (String id : request.param("chapterIds", "").split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            int chapter = Integer.parseInt(id);
            JSONObject paragraphs = new JSONObject();
            for (Map.Entry<String, Map<Integer, JSONArray>> other : users.entrySet()) {
                JSONArray notes = other.getKey().equals(user) ? null : other.getValue().get(chapter);
                for (int n = 0; notes != null && n < notes.length(); n++) {
                    String group = String.valueOf(notes.getJSONObject(n).getDouble("groupid"));
                    paragraphs.put(group, paragraphs.optInt(group) + 1);
                }
            }
            counts.put(id, paragraphs);
        }
        return Reply.ok(new JSONObject().put("chapter_counts", counts));
    }
}
