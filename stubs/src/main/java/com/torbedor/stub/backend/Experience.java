/*
 * Part of the stand-in for the app's backend (see BackendServer): the reading-experience server.
 * An upload (/zyapi/experience/upload) is the app's log of reading sessions, gzipped and
 * DES-encrypted with the key the app's code names; its books' sessions are kept per user (an
 * order id already taken is not counted twice) and it is answered, packed the same way, with the
 * status, the order id of the next upload and the seconds between syncs. The download
 * (/zyapi/experience/down) is the user's statistics reckoned from the sessions kept: books read,
 * read to their end, days, seconds, the first read, the share of users who read less, the books
 * by the shop's channel, and the seconds read in each hour of the day. The reading-time upload
 * (/zyapi/experience/read/upload, ReadTimeManager) is the reader's minutes by book, signed with
 * the request signing's hash: a signed one is kept per user (code 0), another refused.
 */
package com.torbedor.stub.backend;

import com.torbedor.iReader.JNI.runtime.Security;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

final class Experience {
    /** The key the app's ExperienceSyncManager packs the log and reads the answer with. */
    static final String KEY = "YOUR_DES_KEY";
    private static final int INTERVAL_SECONDS = 10;

    private Experience() {
    }

    static void routes(Map<String, BackendServer.Handler> routes) {
        routes.put("/zyapi/experience/upload", Experience::upload);
        routes.put("/zyapi/experience/down", Experience::down);
        routes.put("/zyapi/experience/read/upload", Experience::readUpload);
    }

