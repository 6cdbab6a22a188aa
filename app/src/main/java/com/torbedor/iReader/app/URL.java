/*
 * Builds every server address from one base read at class load, and shapes request urls. It
 * appends the common device parameters, the user and a signature, sets one parameter, and strips
 * the per-request parameters to make cache keys. appendURLParam works in a fixed order: common
 * parameters first, then usr, then timestamp, and sign last. The order matters because sign is
 * computed over the sorted query as it stands at that moment, so everything it should cover must
 * already be in the url. Every append goes through join, which picks the separator from the url's
 * current end and contents. That is why constants that end in "?" or already carry a parameter
 * both come out right.
 */
package com.torbedor.iReader.app;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server's addresses and the common parameters of a request.
 * <p>
 * The backend's address is a setting: the system property {@code ireader.backend}, read once,
 * by default the stand-in server on this machine. Every base below derives from it.
 */
public class URL {
    /**
     * Read once when the class loads, and each constant below is concatenated at that same moment.
     * Setting the property after the first use of URL therefore changes no address.
     */
    private static final String BACKEND = System.getProperty("ireader.backend", "http://127.0.0.1:8787");

    public static final String URL_BASE_PHP = BACKEND;
    public static final String URL_BASE_H5 = BACKEND + "/h5";
    public static final String URL_UC_BASE = BACKEND + "/uc";
    public static final String URL_BASE_ZY_SENSORS_LOG = BACKEND + "/sensors";
    public static final String URL_SHARE_BASE = BACKEND;

    // account
    public static final String URL_ACCOUNT_USER_INFO = URL_BASE_PHP + "/account/user/info";
    public static final String URL_ACCOUNT_SET_NICK = URL_BASE_PHP + "/account/user/nick";
    public static final String URL_ACCOUNT_PWD_LOGIN = URL_BASE_PHP + "/account/login/password";
    public static final String URL_ACCOUNT_AUTHCODE_LOGIN = URL_BASE_PHP + "/account/login/authcode";
    public static final String URL_ACCOUNT_LOGIN_UM_VERIFY = URL_BASE_PHP + "/account/login/umverify";
    public static final String URL_ACCOUNT_LOGINBYOAUTH = URL_BASE_PHP + "/account/oauth/login";
    public static final String URL_ACCOUNT_BINDBYOAUTH = URL_BASE_PHP + "/account/oauth/bind";
    public static final String URL_ACCOUNT_AUTH_CODE = URL_BASE_PHP + "/account/auth/code";
    public static final String URL_ACCOUNT_AUTHOPEN_CODE = URL_BASE_PHP + "/account/authopen/code";
    public static final String URL_ACCOUNT_AUTHOPEN_TOKEN = URL_BASE_PHP + "/account/authopen/token";
    public static final String URL_ACCOUNT_PASSWORD_REST = URL_BASE_PHP + "/account/password/reset";
    public static final String URL_ACCOUNT_PWD_CHANGE_PWD = URL_BASE_PHP + "/account/password/change";
    public static final String URL_ACCOUNT_PWD_CHANGE_SID = URL_BASE_PHP + "/account/password/change/sid";
    public static final String URL_ACCOUNT_K12_REGIST = URL_BASE_PHP + "/account/k12/register";
    public static final String URL_ACCOUNT_K12_USER_INFO = URL_BASE_PHP + "/account/k12/user/info";
    public static final String URL_ACCOUNT_K12_PCODE_GET = URL_BASE_PHP + "/account/k12/pcode";
    public static final String URL_ACCOUNT_K12_PHONENUM_LOGIN = URL_BASE_PHP + "/account/k12/login/phone";
    public static final String URL_ACCOUNT_K12_PLATFORM_LOGIN = URL_BASE_PHP + "/account/k12/login/platform";
    public static final String URL_ACCOUNT_K12_BINDPHONE = URL_BASE_PHP + "/account/k12/phone/bind";
    public static final String URL_ACCOUNT_K12_CHANGE_PHONE_ORIGIN = URL_BASE_PHP + "/account/k12/phone/change/origin";
    public static final String URL_ACCOUNT_K12_CHANGE_PHONE_NEW = URL_BASE_PHP + "/account/k12/phone/change/new";
    /**
     * Already carries a query, so join continues it with "&": .../auth?from=client&p2=...
     */
    public static final String URL_K12_ACCOUNT_AUTH = URL_BASE_PHP + "/account/k12/auth?from=client";
    public static final String URL_BIND_AUTHOR_INFO = URL_BASE_PHP + "/account/author/bind";
    public static final String URL_GET_ALI_AUTHOR_INFO = URL_BASE_PHP + "/account/author/ali";
    public static final String URL_EXP_UPLOAD = URL_BASE_PHP + "/zyapi/experience/upload";
    public static final String URL_EXP_DOWN = URL_BASE_PHP + "/zyapi/experience/down";
    public static final String URL_UPLOAD_EXPERIENCE_READ = URL_BASE_PHP + "/zyapi/experience/read/upload";
    public static final String URL_REPORT_CLIENT_CODE = URL_BASE_PHP + "/zyapi/client/code/report";

