/*
 * Part of the stand-in for the app's backend (see BackendServer): each user's settings backup, a
 * zip uploaded as multipart/form-data (POST) and handed back whole (GET).
 */
package com.torbedor.stub.backend;

import java.util.Map;

final class Backups {
    private Backups() {
    }

    static Reply config(Request request) throws Exception {
        Map<String, Object> user = Data.user(request);
        if ("POST".equals(request.method)) {
            byte[] zip = Multipart.file(request);
            if (zip == null || zip.length < 4 || zip[0] != 'P' || zip[1] != 'K') {
                return Reply.error(1, "no zip");
            }
            user.put("backup", zip);
            return Reply.ok(new org.json.JSONObject().put("size", zip.length));
        }
        byte[] zip = (byte[]) user.get("backup");
        return zip == null ? Reply.status(404) : StaticFiles.file(request, "backup.zip", zip);
    }
}
