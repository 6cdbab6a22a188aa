/*
 * Routes deep-link URIs from links, home-screen widgets and launcher shortcuts to reader,
 * bookstore, welfare and player screens. dispatchScheme is the entry point. It first matches the
 * whole path against fixed paths such as /openurl or /readbook. It then separately matches the
 * last path segment against shortcut and widget action names. Each handler reads query parameters
 * and builds a target URL or Bundle, and most link handlers then send an analytics event carrying
 * a schemeVersion read from manifest meta-data. The class keeps no state of its own; the widget
 * TTS flag it sets is a static field of WidgetUtil.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dj.guaman.R;
import com.dj.guaman.book.BookPathUtil;
import com.dj.guaman.history.ReadHistoryManager;
import com.dj.guaman.image.ImageFileUtil;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.BookOpenRely;
import com.torbedor.iReader.Entrance.EntranceRouter;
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
import com.torbedor.iReader.plugin.dync.DynamicFragmentFactory;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.TtsControl;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.CoverDownloadSwitch;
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

public class WidgetSchemeRouter {
    // 白名单 scheme
    public static final String[] knownSchemes = {"ireader", "djireadertf"};
    /**
     * Path constants are compared with the whole of uri.getPath() in dispatchScheme, so
     * "/readbook" matches only that exact path, leading slash and letter case included.
     */
    private static final String showDetailPath = "/showdetail";
    private static final String downloadBookPath = "/downloadbook";
    private static final String openUrlPath = "/openurl";
    public static final String readBookPath = "/readbook";
    private static final String openAdGamePath = "/openadgame";
    /**
     * Action names are compared with the URI's last path segment in the second dispatch stage, not
     * with the full path, so a path such as "/a/recommend_book" still reaches the recommend
     * branch.
     */
    public static final String recommendBookAction = "recommend_book";
    public static final String welfareAction = "welfare";
    /**
     * The last segment of "/tab" is "tab", which equals tabKey, so the inner segment check in
     * dispatchScheme passes for this plain path.
     */
    private static final String tabPath = "/tab";
    public static final String clearCacheAction = "clear_cache";
    public static final String removeComponentAction = "remove_component";
    public static final String unInstallAction = "un_install";
    public static final String gotoLoginAction = "goto_login";

    // 路径参数
    public static final String widgetReadBookHost = "widgetreadbook";

    private static final String pverKey = "pver";
    public static final String tabKey = "tab";
    /**
     * The action query parameter is read only inside the /tab branch; the action names of the
     * second dispatch stage come from the path, not from this key.
     */
    public static final String actionKey = "action";
    public static final String taskKey = "task";
    public static final String openWelfareKey = "open_welfare";
    public static final String isTtsKey = "isTTS";
    public static final String launchTypeKey = "launchType";
    /**
     * Read by handleReadBook, where only the exact value "1" asks for the book to be added to the
     * shelf.
     */
    private static final String addShelfKey = "addshelf";
    public static final String chapterIndexKey = "chapterIndex";
    public static final String bookPathKey = "bookPath";
    public static final String readPositionKey = "readPosition";
    public static final String originKey = "origin";
    public static final String sceneCodeKey = "sceneCode";
    public static final String fromSourceKey = "fromSource";
    public static final String userTokenKey = "userToken";
    public static final String djiReaderTfValue = "djireadertf";
    public static final String shortcutLabelKey = "shortcutLabel";
    public static final String backFromKey = "backfrom";
    public static final String tokenKey = "token";

    public static final String bookNameKey = "bookname";
    public static final String bookIdKey = "bookid";
    public static final String chapIdKey = "chapid";
    /**
     * The from value serves both as the appkey appended by buildTraceUrl and as the "rta" marker
     * that makes handleReadBook stop early.
     */
    public static final String fromKey = "from";
    public static final String typeKey = "type";
    public static final String traceIdKey = "traceid";
    public static final String pageIdKey = "pageid";
    /**
     * Both flags are read with Uri.getBooleanQueryParameter, so a missing key gives false and any
     * value other than "false" or "0" gives true.
     */
    public static final String closeBackKey = "closeback";
    public static final String urlKey = "url";

    public static final String SCHEME_WIDGET_TYPE_CLICK = "SCHEME_WIDGET_TYPE_CLICK";



    /**
     * 从应用信息获取 meta-data(int)，不存在时返回 -1
     *
     * @param key meta-data 对应的 name
     */
    public static int getMetaDataInt(String packageName, String key) {
        // Starts at -1 so that a missing package, a missing meta-data bundle and a missing key all
        // return the same sentinel.
        int v = -1;
        try {
            PackageManager packageManager = APP.getAppContext().getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            // 访问 metaData
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                if (metaData.containsKey(key)) {
                    // Bundle.getInt returns 0 when the key holds a non-int value, so that case
                    // looks the same as a stored zero.
                    v = metaData.getInt(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Only the not-found case is caught; it is logged and -1 is returned.
            Log.e("getMetaDataBundle", e.getMessage(), e);
        }
        return v;
    }

    /**
     * 获取 path 部分
     */
    public static String getUriPath(Uri uri) {
        // Returns "" only for a null Uri; otherwise the result is whatever getPath gives, which is
        // null for opaque URIs.
        String path = "";
        if (uri != null) {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * Reads the integer schemeVersion meta-data of the fixed package and turns it into text for
     * event maps; when it is absent, events carry "-1".
     */
    private static String getSchemeVersion() {
        int intMetaDataInt = getMetaDataInt("com.dj.guaman", "schemeVersion");
        return intMetaDataInt +"";
    }

    /**
     * 处理任务协议
     */
    private static void handleTask(Uri uri) {
        // Nothing runs without a non-empty task value, and the widget launch report is sent only
        // after that check.
        if (uri == null) {
            return;
        }
        String task = uri.getQueryParameter(taskKey);
        String openWelfare = uri.getQueryParameter(openWelfareKey);
        if (TextUtils.isEmpty(task)) {
            return;
        }
        boolean openMainWelfare = false;
        // Boolean.parseBoolean accepts only "true" in any letter case, so any other open_welfare
        // value leaves the flag false.
        if (!TextUtils.isEmpty(openWelfare) && Boolean.parseBoolean(openWelfare)) {
            openMainWelfare = true;
        }
        WelfareWidgetUtil.INSTANCE.reportWidgetLaunch();
        // Each task picks a history type for openRecentBook: both reading tasks and the ext
        // variant use 1, ting uses 2, play uses 3, and any other task uses 4 without the welfare
        // flag. The ext task also drops the flag, so
        // task=new_user_seven_reading_ext&open_welfare=true opens the book without welfare.
        switch (task){
            case "new_user_seven_reading_ext":
                openRecentBook(1,false);
                break;
            case "new_user_seven_reading":
                openRecentBook(1,openMainWelfare);
                break;
            case "reading":
                openRecentBook(1,openMainWelfare);
                break;
            case "ting":
                openRecentBook(2,openMainWelfare);
                break;
            case "play":
                openRecentBook(3,openMainWelfare);
                break;
            default:
                openRecentBook(4,false);
                break;
        }
    }

    /**
     * 获取指定 key 的 Query 参数
     */
    public static String getQueryParam(Uri uri, String key) {
        // Returns "" only for a null Uri; a missing key on a real Uri yields null from
        // getQueryParameter, so callers must treat both as empty.
        String v = "";
        if (uri != null) {
            v = uri.getQueryParameter(key);
        }
        return v;
    }

    /**
     * 是否为已知 scheme
     */
    public static boolean isKnownScheme(String scheme) {
        // Matches the whole string with equals, so the check is case-sensitive: "ireader" is
        // accepted but "IREADER" is rejected.
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        boolean isKnown = false;
        for (int i = 0; i < knownSchemes.length; i++) {
            if (knownSchemes[i].equals(scheme)) {
                isKnown = true;
                break;
            }
        }
        return isKnown;
    }

    /**
     * 是否有对应 activity 组件
     */
    public static boolean hasResolvableActivity(String scheme) {
        // The string goes to the Intent(String) constructor, which sets it as the intent action.
        // The result is true when at least one activity answers that action.
        PackageManager pm = APP.getAppContext().getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(scheme), 0);
        return activities != null && activities.size() > 0;
    }

    /**
     * Builds a suffix of extra parameters for the welfare tab, each prefixed by "&". With origin
     * equal to the fixed value, sceneCode=s1 and userToken=t, the result is the fixed fromSource
     * pair followed by "&convert_tag=s1&user_token=t". With none of them the result is "", which
     * dispatchScheme treats as no conversion data. The token is masked in the log.
     */
    private static String buildConvertParams(Uri uri) {
        StringBuilder joiner = new StringBuilder();
        String origin = uri.getQueryParameter(originKey);
        if (!TextUtils.isEmpty(origin) && "alipay".equals(origin)) {
            LOG.I("换量", "scheme 协议拦截 --> 协议含有alipays:// 新增  &fromSource=alipay_convert");
            joiner.append("&fromSource=alipay_convert");
        }
        String sceneCode = uri.getQueryParameter(sceneCodeKey);
        if (!TextUtils.isEmpty(sceneCode)) {
            LOG.I("换量", "scheme 协议拦截 --> sceneCode ： " + sceneCode);
            joiner.append("&convert_tag="+sceneCode);
        }
        String userToken = uri.getQueryParameter(userTokenKey);
        if (!TextUtils.isEmpty(userToken)) {
            LOG.I("换量", "scheme 协议拦截 --> userToken ： ***");
            joiner.append("&user_token="+userToken);
        }
        return joiner.toString();
    }

    /**
     * Fills launch-source fields from the launching intent. Null intent data gives an empty path,
     * and with it the active-launch label. Only /readbook adds book and chapter ids; org.json
     * removes a key put with null, so a missing bookid leaves item_id out. launchType "qr" selects
     * the QR label, a value like "tf_feed" is stored as is, and anything else, including null,
     * gets the link label.
     */
    public static void appendStartSource(JSONObject param,Intent intent) throws JSONException {
        Uri uri = intent.getData();
        String path = getUriPath(uri);
        if (readBookPath.equals(path)) {
            String bookId = getQueryParam(uri, bookIdKey);
            String chapId = getQueryParam(uri, chapIdKey);
            String launchType = getQueryParam(uri, launchTypeKey);
            param.put("item_id",bookId);
            param.put("chapters_id",chapId);
            if ("qr".equals(launchType)) {
                param.put("start_source","二维码启动");
            } else if (launchType !=null && launchType.startsWith("tf_")) {
                param.put("start_source",launchType);
            } else {
                param.put("start_source","链接启动");
            }
        } else {
            param.put("start_source","主动启动");
        }
    }

    /**
     * Opens the online detail page for bookid with trace parameters appended; for example,
     * bookid=42&from=a gives the detail base URL plus "42&appkey=a". Without a bookid it returns
     * before scm_detail is sent, so the event records only pages that were opened.
     */
    private static void handleShowDetail(Uri uri) {
        String bookId = uri.getQueryParameter(bookIdKey);
        String traceId = uri.getQueryParameter(traceIdKey);
        String from = uri.getQueryParameter(fromKey);
        String pageId = uri.getQueryParameter(pageIdKey);
        boolean closeBack = uri.getBooleanQueryParameter(closeBackKey, false);
        boolean backFrom = uri.getBooleanQueryParameter(backFromKey, false);
        if (!TextUtils.isEmpty(bookId)) {
            EntranceRouter.openUrlFromScheme(buildTraceUrl(traceId, from, pageId,
                    URL.URL_BOOK_ONLINE_DETAIL3 + bookId), closeBack, backFrom, from, false);
        } else {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("bookid", bookId);
        map.put("traceId", traceId);
        map.put("from", from);
        map.put("pageid", pageId);
        map.put("schemeVersion", getSchemeVersion());
        BEvent.event("scm_detail", map);
    }

    /**
     * Type selects the history range queried for the current user: 1 asks for -1 to 25, 2 for 26
     * to 27, 3 for 31 only, and 4 for -1 to 31. Any other type leaves the list null and goes
     * straight to the bookstore fallback.
     */
    public static void openRecentBook(int type,boolean openMainWelfare) {
        List<ReadHistoryModel> readHistory = null;
        switch (type) {
            case 1: {
                readHistory = ReadHistoryManager.getInstance().queryHistoryByType(Account.getInstance().getUserName(), -1, 25);
                break;
            }
            case 2: {
                readHistory = ReadHistoryManager.getInstance().queryHistoryByType(Account.getInstance().getUserName(), 26, 27);
                break;
            }
            case 3: {
                readHistory = ReadHistoryManager.getInstance().queryHistoryByType(Account.getInstance().getUserName(), 31, 31);
                break;
            }
            case 4: {
                readHistory = ReadHistoryManager.getInstance().queryHistoryByType(Account.getInstance().getUserName(), -1 ,31);
                break;
            }
        }
        if (!Util.isEmpty(readHistory)) {
            // The raw result is filtered again and only the first remaining entry is opened, so
            // the order returned by the history manager decides which book wins.
            List<ReadHistoryModel> result = ReadHistoryManager.getInstance().filterHistory(readHistory);
            if (!Util.isEmpty(result)) {
                LOG.I("WelfareWidgetUtil","openRecentBookOrDrama action = "+ type + ", historyModelList has data");
                ReadHistoryModel history = result.get(0);
                WelfareWidgetUtil.INSTANCE.openBookByHistory(history,openMainWelfare);
            } else {
                // With no current activity this fallback does nothing, so the tap opens no screen
                // at all.
                if (PluginRely.getCurrActivity() != null) {
                    //历史为空 进入书城
                    LOG.I("WelfareWidgetUtil","openRecentBookOrDrama action = "+ type + ", historyModelList no data");
                    MainTabNavigator.switchTab(PluginRely.getCurrActivity(), "bookstore");
                }
            }
        } else {
            if (PluginRely.getCurrActivity() != null) {
                //历史为空 进入书城
                LOG.I("WelfareWidgetUtil","openRecentBookOrDrama action = "+ type + ", historyModelList no data");
                MainTabNavigator.switchTab(PluginRely.getCurrActivity(), "bookstore");
            }
        }
    }

    /**
     * 桌面图标长按事件埋点上报
     */
    public static void trackDesktopLongPress(String type) {
        // Null becomes "" so that the button field is always present. JSON errors are ignored, and
        // the object, possibly partial, is still sent as a click_Item event.
        if (type == null) {
            type = "";
        }
        JSONObject object = new JSONObject();
        try {
            object.put("position", "系统桌面");
            object.put("content", "系统桌面长按图标");
            object.put("button", type);
        } catch (JSONException ignore) {
        }
        LOG.E("test_cym", object.toString());
        MineRely.sensorsTrack("click_Item", object);
    }

    /**
     * Serves the widget read-book action. The outer try means that any failure abandons the whole
     * tap after printing the stack trace, and the click event may not be sent.
     */
    private static void handleWidgetReadBook(Activity activity, Uri uri) {
        try {
            String bookId = uri.getQueryParameter(bookIdKey);
            String bookName = uri.getQueryParameter(bookNameKey);
            String chapId = uri.getQueryParameter(chapIdKey);
            String from = uri.getQueryParameter(fromKey);
            String type = uri.getQueryParameter(typeKey);
            String isTTS = uri.getQueryParameter(isTtsKey);
            String launchType = uri.getQueryParameter(launchTypeKey);
            String chapterIndex = uri.getQueryParameter(chapterIndexKey);
            String readPosition = uri.getQueryParameter(readPositionKey);
            String bookPath = uri.getQueryParameter(bookPathKey);
            int chapterIndexInt = 0;
            // A bad or missing chapterIndex is tolerated and falls back to chapter 0.
            try {
                chapterIndexInt = Integer.parseInt(chapterIndex);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Unlike chapterIndex, bookid and type are not guarded one by one: bookid=abc or a
            // missing type throws here and jumps to the outer catch.
            int bookIdNum = Integer.valueOf(bookId);
            int typeInt = Integer.parseInt(type);
            if (TextUtils.isEmpty(chapId)) {
                chapId = "";
            }
            //上报点击
            try {
                // The click report has its own try, so a tracking failure does not stop the book
                // from opening.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("position", "系统桌面");
                jsonObject.put("content", "点击推书组件");
                jsonObject.put("button", launchType);
                jsonObject.put("book_id", bookId);
                jsonObject.put("item_id", bookId);
                SensorsDataHelper.trackEvent2("click_Item", jsonObject);
            } catch (Exception e) {
            }

            // A non-positive id means there is no concrete book, so the user goes to the bookstore
            // tab. While the shelf guide is showing, nothing opens at all.
            if (bookIdNum <= 0) {
                if (!GlobalFieldRely.isShowShelfGuide) {
                    MainTabNavigator.switchTab(activity,"bookstore");
                }
            } else {
                if ("true".equals(isTTS)) {//开始听书
                    BookItem bookItem = DBAdapter.getInstance().queryBookID(bookIdNum, 24);
                    // Speech can start directly only when the book is already stored and its file
                    // exists on disk.
                    if (bookItem == null || !FILE.isExist(bookItem.mFile)) {
                        // Otherwise the static widget flag asks for speech once the book opens. It
                        // is set before openLocalBook is called, so it is already true when the
                        // open completes.
                        WidgetUtil.needOpenTTSOnOpenBookSuccess = true;
                        Bundle bd = new Bundle();
                        // bookPath is forwarded only when BookPathUtil accepts it. Chapter index
                        // and read position are always passed, and the read position may be null.
                        if (BookPathUtil.isValidBookPath(bookPath)) {
                            bd.putString(Activity_BookBrowser_TXT.EXTRA_BOOK_PATH, bookPath);
                        }
                        bd.putInt(Activity_BookBrowser_TXT.EXTRA_CHAPTER_INDEX, chapterIndexInt);
                        bd.putString(Activity_BookBrowser_TXT.EXTRA_READ_POSITION, readPosition);
                        BookOpenRely.openLocalBook(bookIdNum, bd);
                    } else {
                        String coverPath = PATH.getBookCoverPath(bookItem.mFile);
                        // A local cover that is missing or not a valid image is replaced by a
                        // cover URL built from the book id.
                        if (TextUtils.isEmpty(coverPath) || !ImageFileUtil.isValidImage(coverPath)) {
                            coverPath = ShelfDataManager.getCoverUrl(0, bookIdNum);
                        }
                        // The TTS bean resumes from the stored item's position and chapter, not
                        // from the URI's chapterIndex or readPosition.
                        TTSSaveBean ttsSaveBean = CoverDownloadSwitch
                                .buildSaveBean(bookItem.mBookID, bookItem.mFile, bookItem.mReadPosition, bookItem.mCurChapIndex,
                                        bookItem.mCurChapName, false, coverPath);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(CONSTANT.TTS_OPEN_IS_FIRST, false);
                        bundle.putBoolean(CONSTANT.TTS_NEED_SYNCHRO_SERVER_READPOS, true);
                        bundle.putLong(CONSTANT.TTS_OPEN_TIME_STAMP, bookItem.mReadTime);
                        TtsControl.startTts(ttsSaveBean, true, true, bundle);
                    }
                } else {
                    // Type 26 is routed to the player page of the bookstore plugin. The Intent
                    // serves only to carry its extras, which become the page arguments.
                    if (26 == typeInt) {
                        //听书
                        Intent intent =new Intent(activity, ClubPlayerActivity.class);
                        intent.putExtra("reqType" , typeInt);
                        intent.putExtra("albumId" , bookIdNum);
                        intent.putExtra("isPlay" , true);
                        intent.putExtra("plugin_version" , 0);
                        intent.putExtra("FilePath" , bookPath);
                        intent.putExtra("newActivity" , true);
                        DynamicFragmentFactory.openPage(activity,
                                DynamicFragmentFactory.getPluginPath("pluginwebdiff_djbookstore") +
                                        "/ClubPlayerFragment", intent.getExtras());
                    } else {
                        // Every other type opens the local reader with the same arguments as the
                        // TTS fallback but without setting the TTS flag.
                        Bundle bd = new Bundle();
                        if (BookPathUtil.isValidBookPath(bookPath)) {
                            bd.putString(Activity_BookBrowser_TXT.EXTRA_BOOK_PATH, bookPath);
                        }
                        bd.putInt(Activity_BookBrowser_TXT.EXTRA_CHAPTER_INDEX, chapterIndexInt);
                        bd.putString(Activity_BookBrowser_TXT.EXTRA_READ_POSITION, readPosition);
                        BookOpenRely.openLocalBook(bookIdNum, bd);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理 URL
     */
    private static void handleOpenUrl(Uri uri) {
        // The url parameter is decoded again after getQueryParameter's own decoding, then trace
        // parameters are appended. It is opened through openUrl only when the url is non-empty and
        // neither closeback nor backfrom is set. Every other case, including an empty url, goes to
        // openUrlFromScheme. scm_bkstore is sent in all cases.
        String url = Uri.decode(uri.getQueryParameter(urlKey));
        String traceId = uri.getQueryParameter(traceIdKey);
        String from = uri.getQueryParameter(fromKey);
        String pageId = uri.getQueryParameter(pageIdKey);
        url = buildTraceUrl(traceId, from, pageId, url);
        boolean closeBack = uri.getBooleanQueryParameter(closeBackKey, false);
        boolean backFrom = uri.getBooleanQueryParameter(backFromKey, false);
        if (!TextUtils.isEmpty(url) && !closeBack && !backFrom) {
            EntranceRouter.openUrl(APP.getCurrActivity(), url);
        } else {
            EntranceRouter.openUrlFromScheme(url, closeBack, backFrom, from, false);
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("traceId", traceId);
        map.put("from", from);
        map.put("pageid", pageId);
        map.put("schemeVersion", getSchemeVersion());
        BEvent.event("scm_bkstore", map);
    }

    /**
     * Appends each non-empty value as "&name=value" in the order appkey, traceid, pageid, with no
     * encoding and no check for an existing query. For example, url "u?b=1" with appkey "a", empty
     * traceId and pageid "p" gives "u?b=1&appkey=a&pageid=p".
     */
    private static String buildTraceUrl(String traceId, String appkey, String pageid, String url) {
        String u = url;
        if (!TextUtils.isEmpty(appkey)) {
            u += "&appkey=" + appkey;
        }
        if (!TextUtils.isEmpty(traceId)) {
            u += "&traceid=" + traceId;
        }
        if (!TextUtils.isEmpty(pageid)) {
            u += "&pageid=" + pageid;
        }
        return u;
    }

    /**
     * 按 path 和最后一段路径分发 scheme 协议
     */
    public static void dispatchScheme(Activity activity, Uri uri) {
        // A null or empty path stops here, so neither stage runs. The path chain then picks at
        // most one link handler.
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (path.equals(openUrlPath)) {
            handleOpenUrl(uri);
        } else if (path.equals(showDetailPath)) {
            handleShowDetail(uri);
        } else if (path.equals(downloadBookPath)) {
            handleDownloadBook(uri);
        } else if (path.equals(readBookPath)) {
            handleReadBook(uri);
        } else if (path.equals(openAdGamePath)) {
            // The decoded query string itself is handed over as the target to start.
            PluginRely.startActivityOrFragment(APP.getCurrActivity(), uri.getQuery(), null);
        } else if (path.equals(tabPath)) {
            String lastSegment = uri.getLastPathSegment();
            String action = uri.getQueryParameter(actionKey);
            // The tab branch runs only when the last segment is exactly "tab", as it is for the
            // plain /tab path.
            if (TextUtils.equals(lastSegment, tabKey)) {
                String tab = uri.getQueryParameter(tabKey);
                LOG.I("换量", "scheme 协议拦截 --> tab  : "+tab);
                String p = buildConvertParams(uri);
                LOG.I("换量", "scheme 协议拦截 --> 拼接后参数  : "+p.replaceAll("user_token=[^&]*", "user_token=***"));
                // Conversion parameters take priority over action. A URI with both sceneCode and
                // action=handletask opens the tab with the token bundle and never runs the task.
                // With neither, the tab is simply switched to.
                if (!TextUtils.isEmpty(p)) {
                    Bundle b = new Bundle();
                    b.putString("param_welfare_page_token", p);
                    MainTabNavigator.openTab(activity, tab, b);
                } else if (!TextUtils.isEmpty(action)) {
                    // Action values other than the three handled here fall through and do nothing.
                    if (action.equals("handletask")) {
                        handleTask(uri);
                    } else if (action.equals("doWelfareTask")) {
                        WelfareWidgetUtil.INSTANCE.reportWidgetLaunch();
                        String jumpKey = uri.getQueryParameter("jumpKey");
                        Bundle b = new Bundle();
                        // The tab is opened without a hot refresh, and jumpKey, possibly null, is
                        // passed on to select the task.
                        b.putBoolean("param_welfare_hot_not_refresh", true);
                        b.putString("param_welfare_jump_key", jumpKey);
                        WelfareWidgetUtil.log("---goto welfare page to jump task");
                        MainTabNavigator.openTab(activity, tab, b);
                    } else if (action.equals("goWelfareFromWidget")) {
                        //点击到福利页面
                        WelfareWidgetUtil.INSTANCE.reportWidgetLaunch();
                        MainTabNavigator.switchTab(activity, tab);
                    }
                } else {
                    MainTabNavigator.switchTab(activity, tab);
                }
            }
        }
        // Second stage: it runs after the path stage for every URI with a non-empty path and is
        // keyed on the last segment. For /tab the segment "tab" matches none of these names, so
        // only one stage acts on it.
        String action = uri.getLastPathSegment();
        String shortLable = "";
        shortLable = uri.getQueryParameter(shortcutLabelKey);
        if (TextUtils.equals(action, recommendBookAction)) {
            String bookPath = uri.getQueryParameter(bookPathKey);
            String bookId = uri.getQueryParameter(bookIdKey);
            if (PluginRely.isDebuggable()) {
                LOG.I("dj_shortcut", recommendBookAction +",bookId:"+bookId+",bookPath:"+bookPath);
            }
            ReadHistoryModel historyModel = null;
            // Preference order: a history record for bookid, then an existing file at bookPath,
            // then an online open by bookid, and the bookstore tab only when neither value is
            // present.
            if (!TextUtils.isEmpty(bookId)) {
                historyModel = ReadHistoryManager.getInstance().queryHistoryByBookId(bookId);
            }
            if (null != historyModel) {
                PluginRely.openBook(historyModel);
            } else {
                if (!TextUtils.isEmpty(bookPath) && FILE.isExist(bookPath)) {
                    PluginRely.openBook(bookPath, true);
                } else if(!TextUtils.isEmpty(bookId)) {
                    BookOpenRely.openOnlineBook(bookId, null);
                }else{
                    MainTabNavigator.switchTab(activity,"bookstore");
                }
            }
            // Every shortcut branch except widget read and login reports the long press with the
            // shortcut label; a missing label becomes "".
            trackDesktopLongPress(shortLable);
        } else if (TextUtils.equals(action, welfareAction)) {
            String url = uri.getQueryParameter(urlKey);
            if (PluginRely.isDebuggable()) {
                LOG.I("dj_shortcut", welfareAction + ",url:" + url);
            }
            // A url equal to the action name itself is treated as absent and falls back to the
            // welfare tab.
            if(!TextUtils.isEmpty(url) && !TextUtils.equals(url, welfareAction)){
                Bundle bundle = new Bundle();
                bundle.putBoolean("newActivity", true);
                DynamicFragmentFactory.openPage(activity, url, bundle);
            } else {
                MainTabNavigator.switchTab(activity,"welfare");
            }
            trackDesktopLongPress(shortLable);
        } else if (TextUtils.equals(action, clearCacheAction)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("dj_shortcut", clearCacheAction);
            }
            // The cache page and the uninstall page open only from an ActivityBase host. With any
            // other activity no page opens, but the long press is still reported.
            if (activity instanceof ActivityBase) {
                ((ActivityBase)activity).getCoverFragmentManager().startFragment(new ClearCacheFragment());
            }
            trackDesktopLongPress(shortLable);
        } else if (TextUtils.equals(action, widgetReadBookHost)) {
            handleWidgetReadBook(activity, uri);
        }else if (TextUtils.equals(action, removeComponentAction)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("dj_shortcut", removeComponentAction);
            }
            Bundle bundle = new Bundle();
            PluginRely.startActivityOrFragment(activity, URL.URL_HOW_TO_REMOVE_COMPONENT, bundle);
            trackDesktopLongPress(shortLable);
        }  else if (TextUtils.equals(action, unInstallAction)) {
            if (PluginRely.isDebuggable()) {
                LOG.I("dj_shortcut", unInstallAction);
            }
            if (activity instanceof ActivityBase) {
                ((ActivityBase)activity).getCoverFragmentManager().startFragment(new UnInstallFragment());
            }
            trackDesktopLongPress(shortLable);
        } else if (TextUtils.equals(action, gotoLoginAction)) {
            // The welfare action name doubles as the tab to open once the user is logged in.
            loginThenOpenWelfare(activity, welfareAction);
        }
    }

    /**
     * A null activity returns before the launch report. The tab opens only through the callback
     * given to runIfLoggedIn.
     */
    private static void loginThenOpenWelfare(Activity activity,String page) {
        if (activity == null) {
            return;
        }
        WelfareWidgetUtil.INSTANCE.reportWidgetLaunch();
        AccountHelper.runIfLoggedIn(activity,() -> { MainTabNavigator.openTab(activity,page,null);});
    }

    /**
     * 处理下载书籍
     */
    private static void handleDownloadBook(Uri uri) {
        // When Device.getNetType returns -1, the network-error toast is shown and nothing else
        // runs, not even the event. Otherwise scm_dlbook is sent even for an empty bookid, and the
        // shelf add runs only for a numeric id; bookid=abc is logged and then dropped.
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        String bookId = uri.getQueryParameter(bookIdKey);
        String traceId = uri.getQueryParameter(traceIdKey);
        String from = uri.getQueryParameter(fromKey);
        String pageId = uri.getQueryParameter(pageIdKey);
        HashMap<String, String> map = new HashMap<>();
        map.put("traceId", traceId);
        map.put("from", from);
        map.put("bookid", bookId);
        map.put("pageid", pageId);
        map.put("schemeVersion", getSchemeVersion());
        BEvent.event("scm_dlbook", map);

        if (!TextUtils.isEmpty(bookId)) {
            try {
                int id = Integer.parseInt(bookId);
                PluginRely.addToBookShelf(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * from=rta returns at once with no event. chapid defaults to "1", so bookid=7 gives a
     * button-info URL ending "bid=7&cid=1" plus any trace parameters. addshelf must be exactly "1"
     * for the book to be added. A non-numeric bookid or a missing type throws into the catch, so
     * neither the open nor scm_rdbook happens.
     */
    private static void handleReadBook(Uri uri) {
        try {
            // 请求参数
            String bookId = uri.getQueryParameter(bookIdKey);
            String bookName = uri.getQueryParameter(bookNameKey);
            String chapId = uri.getQueryParameter(chapIdKey);
            String traceId = uri.getQueryParameter(traceIdKey);
            String from = uri.getQueryParameter(fromKey);
            String pageId = uri.getQueryParameter(pageIdKey);
            String type = uri.getQueryParameter(typeKey);
            String addShelf = uri.getQueryParameter(addShelfKey);
            if(TextUtils.equals(from, "rta")){
                return;
            }
            int bookIdNum = Integer.valueOf(bookId);
            int typeInt = Integer.parseInt(type);
            if (TextUtils.isEmpty(chapId)) {
                chapId = "1";
            }
            String url = URL.URL_BUTTONINFO + "?source=toufang&bid=" + bookId + "&cid=" + chapId;
            url = buildTraceUrl(traceId, from, pageId, url);
            Bundle b = new Bundle();
            b.putString(Activity_BookBrowser_TXT.EXTRA_OPEN_SOURCE, "toufang");
            b.putString(OrderExt.INTENT_EXTRA_FROM, from);
            b.putString(OrderExt.INTENT_EXTRA_TRACE, traceId);
            b.putString(OrderExt.INTENT_EXTRA_PAGE, pageId);
            SchemeBookOpener.openBook(bookIdNum, bookName, typeInt,
                    url, "1".equals(addShelf), b);
            HashMap<String, String> map = new HashMap<>();
            map.put("traceId", traceId);
            map.put("from", from);
            map.put("bookid", bookId);
            map.put("pageid", pageId);
            map.put("schemeVersion", getSchemeVersion());
            BEvent.event("scm_rdbook", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
