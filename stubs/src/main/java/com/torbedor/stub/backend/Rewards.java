/*
 * Part of the stand-in for the app's backend (see BackendServer): the reward server. It keeps, per
 * user, the reading seconds the app uploads (by day, reading type and book), the coins and which
 * rewards were taken, and answers the gold tasks from resources/backend/gold_tasks.json: a reward
 * is done when the day's seconds of the task's reading types reach its read_time, and taking it
 * adds the amount the config gives (not the one the app names). A user who has taken no reward
 * yet is offered the new user's gift (the config's newUserGift) with the tasks.
 */
package com.torbedor.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

final class Rewards {
    static final int NOT_DONE = 40001;
    static final int NO_TASK = 40002;

    private Rewards() {
    }

    // ---------------------------------------------------------------- what is kept per user

    /** day -> reading type -> book id -> seconds */
    @SuppressWarnings("unchecked")
    static Map<String, Map<String, Map<String, Integer>>> reading(Map<String, Object> user) {
        return (Map<String, Map<String, Map<String, Integer>>>) user.computeIfAbsent("reading", k -> new ConcurrentHashMap<>());
    }

    /** The feature-use words the uploads sent ("e1".."e3"), ORed. */
    @SuppressWarnings("unchecked")
    static Map<String, Long> features(Map<String, Object> user) {
        return (Map<String, Long>) user.computeIfAbsent("features", k -> new ConcurrentHashMap<>());
    }

    /** "coins" (balance) and "coins:day" (taken that day). */
    @SuppressWarnings("unchecked")
    static Map<String, Integer> coins(Map<String, Object> user) {
        return (Map<String, Integer>) user.computeIfAbsent("coins", k -> new ConcurrentHashMap<>());
    }

    /** The rewards taken: "task|sub|day". */
    @SuppressWarnings("unchecked")
    static Set<String> taken(Map<String, Object> user) {
        return (Set<String>) user.computeIfAbsent("taken", k -> ConcurrentHashMap.newKeySet());
    }

    static String today() {
        return LocalDate.now().toString();
    }

