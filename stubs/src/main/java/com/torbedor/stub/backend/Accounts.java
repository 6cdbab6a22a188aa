/*
 * Part of the stand-in for the app's backend (see BackendServer): the account server. It keeps
 * the accounts (device accounts, phones, passwords, sessions, third-party bindings), issues and
 * checks SMS codes, and answers with what it stored. An SMS code is "sent" by writing it to the
 * log and keeping it for the stand-in-only route /stub/sms?phone=..., which tests read.
 * Phone numbers travel RSA-encrypted: the stand-in has its own key pair and publishes the public
 * half as the system property ireader.backend.rsakey, which the app's RSA encrypts for.
 */
package com.torbedor.stub.backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

final class Accounts {
    static final int BAD_PHONE = 30001;
    static final int BAD_CODE = 30002;
    static final int TOO_OFTEN = 30003;
    static final int NO_MORE_CODES = 30004;
    static final int BAD_PASSWORD = 30011;
    static final int NOT_REGISTERED = 30023;
    static final int BAD_SESSION = 30030;
    static final int BOUND_ELSEWHERE = 30050;
    static final int BAD_PARAMS = 30099;
    static final int AUTH_LOGIN = 50000;
    static final int AUTH_BIND_PHONE = 50001;
    static final int AUTH_RENAME = 53007;

    static final int CODES_A_DAY = 10;
    static final int CODE_INTERVAL_S = 60;

    /** One user of the account server. */
    static final class User {
        final String name;
        String regType;
        String nick = "";
        String avatar = "";
        String token = "";
        String phone = "";
        String password = "";
        final String zyeid;
        final Map<String, String> bound = new ConcurrentHashMap<>();

        User(String name, String regType) {
            this.name = name;
            this.regType = regType;
            this.zyeid = "zye" + name;
        }
    }

    private static final Map<String, User> USERS = new ConcurrentHashMap<>();
    private static final Map<String, String> BY_PHONE = new ConcurrentHashMap<>();
    private static final Map<String, String> BY_OAUTH = new ConcurrentHashMap<>();
    /** phone -> {code, time sent (ms), sent today} */
    private static final Map<String, long[]> CODES = new ConcurrentHashMap<>();
    /** pcode_sid, auth code or open token -> user name */
    private static final Map<String, String> TICKETS = new ConcurrentHashMap<>();
    private static final AtomicInteger SERIAL = new AtomicInteger(10000000);
    private static final SecureRandom RANDOM = new SecureRandom();
    private static PrivateKey privateKey;

    private Accounts() {
    }

