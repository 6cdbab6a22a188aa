/*
 * Part of the stand-in for the app's backend (see BackendServer): the DRM server of the serial
 * books (URL_DRM_TOKEN): its clock (act=time), and a chapter's token, given for a chapter that is
 * free (before the book's "feeFrom") and refused for a paid one; and the order of paid chapters
 * (URL_PACKORDER), a billing service that is not rebuilt: it answers that nothing was paid.
 * The same for the voice albums of cloud.json: a chapter's token (free before the album's
 * "feeFrom", or bought: in its "bought" list), and its play order, which grants a free or bought
 * chapter (its token and address, the one sample file shipped) and sends any other to the order
 * page, which never takes a payment.
 */
package com.torbedor.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

final class Drm {
    private static final int NOT_PAID = 402;
    private static final int NEED_BUY = 20708;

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
            // 20708: the chapter must be bought; status 1: by the chapter or with VIP
            return Reply.json(new JSONObject().put("code", NEED_BUY).put("msg", "本章需要购买").put("status", 1));
        }
        return Reply.ok(new JSONObject().put("token", token(bid, cid, request)));
    }

    private static String token(String bid, int cid, Request request) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((bid + ":" + cid + ":" + request.param("usr", "")).getBytes(StandardCharsets.UTF_8));
        StringBuilder token = new StringBuilder();
        for (byte b : digest) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    private static JSONObject album(String bid) throws Exception {
        JSONArray albums = Data.json("cloud.json").getJSONArray("albums");
        for (int i = 0; i < albums.length(); i++) {
            if (bid.equals(albums.getJSONObject(i).optString("id"))) {
                return albums.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean voiceRight(JSONObject album, int cid) {
        int feeFrom = album.optInt("feeFrom", 0);
        JSONArray bought = album.optJSONArray("bought");
        for (int i = 0; bought != null && i < bought.length(); i++) {
            if (bought.optInt(i) == cid) {
                return true;
            }
        }
        return feeFrom <= 0 || cid < feeFrom;
    }

    static Reply voiceToken(Request request) throws Exception {
        String bid = request.param("bid", "");
        JSONObject album = album(bid);
        if (album == null) {
            return Reply.status(404);
        }
        int cid = Integer.parseInt(request.param("cid", "0"));
        if (!voiceRight(album, cid)) {
            return Reply.json(new JSONObject().put("code", NOT_PAID).put("msg", "本章需要购买")
                    .put("body", new JSONObject().put("vipStatus", 0)));
        }
        return Reply.ok(new JSONObject().put("token", token(bid, cid, request)).put("type", "1")
                .put("vipStatus", 0).put("vipCode", ""));
    }

    static Reply voiceFee(Request request) throws Exception {
        String bid = request.param("bid", "");
        JSONObject album = album(bid);
        if (album == null) {
            return Reply.status(404);
        }
        int cid = Integer.parseInt(request.param("cid", "0"));
        if (voiceRight(album, cid)) {
            return Reply.ok(new JSONObject().put("token", token(bid, cid, request)).put("type", "1")
                    .put("mediaUrl", request.base() + "/static/media/sample.mp4").put("status", 1));
        }
        String orderUrl = request.base() + "/zyapi/voice/order?bid=" + bid + "&cid=" + cid;
        return Reply.ok(new JSONObject().put("Data", new JSONObject().put("Charging", new JSONObject().put("OrderUrl", orderUrl))));
    }

    static Reply voiceOrder(Request request) {
        return Reply.html("<html><head><meta charset='utf-8'><title>购买</title></head><body><h1>购买</h1>"
                + "<p id='state'>未支付</p></body></html>");
    }

    static Reply order(Request request) throws Exception {
        return Reply.error(NOT_PAID, "未支付");
    }
}
