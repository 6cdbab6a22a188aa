/*
 * Part of the stand-in for the app's backend (see BackendServer): the app's update check. A client
 * older (p3) than the version in resources/backend/update.json is offered its package, any other
 * gets "OK". The package it ships is signed with a key that is not the app's. Where it keeps the
 * package of the client's version too, it offers a bsdiff patch from that one to the new one.
 */
package com.torbedor.stub.backend;

import org.json.JSONObject;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

final class Update {
    private Update() {
    }

    static Reply check(Request request) throws Exception {
        JSONObject update = Data.json("update.json");
        long client;
        try {
            client = Long.parseLong(request.param("p3", "0"));
        } catch (NumberFormatException e) {
            client = 0;
        }
        if (client >= update.getLong("versionCode")) {
            return new Reply(200, "application/json; charset=utf-8", "\"OK\"".getBytes(StandardCharsets.UTF_8));
        }
        JSONObject reply = new JSONObject().put("VesionId", String.valueOf(update.getLong("versionCode")))
                .put("VersionName", update.getString("versionName")).put("FileName", update.getString("fileName"))
                .put("UpdateUrl", request.base() + update.getString("apk")).put("IsShowPop", update.getString("showPop"))
                .put("Force", update.getBoolean("force")).put("IsWIFIAuth", update.getBoolean("wifiAuto"))
                .put("Updateinfo", update.getJSONArray("info"));
        if (Data.bytes("static/update/ireader_" + client + ".apk") != null) {
            reply.put("diffFileUrl", request.base() + "/zyapi/softUpdate/diff?p3=" + client);
        }
        return Reply.json(reply);
    }

    /** The patch from the package of the client's version (p3) to the new one. */
    static Reply diff(Request request) throws Exception {
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        Diff.diff(Data.bytes("static/update/ireader_" + Long.parseLong(request.param("p3", "0")) + ".apk"),
                Data.bytes(Data.json("update.json").getString("apk").substring(1)), patch);
        return new Reply(200, "application/octet-stream", patch.toByteArray());
    }
}
