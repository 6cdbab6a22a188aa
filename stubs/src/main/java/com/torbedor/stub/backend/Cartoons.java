/*
 * Part of the stand-in for the app's backend (see BackendServer): comics. It answers from the
 * comics it ships (resources/backend/cartoon/<bookId>.json and the page images under
 * static/cartoon/<bookId>/<chapter>/<page>.png): the chapter list, what the user owns, the check
 * that hands out a chapter's head (free chapters only: the billing stand-in sells nothing, so a
 * paid chapter is answered with its offer), and the head itself.
 */
package com.torbedor.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class Cartoons {
    private Cartoons() {
    }

    private static JSONObject book(Request request, String param) throws Exception {
        String bid = request.param(param, "");
        byte[] data = bid.matches("\\d+") ? Data.bytes("cartoon/" + bid + ".json") : null;
        return data == null ? null : Data.json("cartoon/" + bid + ".json");
    }

    private static JSONObject chapter(JSONObject book, int cid) throws Exception {
        JSONArray chapters = book.getJSONArray("chapters");
        for (int i = 0; i < chapters.length(); i++) {
            if (chapters.getJSONObject(i).getInt("id") == cid) {
                return chapters.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean isFree(JSONObject book, int cid) throws Exception {
        JSONArray free = book.optJSONArray("freecp");
        for (int i = 0; free != null && i < free.length(); i++) {
            if (free.getInt(i) == cid) {
                return true;
            }
        }
        return false;
    }

    /** The chapter list from chapter sid on (all of it when the client's version vs is another). */
    static Reply chapList(Request request) throws Exception {
        JSONObject book = book(request, "bid");
        if (book == null) {
            return Reply.status(404);
        }
        int sid = Integer.parseInt(request.param("sid", "1"));
        boolean sameVersion = String.valueOf(book.getJSONObject("attr").getInt("version")).equals(request.param("vs", ""));
        JSONArray chapters = new JSONArray();
        JSONArray all = book.getJSONArray("chapters");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (!sameVersion || c.getInt("id") >= sid) {
                chapters.put(new JSONObject().put("id", c.getInt("id")).put("chapterName", c.getString("chapterName"))
                        .put("size", c.getInt("size")));
            }
        }
        return Reply.json(new JSONObject().put("attr", book.getJSONObject("attr")).put("freecp", book.optJSONArray("freecp"))
                .put("chapters", chapters));
    }

    /** The chapters of the range that the user owns: none, nothing is ever bought here. */
    static Reply asset(Request request) throws Exception {
        JSONObject book = book(request, "bookIds");
        JSONArray list = new JSONArray();
        if (book != null) {
            int sid = Integer.parseInt(request.param("sid", "1"));
            int eid = Integer.parseInt(request.param("eid", "1"));
            JSONArray chapters = new JSONArray();
            for (int cid = sid; cid <= eid; cid++) {
                if (chapter(book, cid) != null) {
                    chapters.put(new JSONObject().put("cId", cid).put("asset", false));
                }
            }
            list.put(new JSONObject().put("bookId", request.param("bookIds", "")).put("asset", false)
                    .put("chapterAssetList", chapters));
        }
        return Reply.json(new JSONObject().put("code", 0).put("res", new JSONObject().put("bookAssetList", list)));
    }

    /**
     * The check before a chapter's head is fetched: a free chapter gets the head's address; any
     * other is not paid (also when save_assets asks to buy it), and gets the offer to show.
     */
    static Reply head(Request request) throws Exception {
        JSONObject book = book(request, "bid");
        int cid = Integer.parseInt(request.param("cid", "0"));
        JSONObject chapter = book == null ? null : chapter(book, cid);
        if (chapter == null) {
            return Reply.error(404, "no such chapter");
        }
        String bid = request.param("bid", "");
        if (isFree(book, cid)) {
            return Reply.ok(new JSONObject().put("url", request.base() + "/zyapi/cartoon/headFile?bid=" + bid + "&cid=" + cid));
        }
        JSONObject sale = new JSONObject().put("type", 20).put("price", chapter.getInt("price"))
                .put("title", chapter.getString("chapterName"))
                .put("feeUrl", request.base() + "/zyapi/cartoon/order?bid=" + bid + "&cid=" + cid);
        return Reply.json(new JSONObject().put("code", 40301).put("msg", "unpaid").put("body", sale));
    }

    /** A chapter's head: the book, the chapter and its pages with their images' addresses. */
    static Reply headFile(Request request) throws Exception {
        JSONObject book = book(request, "bid");
        int cid = Integer.parseInt(request.param("cid", "0"));
        JSONObject chapter = book == null ? null : chapter(book, cid);
        if (chapter == null || !isFree(book, cid)) {
            return Reply.status(404);
        }
        String bid = request.param("bid", "");
        JSONArray pages = new JSONArray();
        for (int n = 1; n <= chapter.getInt("pages"); n++) {
            String name = "static/cartoon/" + bid + "/" + cid + "/" + n + ".png";
            byte[] png = Data.bytes(name);
            pages.put(new JSONObject().put("index", n).put("type", "1").put("url", request.base() + "/" + name)
                    .put("width", chapter.getInt("width")).put("height", chapter.getInt("height"))
                    .put("size", png == null ? 0 : png.length));
        }
        return Reply.json(new JSONObject().put("bookID", bid).put("bookName", book.getJSONObject("attr").getString("bookName"))
                .put("chapID", cid).put("chapName", chapter.getString("chapterName")).put("readType", 0)
                .put("pageList", pages));
    }

    /**
     * A whole chapter to keep (the batch download): a zip of its head (entry "head", whose pages
     * name the entries of their images) and the images. Only a free chapter is handed out.
     */
    static Reply paint(Request request) throws Exception {
        JSONObject book = book(request, "bid");
        int cid = Integer.parseInt(request.param("cid", "0"));
        JSONObject chapter = book == null ? null : chapter(book, cid);
        if (chapter == null) {
            return Reply.status(404);
        }
        if (!isFree(book, cid)) {
            return Reply.status(403);
        }
        String bid = request.param("bid", "");
        JSONArray pages = new JSONArray();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            for (int n = 1; n <= chapter.getInt("pages"); n++) {
                byte[] png = Data.bytes("static/cartoon/" + bid + "/" + cid + "/" + n + ".png");
                zip.putNextEntry(new java.util.zip.ZipEntry(n + ".png"));
                zip.write(png);
                zip.closeEntry();
                pages.put(new JSONObject().put("index", n).put("type", "1").put("url", n + ".png")
                        .put("width", chapter.getInt("width")).put("height", chapter.getInt("height")).put("size", png.length));
            }
            JSONObject head = new JSONObject().put("bookID", bid).put("bookName", book.getJSONObject("attr").getString("bookName"))
                    .put("chapID", cid).put("chapName", chapter.getString("chapterName")).put("readType", 0).put("pageList", pages);
            zip.putNextEntry(new java.util.zip.ZipEntry("head"));
            zip.write(head.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return StaticFiles.file(request, "paint.zip", out.toByteArray());
    }

    /** The page that buys a chapter: the billing stand-in, which never takes a payment. */
    static Reply order(Request request) {
        return Reply.html("<html><head><meta charset='utf-8'><title>购买</title></head><body>"
                + "<p id='unpaid'>暂不支持购买</p></body></html>");
    }
}
