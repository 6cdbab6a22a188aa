/*
 * Part of the stand-in for the app's backend (see BackendServer): the cloud copy of a user's
 * bookshelf. A POST stores the body (the app's packed shelf) for the user named by usr; a GET
 * hands the stored bytes back, or code 404 when the user has none.
 */
package com.torbedor.stub.backend;

import java.util.Map;

final class Shelf {
    private Shelf() {
    }

    static void routes(Map<String, BackendServer.Handler> routes) {
        routes.put("/zyapi/bookshelf/backup", Shelf::backup);
    }

    static Reply backup(Request request) throws Exception {
        Map<String, Object> user = Data.user(request);
        if ("POST".equals(request.method)) {
            if (request.body.length == 0) {
                return Reply.error(400, "empty shelf");
            }
            user.put("shelfBackup", request.body);
            return Reply.ok(request.body.length);
        }
        byte[] stored = (byte[]) user.get("shelfBackup");
        return stored == null ? Reply.status(404) : new Reply(200, "application/octet-stream", stored);
    }
}
