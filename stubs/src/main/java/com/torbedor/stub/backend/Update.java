/*
 * Part of the stand-in for the app's backend (see BackendServer): the app's update check. A client
 * older (p3) than the version in resources/backend/update.json is offered its package, any other
 * gets "OK". The package it ships is signed with a key that is not the app's.
 */
package com.torbedor.stub.backend;

import org.json.JSONObject;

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
        return Reply.json(new JSONObject().put("VesionId", String.valueOf(update.getLong("versionCode")))
                .put("VersionName", update.getString("versionName")).put("FileName", update.getString("fileName"))
                .put("UpdateUrl", request.base() + update.getString("apk")).put("IsShowPop", update.getString("showPop"))
                .put("Force", update.getBoolean("force")).put("IsWIFIAuth", update.getBoolean("wifiAuto"))
                .put("Updateinfo", update.getJSONArray("info")));
    }
}
