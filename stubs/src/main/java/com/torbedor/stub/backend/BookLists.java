/*
 * Part of the stand-in for the app's backend (see BackendServer): book lists
 * (/uc/cmnt/booklist/client/...): the lists shipped in resources/backend/booklists.json and the
 * ones users create; creating a list (split into parts of MAX_BOOKS books), adding books to it,
 * a user's own lists, the web page of a list, and its detail: header, books page by page, and its
 * supplementary books (the store's books that it does not hold) page by page.
 */
package com.torbedor.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class BookLists {
    static final int MAX_BOOKS = 100;
    private static final List<JSONObject> CREATED = new CopyOnWriteArrayList<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);

    private BookLists() {
    }

    static void routes(Map<String, BackendServer.Handler> routes) {
        String base = "/uc/cmnt/booklist/client/";
        routes.put(base + "client_add_booklist", BookLists::create);
        routes.put(base + "client_add_books_v1", BookLists::addBooks);
        routes.put(base + "client_my_list_v1", request -> mine(request, false));
        routes.put(base + "client_my_showbk_list_v1", request -> mine(request, true));
        routes.put("/zyapi/booklist/share", BookLists::page);
        routes.put(base + "client_booklist_detail", BookLists::detail);
        routes.put(base + "client_booklist_books", request -> books(request, false));
        routes.put(base + "client_booklist_addition", request -> books(request, true));
    }

    /** The page of list booklistId: its name, description and books. */
    static Reply page(Request request) throws Exception {
        String id = request.param("booklistId", "");
        for (JSONObject list : all(request)) {
            if (list.optString("id").equals(id)) {
                StringBuilder html = new StringBuilder("<html><head><meta charset='utf-8'><title>")
                        .append(list.getString("name")).append("</title></head><body><h3>").append(list.getString("name"))
                        .append("</h3><p>").append(list.optString("description")).append("</p><ul>");
                JSONArray books = list.getJSONArray("books");
                for (int i = 0; i < books.length(); i++) {
                    JSONObject book = Books.find(books.getString(i));
                    if (book != null) {
                        html.append("<li>").append(book.getString("name")).append(" ").append(book.getString("author")).append("</li>");
                    }
                }
                return Reply.html(html.append("</ul></body></html>").toString());
            }
        }
        return Reply.status(404);
    }

    private static JSONObject list(Request request) throws Exception {
        for (JSONObject list : all(request)) {
            if (list.optString("id").equals(request.param("booklistId", ""))) {
                return list;
            }
        }
        return null;
    }

    /** The list's books, or (addition) the store's books it does not hold. */
    private static List<JSONObject> books(JSONObject list, boolean addition) throws Exception {
        List<JSONObject> books = new ArrayList<>();
        JSONArray ids = list.getJSONArray("books");
        JSONArray store = Data.json("books.json").getJSONArray("books");
        for (int i = 0; i < (addition ? store.length() : ids.length()); i++) {
            JSONObject book = addition ? store.getJSONObject(i) : Books.find(ids.getString(i));
            if (book != null && (!addition || !ids.toString().contains("\"" + book.getString("id") + "\""))) {
                JSONObject row = new JSONObject().put("id", book.getString("id")).put("name", book.getString("name"))
                        .put("author", book.getString("author")).put("cover", book.getString("cover"))
                        .put("description", book.optString("intro"));
                books.add(addition ? row.put("from", "store") : row);
            }
        }
        return books;
    }

    private static JSONArray slice(List<JSONObject> books, int start, int end) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, start); i < Math.min(books.size(), end); i++) {
            out.put(books.get(i));
        }
        return out;
    }

    private static Reply okMsg(Object body) throws Exception {
        return Reply.json(new JSONObject().put("code", 0).put("msg", "OK").put("body", body));
    }

    /**
     * A list's detail: header, its first books, its first 3 supplementary books and their total. The
     * stand-in reviews no list: each is public and passed; the user who made it may add books.
     */
    static Reply detail(Request request) throws Exception {
        JSONObject list = list(request);
        if (list == null) {
            return Reply.error(3, "no such book list");
        }
        List<JSONObject> own = books(list, false);
        List<JSONObject> addition = books(list, true);
        boolean mine = list.optString("user_name").equals(request.param("usr", ""));
        return okMsg(summary(list).put("is_public", "public").put("status", "pass").put("can_add", String.valueOf(mine))
                .put("books", slice(own, 0, 20)).put("addition_books", slice(addition, 0, 3)).put("total", addition.size()));
    }

    /** Page page (from 1) of size books of the list, or of its supplementary books with what remains. */
    static Reply books(Request request, boolean addition) throws Exception {
        JSONObject list = list(request);
        if (list == null) {
            return Reply.error(3, "no such book list");
        }
        int size = Integer.parseInt(request.param("size", "20"));
        int start = (Integer.parseInt(request.param("page", "1")) - 1) * size;
        List<JSONObject> books = books(list, addition);
        JSONArray page = slice(books, start, start + size);
        return okMsg(!addition ? page : new JSONObject().put("count", page.length())
                .put("remaining", Math.max(0, books.size() - start - page.length())).put("books", page));
    }

    /** The shipped lists and the created ones. */
    static List<JSONObject> all(Request request) throws Exception {
        List<JSONObject> lists = new ArrayList<>();
        JSONArray shipped = Data.json("booklists.json").getJSONArray("booklists");
        for (int i = 0; i < shipped.length(); i++) {
            lists.add(shipped.getJSONObject(i));
        }
        lists.addAll(CREATED);
        return lists;
    }

    /** A list as the client reads it in search and list pages. */
    static JSONObject summary(JSONObject list) throws Exception {
        JSONArray books = list.getJSONArray("books");
        String cover = "";
        if (books.length() > 0) {
            JSONObject first = Books.find(books.getString(0));
            cover = first == null ? "" : first.getString("cover");
        }
        return new JSONObject().put("id", list.getString("id")).put("name", list.getString("name"))
                .put("description", list.optString("description")).put("user_name", list.optString("user_name"))
                .put("user_nick", list.optString("user_nick")).put("create_by", list.optString("user_name"))
                .put("count", books.length()).put("cover", cover).put("type", list.optString("type", "2"))
                .put("tags", list.optJSONArray("tags") == null ? new JSONArray() : list.getJSONArray("tags"))
                .put("like", 0).put("fav_num", 0).put("comment_num", 0)
                .put("create_time", list.optString("create_time")).put("update_time", list.optString("create_time"));
    }

    private static List<String> bookIds(Request request) throws Exception {
        List<String> ids = new ArrayList<>();
        JSONArray books = new JSONArray(request.param("books", "[]"));
        for (int i = 0; i < books.length(); i++) {
            String id = books.getJSONObject(i).getString("id");
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** A new list of the user (name required); more than MAX_BOOKS books make several parts. */
    static Reply create(Request request) throws Exception {
        String user = request.param("user_name", "");
        String name = request.param("name", "").trim();
        if (user.isEmpty()) {
            return Reply.error(50000, "login required");
        }
        if (name.isEmpty()) {
            return Reply.error(2, "name required");
        }
        List<String> ids = bookIds(request);
        int parts = Math.max(1, (ids.size() + MAX_BOOKS - 1) / MAX_BOOKS);
        int firstId = 0;
        for (int part = 0; part < parts; part++) {
            int id = NEXT_ID.incrementAndGet();
            firstId = part == 0 ? id : firstId;
            JSONArray books = new JSONArray();
            for (String bookId : ids.subList(part * MAX_BOOKS, Math.min(ids.size(), (part + 1) * MAX_BOOKS))) {
                books.put(bookId);
            }
            CREATED.add(new JSONObject().put("id", String.valueOf(id))
                    .put("name", parts == 1 ? name : name + (part + 1)).put("description", request.param("description", ""))
                    .put("type", request.param("type", "2")).put("user_name", user).put("user_nick", user)
                    .put("create_time", String.valueOf(System.currentTimeMillis() / 1000)).put("books", books));
        }
        return Reply.ok(new JSONObject().put("id", firstId).put("times", parts));
    }

    private static JSONObject find(String id) {
        for (JSONObject list : CREATED) {
            if (list.optString("id").equals(id)) {
                return list;
            }
        }
        return null;
    }

    /** Adds books to a list of the user; id is the list, times the books added. */
    static Reply addBooks(Request request) throws Exception {
        JSONObject list = find(request.param("booklist_id", ""));
        if (list == null || !list.getString("user_name").equals(request.param("user_name", ""))) {
            return Reply.error(3, "no such book list");
        }
        JSONArray books = list.getJSONArray("books");
        int added = 0;
        for (String id : bookIds(request)) {
            if (!books.toString().contains("\"" + id + "\"") && books.length() < MAX_BOOKS) {
                books.put(id);
                added++;
            }
        }
        return Reply.ok(new JSONObject().put("id", Integer.parseInt(list.getString("id"))).put("times", added));
    }

    /** The user's lists (withBooks: only those holding books), start and size paging them. */
    static Reply mine(Request request, boolean withBooks) throws Exception {
        List<JSONObject> own = new ArrayList<>();
        for (JSONObject list : CREATED) {
            if (list.getString("user_name").equals(request.param("user_name", ""))
                    && (!withBooks || list.getJSONArray("books").length() > 0)) {
                own.add(list);
            }
        }
        return Reply.ok(listPage(request, own));
    }

    private static JSONObject listPage(Request request, List<JSONObject> lists) throws Exception {
        int start = Integer.parseInt(request.param("start", "0"));
        int size = Integer.parseInt(request.param("size", "20"));
        String bookId = request.param("book_id", "");
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, start); i < Math.min(lists.size(), start + size); i++) {
            JSONObject list = lists.get(i);
            out.put(summary(list).put("is_contain", !bookId.isEmpty()
                    && list.getJSONArray("books").toString().contains("\"" + bookId + "\"")));
        }
        return new JSONObject().put("total", lists.size()).put("book_lists", out);
    }
}
