/*
 * Part of the stand-in for the app's backend (see BackendServer): the store's search
 * (/zybook3/u/p/api.php): books and book lists whose name, author, intro or tags hold the
 * keyword, a page at a time, and the words to suggest while the user types.
 */
package com.torbedor.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class Search {
    private Search() {
    }

    static Reply api(Request request) throws Exception {
        switch (request.param("Act", "")) {
            case "searchMultiple":
                return "bkList".equals(request.param("type", "")) ? bookLists(request) : books(request);
            case "getSuggestionWithType":
                return suggestions(request);
            default:
                return Reply.error(1, "unknown Act");
        }
    }

    private static boolean holds(JSONObject item, String keyword, String... keys) {
        for (String key : keys) {
            if (item.optString(key).contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private static Reply books(Request request) throws Exception {
        String keyword = request.param("keyWord", "");
        List<JSONObject> hits = new ArrayList<>();
        JSONArray books = Data.json("books.json").getJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            if (!keyword.isEmpty() && holds(book, keyword, "name", "author", "intro")) {
                hits.add(new JSONObject().put("data_type", 0).put("data_info", new JSONObject()
                        .put("bookId", Integer.parseInt(book.getString("id")))
                        .put("displayBookName", book.getString("name"))
                        .put("bookAuthor", book.getString("author"))
                        .put("picUrl", request.base() + book.getString("cover"))
                        .put("bookDescription", book.getString("intro"))
                        .put("fileName", book.getString("name") + ".txt")));
            }
        }
        return Reply.ok(new JSONObject().put("book", page(request, hits)));
    }

    private static Reply bookLists(Request request) throws Exception {
        String keyword = request.param("keyWord", "");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject list : BookLists.all(request)) {
            if (!keyword.isEmpty() && (holds(list, keyword, "name", "description", "user_nick")
                    || list.optJSONArray("tags") != null && list.getJSONArray("tags").toString().contains(keyword))) {
                hits.add(BookLists.summary(list));
            }
        }
        return Reply.ok(new JSONObject().put("bkList", page(request, hits)));
    }

    /** The page currentPage (from 1) of pageSize hits, with the paging numbers. */
    private static JSONObject page(Request request, List<JSONObject> hits) throws Exception {
        int size = Math.max(1, Integer.parseInt(request.param("pageSize", "10")));
        int current = Math.max(1, Integer.parseInt(request.param("currentPage", "1")));
        JSONArray datas = new JSONArray();
        for (int i = (current - 1) * size; i < Math.min(hits.size(), current * size); i++) {
            datas.put(hits.get(i));
        }
        return new JSONObject().put("datas", datas).put("page", new JSONObject().put("currentPage", current)
                .put("pageSize", size).put("totalRecord", hits.size())
                .put("totalPage", (hits.size() + size - 1) / size));
    }

    /** Book names (type 0) and authors (type 1) that start with or hold the word. */
    private static Reply suggestions(Request request) throws Exception {
        String word = request.param("word", "");
        JSONArray out = new JSONArray();
        JSONArray books = Data.json("books.json").getJSONArray("books");
        for (int type = 0; type < 2 && !word.isEmpty(); type++) {
            for (int i = 0; i < books.length(); i++) {
                String text = books.getJSONObject(i).getString(type == 0 ? "name" : "author");
                if (text.contains(word)) {
                    out.put(new JSONObject().put("word", text).put("type", type));
                }
            }
        }
        return Reply.ok(new JSONObject().put("suggestion", out));
    }
}
