/*
 * Part of the stand-in for the app's backend (see BackendServer): the reader's social side. The
 * idea server keeps each user's public notes of a book by chapter (what the app sends replaces
 * what it sent before for that chapter) and answers how many public notes other readers left at
 * each paragraph of the chapters asked for. Chapter comments are posted by users who pass the
 * posting check (login, phone, nick) and listed on the book's forum page. The report page and the
 * error reports keep what they are sent, by book. The dictionary's "more" pages show the word's
 * entry in the dictionary stand-in's list. Readers' emoji reactions are kept by paragraph, one
 * pick a user.
 */
package com.torbedor.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Ideas {
    private Ideas() {
    }

    static void routes(Map<String, BackendServer.Handler> routes) {
        routes.put("/zyapi/idea/sync", Ideas::sync);
        routes.put("/zyapi/comment/chapter/add", Ideas::addComment);
        routes.put("/zyapi/book/bbs", Ideas::forum);
        routes.put("/zyapi/book/report", Ideas::reportPage);
        routes.put("/zyapi/book/report/submit", Ideas::report);
        routes.put("/zyapi/book/error/report", Ideas::errorReport);
        routes.put("/dict/search", Ideas::dictSearch);
        routes.put("/zyapi/idea/paragraph/emoji", Ideas::paragraphEmoji);
    }

    /** book -> user -> chapter -> the user's public notes. */
    private static final Map<String, Map<String, Map<Integer, JSONArray>>> NOTES = new ConcurrentHashMap<>();

    /** usr, bookId, chapterIds (the chapters to count), data [{chapterId, body: [notes]}], sign. */
    static Reply sync(Request request) throws Exception {
        String user = request.param("usr", "");
        String book = request.param("bookId", "");
        if (user.isEmpty() || book.isEmpty() || request.param("sign", "").isEmpty()) {
            return Reply.error(50000, "not logged in");
        }
        Map<String, Map<Integer, JSONArray>> users = NOTES.computeIfAbsent(book, k -> new ConcurrentHashMap<>());
        Map<Integer, JSONArray> mine = users.computeIfAbsent(user, k -> new ConcurrentHashMap<>());
        JSONArray data = new JSONArray(request.param("data", "[]"));
        for (int i = 0; i < data.length(); i++) {
            JSONObject chapter = data.getJSONObject(i);
            mine.put(chapter.getInt("chapterId"), chapter.getJSONArray("body"));
        }
        JSONObject counts = new JSONObject();
        for (String id : request.param("chapterIds", "").split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            int chapter = Integer.parseInt(id);
            JSONObject paragraphs = new JSONObject();
            for (Map.Entry<String, Map<Integer, JSONArray>> other : users.entrySet()) {
                JSONArray notes = other.getKey().equals(user) ? null : other.getValue().get(chapter);
                for (int n = 0; notes != null && n < notes.length(); n++) {
                    String group = String.valueOf(notes.getJSONObject(n).getDouble("groupid"));
                    paragraphs.put(group, paragraphs.optInt(group) + 1);
                }
            }
            counts.put(id, paragraphs);
        }
        return Reply.ok(new JSONObject().put("chapter_counts", counts));
    }

    /** "book/chapter" -> paragraph -> user -> the emoji id the user picked. */
    private static final Map<String, Map<Integer, Map<String, Integer>>> EMOJIS = new ConcurrentHashMap<>();

    /**
     * bookId, chapterId, usr; a POST adds paragraphId and emojiId (the user's pick, which replaces
     * the user's earlier one). Answers the chapter's paragraphs:
     * {paragraphId: {"active": the user's pick, "emojis": {emojiId: [picks, the user's]}}}.
     */
    static Reply paragraphEmoji(Request request) throws Exception {
        String user = request.param("usr", "");
        Map<Integer, Map<String, Integer>> chapter = EMOJIS.computeIfAbsent(
                request.param("bookId", "") + "/" + request.param("chapterId", ""), k -> new ConcurrentHashMap<>());
        if ("POST".equals(request.method)) {
            if (user.isEmpty()) {
                return Reply.error(50000, "not logged in");
            }
            chapter.computeIfAbsent(Integer.parseInt(request.param("paragraphId", "0")), k -> new ConcurrentHashMap<>())
                    .put(user, Integer.parseInt(request.param("emojiId", "0")));
        }
        JSONObject paragraphs = new JSONObject();
        for (Map.Entry<Integer, Map<String, Integer>> paragraph : chapter.entrySet()) {
            JSONObject emojis = new JSONObject();
            for (Map.Entry<String, Integer> pick : paragraph.getValue().entrySet()) {
                String emoji = String.valueOf(pick.getValue());
                JSONArray num = emojis.optJSONArray(emoji) == null ? new JSONArray().put(0).put(0) : emojis.getJSONArray(emoji);
                num.put(0, num.getInt(0) + 1).put(1, num.getInt(1) + (pick.getKey().equals(user) ? 1 : 0));
                emojis.put(emoji, num);
            }
            paragraphs.put(String.valueOf(paragraph.getKey()), new JSONObject()
                    .put("active", paragraph.getValue().getOrDefault(user, 0)).put("emojis", emojis));
        }
        return Reply.ok(new JSONObject().put("paragraphs", paragraphs));
    }

    /** book -> chapter -> comments ({id, user, content, time}). */
    private static final Map<String, Map<Integer, JSONArray>> COMMENTS = new ConcurrentHashMap<>();
    /** book -> the reports and error reports received. */
    private static final Map<String, JSONArray> REPORTS = new ConcurrentHashMap<>();

    /** bid, usr, chapterId, content, sign: the chapter's comments after the new one. */
    static Reply addComment(Request request) throws Exception {
        Reply check = Accounts.postAuth(request);
        if (new JSONObject(new String(check.body, java.nio.charset.StandardCharsets.UTF_8)).optInt("code") != 0) {
            return check;
        }
        String content = request.param("content", "").trim();
        if (content.isEmpty() || request.param("sign", "").isEmpty()) {
            return Reply.error(1, "评论内容不能为空");
        }
        JSONArray list = COMMENTS.computeIfAbsent(request.param("bid", ""), k -> new ConcurrentHashMap<>())
                .computeIfAbsent(Integer.parseInt(request.param("chapterId", "0")), k -> new JSONArray());
        synchronized (list) {
            list.put(new JSONObject().put("id", request.param("bid", "") + "_" + System.nanoTime())
                    .put("user", request.param("usr", "")).put("content", content).put("time", System.currentTimeMillis()));
            return Reply.ok(new JSONObject().put("total", list.length()).put("list", list));
        }
    }

    /** bid, cid: the book's forum, its chapters' comments (the asked chapter's first). */
    static Reply forum(Request request) throws Exception {
        String book = request.param("bid", "");
        StringBuilder html = new StringBuilder("<html><head><meta charset='utf-8'><title>书友圈</title></head><body><h1>书友圈 ")
                .append(book).append("</h1>");
        Map<Integer, JSONArray> chapters = COMMENTS.getOrDefault(book, new ConcurrentHashMap<>());
        java.util.List<Integer> order = new java.util.ArrayList<>(new java.util.TreeSet<>(chapters.keySet()));
        Integer asked = Integer.valueOf(request.param("cid", "0"));
        if (order.remove(asked)) {
            order.add(0, asked);
        }
        for (Integer chapter : order) {
            html.append("<h2>第").append(chapter).append("章</h2><ul>");
            JSONArray list = chapters.get(chapter);
            for (int i = 0; i < list.length(); i++) {
                JSONObject c = list.getJSONObject(i);
                html.append("<li>").append(escape(c.getString("user"))).append(": ").append(escape(c.getString("content"))).append("</li>");
            }
            html.append("</ul>");
        }
        if (order.isEmpty()) {
            html.append("<p>还没有评论</p>");
        }
        return Reply.html(html.append("</body></html>").toString());
    }

    /** obid, chapterId, obtype, source: the report page of the book, a form of reasons. */
    static Reply reportPage(Request request) {
        String book = escape(request.param("obid", ""));
        return Reply.html("<html><head><meta charset='utf-8'><title>举报</title></head><body><h1>举报 " + book + "</h1>"
                + "<form method='post' action='/zyapi/book/report/submit'><input type='hidden' name='obid' value='" + book
                + "'><input type='hidden' name='chapterId' value='" + escape(request.param("chapterId", "")) + "'>"
                + "<label><input type='radio' name='reason' value='色情低俗'>色情低俗</label>"
                + "<label><input type='radio' name='reason' value='侵权抄袭'>侵权抄袭</label>"
                + "<label><input type='radio' name='reason' value='其他'>其他</label>"
                + "<button type='submit'>提交</button></form></body></html>");
    }

    /** obid, chapterId, reason: a report of the book; a report without a reason is refused. */
    static Reply report(Request request) throws Exception {
        String reason = request.param("reason", "");
        if (reason.isEmpty()) {
            return Reply.html("<html><head><meta charset='utf-8'></head><body><p>请选择举报原因</p></body></html>");
        }
        keep(request.param("obid", ""), new JSONObject().put("kind", "report").put("chapterId", request.param("chapterId", ""))
                .put("reason", reason));
        return Reply.html("<html><head><meta charset='utf-8'></head><body><p>已提交，感谢反馈</p></body></html>");
    }

    /** time, user, book, bookid, chap, type, message: an error found in a book; answers "ok" when kept. */
    static Reply errorReport(Request request) throws Exception {
        String book = request.param("bookid", "");
        if (book.isEmpty() || request.param("type", "").isEmpty()) {
            return Reply.error(1, "missing book or type");
        }
        keep(book, new JSONObject().put("kind", "error").put("user", request.param("user", ""))
                .put("type", request.param("type", "")).put("message", request.param("message", "")));
        return Reply.json(new JSONObject().put("code", 0).put("msg", "ok"));
    }

    private static void keep(String book, JSONObject report) {
        JSONArray list = REPORTS.computeIfAbsent(book, k -> new JSONArray());
        synchronized (list) {
            list.put(report);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    /** site, word: the search page of a word, its entry in the dictionary's list. */
    static Reply dictSearch(Request request) {
        String word = request.param("word", "");
        com.torbedor.iReader.dict.DictParaphrasisInfo info = com.torbedor.iReader.dict.DictWrapper.lookup(word);
        StringBuilder html = new StringBuilder("<html><head><meta charset='utf-8'><title>").append(escape(word))
                .append("</title></head><body><h1>").append(escape(word)).append("</h1>");
        if (info == null) {
            html.append("<p>没有找到</p>");
        } else if (info.mCCInfo != null) {
            for (com.torbedor.iReader.dict.DictParaphrasisInfo.CCSpell spell : info.mCCInfo.mSpells) {
                html.append("<p>[").append(spell.mSpell).append("] ").append(escape(String.join("；", spell.mMeans))).append("</p>");
            }
        } else {
            for (com.torbedor.iReader.dict.DictParaphrasisInfo.DictCxsInfo cx : info.mYbsInfos[0].mCxsInfo) {
                html.append("<p>").append(cx.mCx).append(" ").append(escape(String.join("；", cx.mJxs))).append("</p>");
            }
        }
        return Reply.html(html.append("</body></html>").toString());
    }
}
