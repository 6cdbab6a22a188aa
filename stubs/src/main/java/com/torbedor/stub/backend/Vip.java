/*
 * Part of the stand-in for the app's backend (see BackendServer): the label of the VIP offer
 * (vip.json's "openTag"), which the app shows on its buttons that open VIP. Billing is not rebuilt:
 * nothing here sells VIP.
 */
package com.torbedor.stub.backend;

import org.json.JSONObject;

final class Vip {
    private Vip() {
    }

    static Reply openTag(Request request) throws Exception {
        return Reply.ok(new JSONObject().put("tag", Data.json("vip.json").optString("openTag")));
    }
}