    /** Makes the key pair and publishes its public half (once per JVM, as the server). */
    static synchronized void init() {
        if (privateKey != null) {
            return;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KeyPair pair = generator.generateKeyPair();
            privateKey = pair.getPrivate();
            System.setProperty("ireader.backend.rsakey",
                    Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String rsa(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static String des(String base64, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** A {DesKey: RSA(key), Data: DES(json, key)} parameter, opened. */
    private static JSONObject sealed(String json) throws Exception {
        JSONObject box = new JSONObject(json);
        return new JSONObject(des(box.getString("Data"), rsa(box.getString("DesKey"))));
    }

    private static String newTicket() {
        return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
    }

    private static User newUser(String regType) {
        User user = new User("j" + SERIAL.incrementAndGet(), regType);
        USERS.put(user.name, user);
        return user;
    }

    private static User named(String name) {
        return name == null ? null : USERS.get(name);
    }

    private static User byPhone(String phone) {
        String name = BY_PHONE.get(phone);
        return name == null ? null : USERS.get(name);
    }

    /** The user a session belongs to; null for an unknown name or a wrong session. */
    private static User session(String name, String token) {
        User user = named(name);
        return user != null && !user.token.isEmpty() && user.token.equals(token) ? user : null;
    }

    static boolean validPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** Takes the phone's code when it matches; a code is good for one use. */
    static boolean takeCode(String phone, String code) {
        long[] sent = CODES.get(phone);
        if (sent == null || code == null || !String.valueOf(sent[0]).equals(code.trim())) {
            return false;
        }
        sent[0] = -1;
        return true;
    }

    private static JSONObject profile(User user) throws Exception {
        return new JSONObject().put("nick", user.nick).put("avatar", user.avatar).put("bindPhone", user.phone)
                .put("bindWechat", user.bound.getOrDefault("weixin", ""))
                .put("bindQQ", user.bound.getOrDefault("qq", ""));
    }

    /** What a login answers: a new session for the user, and the profile. */
    private static Reply loggedIn(User user) throws Exception {
        user.token = newTicket();
        return Reply.ok(new JSONObject().put("userName", user.name).put("token", user.token)
                .put("zyeId", user.zyeid).put("regType", user.regType).put("usrMsg", profile(user).toString()));
    }

    /**
     * The account a proof of identity (phone, one-key token, third-party id) leads to: the one it
     * is bound to, else the caller's device account when nothing is bound to it yet, else a new one.
     */
    private static User claim(Map<String, String> index, String key, String device, String regType) {
        User user = named(index.get(key));
        if (user == null) {
            User current = named(device);
            boolean free = current != null && "device".equals(current.regType);
            user = free ? current : newUser(regType);
            user.regType = regType;
            index.put(key, user.name);
        }
        return user;
    }

    // ---------------------------------------------------------------- routes

    /** A new device account (before any login). */
    static Reply register(Request request) throws Exception {
        User user = newUser("device");
        return Reply.ok(new JSONObject().put("name", user.name).put("regType", user.regType)
                .put("zyeId", user.zyeid).put("isNewTourist", 1));
    }

    /** Sends an SMS code: at most CODES_A_DAY a phone, one each CODE_INTERVAL_S seconds. */
    static Reply sendCode(Request request) throws Exception {
        String phone = rsa(request.param("phone", ""));
        if (!validPhone(phone)) {
            return Reply.error(BAD_PHONE, "请输入正确的手机号");
        }
        long now = System.currentTimeMillis();
        long[] sent = CODES.computeIfAbsent(phone, k -> new long[]{-1, 0, 0});
        synchronized (sent) {
            long wait = CODE_INTERVAL_S - (now - sent[1]) / 1000;
            if (wait > 0) {
                return Reply.json(new JSONObject().put("code", TOO_OFTEN).put("msg", "验证码发送过于频繁，请稍后再试")
                        .put("body", new JSONObject().put("interval", wait).put("remains", CODES_A_DAY - sent[2])));
            }
            if (sent[2] >= CODES_A_DAY) {
                return Reply.error(NO_MORE_CODES, "今日验证码发送次数已用完");
            }
            sent[0] = 100000 + RANDOM.nextInt(900000);
            sent[1] = now;
            sent[2]++;
            System.out.println("[backend] SMS to " + phone + ": " + sent[0]);
            return Reply.ok(new JSONObject().put("interval", CODE_INTERVAL_S).put("remains", CODES_A_DAY - sent[2]));
        }
    }

    /** Stand-in only: the last code sent to a phone, as the phone would show it. */
    static Reply lastCode(Request request) throws Exception {
        long[] sent = CODES.get(request.param("phone", ""));
        return sent == null ? Reply.error(BAD_PHONE, "no code sent")
                : Reply.ok(new JSONObject().put("pcode", String.valueOf(sent[0])));
    }

    /**
     * Phone + SMS code: logs in (or registers) by phone; also the first step of the password reset
     * (answers a pcode_sid) and of binding a phone.
     */
    static Reply phoneLogin(Request request) throws Exception {
        String phone = rsa(request.param("phone", ""));
        JSONObject info = sealed(request.param("pInfo", "{}"));
        if (!validPhone(phone) || !phone.equals(info.optString("phone"))) {
            return Reply.error(BAD_PHONE, "请输入正确的手机号");
        }
        if (!takeCode(phone, info.optString("pCode"))) {
            return Reply.error(BAD_CODE, "验证码错误，请重新输入");
        }
        User user = claim(BY_PHONE, phone, request.param("userName", ""), "phone");
        user.phone = phone;
        String sid = newTicket();
        TICKETS.put(sid, user.name);
        Reply reply = loggedIn(user);
        JSONObject body = new JSONObject(new String(reply.body, StandardCharsets.UTF_8)).getJSONObject("body");
        return Reply.ok(body.put("pcode_sid", sid));
    }

    /** Login with a user name (or phone) and password. */
    static Reply passwordLogin(Request request) throws Exception {
        String name = request.param("user_name", "");
        User user = named(name);
        if (user == null) {
            user = byPhone(name);
        }
        if (user == null) {
            return Reply.error(NOT_REGISTERED, "该账号未注册");
        }
        if (user.password.isEmpty() || !user.password.equals(request.param("password", ""))) {
            return Reply.error(BAD_PASSWORD, "账号或密码错误");
        }
        return loggedIn(user);
    }

    /** Login with an authorization code another app had issued for the user. */
    static Reply authCodeLogin(Request request) throws Exception {
        String name = TICKETS.remove("auth:" + request.param("auth_code", ""));
        User user = named(name);
        if (user == null || !user.name.equals(request.param("user_name", user.name))) {
            return Reply.error(BAD_CODE, "授权码无效");
        }
        return loggedIn(user);
    }

    /** One-key carrier login: the carrier token stands for the phone's line. */
    static Reply oneKeyLogin(Request request) throws Exception {
        String token = request.param("accessToken", "");
        if (token.isEmpty()) {
            return Reply.error(BAD_PARAMS, "一键登录失败");
        }
        return loggedIn(claim(BY_OAUTH, "umverify:" + token, request.param("userName", ""), "umverify"));
    }

    /** The user's id at the platform; where only a code came (Alipay, Douyin), the code redeemed. */
    private static String oauthUid(Request request) {
        String uid = request.param("uid", "");
        return uid.isEmpty() ? request.param("authToken", "") : uid;
    }

    /** Login with a third-party account (QQ, WeChat, Alipay, Douyin). */
    static Reply oauthLogin(Request request) throws Exception {
        String platform = request.param("platform", "");
        String uid = oauthUid(request);
        if (platform.isEmpty() || uid.isEmpty()) {
            return Reply.error(BAD_PARAMS, "授权信息不完整");
        }
        User user = claim(BY_OAUTH, platform + ":" + uid, request.param("userName", ""), platform);
        user.bound.put(platform, uid);
        return loggedIn(user);
    }

    /** The second step of a third-party login: the sealed bindinfo names the platform account. */
    static Reply platformLogin(Request request) throws Exception {
        JSONObject info = sealed(request.param("bindinfo", "{}"));
        String platform = info.optString("platform");
        String uid = info.optString("uid");
        if (platform.isEmpty() || uid.isEmpty()) {
            return Reply.error(BAD_PARAMS, "授权信息不完整");
        }
        User user = claim(BY_OAUTH, platform + ":" + uid, request.param("user_name", ""), platform);
        user.bound.put(platform, uid);
        if (!info.optString("nick").isEmpty()) {
            user.nick = info.optString("nick");
        }
        return loggedIn(user);
    }

    /** Binds a third-party account to the logged-in user. */
    static Reply oauthBind(Request request) throws Exception {
        User user = named(request.param("userName", ""));
        String uid = oauthUid(request);
        String key = request.param("platform", "") + ":" + uid;
        if (user == null) {
            return Reply.error(NOT_REGISTERED, "请先登录");
        }
        String owner = BY_OAUTH.putIfAbsent(key, user.name);
        if (owner != null && !owner.equals(user.name)) {
            return Reply.error(BOUND_ELSEWHERE, "该账号已绑定其他用户");
        }
        user.bound.put(request.param("platform", ""), uid);
        return Reply.ok(profile(user));
    }

    /** Binds a phone (plain or sealed, as the two clients send it) or moves to a new one. */
    static Reply bindPhone(Request request) throws Exception {
        User user = session(request.param("userName", ""), request.param("token", ""));
        String phone = request.param("phone", "");
        String code = request.param("pCode", "");
        if (request.params.containsKey("pInfo")) {
            JSONObject info = sealed(request.param("pInfo", "{}"));
            phone = info.optString("phone");
            code = info.optString("pCode");
        }
        if (user == null) {
            return Reply.error(BAD_SESSION, "登录已失效，请重新登录");
        }
        if (!validPhone(phone)) {
            return Reply.error(BAD_PHONE, "请输入正确的手机号");
        }
        if (!takeCode(phone, code)) {
            return Reply.error(BAD_CODE, "验证码错误，请重新输入");
        }
        String owner = BY_PHONE.putIfAbsent(phone, user.name);
        if (owner != null && !owner.equals(user.name)) {
            return Reply.error(BOUND_ELSEWHERE, "该手机号已绑定其他账号");
        }
        if (!user.phone.isEmpty() && !user.phone.equals(phone)) {
            BY_PHONE.remove(user.phone);
        }
        user.phone = phone;
        return Reply.ok(profile(user));
    }

    /** Changing the phone, step one: the code sent to the phone the user has now. */
    static Reply changePhoneOrigin(Request request) throws Exception {
        User user = session(request.param("userName", ""), request.param("token", ""));
        if (user == null) {
            return Reply.error(BAD_SESSION, "登录已失效，请重新登录");
        }
        if (!user.phone.equals(request.param("phone", "")) || !takeCode(user.phone, request.param("pCode", ""))) {
            return Reply.error(BAD_CODE, "验证码错误，请重新输入");
        }
        String sid = newTicket();
        TICKETS.put(sid, user.name);
        return Reply.ok(profile(user).put("pcode_sid", sid));
    }

    /**
     * Changes the password: by the old one, or by a pcode_sid (change or reset), which a refused
     * new password leaves for the next try.
     */
    static Reply changePassword(Request request) throws Exception {
        String password = request.param("new_pwd", request.param("password", ""));
        User user;
        if (request.params.containsKey("pcode_sid")) {
            user = named(TICKETS.get(request.param("pcode_sid", "")));
            if (user == null) {
                return Reply.error(BAD_CODE, "验证已过期，请重新获取验证码");
            }
        } else {
            user = named(request.param("user_name", ""));
            if (user == null) {
                return Reply.error(NOT_REGISTERED, "该账号未注册");
            }
            if (!user.password.equals(request.param("old_pwd", ""))) {
                return Reply.error(BAD_PASSWORD, "原密码错误");
            }
        }
        if (!password.matches("^(?=.*\\d)(?=.*[A-Za-z])[\\dA-Za-z]{6,16}$")) {
            return Reply.error(BAD_PASSWORD, "密码需为6-16位字母和数字组合");
        }
        TICKETS.remove(request.param("pcode_sid", ""));
        user.password = password;
        return Reply.ok(new JSONObject().put("name", user.name).put("reg_type", user.regType));
    }

    /** The profile of a user, by session. */
    static Reply userInfo(Request request) throws Exception {
        User user = session(request.param("user_name", request.param("userName", "")),
                request.param("session_id", request.param("token", "")));
        return user == null ? Reply.error(BAD_SESSION, "登录已失效，请重新登录") : Reply.ok(profile(user));
    }

    /**
     * The mine tab's data of a user (usr): the profile, the books and seconds the reward server kept
     * of the user's reading, no assets and no VIP (billing is not rebuilt).
     */
    static Reply mineTab(Request request) throws Exception {
        User user = named(request.param("usr", ""));
        if (user == null) {
            return Reply.error(BAD_PARAMS, "no such user");
        }
        java.util.Set<String> books = new java.util.HashSet<>();
        int seconds = 0;
        for (Map<String, Map<String, Integer>> day : Rewards.reading(Data.user(user.name)).values()) {
            for (Map<String, Integer> type : day.values()) {
                books.addAll(type.keySet());
                for (int s : type.values()) {
                    seconds += s;
                }
            }
        }
        JSONObject info = new JSONObject().put("nick", user.nick).put("avatar", user.avatar).put("isVip", false)
                .put("rank", "").put("readBook", books.size()).put("readTime", seconds)
                .put("verification", !user.phone.isEmpty());
        return Reply.ok(new JSONObject().put("userInfo", info)
                .put("account", new JSONObject().put("balance", 0).put("voucher", 0))
                .put("vip", new JSONObject().put("expireTime", ""))
                .put("voucher", new JSONObject().put("desc", "")));
    }

    /** Whether the user may post: logged in, phone bound, with a nick name. */
    static Reply postAuth(Request request) throws Exception {
        User user = named(request.param("usr", ""));
        if (user == null || "device".equals(user.regType) || user.token.isEmpty()) {
            return Reply.error(AUTH_LOGIN, "");
        }
        if (user.phone.isEmpty()) {
            return Reply.error(AUTH_BIND_PHONE, "");
        }
        if (user.nick.isEmpty()) {
            return Reply.error(AUTH_RENAME, "请先设置昵称");
        }
        return Reply.ok(new JSONObject());
    }

    /** Sets the nick name of a user, by session. */
    static Reply setNick(Request request) throws Exception {
        User user = session(request.param("user_name", ""), request.param("session_id", ""));
        String nick = request.param("nick", "").trim();
        if (user == null) {
            return Reply.error(BAD_SESSION, "登录已失效，请重新登录");
        }
        if (nick.isEmpty() || nick.length() > 16) {
            return Reply.error(BAD_PARAMS, "昵称需为1-16个字");
        }
        user.nick = nick;
        return Reply.ok(profile(user));
    }

    /**
     * Codes and tokens for another app (by app id), issued to a logged-in user: authopen/code
     * (authorization_code), auth/code (auth_code, also good for one auth-code login) and
     * authopen/token (open_uid, access_token, expires_in).
     */
    static Reply openAuth(Request request) throws Exception {
        User user = session(request.param("user_name", ""), request.param("session_id", ""));
        String appId = request.param("app_id", "");
        if (user == null || appId.isEmpty()) {
            return Reply.error(BAD_SESSION, "登录已失效，请重新登录");
        }
        String ticket = newTicket();
        if (request.path.endsWith("/authopen/token")) {
            TICKETS.put("open:" + ticket, user.name);
            return Reply.ok(new JSONObject().put("open_uid", Integer.toHexString((user.name + "#" + appId).hashCode()))
                    .put("access_token", ticket).put("expires_in", 7200));
        }
        TICKETS.put("auth:" + ticket, user.name);
        return Reply.ok(new JSONObject().put(request.path.endsWith("/authopen/code") ? "authorization_code" : "auth_code", ticket));
    }
}