    // start, main tabs, agreements
    public static final String URL_INIT_CONFIG = URL_BASE_PHP + "/zybk/api/app/initConfig?";
    public static final String URL_GET_BOOK_CLASSFY_V5400 = URL_BASE_PHP + "/zyapi/newuser/books?ver=5400";
    public static final String URL_ONLINE_HOMEPAGE = URL_BASE_PHP + "/zybk/channel/index";
    public static final String URL_CHANNEL_NAV = URL_BASE_PHP + "/zybk/api/channel/nav";
    public static final String URL_GET_TAB_TIPS_INFO = URL_BASE_PHP + "/zyapi/mainTab/tips";
    public static final String URL_DESKTOP_MENU = URL_BASE_PHP + "/zyapi/desktop/menu?";
    public static final String URL_GET_CHALLENGE_INFO = URL_BASE_PHP + "/zyapi/challenge/info";
    public static final String URL_OPERATE_FLOAT = URL_BASE_PHP + "/zyapi/operate/float";
    public static final String URL_PRIVACY_AGREEMENT = URL_BASE_H5 + "/agreement/privacy.html";
    public static final String URL_PRIVACY_AGREEMENT_SUMMARY = URL_BASE_H5 + "/agreement/privacySummary.html";
    public static final String URL_PRIVACY_AGREEMENT_TEENAGERS = URL_BASE_H5 + "/agreement/privacyTeenagers.html";
    public static final String URL_USE_PROTOCOL = URL_BASE_H5 + "/agreement/user.html";
    public static final String URL_INFO_LIST = URL_BASE_H5 + "/agreement/infoList.html";
    public static final String URL_INFO_SDK = URL_BASE_H5 + "/agreement/sdkList.html";
    public static final String URL_HOW_TO_REMOVE_COMPONENT = URL_BASE_H5 + "/help/removeWidget.html";

