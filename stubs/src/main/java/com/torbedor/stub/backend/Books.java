/*
 * Part of the stand-in for the app's backend (see BackendServer): the store's books, from
 * resources/backend/books.json, and their files under resources/backend/books/, sent at a slow
 * network's pace so that a download can be paused and resumed (Range); a book sold by chapter only as
 * its serial shell (Serial), never its whole text.
 */
package com.torbedor.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

final class Books {
    private Books() {
    }

    /** The store's routes: books, book lists, search, cloud shelf, messages, updates. */
    static void routes(Map<String, BackendServer.Handler> routes) {
        routes.put("/zyapi/book/download", Books::download);
        routes.put("/zyapi/book/downloadInfo", Books::downloadInfo);
        routes.put("/zybk/detail/page", Books::detail);
        routes.put("/zybk/detail/index", Books::detail);
        routes.put("/zyapi/client/report/upload", Reports::upload);
        routes.put("/zybook3/u/p/api.php", Search::api);
        routes.put("/zyapi/backup/config", Backups::config);
        BookLists.routes(routes);
        Messages.routes(routes);
        Cloud.routes(routes);
        routes.put("/zyapi/softUpdate/check", Update::check);
        routes.put("/zyapi/softUpdate/diff", Update::diff);
        routes.put("/zyapi/msg/tasks", MsgTasks::tasks);
    }

    /** The book of this id, or null. */
    static JSONObject find(String id) throws Exception {
        JSONArray books = Data.json("books.json").getJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            if (books.getJSONObject(i).getString("id").equals(id)) {
                return books.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The detail page of book bid: cover, name, author, intro, and the app's own links to add it
     * to the shelf (/downloadbook) and to read it (/readbook).
     */
    static Reply detail(Request request) throws Exception {
        String id = request.param("bid", "");
        JSONObject book = find(id);
        if (book == null) {
            return Reply.status(404);
        }
        String link = "djireadertf://com.dj.qinxian/";
        return Reply.html("<html><head><meta charset='utf-8'><title>" + book.getString("name") + "</title></head><body>"
                + "<img src='" + request.base() + book.getString("cover") + "'><h3>" + book.getString("name") + "</h3><p>"
                + book.getString("author") + "</p><p>" + book.getString("intro") + "</p>"
                + "<a id='add' href='" + link + "downloadbook?bookid=" + id + "'>加入书架</a> "
                + "<a id='read' href='" + link + "readbook?bookid=" + id + "&type=1&addshelf=1'>立即阅读</a>"
                + "</body></html>");
    }

    /** Where the file of book bid is, and its name and size. */
    static Reply downloadInfo(Request request) throws Exception {
        String id = request.param("bid", "");
        JSONObject book = find(id);
        byte[] file = book == null ? null : file(book);
        if (file == null) {
            return Reply.error(404, "no such book");
        }
        boolean serial = Serial.byChapter(book);
        return Reply.ok(new JSONObject().put("bookId", Integer.parseInt(id)).put("name", book.getString("name"))
                .put("author", book.getString("author")).put("fileName", book.getString("name") + (serial ? ".zyepub" : ".txt"))
                .put("fileSize", file.length).put("getDRMAuth", serial)
                .put("downloadUrl", request.base() + "/zyapi/book/download?bid=" + id));
    }

    /** The file of book bid. */
    static Reply download(Request request) throws Exception {
        String id = request.param("bid", "");
        JSONObject book = find(id);
        if (book == null) {
            return Reply.status(404);
        }
        return StaticFiles.file(request, "books/" + id + (Serial.byChapter(book) ? ".zyepub" : ".txt"), file(book)).paced(2048);
    }

    /** A book sold by chapter only as its serial shell (its chapters come one by one), else its text. */
    private static byte[] file(JSONObject book) throws Exception {
        return Serial.byChapter(book) ? Serial.shell(book) : Data.bytes("books/" + book.getString("id") + ".txt");
    }
}
