/*
 * Part of the stand-in for the app's backend (see BackendServer): a store book read as a serial
 * book, chapter by chapter (URL_CHAP_DOWNLOAD, bid and cid, chapters from 1). A book's chapters
 * from its "feeFrom" on are paid, and from its "lockFrom" on locked (unlocked by a reward video); no
 * payment or unlock reaches this stand-in, so they are refused (402).
 * The fee side (URL_CHAP_FEE): how a book is sold (by chapter from its "feeFrom"), and a chapter's
 * order: free, locked (its lock page: a video unlocks it), or its price and the button that opens its
 * order page (which takes no payment).
 */
package com.torbedor.stub.backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

final class Serial {
    private static final Pattern HEADING = Pattern.compile("^第.{1,9}[章节回卷]\\s*$");

    private Serial() {
    }

    static Reply chapter(Request request) throws Exception {
        String bid = request.param("bid", "");
        JSONObject book = Books.find(bid);
        byte[] text = book == null ? null : Data.bytes("books/" + bid + ".txt");
        int cid;
        try {
            cid = Integer.parseInt(request.param("cid", ""));
        } catch (NumberFormatException e) {
            return Reply.status(400);
        }
        List<String> chapters = text == null ? new ArrayList<>() : split(new String(text, StandardCharsets.UTF_8));
        if (cid < 1 || cid > chapters.size()) {
            return Reply.status(404);
        }
        int feeFrom = book.optInt("feeFrom", 0);
        int lockFrom = book.optInt("lockFrom", feeFrom);
        if (lockFrom > 0 && cid >= lockFrom) {
            return new Reply(402, "application/json; charset=utf-8",
                    new JSONObject().put("code", 402).put("msg", "本章需要购买").toString().getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "text/plain; charset=utf-8", chapters.get(cid - 1).getBytes(StandardCharsets.UTF_8));
    }

    /** Without cid the book's fee info; with cid the chapter's order (or free). */
    static Reply fee(Request request) throws Exception {
        String bid = request.param("bid", "");
        JSONObject book = Books.find(bid);
        if (book == null) {
            return Reply.status(404);
        }
        int feeFrom = book.optInt("feeFrom", 0);
        String cid = request.param("cid", "");
        if (cid.isEmpty()) {
            return Reply.ok(new JSONObject().put("payType", feeFrom > 0 ? 1 : 0).put("feeUnit", feeFrom > 0 ? 1 : 0).put("isAsset", false));
        }
        int chapter = Integer.parseInt(cid);
        int lockFrom = book.optInt("lockFrom", feeFrom);
        if (lockFrom <= 0 || chapter < lockFrom) {
            return Reply.ok(new JSONObject().put("free", true));
        }
        if (chapter < feeFrom) {
            // a locked chapter: a reward video unlocks it (the ad module serves none here)
            return Reply.ok(new JSONObject().put("free", false).put("pageType", 1).put("lock", new JSONObject()
                    .put("orderId", bid + "_" + chapter).put("unLockCountVideo", true).put("largessBtnStr", "看视频免费解锁本章")));
        }
        JSONObject buy = new JSONObject().put("name", "购买本章").put("type", "half_h5")
                .put("url", request.base() + "/zybk/api/book/order?bid=" + bid + "&cid=" + chapter);
        return Reply.ok(new JSONObject().put("free", false).put("amount", "30")
                .put("buttons", new org.json.JSONArray().put(buy)));
    }

    /** How many chapters the store holds of the book; 0 for a book it has no text of. */
    static int chapterCount(String bid) throws Exception {
        byte[] text = Books.find(bid) == null ? null : Data.bytes("books/" + bid + ".txt");
        return text == null ? 0 : split(new String(text, StandardCharsets.UTF_8)).size();
    }

    /** The chapters of the book's text: each from its heading to the next one. */
    private static List<String> split(String text) {
        List<String> chapters = new ArrayList<>();
        StringBuilder current = null;
        for (String line : text.split("\n")) {
            if (HEADING.matcher(line).matches()) {
                if (current != null) {
                    chapters.add(current.toString());
                }
                current = new StringBuilder();
            }
            if (current != null) {
                current.append(line).append('\n');
            }
        }
        if (current != null) {
            chapters.add(current.toString());
        }
        return chapters;
    }
}