    // welfare, gold, tasks
    public static final String URL_WELFARE_DEFAULT = URL_BASE_PHP + "/zybk/welfare/index?from=tab";
    public static final String URL_WELFARE_TAB_BUBBLE = URL_BASE_PHP + "/zyapi/welfare/tab/bubble";
    public static final String URL_SURPRISE_RED_PACKET = URL_BASE_H5 + "/welfare/surprise.html";
    public static final String URL_GOLD_NEWSTYLE = URL_BASE_H5 + "/welfare/half.html";
    /**
     * Ends in "?", so join puts the parameters straight after it: .../gold/config?p2=... with no
     * doubled separator.
     */
    public static final String URL_GOLD_CONFIG = URL_BASE_PHP + "/zyapi/gold/config?";
    public static final String URL_GOLD_STATUS = URL_BASE_PHP + "/zyapi/gold/status?";
    public static final String URL_GOLD_REPORT = URL_BASE_PHP + "/zyapi/gold/report";
    public static final String URL_GOLD_PUSH = URL_BASE_PHP + "/zyapi/gold/push?";
    /** The behaviour queues' uploads (BEvent), with topic and scene. */
    public static final String URL_BEHAVIOR_UPLOAD = URL_BASE_PHP + "/zybk/api/behavior/upload";
    /** The start screen's pictures, their days and actions (SplashManager). */
    public static final String URL_SPLASH_LIST = URL_BASE_PHP + "/zybk/api/splash/list";
    /** The push long connection's schedule: broker address and topics (MqttHelper). */
    public static final String URL_MQTT_SCHEDULE = URL_BASE_PHP + "/zybk/api/push/schedule";
    public static final String URL_GOLD_RECOMMEND_BOOK_PUSH = URL_BASE_PHP + "/zyapi/gold/recommendBook/push?";
    public static final String URL_GET_USR_GOLD_INFO = URL_BASE_PHP + "/zyapi/gold/user/info?";
    public static final String URL_QUERY_GOLD_DRAW_INFO = URL_BASE_PHP + "/zyapi/gold/drawInfo?";
    public static final String URL_QUERY_FINISH_READ_RC_BOOKS = URL_BASE_PHP + "/zyapi/readTask/finishRecommendBooks?";
    public static final String URL_THIRTY_DAY_TASK = URL_BASE_PHP + "/zyapi/readTask/thirtyDay?";
    public static final String URL_RECEIVE_SUMMER_TASK = URL_BASE_PHP + "/zyapi/task/summer/receive";
    public static final String URL_SIGN_DATA = URL_BASE_PHP + "/zyapi/sign/data?";
    public static final String URL_REWARD_VIDEO_REPORT = URL_BASE_PHP + "/zyapi/rewardVideo/report?";
    public static final String VIDEO_STATUS = URL_BASE_PHP + "/zyapi/video/status?";
    public static final String VIDEO_WITHDRAWAL = URL_BASE_PHP + "/zyapi/video/withdrawal?";
    public static final String USER_RETAIN = URL_BASE_PHP + "/zyapi/user/retain?";
    public static final String USER_RETAIN_REPORT = URL_BASE_PHP + "/zyapi/user/retain/report?";
    public static final String URL_READ_TIME_REPORT = URL_BASE_PHP + "/zyapi/readTime/report";
    public static final String URL_READ_TIME_DAY_INFO = URL_BASE_PHP + "/zyapi/readTime/day";
    public static final String URL_SUPER_SUBMIT = URL_BASE_PHP + "/zyapi/super/submit";

