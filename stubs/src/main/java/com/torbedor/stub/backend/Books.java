/*
 * Part of the stand-in for the app's backend (see BackendServer): the store's books, from
 * resources/backend/books.json, and their files under resources/backend/books/, sent at a slow
 * network's pace so that a download can be paused and resumed (Range).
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
        routes.put("/zyapi/client/report/upload", Reports::upload);
        routes.put("/zybook3/u/p/api.php", Search::api);
        routes.put("/zyapi/backup/config", Backups::config);
        BookLists.routes(routes);
        Messages.routes(routes);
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

    /** The file of book bid. */
    static Reply download(Request request) throws Exception {
        String id = request.param("bid", "");
        if (find(id) == null) {
            return Reply.status(404);
        }
        String name = "books/" + id + ".txt";
        return StaticFiles.file(request, name, Data.bytes(name)).paced(2048);
    }
}
