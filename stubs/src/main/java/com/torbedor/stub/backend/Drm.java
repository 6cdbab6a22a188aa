/*
 * Part of the stand-in for the app's backend (see BackendServer): the DRM server of the serial
 * books (URL_DRM_TOKEN): its clock (act=time), and a chapter's token, given for a chapter that is
 * free (before the book's "feeFrom") and refused for a paid one; and the order of paid chapters
 * (URL_PACKORDER), a billing service that is not rebuilt: it answers that nothing was paid.
 */
package com.torbedor.stub.backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

final class Drm {
    private static final int NOT_PAID = 402;

    private Drm() {
    }

    static Reply token(Request request) throws Exception {
        if ("time".equals(request.param("act", ""))) {
            return Reply.ok(new JSONObject().put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
        }
        String bid = request.param("bid", "");
        JSONObject book = Books.find(bid);
        if (book == null) {
            return Reply.status(404);
        }
        int cid = Integer.parseInt(request.param("cid", "0"));
        int feeFrom = book.optInt("feeFrom", 0);
        if (feeFrom > 0 && cid >= feeFrom) {
            return Reply.error(NOT_PAID, "本章需要购买");
        }
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((bid + ":" + cid + ":" + request.param("usr", "")).getBytes(StandardCharsets.UTF_8));
        StringBuilder token = new StringBuilder();
        for (byte b : digest) {
            token.append(String.format("%02x", b));
        }
        return Reply.ok(new JSONObject().put("token", token.toString()));
    }

    static Reply order(Request request) throws Exception {
        return Reply.error(NOT_PAID, "未支付");
    }
}