    /** The day's seconds of the given types (all types when none), of one book or all. */
    static int seconds(Map<String, Object> user, String day, JSONArray types, String bookId) {
        Map<String, Map<String, Integer>> byType = reading(user).get(day);
        int total = 0;
        if (byType == null) {
            return 0;
        }
        for (Map.Entry<String, Map<String, Integer>> e : byType.entrySet()) {
            if (types != null && !contains(types, e.getKey())) {
                continue;
            }
            for (Map.Entry<String, Integer> book : e.getValue().entrySet()) {
                if (bookId == null || bookId.equals(book.getKey())) {
                    total += book.getValue();
                }
            }
        }
        return total;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    static int addCoins(Map<String, Object> user, int amount) {
        Map<String, Integer> coins = coins(user);
        coins.merge("coins:" + today(), amount, Integer::sum);
        return coins.merge("coins", amount, Integer::sum);
    }

    // ---------------------------------------------------------------- reading time

    /**
     * The app's upload (TaskMgr): gzip of a JSON map whose "data" is [{"type":6,"data":{day:
     * {"d1":[{bid,format,time,resType}]}, "history":{...}}}]; the seconds are added to the day's.
     */
    static Reply readTimeReport(Request request) throws Exception {
        String text;
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(request.body))) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject post = new JSONObject(text);
        String name = post.optString("user_name");
        if (name.isEmpty()) {
            return Reply.error(1, "no user");
        }
        JSONObject data = new JSONArray(post.getString("data")).getJSONObject(0).getJSONObject("data");
        Map<String, Object> user = Data.user(name);
        JSONObject history = data.optJSONObject("history");
        for (int i = 1; history != null && i <= 3; i++) {
            features(user).merge("e" + i, history.optLong("e" + i), (a, b) -> a | b);
        }
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String day = keys.next();
            JSONArray records = data.getJSONObject(day).optJSONArray("d1");
            if ("history".equals(day) || records == null) {
                continue;
            }
            for (int i = 0; i < records.length(); i++) {
                JSONObject r = records.getJSONObject(i);
                reading(user).computeIfAbsent(day, k -> new ConcurrentHashMap<>())
                        .computeIfAbsent(r.optString("resType"), k -> new ConcurrentHashMap<>())
                        .merge(r.optString("bid"), r.optInt("time"), Integer::sum);
            }
        }
        return Reply.json(new JSONObject().put("code", 0).put("msg", ""));
    }

    /** Stand-in only (/stub/features?usr=): the feature-use words the user's uploads sent. */
    static Reply featuresReceived(Request request) throws Exception {
        return Reply.json(new JSONObject(features(Data.user(request))));
    }

    /** A day's seconds (date, yyyy-MM-dd) of the asked kinds (actions: reading, play...). */
    static Reply dayInfo(Request request) throws Exception {
        JSONArray types = new JSONArray();
        for (String action : request.param("actions", "").split(",")) {
            types.put("reading".equals(action) ? "read" : action);
        }
        int seconds = seconds(Data.user(request), request.param("date", today()), types, null);
        return Reply.ok(new JSONObject().put("total_time", seconds));
    }

    // ---------------------------------------------------------------- gold tasks

    private static JSONObject config() throws Exception {
        return Data.json("gold_tasks.json");
    }

    private static JSONObject task(String id) throws Exception {
        JSONArray tasks = config().getJSONArray("tasks");
        for (int i = 0; i < tasks.length(); i++) {
            if (id.equals(tasks.getJSONObject(i).getString("id"))) {
                return tasks.getJSONObject(i);
            }
        }
        return null;
    }

    /** The task as the user stands today: each reward's done_status and reward_status. */
    static JSONObject taskState(Map<String, Object> user, JSONObject task, String bookId) throws Exception {
        JSONObject state = new JSONObject(task.toString());
        JSONArray types = (JSONArray) state.remove("count");
        String day = today();
        int read = seconds(user, day, types, null);
        JSONArray rewards = state.optJSONArray("reward_list");
        boolean allTaken = rewards != null;
        boolean allDone = rewards != null;
        for (int i = 0; rewards != null && i < rewards.length(); i++) {
            JSONObject reward = rewards.getJSONObject(i);
            boolean done = read >= reward.getInt("read_time");
            boolean isTaken = taken(user).contains(task.getString("id") + "|" + reward.getString("sub_id") + "|" + day);
            reward.put("done_status", done ? 2 : 1).put("reward_status", isTaken ? 2 : 1);
            allTaken &= isTaken;
            allDone &= done;
        }
        state.put("done_status", allDone ? 2 : 1).put("reward_status", allTaken ? 2 : 1).put("today_time_long", read);
        if (task.getInt("task_type") == 14) {
            boolean isTaken = taken(user).contains(task.getString("id") + "||" + day);
            state.put("done_status", isTaken ? 2 : 1).put("reward_status", isTaken ? 2 : 1);
        } else if (task.getInt("task_type") == 40 && bookId != null) {
            int need = task.getInt("oneBookTime");
            boolean isTaken = taken(user).contains(task.getString("id") + "|" + bookId + "|");
            boolean done = totalBookSeconds(user, bookId) >= need * 60;
            state.put("currentBook", new JSONObject().put("flag", 1).put("needTime", need).put("doStatus", isTaken ? 3 : done ? 2 : 1));
        }
        return state;
    }

    static int totalBookSeconds(Map<String, Object> user, String bookId) {
        int total = 0;
        for (String day : reading(user).keySet()) {
            total += seconds(user, day, null, bookId);
        }
        return total;
    }

    /**
     * The open-book task config (TaskFetcher): the asked task types (or the task of the asked id) as
     * the user stands, the coins, today's reading by kind, the book's total seconds and the
     * withdrawal reminder.
     */
    static Reply taskConfig(Request request) throws Exception {
        Map<String, Object> user = Data.user(request);
        JSONObject config = config();
        String bookId = request.param("bookId", "0");
        if (!"0".equals(bookId)) {
            user.put("currentBook", bookId);
        }
        String asked = "," + request.param("task_type", "") + ",";
        JSONArray tasks = config.getJSONArray("tasks");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject task = tasks.getJSONObject(i);
            if (asked.contains("," + task.getInt("task_type") + ",") || task.getString("id").equals(request.param("id", ""))) {
                answer.put(taskState(user, task, "0".equals(bookId) ? null : bookId));
            }
        }
        String day = today();
        int coins = coins(user).getOrDefault("coins", 0);
        JSONObject body = new JSONObject().put("config", answer)
                .put("totalCoin", coins)
                .put("todayCoin", coins(user).getOrDefault("coins:" + day, 0))
                .put("day_time_info", new JSONObject()
                        .put("reading", seconds(user, day, new JSONArray().put("read"), null))
                        .put("listen", seconds(user, day, new JSONArray().put("TTS").put("listen"), null))
                        .put("play", seconds(user, day, new JSONArray().put("play"), null)));
        if (!"0".equals(bookId)) {
            body.put("totalTime", totalBookSeconds(user, bookId));
        }
        body.putOpt("readQuitInfo", config.optJSONObject("readQuitInfo"));
        JSONObject warn = config.getJSONObject("withdrawWarn");
        body.put("withdraw_warn", new JSONObject().put("today_read_conf_min", warn.getInt("today_read_conf_min"))
                .put("withdraw_url", request.base() + warn.getString("withdraw_url"))
                .put("total_cash", coins / (double) config.getInt("coinsPerYuan")));
        if (taken(user).isEmpty()) { // a user who has taken no reward yet is offered the new user's gift
            JSONObject gift = new JSONObject(config.getJSONObject("newUserGift").toString());
            body.put("new_user_gift", gift.put("is_show", true).put("redirect_url", request.base() + gift.getString("redirect_url")));
        }
        return Reply.ok(body);
    }

    /**
     * A reward taken (ReadTaskManager.reportTask): every done reward of the task not yet taken
     * today, at the config's amounts; a task nothing of which is done is refused.
     */
    static Reply goldReport(Request request) throws Exception {
        if ("1026".equals(request.param("task_type", ""))) {
            return ShortPlays.report(request);
        }
        Map<String, Object> user = Data.user(request);
        JSONObject task = task(request.param("id", ""));
        if (task == null || request.param("sign", "").isEmpty()) {
            return Reply.error(NO_TASK, "没有这个任务");
        }
        String day = today();
        int amount = 0;
        String id = task.getString("id");
        if (task.getInt("task_type") == 14) {
            if (taken(user).add(id + "||" + day)) {
                amount = task.getInt("reward_amount");
            }
        } else if (task.getInt("task_type") == 40) {
            Object book = user.get("currentBook");
            if (book != null && totalBookSeconds(user, (String) book) >= task.getInt("oneBookTime") * 60
                    && taken(user).add(id + "|" + book + "|")) {
                amount = task.getInt("oneBookCoin");
            }
        } else {
            JSONArray rewards = taskState(user, task, null).optJSONArray("reward_list");
            for (int i = 0; rewards != null && i < rewards.length(); i++) {
                JSONObject reward = rewards.getJSONObject(i);
                if (reward.getInt("done_status") == 2 && taken(user).add(id + "|" + reward.getString("sub_id") + "|" + day)) {
                    amount += reward.getInt("reward_amount");
                }
            }
        }
        if (amount == 0) {
            return Reply.error(NOT_DONE, "任务未完成");
        }
        int balance = addCoins(user, amount);
        return Reply.ok(new JSONObject().put("coin", amount).put("totalCoin", balance));
    }

    /** Coins the user could take now: done rewards of the reading tasks not yet taken. */
    static int unclaimed(Map<String, Object> user) throws Exception {
        int sum = 0;
        JSONArray tasks = config().getJSONArray("tasks");
        for (int i = 0; i < tasks.length(); i++) {
            JSONArray rewards = taskState(user, tasks.getJSONObject(i), null).optJSONArray("reward_list");
            for (int j = 0; rewards != null && j < rewards.length(); j++) {
                JSONObject reward = rewards.getJSONObject(j);
                if (reward.getInt("done_status") == 2 && reward.getInt("reward_status") == 1) {
                    sum += reward.getInt("reward_amount");
                }
            }
        }
        return sum;
    }

    // ---------------------------------------------------------------- the shelf's sign-in bar

    /**
     * The bookshelf's sign-in and welfare bar (SignFetcher): today's sign-in (made on the welfare
     * page), today's reading minutes, the coins and the coins waiting to be taken.
     */
    static Reply signData(Request request) throws Exception {
        Map<String, Object> user = Data.user(request);
        Set<String> days = Welfare.signDays(request);
        boolean signed = days.contains(today());
        String welfare = request.base() + "/zybk/welfare/index?usr=" + java.net.URLEncoder.encode(request.param("usr", ""), "UTF-8");
        int coins = coins(user).getOrDefault("coins", 0);
        JSONObject body = new JSONObject()
                .put("buttonNameNew", signed ? "已签到" : "签到")
                .put("sign", new JSONObject().put("isSigned", signed ? 1 : 0).put("status", signed ? 1 : 0).put("jumpType", 1)
                        .put("desc", signed ? "今日已签到" : "签到领金币").put("desc2", "已签到" + days.size() + "天").put("url", welfare))
                .put("read", new JSONObject().put("time", seconds(user, today(), null, null) / 60))
                .put("gold", new JSONObject().put("isShow", 1).put("goldAmount", coins).put("goldAmountText", String.valueOf(coins))
                        .put("goldText", "金币").put("url", welfare))
                .put("unclaimedCoin", unclaimed(user))
                .put("button", new JSONArray());
        return Reply.ok(body);
    }

    // ---------------------------------------------------------------- timed coin tasks

    /**
     * The coin-task config (GoldHelper.pullCfgAndSave, GoldTaskManager): the gold_tasks.json
     * "goldConfig", each task with the times the user may still do it today (its count less the
     * times taken today), and the timed tasks ("timing") the reading screen counts (GoldTaskTimer).
     */
    static Reply goldConfig(Request request) throws Exception {
        Map<String, Object> user = Data.user(request);
        JSONObject body = new JSONObject(config().getJSONObject("goldConfig").toString());
        JSONArray tasks = body.getJSONArray("config");
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject task = tasks.getJSONObject(i);
            task.put("remainingCount", Math.max(0, task.optInt("count") - takenToday(user, task.optInt("incrId"))));
        }
        body.put("timing", config().getJSONArray("timing"));
        return Reply.ok(body);
    }

    private static int takenToday(Map<String, Object> user, int incrId) {
        String prefix = "gold2|" + incrId + "|" + today() + "|";
        return (int) taken(user).stream().filter(k -> k.startsWith(prefix)).count();
    }

    /**
     * A coin task of the config done once (GoldRequester.uploadGold, data={incrId,coin}): paid
     * while the task has times left today, at the config's amount of the reward the app drew (the
     * task's first when the app names none of them).
     */
    private static Reply goldTaskPush(Map<String, Object> user, JSONObject record) throws Exception {
        JSONArray tasks = config().getJSONObject("goldConfig").getJSONArray("config");
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject task = tasks.getJSONObject(i);
            int incrId = task.optInt("incrId");
            if (incrId != record.optInt("incrId") || takenToday(user, incrId) >= task.optInt("count")) {
                continue;
            }
            JSONArray rewards = task.getJSONArray("config");
            int coin = rewards.getJSONObject(0).getInt("coin");
            for (int j = 0; j < rewards.length(); j++) {
                if (rewards.getJSONObject(j).getInt("coin") == record.optInt("coin")) {
                    coin = record.optInt("coin");
                }
            }
            int done = takenToday(user, incrId);
            taken(user).add("gold2|" + incrId + "|" + today() + "|" + done);
            return Reply.ok(new JSONObject().put("coin", coin).put("totalCoin", addCoins(user, coin))
                    .put("count", done + 1).put("drawTime", System.currentTimeMillis() / 1000));
        }
        return Reply.error(NO_TASK, "no such task left today");
    }

    /**
     * Timed tasks done on the device (GoldHelper.pushTask, form data=[{_id,incrId,id,coin,
     * timestamp}]): each record of a task the config knows pays that task's coins once.
     */
    static Reply goldPush(Request request) throws Exception {
        Map<String, Object> user = Data.user(request);
        String data = request.param("data", "[]").trim();
        if (data.startsWith("{")) {
            return goldTaskPush(user, new JSONObject(data));
        }
        JSONArray records = new JSONArray(data);
        JSONArray timing = config().getJSONArray("timing");
        int paid = 0;
        for (int i = 0; i < records.length(); i++) {
            JSONObject r = records.getJSONObject(i);
            for (int j = 0; j < timing.length(); j++) {
                JSONObject t = timing.getJSONObject(j);
                if (t.getString("incrId").equals(r.optString("incrId")) && t.getString("id").equals(r.optString("id"))
                        && taken(user).add("timing|" + r.optString("incrId") + "|" + r.optString("id") + "|" + r.optLong("timestamp"))) {
                    paid += t.getInt("coin");
                }
            }
        }
        int balance = paid > 0 ? addCoins(user, paid) : coins(user).getOrDefault("coins", 0);
        return Reply.ok(new JSONObject().put("coin", paid).put("totalCoin", balance));
    }

    // ---------------------------------------------------------------- 30-day task, books, video cash

    /**
     * The day's reading-time challenge (TimeChallengeFetcher): won (status_today 2, not taken:
     * nothing takes it here) once today's reading reaches the target minutes, else 0.
     */
    static Reply challengeInfo(Request request) throws Exception {
        JSONObject cfg = config().getJSONObject("challenge");
        int target = cfg.getInt("readingTarget");
        boolean won = seconds(Data.user(request), today(), null, null) >= target * 60;
        return Reply.ok(new JSONObject().put("status_today", won ? 2 : 0).put("reading_target", target)
                .put("prize_pool_today", cfg.getString("prizePool")).put("act_url", request.base() + cfg.getString("url")));
    }

    /**
     * The 30-day reading task (TaskRequester): the days on which the user read at least the
     * config's minutes; done (status 3) when they reach the config's days.
     */
    static Reply thirtyDay(Request request) throws Exception {
        Map<String, Object> user = Data.user(request);
        JSONObject cfg = config().getJSONObject("thirtyDay");
        int days = 0;
        for (String day : reading(user).keySet()) {
            if (seconds(user, day, null, null) >= cfg.getInt("dayReadMinutes") * 60) {
                days++;
            }
        }
        boolean done = days >= cfg.getInt("days");
        return Reply.ok(new JSONObject().put("days", days).put("status", done ? 3 : 1).put("showType", done ? 0 : 1)
                .put("taskType", 0).put("amount", cfg.getDouble("amount")).put("monthAmount", cfg.getDouble("amount"))
                .put("formatAmount", String.valueOf(cfg.getDouble("amount")))
                .put("chapterEndDayReadTime", cfg.getInt("chapterEndDayReadTime")).put("chapterEndShowLimit", cfg.getInt("chapterEndShowLimit"))
                .put("url", request.base() + cfg.getString("url")));
    }

    /** The books of books.json but the one asked about (bid/bookId), as BookListResponse lists them. */
    private static JSONArray otherBooks(Request request, String idKey, String picKey, String descKey) throws Exception {
        String except = request.param("bid", request.param("bookId", ""));
        JSONArray books = Data.json("books.json").getJSONArray("books");
        JSONArray list = new JSONArray();
        for (int i = 0; i < books.length(); i++) {
            JSONObject b = books.getJSONObject(i);
            if (!b.getString("id").equals(except)) {
                list.put(new JSONObject().put(idKey, Integer.parseInt(b.getString("id"))).put("name", b.getString("name"))
                        .put(picKey, request.base() + b.getString("cover")).put(descKey, b.optString("intro"))
                        .put("bookSource", "rec").put("index", list.length()));
            }
        }
        return list;
    }

    /** Recommended books for a place in the app (RecBookFetcher): as bookList, and as books (the daily dialog's, with each one's store page). */
    static Reply recommendBooks(Request request) throws Exception {
        JSONArray list = otherBooks(request, "bookId", "picUrl", "description");
        JSONArray books = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject b = list.getJSONObject(i);
            books.put(new JSONObject().put("id", b.getInt("bookId")).put("bookName", b.getString("name"))
                    .put("picUrl", b.getString("picUrl")).put("desc", b.getString("description"))
                    .put("url", request.base() + "/zybk/detail/page?bid=" + b.getInt("bookId")));
        }
        return Reply.ok(new JSONObject().put("total", list.length()).put("bookList", list).put("books", books));
    }

    /** Books to read next after finishing one (RedEnvelopesRequester), at most size of them. */
    static Reply finishReadBooks(Request request) throws Exception {
        JSONArray all = otherBooks(request, "id", "pic", "desc");
        int size = Integer.parseInt(request.param("size", "9"));
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length() && i < size; i++) {
            list.put(all.get(i));
        }
        return Reply.ok(new JSONObject().put("total", list.length()).put("bookList", list));
    }

    /** The coins as cash and where to withdraw them (RedEnvelopesRequester draw info). */
    static Reply drawInfo(Request request) throws Exception {
        int coins = coins(Data.user(request)).getOrDefault("coins", 0);
        double cash = coins / (double) config().getInt("coinsPerYuan");
        return Reply.ok(new JSONObject().put("url", request.base() + "/zybk/welfare/index?from=draw")
                .put("content", String.format("已有%.2f元可提现", cash)));
    }

    /** How often the user took a video red packet (id) and when last (RewardPacketFetcher). */
    static Reply videoStatus(Request request) throws Exception {
        Map<String, Object> user = Data.user(request);
        String id = request.param("id", "");
        int num = coins(user).getOrDefault("video:" + id, 0);
        long time = coins(user).getOrDefault("videoTime:" + id, 0) * 1000L;
        return Reply.ok(new JSONObject().put("num", num).put("time", time));
    }

    /** A video red packet watched (RewardPacketFetcher.report): counted for the status. */
    static Reply videoReport(Request request) throws Exception {
        Map<String, Object> user = Data.user(request);
        String id = request.param("id", "");
        coins(user).merge("video:" + id, 1, Integer::sum);
        coins(user).put("videoTime:" + id, (int) (System.currentTimeMillis() / 1000));
        return Reply.ok(new JSONObject());
    }

    /** Cash-out of a video red packet: only a logged-in user (50000 asks the app to log in). */
    static Reply videoWithdrawal(Request request) throws Exception {
        if (!loggedIn(request)) {
            return Reply.error(50000, "请先登录");
        }
        return videoReport(request);
    }

    /** A user who logged in (phone or third party), as the account server knows them. */
    static boolean loggedIn(Request request) {
        Object login = Data.user(request).get("login");
        return login instanceof Boolean && (Boolean) login;
    }

    /** A recommended book added to the user's task list (reportRecommendBook). */
    static Reply recommendBookPush(Request request) throws Exception {
        if (request.param("taskId", "").isEmpty() || request.param("bookId", "").isEmpty()) {
            return Reply.error(NO_TASK, "没有这个任务");
        }
        @SuppressWarnings("unchecked")
        Set<String> books = (Set<String>) Data.user(request).computeIfAbsent("taskBooks", k -> ConcurrentHashMap.newKeySet());
        books.add(request.param("bookId", ""));
        return Reply.ok(new JSONObject().put("count", books.size()));
    }
}