    // books and the reader
    public static final String URL_READ_BOOK = URL_BASE_PHP + "/zybk/api/book/read";
    /**
     * Ends in "bid=", so the caller appends the book id before any appendURLParam call. Otherwise
     * join adds "&p2=" right after "bid=" and bid is left empty.
     */
    public static final String URL_BOOK_ONLINE_DETAIL1 = URL_BASE_PHP + "/zybk/detail/index?bid=";
    public static final String URL_BOOK_ONLINE_DETAIL3 = URL_BASE_PHP + "/zybk/detail/page?bid=";
    /** The online page the reader goes to when it closes; "" for none. */
    public static String URL_NAVI_BOOKBROWSER_2_ONLINE = "";
    public static final String URL_COVER_DOWNLOAD = URL_BASE_PHP + "/zyapi/book/cover?bid=";
    public static final String URL_EBK3_KEY_DOWNLOAD = URL_BASE_PHP + "/zyapi/book/ebk3key?bid=";
    public static final String URL_EPUB_PUB_RES_DOWNLOAD = URL_BASE_PHP + "/zyapi/book/serial/pubRes?from=reader";
    public static final String URL_EXIST_ASSET_BOOK = URL_BASE_PHP + "/zyapi/book/asset/exist?from=reader";
    public static final String URL_BOOK_BBS = URL_BASE_PHP + "/zyapi/book/bbs?bid=";
    public static final String URL_BOOK_REWARD = URL_BASE_PHP + "/zyapi/book/reward?bid=";
    public static final String URL_BOOK_REPORT2 = URL_BASE_PHP + "/zyapi/book/report?";
    public static final String URL_FIND_ERROR = URL_BASE_PHP + "/zyapi/book/error/report";
    public static final String URL_BUTTONINFO = URL_BASE_PHP + "/zyapi/reader/buttonInfo";
    public static final String URL_BROWSER_NOTICE_BAR = URL_BASE_PHP + "/zyapi/reader/noticeBar?";
    public static final String URL_READ_MENU_OPERATION = URL_BASE_PHP + "/zyapi/reader/menuOperation?";
    public static final String URL_OPEN_BOOK_CONFIG = URL_BASE_PHP + "/zyapi/openBook/config";
    public static final String URL_COLD_START_OPEN_BOOK_CONFIG = URL_BASE_PHP + "/zyapi/coldstart/openBook/config?";
    public static final String URL_CONTINUE_READ_CONFIG = URL_BASE_PHP + "/zyapi/continueRead/config?";
    public static final String URL_CONTINUE_READ_BOOKS = URL_BASE_PHP + "/zyapi/continueRead/books?";
    public static final String URL_RECOMMEND_BOOKS = URL_BASE_PHP + "/zyapi/recommend/books?";
    public static final String URL_QUIT_APP_RECOMMEND_BOOKS = URL_BASE_PHP + "/zyapi/quit/recommendBooks?";
    public static final String URL_CHAP_UNLOCK_STATUS = URL_BASE_PHP + "/zyapi/chapter/unlockStatus";
    public static final String URL_CHAP_GIFT = URL_BASE_PHP + "/zyapi/chapter/gift?from=reader";
    public static final String URL_CHAP_COMMENT_ADD = URL_BASE_PHP + "/zyapi/comment/chapter/add?";
    /** The idea server: the user's public notes of some chapters in, other readers' counts a paragraph out. */
    public static final String URL_IDEA_SYNC = URL_BASE_PHP + "/zyapi/idea/sync";
    /** The readers' reactions (emojis) on the paragraphs of a chapter: counts out, the user's pick in. */
    public static final String URL_PARAGRAPH_EMOJI = URL_BASE_PHP + "/zyapi/idea/paragraph/emoji";
    public static final String URL_PACKORDER = URL_BASE_PHP + "/zyapi/order/pack?from=reader";
    public static final String URL_VIP_EXPIRED_TITLE = URL_BASE_PHP + "/zyapi/vip/expiredTitle?";
    public static final String URL_GET_OPEN_VIP_TAG = URL_BASE_PHP + "/zyapi/vip/openTag";
    public static final String URL_DRM_TOKEN_CARTOON_DOWNLOAD = URL_BASE_PHP + "/zyapi/drm/token/cartoon";
    /** The DRM token of a chapter of a book (bid, cid). */
    public static final String URL_DRM_TOKEN = URL_BASE_PHP + "/zyapi/drm/token";
    /** A chapter file of a serial book (bid, cid). */
    public static final String URL_CHAP_DOWNLOAD = URL_BASE_PHP + "/zyapi/book/serial/chapter";
    /** How a serial book is sold (bid), or a chapter's order (bid, cid). */
    public static final String URL_CHAP_FEE = URL_BASE_PHP + "/zyapi/book/serial/fee";
    public static final String URL_CARTOON_ASSET = URL_BASE_PHP + "/zyapi/cartoon/asset?";
    public static final String URL_CARTOON_CHAPLIST_UPDATE = URL_BASE_PHP + "/zyapi/cartoon/chapList?from=client";
    /** The check before a comic chapter's head is fetched (bid, cid); it answers the head's address. */
    public static final String URL_CARTOON_HEAD = URL_BASE_PHP + "/zyapi/cartoon/head?";
    /** A whole comic chapter to keep (bid, cid). */
    public static final String URL_CARTOON_PAINT_DOWNLOAD = URL_BASE_PHP + "/zyapi/cartoon/paint?";
    public static final String URL_VOICE_ASSET_LIST = URL_BASE_PHP + "/zyapi/voice/asset/list?from=client";
    public static final String URL_VOICE_COVER = URL_BASE_PHP + "/zyapi/voice/cover?id=";
    public static final String URL_SHORTPLAY_COVER = URL_BASE_PHP + "/zyapi/shortplay/cover?id=";
    public static final String URL_SLIDE_UP = URL_BASE_PHP + "/zyapi/shortplay/slideUp";
    /** The short plays' series (ShortPlayTabFragment). */
    public static final String URL_SHORTPLAY_LIST = URL_BASE_PHP + "/zyapi/shortplay/list";
    /** A series' episodes (play_id); without play_id the recommend feed. */
    public static final String URL_SHORTPLAY_EPISODES = URL_BASE_PHP + "/zyapi/shortplay/episodes";

