/*
 * Part of the stand-in for the app's backend (see BackendServer): a store book read as a serial
 * book, chapter by chapter (URL_CHAP_DOWNLOAD, bid and cid, chapters from 1). A book's chapters
 * from its "feeFrom" on are paid, and from its "lockFrom" on locked (unlocked by a reward video); no
 * payment reaches this stand-in, so they are refused (402), a locked one unless the user unlocked it
 * or took the day's content unlock (Retain). The store hands out such a book only as its shell.
 * The reader's chapter download asks the same chapters at URL_EBK3_KEY_DOWNLOAD with a cid.
 * The fee side (URL_CHAP_FEE): how a book is sold (by chapter from its "feeFrom"), and a chapter's
 * order: free, locked (its lock page: a video unlocks it, from the book's "coinFrom" on also its coins,
 * with the user's balance), or its price and the button that opens its
 * order page (which takes no payment).
 * The unlock side (URL_CHAP_UNLOCK_STATUS): a user's unlock of a locked chapter, by its lock page's
 * order, after a reward video (or with none to be had) a few a day, or for coins off the user's
 * balance (Rewards); an unlocked chapter is then free to that user.
 */
package com.torbedor.stub.backend;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Serial {
    private static final Pattern HEADING = Pattern.compile("^第.{1,9}[章节回卷]\\s*$");

    /** Unlocks after a reward video (or none to be had) a user gets a day. */
    private static final int VIDEO_UNLOCKS_A_DAY = 5;
    /** Coins a locked chapter costs. */
    private static final int CHAPTER_COINS = 10;

    private Serial() {
    }

    /** The user's unlocked chapters, as "bid_cid". */
    @SuppressWarnings("unchecked")
    private static Set<String> unlocked(Map<String, Object> user) {
        return (Set<String>) user.computeIfAbsent("unlocked", k -> ConcurrentHashMap.newKeySet());
    }

    /** Unlocked by the user, or by the day's content unlock the user took from the retention offer (Retain). */
    private static boolean unlocked(Request request, String bid, int cid) {
        Map<String, Object> user = Data.user(request);
        return unlocked(user).contains(bid + "_" + cid) || Rewards.today().equals(user.get("retainTaken"));
    }

    /**
     * URL_CHAP_UNLOCK_STATUS. With freeData (a lock page's order, "bid_cid") the unlock asked for:
     * closeStatus 10 after a reward video (or none to be had), VIDEO_UNLOCKS_A_DAY a day; 20 for
     * coins, CHAPTER_COINS off the user's balance, refused when short; any other kind is refused.
     * The body lists the book's chapters the user has unlocked (all that bid alone asks for).
     */
    @SuppressWarnings("unchecked")
    static Reply unlockStatus(Request request) throws Exception {
        Map<String, Object> user = Data.user(request);
        String order = request.param("freeData", "");
        String bid = request.param("bid", order.contains("_") ? order.substring(0, order.indexOf('_')) : "");
        if (!order.isEmpty()) {
            JSONObject book = Books.find(bid);
            int cid;
            try {
                cid = Integer.parseInt(order.substring(order.indexOf('_') + 1));
            } catch (NumberFormatException e) {
                return Reply.error(1, "无此解锁");
            }
            int feeFrom = book == null ? 0 : book.optInt("feeFrom", 0);
            int lockFrom = book == null ? 0 : book.optInt("lockFrom", feeFrom);
            if (lockFrom <= 0 || cid < lockFrom || (feeFrom > 0 && cid >= feeFrom)) {
                return Reply.error(1, "无此解锁");
            }
            synchronized (user) {
                if (!unlocked(user).contains(order)) {
                    String kind = request.param("closeStatus", "");
                    if ("10".equals(kind)) {
                        Map<String, Integer> used = (Map<String, Integer>) user.computeIfAbsent("videoUnlocks", k -> new ConcurrentHashMap<>());
                        if (used.getOrDefault(Rewards.today(), 0) >= VIDEO_UNLOCKS_A_DAY) {
                            return Reply.error(2, "今日解锁次数已用完");
                        }
                        used.merge(Rewards.today(), 1, Integer::sum);
                    } else if ("20".equals(kind)) {
                        Map<String, Integer> coins = Rewards.coins(user);
                        if (coins.getOrDefault("coins", 0) < CHAPTER_COINS) {
                            return Reply.error(3, "金币余额不足");
                        }
                        coins.merge("coins", -CHAPTER_COINS, Integer::sum);
                    } else {
                        return Reply.error(1, "无此解锁");
                    }
                    unlocked(user).add(order);
                }
            }
        }
        org.json.JSONArray ids = new org.json.JSONArray();
        for (String key : unlocked(user)) {
            if (key.startsWith(bid + "_")) {
                ids.put(Integer.parseInt(key.substring(bid.length() + 1)));
            }
        }
        return Reply.ok(new JSONObject().put("unlockChapterIds", ids));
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
        if (lockFrom > 0 && cid >= lockFrom && !(cid < feeFrom && unlocked(request, bid, cid))) {
            return new Reply(402, "application/json; charset=utf-8",
                    new JSONObject().put("code", 402).put("msg", "本章需要购买").toString().getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "text/plain; charset=utf-8", chapters.get(cid - 1).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * URL_EBK3_KEY_DOWNLOAD: with cid, a chapter of the reader's chapter download, as
     * URL_CHAP_DOWNLOAD gives it; without, an EBK3 book's key, of which this store holds none.
     */
    static Reply ebk3Key(Request request) throws Exception {
        return request.params.containsKey("cid") ? chapter(request) : Reply.status(404);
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
        if (lockFrom <= 0 || chapter < lockFrom || (chapter < feeFrom && unlocked(request, bid, chapter))) {
            return Reply.ok(new JSONObject().put("free", true));
        }
        if (chapter < feeFrom) {
            // a locked chapter: a reward video unlocks it (the ad module serves none here); from the
            // book's "coinFrom" on also its coins, with the user's balance
            JSONObject lock = new JSONObject().put("orderId", bid + "_" + chapter).put("unLockCountVideo", true)
                    .put("largessBtnStr", "看视频免费解锁本章");
            int coinFrom = book.optInt("coinFrom", 0);
            if (coinFrom > 0 && chapter >= coinFrom) {
                lock.put("goldNum", CHAPTER_COINS).put("amount", Rewards.coins(Data.user(request)).getOrDefault("coins", 0));
            }
            // a chapter unlocked by watching ads is then read without them
            return Reply.ok(new JSONObject().put("free", false).put("pageType", 1).put("showAd", false).put("lock", lock));
        }
        JSONObject buy = new JSONObject().put("name", "购买本章").put("type", "half_h5")
                .put("url", request.base() + "/zybk/api/book/order?bid=" + bid + "&cid=" + chapter);
        return Reply.ok(new JSONObject().put("free", false).put("amount", "30")
                .put("buttons", new org.json.JSONArray().put(buy)));
    }

    /** Whether the store sells the book by chapter (some are locked or paid). */
    static boolean byChapter(JSONObject book) {
        return book.optInt("lockFrom", 0) > 0 || book.optInt("feeFrom", 0) > 0;
    }

    /**
     * The book as the store hands out one sold by chapter (zyepub): an EPUB shell, its store id in
     * dc:identifier and its chapters' headings in the spine and NCX, without their text, which
     * comes chapter by chapter (URL_CHAP_DOWNLOAD). The same bytes each time, so a download resumes.
     */
    static byte[] shell(JSONObject book) throws Exception {
        String id = book.getString("id");
        List<String> chapters = split(new String(Data.bytes("books/" + id + ".txt"), StandardCharsets.UTF_8));
        StringBuilder items = new StringBuilder();
        StringBuilder spine = new StringBuilder();
        StringBuilder nav = new StringBuilder();
        for (int i = 1; i <= chapters.size(); i++) {
            String title = chapters.get(i - 1).substring(0, chapters.get(i - 1).indexOf('\n')).trim();
            items.append("<item id=\"c").append(i).append("\" href=\"c").append(i).append(".xhtml\"/>");
            spine.append("<itemref idref=\"c").append(i).append("\"/>");
            nav.append("<navPoint><navLabel><text>").append(title).append("</text></navLabel><content src=\"c").append(i).append(".xhtml\"/></navPoint>");
        }
        String[][] entries = {{"META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"content.opf\"/></rootfiles></container>"},
                {"content.opf", "<package><metadata><dc:title>" + book.getString("name") + "</dc:title><dc:creator>" + book.getString("author")
                        + "</dc:creator><dc:identifier>" + id + "</dc:identifier></metadata><manifest><item id=\"ncx\" href=\"toc.ncx\"/>"
                        + items + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>"},
                {"toc.ncx", "<ncx><navMap>" + nav + "</navMap></ncx>"}};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String[] entry : entries) {
                ZipEntry e = new ZipEntry(entry[0]);
                e.setTime(0);
                zip.putNextEntry(e);
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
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
