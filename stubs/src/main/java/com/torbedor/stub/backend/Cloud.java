/*
 * Part of the stand-in for the app's backend (see BackendServer): the cloud bookshelf, the books,
 * voice albums and reservations of resources/backend/cloud.json that the user owns, the books the
 * user hid, and the detail and file (an EPUB made from its text) of an owned book.
 */
package com.torbedor.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Cloud {
    private Cloud() {
    }

    static void routes(Map<String, BackendServer.Handler> routes) {
        routes.put("/zyapi/cloud/book/list", Cloud::books);
        routes.put("/zyapi/cloud/book/hide", Cloud::hide);
        routes.put("/zyapi/voice/asset/list", Cloud::albums);
        routes.put("/zyapi/cloud/reserve", Cloud::reserves);
        routes.put("/zyapi/book/asset/exist", Cloud::exists);
        routes.put("/zyapi/cloud/book/detail", Cloud::detail);
        routes.put("/zyapi/cloud/book/file", Cloud::file);
    }

    /** The user's hidden books, each with when it was hidden (seconds). */
    @SuppressWarnings("unchecked")
    private static Map<String, Long> hidden(Request request) {
        return (Map<String, Long>) Data.user(request).computeIfAbsent("cloudHidden", k -> new ConcurrentHashMap<>());
    }

    /** The owned books changed after updateTime (seconds; 0 for all), hidden ones with status 1. */
    static Reply books(Request request) throws Exception {
        long since = Long.parseLong(request.param("updateTime", "0"));
        Map<String, Long> hidden = hidden(request);
        JSONArray out = new JSONArray();
        JSONArray purchases = Data.json("cloud.json").getJSONArray("purchases");
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject p = purchases.getJSONObject(i);
            String id = String.valueOf(p.getInt("bookId"));
            JSONObject book = Books.find(id);
            Long hiddenAt = hidden.get(id);
            long time = hiddenAt != null ? Math.max(hiddenAt, p.getLong("updateTime")) : p.getLong("updateTime");
            if (book == null || time <= since) {
                continue;
            }
            out.put(new JSONObject().put("bookId", p.getInt("bookId")).put("name", book.getString("name"))
                    .put("author", book.getString("author")).put("fileName", book.getString("name") + ".epub")
                    .put("updateTime", time).put("lastestCid", p.getInt("lastestCid")).put("type", p.getInt("type"))
                    .put("status", hiddenAt != null ? 1 : 0));
        }
        return Reply.ok(new JSONObject().put("total", out.length()).put("books", out));
    }

    /** Hides the owned books named by bookIds (comma separated). */
    static Reply hide(Request request) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        int count = 0;
        for (String id : request.param("bookIds", "").split(",")) {
            if (owns(id)) {
                hidden(request).put(id, now);
                count++;
            }
        }
        return Reply.ok(new JSONObject().put("count", count));
    }

    private static boolean owns(String bookId) throws Exception {
        JSONArray purchases = Data.json("cloud.json").getJSONArray("purchases");
        for (int i = 0; i < purchases.length(); i++) {
            if (String.valueOf(purchases.getJSONObject(i).getInt("bookId")).equals(bookId)) {
                return true;
            }
        }
        return false;
    }

    static Reply albums(Request request) throws Exception {
        return Reply.ok(Data.json("cloud.json").getJSONArray("albums"));
    }

    /** The reserved (paper) books, with where to read and buy them. */
    static Reply reserves(Request request) throws Exception {
        JSONArray reserves = Data.json("cloud.json").getJSONArray("reserves");
        for (int i = 0; i < reserves.length(); i++) {
            JSONObject r = reserves.getJSONObject(i);
            r.put("picUrl", request.base() + "/static/cover_blue.png")
                    .put("bookUrl", request.base() + "/zybk/detail/page?bid=" + r.getString("id"))
                    .put("buyUrl", request.base() + "/zybk/detail/page?bid=" + r.getString("id") + "&act=buy");
        }
        return Reply.ok(new JSONObject().put("tipMessage", "预约的纸书到货后会通知你").put("bookList", reserves));
    }

    /**
     * The detail of an owned book (res.bookInfo, a JSON text): where its file is, and that it is
     * a whole EPUB (no chapter packs) without DRM.
     */
    static Reply detail(Request request) throws Exception {
        String id = request.param("bookId", "");
        JSONObject book = Books.find(id);
        if (book == null || !owns(id)) {
            return Reply.error(404, "no such book");
        }
        JSONObject info = new JSONObject().put("bookid", id).put("name", book.getString("name"))
                .put("author", book.getString("author")).put("type", 1).put("suffix", "epub")
                .put("updatetime", "2026-12-01 08:00:00").put("Version", 1).put("getDrmAuth", false)
                .put("downloadUrl", request.base() + "/zyapi/cloud/book/file?bid=" + id);
        return Reply.json(new JSONObject().put("code", 0).put("res", new JSONObject().put("bookInfo", info.toString())));
    }

    /**
     * The EPUB of an owned book, made from its text (books/&lt;id&gt;.txt): a chapter a "第…章"
     * heading, a paragraph a line.
     */
    static Reply file(Request request) throws Exception {
        String id = request.param("bid", "");
        JSONObject book = Books.find(id);
        if (book == null || !owns(id)) {
            return Reply.status(404);
        }
        List<String> titles = new ArrayList<>();
        List<StringBuilder> bodies = new ArrayList<>();
        for (String line : new String(Data.bytes("books/" + id + ".txt"), StandardCharsets.UTF_8).split("\n")) {
            line = line.trim();
            if (line.matches("第.{1,9}章.*")) {
                titles.add(line);
                bodies.add(new StringBuilder());
            } else if (!line.isEmpty() && !bodies.isEmpty()) {
                bodies.get(bodies.size() - 1).append("<p>").append(line.replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
            }
        }
        StringBuilder manifest = new StringBuilder();
        StringBuilder spine = new StringBuilder();
        StringBuilder nav = new StringBuilder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            entry(zip, "mimetype", "application/epub+zip");
            entry(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
                    + "full-path=\"content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            for (int i = 0; i < titles.size(); i++) {
                String name = "c" + (i + 1) + ".xhtml";
                manifest.append("<item id=\"c").append(i + 1).append("\" href=\"").append(name)
                        .append("\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"c").append(i + 1).append("\"/>");
                nav.append("<navPoint id=\"n").append(i + 1).append("\" playOrder=\"").append(i + 1)
                        .append("\"><navLabel><text>").append(titles.get(i)).append("</text></navLabel><content src=\"")
                        .append(name).append("\"/></navPoint>");
                entry(zip, name, "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\">"
                        + "<head><title>" + titles.get(i) + "</title></head><body><h1>" + titles.get(i) + "</h1>"
                        + bodies.get(i) + "</body></html>");
            }
            entry(zip, "toc.ncx", "<?xml version=\"1.0\" encoding=\"utf-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" "
                    + "version=\"2005-1\"><navMap>" + nav + "</navMap></ncx>");
            entry(zip, "content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                    + "version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>"
                    + book.getString("name") + "</dc:title><dc:creator>" + book.getString("author") + "</dc:creator></metadata>"
                    + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + manifest
                    + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
        }
        return StaticFiles.file(request, book.getString("name") + ".epub", out.toByteArray()).paced(2048);
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** Whether the user owns the book (mes). */
    static Reply exists(Request request) throws Exception {
        return Reply.json(new JSONObject().put("code", 0).put("mes", owns(request.param("bookId", ""))));
    }
}