    // bookshelf and cloud
    public static final String URL_BKSHELF_RECOMMEND_STATE = URL_BASE_PHP + "/zyapi/bookshelf/recommend/state";
    /** The cloud copy of the shelf: POST stores it, GET fetches it (gzip). */
    public static final String URL_BKSHELF_BACKUP = URL_BASE_PHP + "/zyapi/bookshelf/backup";
    public static final String URL_BOOK_UPDATE_REMIND = URL_BASE_PHP + "/zyapi/bookshelf/update/remind";
    public static final String URL_BOOK_UPDATE_SUBSCRIBE = URL_BASE_PHP + "/zyapi/bookshelf/update/subscribe";
    /**
     * Same path as the next constant; only the act value tells the two requests apart.
     */
    public static final String URL_GET_UPDATE_NOTIFY = URL_BASE_PHP + "/zyapi/book/updateNotify?act=get";
    public static final String URL_CHANGE_UPDATE_NOTIFY = URL_BASE_PHP + "/zyapi/book/updateNotify?act=set";
    public static final String URL_CLOUDBOOK_DETAIL = URL_BASE_PHP + "/zyapi/cloud/book/detail";
    public static final String URL_CLOUD_RESERVE = URL_BASE_PHP + "/zyapi/cloud/reserve";
    public static final String URL_BOOKLIST_SHARE = URL_BASE_PHP + "/zyapi/booklist/share?booklistId=";
    public static final String URL_SHARE_NOTE_CHECK = URL_BASE_PHP + "/zyapi/share/note/check";

    /** The parameters the server reads off every request. */
    private static String commonParams() {
        // The values go in unencoded, and they are read on each call rather than kept here.
        return "p2=" + Device.CUSTOMER_ID
                + "&p3=" + Device.APP_UPDATE_VERSION
                + "&p5=" + DeviceInfor.getLCDType()
                + "&p21=" + DeviceInfor.getNetType(APP.getAppContext());
    }