    @SuppressWarnings("unchecked")
    static Reply readUpload(Request request) throws Exception {
        String data = request.param("data", "");
        if (!"read_history".equals(request.param("topic", "")) || !Security.hash(data).equals(request.param("sign", ""))) {
            return Reply.error(40001, "sign error");
        }
        JSONArray rows = new JSONObject(URLDecoder.decode(data, StandardCharsets.UTF_8)).getJSONArray("read_history");
        Map<String, Object> user = Data.user(request);
        synchronized (user) {
            Map<String, Integer> minutes = (Map<String, Integer>) user.computeIfAbsent("readMinutes", k -> new LinkedHashMap<String, Integer>());
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                minutes.merge(row.getString("book_id"), row.getInt("read_time"), Integer::sum);
            }
            return Reply.ok(new JSONObject(minutes));
        }
    }

    @SuppressWarnings("unchecked")
    static Reply upload(Request request) throws Exception {
        JSONObject log;
        try {
            log = new JSONObject(new String(unzip(des(Cipher.DECRYPT_MODE, request.body)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return packed(new JSONObject().put("status", 0));
        }
        String name = log.optString("userName", request.param("usr", ""));
        Map<String, Object> user = Data.user(name);
        synchronized (user) {
            Set<String> orders = (Set<String>) user.computeIfAbsent("expOrders", k -> new HashSet<String>());
            List<JSONObject> books = (List<JSONObject>) user.computeIfAbsent("expBooks", k -> new ArrayList<JSONObject>());
            String orderId = log.optString("orderId", "");
            if (orderId.isEmpty() || orders.add(orderId)) {
                JSONArray items = log.optJSONArray("uploadItems");
                for (int i = 0; items != null && i < items.length(); i++) {
                    books.add(items.getJSONObject(i));
                }
            }
            int next = (Integer) user.merge("expNext", 1, (a, b) -> (Integer) a + (Integer) b);
            return packed(new JSONObject().put("status", 1).put("nextOrderId", name + "-" + next)
                    .put("intervalSecond", INTERVAL_SECONDS));
        }
    }

    @SuppressWarnings("unchecked")
    static Reply down(Request request) throws Exception {
        String name = request.param("usr", "");
        List<JSONObject> books = (List<JSONObject>) Data.user(name).getOrDefault("expBooks", new ArrayList<JSONObject>());
        Map<String, Boolean> read = new LinkedHashMap<>();
        Set<String> days = new HashSet<>();
        long[] hours = new long[24];
        long seconds = 0;
        long first = 0;
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        synchronized (Data.user(name)) {
            for (JSONObject book : books) {
                String bookName = book.optString("bookName");
                read.merge(bookName, "1".equals(book.optString("endFlag")), Boolean::logicalOr);
                JSONArray actions = book.optJSONArray("readActions");
                for (int i = 0; actions != null && i < actions.length(); i++) {
                    long open = actions.getJSONObject(i).optLong("openDate");
                    long close = actions.getJSONObject(i).optLong("closeDate");
                    if (close < open) {
                        continue;
                    }
                    first = first == 0 ? open : Math.min(first, open);
                    seconds += (close - open) / 1000;
                    addByHour(hours, days, day, open, close);
                }
            }
        }
        JSONObject res = new JSONObject().put("userName", name).put("readNum", String.valueOf(read.size()))
                .put("readCompleteNum", String.valueOf(read.values().stream().filter(b -> b).count()))
                .put("dayNum", String.valueOf(days.size())).put("secondNum", String.valueOf(seconds))
                .put("beatRate", beatRate(name, seconds))
                .put("firstReadTime", first == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(first)))
                .put("bookTypeStat", bookTypes(read.keySet()));
        JSONArray timeline = new JSONArray();
        for (int h = 0; h < 24; h++) {
            timeline.put(new JSONObject().put("hours", String.valueOf(h)).put("count", String.valueOf(hours[h])));
        }
        res.put("timeline", timeline);
        return Reply.json(new JSONObject().put("res", res));
    }

    /** Splits a session at the hours it crosses: each hour of the day gets its seconds, each day is counted. */
    private static void addByHour(long[] hours, Set<String> days, SimpleDateFormat day, long open, long close) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(open);
        long from = open;
        while (from < close) {
            at.setTimeInMillis(from);
            days.add(day.format(at.getTime()));
            int hour = at.get(Calendar.HOUR_OF_DAY);
            at.set(Calendar.MINUTE, 0);
            at.set(Calendar.SECOND, 0);
            at.set(Calendar.MILLISECOND, 0);
            at.add(Calendar.HOUR_OF_DAY, 1);
            long to = Math.min(close, at.getTimeInMillis());
            hours[hour] += (to - from) / 1000;
            from = to;
        }
    }

    /** The percentage of the other users with an experience who read fewer seconds. */
    @SuppressWarnings("unchecked")
    private static String beatRate(String name, long seconds) throws Exception {
        int others = 0;
        int fewer = 0;
        for (String other : Data.users()) {
            Object books = Data.user(other).get("expBooks");
            if (other.equals(name) || books == null) {
                continue;
            }
            long theirs = 0;
            for (JSONObject book : (List<JSONObject>) books) {
                JSONArray actions = book.optJSONArray("readActions");
                for (int i = 0; actions != null && i < actions.length(); i++) {
                    theirs += Math.max(0, actions.getJSONObject(i).optLong("closeDate") - actions.getJSONObject(i).optLong("openDate")) / 1000;
                }
            }
            others++;
            fewer += theirs < seconds ? 1 : 0;
        }
        return others == 0 ? "100" : String.valueOf(fewer * 100 / others);
    }

    /** The books read by the shop's channel they stand in (past the recommendations); others are 其他. */
    private static JSONArray bookTypes(Set<String> names) throws Exception {
        Map<String, String> channelNames = new LinkedHashMap<>();
        JSONArray channels = Data.json("channels.json").getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            channelNames.put(channels.getJSONObject(i).getString("id"), channels.getJSONObject(i).getString("name"));
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        JSONArray shop = Data.json("books.json").getJSONArray("books");
        for (String name : names) {
            String type = "其他";
            for (int i = 0; i < shop.length(); i++) {
                JSONObject book = shop.getJSONObject(i);
                JSONArray in = book.getJSONArray("channels");
                if (name.equals(book.getString("name")) && in.length() > 0) {
                    type = channelNames.getOrDefault(in.getString(in.length() > 1 ? 1 : 0), type);
                }
            }
            counts.merge(type, 1, Integer::sum);
        }
        JSONArray stat = new JSONArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            stat.put(new JSONObject().put("typeName", e.getKey()).put("count", String.valueOf(e.getValue())));
        }
        return stat;
    }

    private static Reply packed(JSONObject answer) throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write(answer.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "application/octet-stream", des(Cipher.ENCRYPT_MODE, zipped.toByteArray()));
    }

    private static byte[] unzip(byte[] data) throws Exception {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        }
    }

    private static byte[] des(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
        return cipher.doFinal(data);
    }
}
