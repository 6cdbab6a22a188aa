/*
 * Part of the stand-in for the app's backend (see BackendServer): receives the app's error
 * reports (an .iz zip holding info.json, sent as multipart/form-data) and keeps them per user.
 */
package com.torbedor.stub.backend;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class Reports {
    private Reports() {
    }

    /** Keeps the report's info.json; refuses a body that holds no zip with one. */
    @SuppressWarnings("unchecked")
    static Reply upload(Request request) throws Exception {
        byte[] zip = Multipart.file(request);
        String info = null;
        if (zip != null) {
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
                for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                    if (e.getName().equals("info.json")) {
                        info = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
            }
        }
        if (info == null) {
            return Reply.error(1, "no report");
        }
        List<JSONObject> reports = (List<JSONObject>) Data.user(request)
                .computeIfAbsent("reports", k -> new ArrayList<JSONObject>());
        reports.add(new JSONObject(info));
        return Reply.ok(new JSONObject().put("id", reports.size()));
    }
}