    private static String join(String url, String params) {
        // A null url becomes "", so the result starts with "?": join(null, "a=1") gives "?a=1".
        if (url == null) {
            url = "";
        }
        // A url that already ends in a separator, such as "...config?" or "...?a=1&", takes the
        // parameters directly.
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + params;
        }
        // Otherwise it uses "&" when a query exists and "?" when not. "/x?a=1" plus "b=2" gives
        // "/x?a=1&b=2", and "/x" gives "/x?b=2".
        return url + (url.contains("?") ? "&" : "?") + params;
    }

    /**
     * Appends the common parameters and, where asked and the url lacks them, the user (usr) and
     * the request's signature: timestamp, and sign over the url's sorted parameters.
     */
    public static String appendURLParam(String url, boolean withUser, boolean withSign) {
        // The common parameters are appended on every call with no check, so a url passed through
        // twice carries p2, p3, p5 and p21 twice.
        String result = join(url, commonParams());
        // The check sees anything the caller already put in the url, so a url that names a user
        // keeps it. A name that is added is URI-encoded first.
        if (withUser && !hasParam(result, "usr")) {
            result = join(result, "usr=" + Uri.encode(Account.getInstance().getUserName()));
        }
        // timestamp is appended before the signature is computed, so sign covers it along with the
        // common parameters and usr. A url that already has sign gets neither a new timestamp nor
        // a new sign.
        if (withSign && !hasParam(result, "sign")) {
            result = join(result, "timestamp=" + System.currentTimeMillis());
            // sortedQuery reads the url as it stands here, so sign is never part of what it signs.
            // The returned signature is encoded so that it stays a single parameter value.
            result = join(result, "sign=" + Uri.encode(Account.getInstance().sign(sortedQuery(result))));
        }
        return result;
    }

    private static boolean hasParam(String url, String key) {
        // Matches the name only right after "?" or "&" and right before "=": "?usr=a" counts, but
        // "?xusr=a" and "?usr" do not. Pattern.quote keeps any regex characters in the key
        // literal.
        return Pattern.compile("[?&]" + Pattern.quote(key) + "=").matcher(url).find();
    }

    /** The url's parameters as name=value, sorted by name and joined with "&". */
    private static String sortedQuery(String url) {
        // getQueryParameter returns decoded values, so the string that gets signed holds decoded
        // values, not the url's encoded text.
        Uri uri = Uri.parse(url);
        TreeMap<String, String> sorted = new TreeMap<>();
        // For a name that appears twice, only its first value is kept. The TreeMap sorts names by
        // String comparison, so "p21" comes before "p3" and "timestamp" before "usr".
        for (String name : uri.getQueryParameterNames()) {
            sorted.put(name, uri.getQueryParameter(name));
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // For "?p3=5&p2=1&usr=a" the result is "p2=1&p3=5&usr=a", with no re-encoding of the
            // values.
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    public static String appendURLParam(String url) {
        return appendURLParam(url, true, true);
    }

    public static String appendURLParamNoSign(String url) {
        return appendURLParam(url, true, false);
    }

    public static String appendURLParamAndBoxID(String url) {
        // Same result as appendURLParam(url): common parameters, user and signature.
        return appendURLParam(url);
    }

    /** Sets the parameter key of url to value, adding it where url lacks it. */
    public static String replaceUrlParam(String url, String key, String value) {
        // An empty url or key comes back unchanged, so a null url stays null.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return url;
        }
        // Group 1 keeps the separator and "key=", and the old value runs to the next "&" or "#".
        // For "/a?x=1&usr=old#top" with usr and "new", the match is "&usr=old" and the result is
        // "/a?x=1&usr=new#top". Only the first occurrence is replaced, and value goes in
        // unencoded, so UrlValidator passes Uri.encode(usr).
        Matcher m = Pattern.compile("([?&]" + Pattern.quote(key) + "=)[^&#]*").matcher(url);
        if (m.find()) {
            return url.substring(0, m.start()) + m.group(1) + value + url.substring(m.end());
        }
        // With no match the pair is appended through join, so "/a" becomes "/a?key=value".
        return join(url, key + "=" + value);
    }

    /**
     * The url without the parameters that change from one request to the next (timestamp and
     * sign), so that the same page keeps one cache key.
     */
    public static String toConversion(String url) {
        // Empty or null input is returned as it is.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // The query is cleared and rebuilt, and every other name keeps all its values.
        // appendQueryParameter encodes each decoded value again, so a kept value's text can differ
        // from its input encoding while keeping its meaning.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            // Only these two names are dropped; usr and the common parameters stay in the cache
            // key.
            if ("timestamp".equals(name) || "sign".equals(name)) {
                continue;
            }
            for (String value : uri.getQueryParameters(name)) {
                builder.appendQueryParameter(name, value);
            }
        }
        return builder.build().toString();
    }

    /** Where the app asks whether a newer version of it is out. */
    public static String getUpdateURl() {
        // A bare address, with no common parameters, user or signature added.
        return URL_BASE_PHP + "/zyapi/softUpdate/check";
    }

    /** The page where a friend can download the app. */
    public static String getShareAPkUrl() {
        // Carries only p2, unencoded, with no user or signature.
        return URL_BASE_H5 + "/share/app.html?p2=" + Device.CUSTOMER_ID;
    }

    /** The share page of a book, opened at the chapter. */
    public static String getShareBookUrl(String bookId, String chapter) {
        // bookId and chapter are inserted as given, without encoding.
        return URL_SHARE_BASE + "/share/" + bookId + "?cid=" + chapter + "&p2=" + Device.CUSTOMER_ID;
    }

    /** The books recommended to a reader who leaves the book. */
    public static String getBookQuitRecommendURL(String bookId) {
        // The book id is in place before appendURLParam runs, so join continues the query with "&"
        // (.../quitRecommend?bid=7&p2=...). The result is signed.
        return appendURLParam(URL_BASE_PHP + "/zyapi/book/quitRecommend?bid=" + bookId);
    }
}
