/*
 * Routes incoming deep-link URIs to the app's screens and records analytics events for each one.
 * handleSchemeUri is the entry point. It first dispatches on the URI path: open URL, book detail,
 * download, read book, ad game, or tab. It then dispatches a second time on the last path segment,
 * which covers home-screen shortcut and widget actions. The per-path handlers build server URLs
 * with appendTraceParams and log a BEvent event, while the shortcut handlers report through
 * trackClickButton. The widget TTS path sets the shared static flag
 * WidgetUtil.needOpenTTSOnOpenBookSuccess before opening a book, so the TTS start happens
 * elsewhere once the book has opened.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dj.qinxian.R;
import com.dj.qinxian.storage.BookPathChecker;
import com.dj.qinxian.bookfile.CoverFileHelper;
import com.dj.qinxian.readhistory.ReadHistoryDBAdapter;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.UrlLauncher;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.MainTabNavigator;
import com.torbedor.iReader.core.valviVio.bean.OrderExt;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.fragment.ClearCacheFragment;
import com.torbedor.iReader.ui.fragment.UnInstallFragment;
import com.torbedor.widge.widget.WelfareWidget.WelfareWidgetUtil;
import com.torbedor.widge.widget.WidgetUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetSchemeHandler {
   /**
    * Scheme names accepted by isKnownScheme; the comparison there is exact and case-sensitive.
    */
   public static final String[] SCHEMES = {"ireader",
            "djireadertf"};

    /**
     * The query key "tab" matches the same text as the last path segment of PATH_TAB, and
     * handleSchemeUri relies on that match.
     */
    public static final String KEY_TAB = "tab";
    private static final String PATH_TAB = "/tab";
    public static final String KEY_ACTION = "action";
    public static final String KEY_OPEN_WELFARE = "open_welfare";
    public static final String KEY_TASK = "task";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_REMOVE_COMPONENT = "remove_component";
    public static final String KEY_UN_INSTALL = "un_install";
    public static final String KEY_CLEAR_CACHE = "clear_cache";

    /**
     * Compared against the URI's last path segment rather than its full path, so it is handled by
     * the second dispatch chain in handleSchemeUri.
     */
    public static final String ACTION_WIDGET_READ_BOOK = "widgetreadbook";
    private static final String PATH_OPEN_AD_GAME = "/openadgame";
    public static final String PATH_READ_BOOK = "/readbook";
    private static final String PATH_OPEN_URL = "/openurl";
    private static final String PATH_DOWNLOAD_BOOK = "/downloadbook";
    private static final String PATH_SHOW_DETAIL = "/showdetail";

    /**
     * Same text as the second entry of SCHEMES.
     */
    public static final String SCHEME_TF_NAME = "djireadertf";
    public static final String KEY_ORIGIN = "origin";
    //渠道携带的用户令牌
    public static final String KEY_USER_TOKEN = "userToken";
    //渠道携带的参数
    public static final String KEY_SCENE_CODE = "sceneCode";
    public static final String KEY_FROM_SOURCE = "fromSource";
    public static final String KEY_RECOMMEND_BOOK = "recommend_book";
    public static final String KEY_FROM = "from";
    public static final String KEY_BOOK_ID = "bookid";
    public static final String KEY_PAGE_ID = "pageid";
    public static final String KEY_TYPE = "type";
    private static final String KEY_ADD_SHELF = "addshelf";
    private static final String KEY_PVER = "pver";
    public static final String KEY_CHAP_ID = "chapid";
    public static final String KEY_BOOK_NAME = "bookname";
    public static final String KEY_URL = "url";
    public static final String KEY_TRACE_ID = "traceid";
    public static final String KEY_CHAPTER_INDEX = "chapterIndex";
    public static final String KEY_READ_POSITION = "readPosition";
    public static final String KEY_BOOK_PATH = "bookPath";
    public static final String KEY_SHORTCUT_LABEL = "shortcutLabel";
    public static final String KEY_CLOSE_BACK = "closeback";
    public static final String KEY_WELFARE = "welfare";
    public static final String KEY_GOTO_LOGIN = "goto_login";

    //进入阅读界面是否为tts状态
    public static final String KEY_IS_TTS = "isTTS";

    public static final String KEY_SCHEME_WIDGET_TYPE_CLICK = "SCHEME_WIDGET_TYPE_CLICK";
    public static final String KEY_BACK_FROM = "backfrom";

    /**
     * Read both by addStartSource, to classify the start source, and by the widget read-book
     * handler, as the tracked button value.
     */
    public static final String KEY_LAUNCH_TYPE = "launchType";

    /**
     * Returns true when at least one installed activity answers an implicit intent with the given
     * action. A null or empty query result counts as false.
     */
    public static boolean canResolveIntent(String action) {
        Context context = APP.getAppContext();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                0);
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Fills start-source analytics fields from the launching intent's data URI. A missing URI
     * yields an empty path, so it falls into the final else branch. The read-book fields use
     * org.json put, which removes a key rather than storing it when the value is null.
     */
    public static void addStartSource(JSONObject jsonObject, Intent intent) throws JSONException {
        Uri uri = intent.getData();
        String bookId = "";
        String path = getUriPath(uri);
        // Only the read-book path carries book and chapter ids. For example, with path /readbook,
        // bookid=12 and launchType=tf_abc, item_id is "12" and start_source is "tf_abc". With
        // launchType=qr the QR-code label is used instead.
        if (PATH_READ_BOOK.equals(path)) {
            bookId = getQueryParam(uri, "bookid");
            String chapterId = getQueryParam(uri, "chapid");
            String launchType = getQueryParam(uri, KEY_LAUNCH_TYPE);
            jsonObject.put("item_id", bookId);
            jsonObject.put("chapters_id", chapterId);
            if ("qr".equals(launchType)) {
                jsonObject.put("start_source", "二维码启动");
            } else if (launchType != null && launchType.startsWith("tf_")) {
                jsonObject.put("start_source", launchType);
            } else {
                jsonObject.put("start_source", "链接启动");
            }
        } else {
            jsonObject.put("start_source", "主动启动");
        }
    }

    /**
     * Null or empty schemes are rejected before the loop. Otherwise the scheme must equal one of
     * SCHEMES exactly.
     */
    public static boolean isKnownScheme(String scheme) {
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        for (int i = 0; i < SCHEMES.length; i++) {
            if (SCHEMES[i].equals(scheme) ) {
                return true;
            }
        }
        return false;

    }

    /**
     * Only a null URI is mapped to an empty string. A missing key still returns null from
     * getQueryParameter, so callers must handle null as well.
     */
    public static String getQueryParam(Uri uri, String key) {
        if (uri == null) {
            return "";
        }
        return uri.getQueryParameter(key);
    }

    /**
     * Handles the home-screen task widget. The task value picks the history type bucket passed to
     * openRecentBook. The open_welfare flag is true only when the parameter parses as boolean
     * true, for example "true" or "TRUE".
     */
    private static void handleTaskWidget(Uri uri) {
        if (uri == null) {
            return;
        }
        String task = uri.getQueryParameter(KEY_TASK);
        String openWelfare = uri.getQueryParameter(KEY_OPEN_WELFARE);
        // With no task nothing happens, so the widget launch is reported only when there is a task
        // to act on.
        if (TextUtils.isEmpty(task)) {
            return;
        }
        boolean openWelfareBoolean = false;
        if (!TextUtils.isEmpty(openWelfare) && Boolean.parseBoolean(openWelfare)) {
            openWelfareBoolean = true;
        }
        WelfareWidgetUtil.INSTANCE.reportWidgetLaunch();
        switch (task) {
            case "reading":
                openRecentBook(1, openWelfareBoolean);
                break;
            case "new_user_seven_reading":
                openRecentBook(1, openWelfareBoolean);
                break;
            case "ting":
                openRecentBook(2, openWelfareBoolean);
                break;
            case "play":
                openRecentBook(3, openWelfareBoolean);
                break;
            // This task always opens with openWelfare false, whatever the query says.
            case "new_user_seven_reading_ext":
                openRecentBook(1, false);
                break;
            // Unknown task names use bucket 4, the widest history range, and also ignore
            // open_welfare.
            default:
                openRecentBook(4, false);
                break;
        }
    }

    /**
     * Collects the exchange-traffic parameters into a query fragment. Each piece begins with "&",
     * so the result is either empty or starts with "&". For example, origin=alipay with
     * sceneCode=S1 gives "&fromSource=alipay_convert&convert_tag=S1".
     */
    private static String buildExtraParams(Uri uri) {
        StringBuilder sb = new StringBuilder();
        String origin = uri.getQueryParameter(KEY_ORIGIN);
        if (!TextUtils.isEmpty(origin) && "alipay".equals(origin)) {
            LOG.I("换量", "scheme 协议拦截 --> 协议含有alipays:// 新增  &fromSource=alipay_convert");
            sb.append("&").append(KEY_FROM_SOURCE).append("=alipay_convert");
        }
        String sceneCode = uri.getQueryParameter(KEY_SCENE_CODE);
        if (!TextUtils.isEmpty(sceneCode)) {
            LOG.I("换量", "scheme 协议拦截 --> sceneCode ： " + sceneCode);
            sb.append("&").append("convert_tag").append("=")
                    .append(sceneCode);
        }
        // The token value goes into the fragment as read, but the log line masks it with
        // asterisks.
        String userToken = uri.getQueryParameter(KEY_USER_TOKEN);
        if (!TextUtils.isEmpty(userToken)) {
            LOG.I("换量", "scheme 协议拦截 --> userToken ： ***");
            sb.append("&").append("user_token").append("=")
                    .append(userToken);
        }
        return sb.toString();
    }

    /**
     * Reads the integer meta-data schemeVersion from the com.dj.qinxian package and returns it as
     * text. The result is "-1" when the package is not found or the key is absent.
     */
    private static String getSchemeVersion() {
        return "" + getMetaDataInt("com.dj.qinxian", "schemeVersion");
    }

    /**
     * Returns an empty string for a null URI, but may still return null when the URI has no path.
     */
    public static String getUriPath(Uri uri) {
        if (uri == null) {
            return "";
        }
        return uri.getPath();
    }

    /**
     * Looks up an integer in a package's manifest meta-data bundle. Both a missing package and a
     * missing key return -1. A missing package is also logged.
     */
    public static int getMetaDataInt(String list, String node) {
        try {
            PackageManager packageManager = APP.getAppContext().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(list, PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (bundle != null && bundle.containsKey(node)) {
                return bundle.getInt(node);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetaDataBundle", e.getMessage(), e);
        }
        return -1;
    }

    /**
     * Appends appkey, traceid and pageid in that order, skipping any that are empty. Every
     * addition starts with "&", so the base URL is expected to already contain a query. For
     * example, base "x?a=1" with from "f" and pageId "p" becomes "x?a=1&appkey=f&pageid=p".
     */
    private static String appendTraceParams(String traceId, String from, String pageId,String url){
        String traceUrl = url;
        if (!TextUtils.isEmpty(from)) {
            traceUrl = traceUrl + "&appkey=" + from;
        }
        if (!TextUtils.isEmpty(traceId)) {
            traceUrl = traceUrl + "&traceid=" + traceId;
        }
        if (!TextUtils.isEmpty(pageId)) {
            traceUrl = traceUrl + "&pageid=" + pageId;
        }
        return traceUrl;
    }

    /**
     * Sends a click_Item event for a home-screen long-press shortcut, with a null button label
     * replaced by an empty string. A JSONException while filling the object is swallowed, so the
     * event is still sent with whatever fields were set.
     */
    public static void trackClickButton(String button) {
        if (button == null) {
            button = "";
        }
        JSONObject param = new JSONObject();
        try {
            param.put("position","系统桌面");
            param.put("content","系统桌面长按图标");
            param.put("button",button);
        } catch (JSONException e) {

        }
        LOG.E("test_track", param.toString());
        MineRely.sensorsTrack("click_Item", param);
    }

    /**
     * The URI must not be null. A null or empty path returns before either dispatch chain runs.
     * Otherwise the path chain runs first and the shortcut chain below always runs afterwards. The
     * two chains are independent, so a URI whose path and last segment both match would trigger
     * two actions.
     */
    public static void handleSchemeUri(Activity activity, Uri uri) {
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (path.equals(PATH_OPEN_URL)) {
            handleOpenUrl(uri);
        } else if (path.equals(PATH_SHOW_DETAIL)) {
            handleDetailUri(uri);
        } else if (path.equals(PATH_DOWNLOAD_BOOK)) {
            handleDownloadUri(uri);
        } else if (path.equals(PATH_READ_BOOK)) {
            handleReadBookUri(uri);
        } else if (path.equals(PATH_OPEN_AD_GAME)) {
            // The whole raw query string, undecoded and without the "?", is passed as the target
            // for the ad-game page.
            String url = uri.getQuery();
            PluginRely.startActivityOrFragment(APP.getCurrActivity(), url, null);
        } else if (path.equals(PATH_TAB)) {
            //打开Tab页面
            String same = uri.getLastPathSegment();
            String action = uri.getQueryParameter(KEY_ACTION);
            // For the "/tab" path the last segment is "tab", so this check passes.
            // Exchange-traffic parameters take priority over any action value.
            if (TextUtils.equals(same, KEY_TAB)) {
                String tab = uri.getQueryParameter(KEY_TAB);
                LOG.I("换量", "scheme 协议拦截 --> tab  : " + tab);
                String extraParams = buildExtraParams(uri);
                LOG.I("换量", "scheme 协议拦截 --> 拼接后参数  : "+extraParams);
                if (!TextUtils.isEmpty(extraParams)) {
                    Bundle bundle = new Bundle();
                    // The fragment built by buildExtraParams, with its leading "&", is handed to
                    // the tab under this bundle key.
                    bundle.putString("param_welfare_page_token", extraParams);
                    MainTabNavigator.openTab(activity, tab, bundle);
                } else if (!TextUtils.isEmpty(action)){
                    if (action.equals("handletask")) {
                        handleTaskWidget(uri);
                    } else if (action.equals("doWelfareTask")) {
                        WelfareWidgetUtil.INSTANCE.reportWidgetLaunch();
                        String jumpKey = uri.getQueryParameter("jumpKey");
                        Bundle bundle = new Bundle();
                        // Carries the jumpKey to the welfare tab and asks it not to refresh, so
                        // the tab can jump straight to the named task.
                        bundle.putBoolean("param_welfare_hot_not_refresh", true);
                        bundle.putString("param_welfare_jump_key", jumpKey);
                        WelfareWidgetUtil.log("---goto welfare page to jump task");
                        MainTabNavigator.openTab(activity, tab, bundle);
                    } else if (action.equals("goWelfareFromWidget")) {
                        WelfareWidgetUtil.INSTANCE.reportWidgetLaunch();
                        MainTabNavigator.openTab(activity, tab);
                    }
                } else {
                    MainTabNavigator.openTab(activity, tab);
                }
            }
        }

        // Second dispatch, on the last path segment. These actions come from launcher shortcuts
        // and widgets, and each shortcut branch except login reports its label through
        // trackClickButton.
        String shortcutLabel = uri.getLastPathSegment();
        String label = uri.getQueryParameter(KEY_SHORTCUT_LABEL);
        if (TextUtils.equals(shortcutLabel, KEY_RECOMMEND_BOOK)) {
            String bookPath = uri.getQueryParameter(KEY_BOOK_PATH);
            String bookId = uri.getQueryParameter(KEY_BOOK_ID);
            if (PluginRely.isDebuggable()) {
                LOG.I("dj_shortcut", "recommend_book,bookId:" + bookId + ",bookPath:" + bookPath);
            }

            // Tries fallbacks in order: the read-history entry for this book id, then the local
            // file at bookPath if it exists, then opening the book online by id, and finally the
            // bookstore tab when neither id nor file is usable.
            ReadHistoryModel entity = null;
            if (!TextUtils.isEmpty(bookId)) {
                entity = ReadHistoryDBAdapter.getInstance().getReadHistoryByBookId(bookId);
            }
            if (entity != null) {
                PluginRely.openBook(entity);
            } else if (!TextUtils.isEmpty(bookPath) && FILE.isExist(bookPath)) {
                PluginRely.openBook(bookPath, true);
            } else if (!TextUtils.isEmpty(bookId)) {
                BookOpener.openBookByStringId(bookId, null);
            } else {
                MainTabNavigator.openTab(activity, "bookstore");
            }
            trackClickButton(label);
        } else if (TextUtils.equals(shortcutLabel, KEY_WELFARE)) {
            String url = uri.getQueryParameter(KEY_URL);
            if (PluginRely.isDebuggable()) {
                LOG.I("dj_shortcut", "welfare,url:" + url);
            }
            // A missing url, or the literal value "welfare", opens the welfare tab. Any other
            // value is launched as a dynamic page in a new activity.
            if (TextUtils.isEmpty(url) || TextUtils.equals(url, KEY_WELFARE)) {
                MainTabNavigator.openTab(activity, "welfare");
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("newActivity", true);
                DynamicPageLauncher.launch(activity, url, bundle);
            }
            trackClickButton(label);
        } else if (TextUtils.equals(shortcutLabel, KEY_CLEAR_CACHE)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("dj_shortcut", KEY_CLEAR_CACHE);
            }
            // The cache-clearing fragment can only be shown from an ActivityBase. The click is
            // still tracked when the activity is of another type.
            if (activity instanceof ActivityBase) {
                ((ActivityBase) activity).getCoverFragmentManager().startFragment(new ClearCacheFragment());
            }
            trackClickButton(label);
        } else if (TextUtils.equals(shortcutLabel, ACTION_WIDGET_READ_BOOK)) {
            handleWidgetReadBook(activity, uri);
        } else if (TextUtils.equals(shortcutLabel,KEY_REMOVE_COMPONENT)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("dj_shortcut", KEY_REMOVE_COMPONENT);
            }
            Bundle bundle = new Bundle();
            PluginRely.startActivityOrFragment(activity,URL.URL_HOW_TO_REMOVE_COMPONENT,bundle);
            trackClickButton(label);
        } else if (TextUtils.equals(shortcutLabel, KEY_UN_INSTALL)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("dj_shortcut", KEY_UN_INSTALL);
            }
            // As with clearing the cache, the uninstall fragment needs an ActivityBase host, and
            // the click is tracked either way.
            if (activity instanceof ActivityBase) {
                ((ActivityBase) activity).getCoverFragmentManager().startFragment(new UnInstallFragment());
            }
            trackClickButton(label);
        } else if (TextUtils.equals(shortcutLabel, KEY_GOTO_LOGIN)) {
            // Unlike the other shortcuts, this one does not call trackClickButton.
            gotoLogin(activity, KEY_WELFARE);
        }
    }

    /**
     * Opens the first book returned for the user's read history within a history-type range chosen
     * by type (1, 2, 3 or 4). Any other type leaves the list null, so it falls back to the
     * bookstore tab. The bookstore fallback needs a current activity and does nothing without one.
     */
    public static void openRecentBook(int type, boolean openWelfare) {
        ReadHistoryDBAdapter readHistoryDBAdapter = ReadHistoryDBAdapter.getInstance();
        List<ReadHistoryModel> historyModelList = null;
        // 按类型区间查询阅读历史
        switch (type) {
            case 1:
                // Ranges are inclusive bounds on the stored history type: bucket 1 is -1 to 25, 2
                // is 26 to 27, 3 is only 31, and 4 spans -1 to 31.
                historyModelList = readHistoryDBAdapter.getReadHistoryByTypeRange(Account.getInstance().getUserName(), -1, 25);
                break;
            case 2:
                historyModelList = readHistoryDBAdapter.getReadHistoryByTypeRange(Account.getInstance().getUserName(),
                        26, 27);
                break;
            case 3:
                historyModelList = readHistoryDBAdapter.getReadHistoryByTypeRange(Account.getInstance().getUserName(),
                        31, 31);
                break;
            case 4:
                historyModelList = readHistoryDBAdapter.getReadHistoryByTypeRange(Account.getInstance().getUserName(), -1, 31);
                break;
        }
        if (!Util.isEmpty(historyModelList)) {
            // The raw history rows are mapped through getBookItems, and that mapped list can be
            // empty even when history exists. The same bookstore fallback covers that case.
            List<ReadHistoryModel> resultList = readHistoryDBAdapter.getBookItems(historyModelList);
            if (!Util.isEmpty(resultList)) {
                LOG.I("WelfareWidgetUtil", "openRecentBookOrDrama action = " + type + ", historyModelList has data");
                ReadHistoryModel historyModel = resultList.get(0);
                WelfareWidgetUtil.INSTANCE.openBookByHistory(historyModel, openWelfare);
            } else {
                if (PluginRely.getCurrActivity() != null) {
                    LOG.I("WelfareWidgetUtil", "openRecentBookOrDrama action = " + type + ", historyModelList no data");
                    MainTabNavigator.openTab(PluginRely.getCurrActivity(), "bookstore");
                }
            }
        } else {
            if (PluginRely.getCurrActivity() != null) {
                LOG.I("WelfareWidgetUtil", "openRecentBookOrDrama action = " + type + ", historyModelList no data");
                MainTabNavigator.openTab(PluginRely.getCurrActivity(), "bookstore");
            }
        }
    }

    /**
     * Opens a promoted book in the reader. Any exception, including a non-numeric or missing
     * bookid, is caught and logged, so nothing opens and no event is sent.
     */
    private static void handleReadBookUri(Uri uri) {
        try {
            String bookId = uri.getQueryParameter(KEY_BOOK_ID);
            String bookName = uri.getQueryParameter(KEY_BOOK_NAME);
            String chapId = uri.getQueryParameter(KEY_CHAP_ID);
            String traceId = uri.getQueryParameter(KEY_TRACE_ID);
            String from = uri.getQueryParameter(KEY_FROM);
            String pageId = uri.getQueryParameter(KEY_PAGE_ID);
            String type = uri.getQueryParameter(KEY_TYPE);
            String addShelf = uri.getQueryParameter(KEY_ADD_SHELF);
            // Links whose from value is "rta" are dropped before any book is opened or logged.
            if (TextUtils.equals(from, "rta")) {
                //屏蔽rta打开书架 书籍阅读
                return;
            }
            // Integer.valueOf throws for a null or non-numeric id. That jumps to the outer catch,
            // so a bad bookid aborts the whole open.
            int bId = Integer.valueOf(bookId);
            int bType = 0;
            // A missing or bad type leaves bType at 0 and does not abort the open.
            try {
                bType = Integer.parseInt(type);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // With no chapter given, reading starts from chapter "1".
            if (TextUtils.isEmpty(chapId)) {
                chapId = "1";
            }
            // For example, bookid 100 with from "f" and traceid "t" gives URL_BUTTONINFO +
            // "?source=toufang&bid=100&cid=1&appkey=f&traceid=t".
            String baseUrl = URL.URL_BUTTONINFO + "?source=toufang&bid=" + bookId + "&cid=" + chapId;
            baseUrl = appendTraceParams(traceId, from, pageId, baseUrl);
            Bundle extras = new Bundle();
            extras.putString(Activity_BookBrowser_TXT.KEY_SOURCE, "toufang");
            extras.putString(OrderExt.INTENT_EXTRA_FROM, from);
            extras.putString(OrderExt.INTENT_EXTRA_TRACE, traceId);
            extras.putString(OrderExt.INTENT_EXTRA_PAGE, pageId);
            // Only the exact value "1" adds the book to the shelf, and this happens before the
            // reader is opened.
            if ("1".equals(addShelf)) {
                PluginRely.addToBookShelf(bId);
            }
            BookOpener.openBook(baseUrl, extras);

            HashMap<String, String> event = new HashMap<>();
            event.put("traceId", traceId);
            event.put("from", from);
            event.put("bookid", bookId);
            event.put("pageid", pageId);
            event.put("schemeVersion", getSchemeVersion());
            BEvent.event("scm_rdbook", event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the online detail page for a book id. Without a bookid nothing is opened and no
     * scm_detail event is logged.
     */
    private static void handleDetailUri(Uri uri) {
        String bookId = uri.getQueryParameter(KEY_BOOK_ID);
        String traceId = uri.getQueryParameter(KEY_TRACE_ID);
        String from = uri.getQueryParameter(KEY_FROM);
        String pageId = uri.getQueryParameter(KEY_PAGE_ID);
        boolean closeBack = uri.getBooleanQueryParameter(KEY_CLOSE_BACK, false);
        boolean backFrom = uri.getBooleanQueryParameter(KEY_BACK_FROM, false);
        if (!TextUtils.isEmpty(bookId)) {
            // The id is appended directly to URL_BOOK_ONLINE_DETAIL3, and the trace parameters
            // follow with "&".
            String baseUrl = URL.URL_BOOK_ONLINE_DETAIL3 + bookId;
            baseUrl = appendTraceParams(traceId, from, pageId, baseUrl);
            UrlLauncher.open(baseUrl);
            HashMap<String, String> event = new HashMap<>();
            event.put("bookid", bookId);
            event.put("traceId", traceId);
            event.put("from", from);
            event.put("pageid", pageId);
            event.put("schemeVersion", getSchemeVersion());
            BEvent.event("scm_detail", event);
        }
    }

    /**
     * Adds a book to the shelf, which the inline comment describes as shelving and downloading.
     * When Device.getNetType() returns -1 it shows the network-error tip and returns before
     * logging anything.
     */
    private static void handleDownloadUri(Uri uri) {
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        String bookId = uri.getQueryParameter(KEY_BOOK_ID);
        String traceId = uri.getQueryParameter(KEY_TRACE_ID);
        String from = uri.getQueryParameter(KEY_FROM);
        String pageId = uri.getQueryParameter(KEY_PAGE_ID);
        // The scm_dlbook event is logged before the id is checked, so it is recorded even for an
        // empty or non-numeric bookid.
        HashMap<String, String> event = new HashMap<>();
        event.put("traceId", traceId);
        event.put("from", from);
        event.put("bookid", bookId);
        event.put("pageid", pageId);
        event.put("schemeVersion", getSchemeVersion());
        BEvent.event("scm_dlbook", event);
        if (!TextUtils.isEmpty(bookId)) {
            try {
                // A non-numeric id throws here and is caught, so nothing is added after the event
                // has already been logged.
                int bId = Integer.parseInt(bookId);
                PluginRely.addToBookShelf(bId); //加入书架并下载
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the book behind a recommended-book widget click, either in the reader, as TTS
     * playback, or in the club player. Any exception from the id or type parsing below is caught,
     * so nothing opens and the click is not tracked.
     */
    private static void handleWidgetReadBook(Activity activity, Uri uri) {
        try {
            String bookId = uri.getQueryParameter(KEY_BOOK_ID);
            String bookName = uri.getQueryParameter(KEY_BOOK_NAME);
            String chapId = uri.getQueryParameter(KEY_CHAP_ID);
            String from = uri.getQueryParameter(KEY_FROM);
            String type = uri.getQueryParameter(KEY_TYPE);
            String isTTS = uri.getQueryParameter(KEY_IS_TTS);
            String launchType = uri.getQueryParameter(KEY_LAUNCH_TYPE);
            String chapterIndex = uri.getQueryParameter(KEY_CHAPTER_INDEX);
            String readPosition = uri.getQueryParameter(KEY_READ_POSITION);
            String bookPath = uri.getQueryParameter(KEY_BOOK_PATH);
            int index = 0;
            // A missing or non-numeric chapterIndex leaves index at 0 instead of aborting.
            try {
                index = Integer.parseInt(chapterIndex);
            } catch (NumberFormatException e) {
               e.printStackTrace();
            }
            int bId = Integer.valueOf(bookId);
            // Unlike in the read-book URI handler, a missing or bad type here aborts the whole
            // open through the outer catch.
            int bType = Integer.parseInt(type);

            if (TextUtils.isEmpty(chapId)) {
                chapId = "0";
            }

            // The click is tracked only after bookid and type have parsed. A failure while
            // building or sending this event is swallowed and does not block opening.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("position","系统桌面");
                jsonObject.put("content","点击推书组件");
                jsonObject.put("button", launchType);
                jsonObject.put("book_id",bookId);
                jsonObject.put("item_id",bookId);
                SensorsDataHelper.trackEvent2("click_Item",jsonObject);
            } catch (Exception e) {

            }


            // A non-positive id falls back to the bookstore tab, but only while the shelf guide is
            // not being shown.
            if (bId <= 0) {
                if (!GlobalFieldRely.isShowShelfGuide) {
                    MainTabNavigator.openTab(activity, "bookstore");
                }
            } else {
                if ("true".equals(isTTS)) {
                    // When a local record exists and its file is on disk, TTS starts directly from
                    // the stored read position and chapter, without opening the reader.
                    BookItem book = DBAdapter.getInstance().queryBookID(bId, 24);
                    if (book != null && FILE.isExist(book.mFile)) {
                        String coverPath = PATH.getBookCoverPath(book.mFile);
                        // A missing or invalid local cover path is replaced with the cover URL
                        // from BookshelfSyncManager.
                        if (TextUtils.isEmpty(coverPath) || !CoverFileHelper.isValidCoverPath(coverPath)) {
                            coverPath = BookshelfSyncManager.getCoverUrlForType(0, bId);
                        }
                        TTSSaveBean bean = TtsUtils.createSaveBean(book.mBookID, book.mFile,
                                book.mReadPosition, book.mCurChapIndex, book.mCurChapName, false, coverPath);

                        Bundle extras = new Bundle();
                        extras.putBoolean(CONSTANT.TTS_OPEN_IS_FIRST, false);
                        extras.putBoolean(CONSTANT.TTS_NEED_SYNCHRO_SERVER_READPOS, true);
                        extras.putLong(CONSTANT.TTS_OPEN_TIME_STAMP, book.mReadTime);
                        TtsPlayerHelper.start(bean, true, true, extras);
                    } else {
                        // Otherwise the reader is opened and this static flag is set, so TTS is
                        // started after the book opens successfully. The flag is shared state read
                        // outside this handler.
                        WidgetUtil.needOpenTTSOnOpenBookSuccess = true;
                        Bundle extras = new Bundle();
                        // A bookPath is passed to the reader only when BookPathChecker accepts it.
                        // The chapter index and read position are always passed.
                        if (BookPathChecker.isValidBookPath(bookPath)) {
                            extras.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, bookPath);
                        }
                        extras.putInt(Activity_BookBrowser_TXT.KEY_CHAPTER_INDEX, index);
                        extras.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION, readPosition);
                        BookOpener.openBook(bId, extras);
                    }
                } else {
                    // Type 26 goes to the club player page. The Intent only serves to gather
                    // extras into a Bundle for DynamicPageLauncher and is never started itself.
                    if (26 == bType) {
                        Intent intent = new Intent(activity, ClubPlayerActivity.class);
                        intent.putExtra("reqType", bType);
                        intent.putExtra("albumId", bId);
                        intent.putExtra("isPlay", true);
                        intent.putExtra("plugin_version", 0);
                        intent.putExtra("FilePath", bookPath);
                        intent.putExtra("newActivity", true);
                        DynamicPageLauncher.launch(activity,DynamicPageLauncher.getPluginPrefix("pluginwebdiff_djbookstore") + "/ClubPlayerFragment",intent.getExtras());
                    } else {
                        // Any other type opens the reader with the same extras as the TTS
                        // fallback, but without setting the TTS flag.
                        Bundle extras = new Bundle();
                        if (BookPathChecker.isValidBookPath(bookPath)) {
                            extras.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, bookPath);
                        }
                        extras.putInt(Activity_BookBrowser_TXT.KEY_CHAPTER_INDEX, index);
                        extras.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION, readPosition);
                        BookOpener.openBook(bId, extras);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null activity returns before the widget launch is reported. Otherwise the login is
     * started, and the target tab opens in the callback that runs after login.
     */
    private static void gotoLogin(Activity activity, String target) {
        if (activity == null) {
            return;
        }
        WelfareWidgetUtil.INSTANCE.reportWidgetLaunch();
        AccountHelper.loginWithDelay(activity, () -> MainTabNavigator.openTab(activity,target, null));
    }

    /**
     * Opens the url parameter after one more Uri.decode on top of the decoding getQueryParameter
     * already does. Trace parameters are then appended with "&". The scm_bkstore event carries no
     * book id.
     */
    private static void handleOpenUrl(Uri uri) {
        String url = Uri.decode(uri.getQueryParameter(KEY_URL));
        String traceId = uri.getQueryParameter(KEY_TRACE_ID);
        String from = uri.getQueryParameter(KEY_FROM);
        String pageId = uri.getQueryParameter(KEY_PAGE_ID);
        url = appendTraceParams(traceId, from, pageId, url);
        boolean closeBack = uri.getBooleanQueryParameter(KEY_CLOSE_BACK, false);
        boolean backFrom = uri.getBooleanQueryParameter(KEY_BACK_FROM, false);
        if (!TextUtils.isEmpty(url) && !closeBack && !backFrom) {
            UrlLauncher.open(url);
        } else {
            UrlLauncher.open(url);
        }
        HashMap<String, String> event = new HashMap<>();
        event.put("traceId", traceId);
        event.put("from", from);
        event.put("pageid", pageId);
        event.put("schemeVersion", getSchemeVersion());
        BEvent.event("scm_bkstore", event);
    }
}
