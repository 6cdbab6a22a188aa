package com.torbedor.iReader.plugin;

import com.dj.qinxian.fee.FeeResult;
import com.torbedor.iReader.message.data.ActionCallback;
import com.dj.qinxian.privilege.AppVipHelper;
import com.dj.qinxian.readhistory.ReadHistoryDBAdapter;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.dict.TranslateWordListener;
import com.torbedor.iReader.bookshelf.ui.MainTabNavigator;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.core.ebk3.BookDownloadManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView;

import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.cache.CacheUtils;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.analytics.SensorsDataAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's services as the plugins and the shared code reach them: context, UI thread, toasts,
 * local broadcasts, the listening alarm clock, login and privacy state, requests and pages.
 */
public class PluginRely {

    /** A request's outcome: event 0 = failed, 5 = data arrived (the second argument). */
    public interface IPluginHttpListener {
        <T> void onHttpEvent(int event, Object data, Object... objects);
    }

    /** The VIP purchase page (H5 on the backend). */
    public static final String URL_VIP_PAGE = URL.URL_BASE_PHP + "/zybk/vip/index";

    /** Ticks of the listening alarm clock, with the time left in ms (0 when it rings). */
    public interface ProxyAlarmClockCallback {
        void clockTimer(long remainingTime);

        /** The clock rang. */
        void clockTimerFinish();
    }

    public interface PaletteAsyncCallback {
        void onGenerated(int color);
    }

    public enum PaletteEnumColor {
        DOMINANT_COLOR, VIBRANT_COLOR, MUTED_COLOR
    }

    /** The bitmap's colour of the given kind, worked out off the main thread; defaultColor when it has none. */
    public static void getColorFromPaletteAsync(android.graphics.Bitmap bitmap, final PaletteEnumColor kind, final int defaultColor,
            final PaletteAsyncCallback callback) {
        androidx.palette.graphics.Palette.from(bitmap).generate(palette -> {
            int color = defaultColor;
            if (palette != null) {
                color = kind == PaletteEnumColor.VIBRANT_COLOR ? palette.getVibrantColor(defaultColor)
                        : kind == PaletteEnumColor.MUTED_COLOR ? palette.getMutedColor(defaultColor) : palette.getDominantColor(defaultColor);
            }
            callback.onGenerated(color);
        });
    }

    public interface IPluginOnNotificationApplyDialogListener {
        void onCancel();
    }

    /** Hears a chapter (or a chapter list) of a downloadable album loaded (BaseDownloadLogic). */
    public interface OnChapterLoadListener {
    }

    /** Hears an album's book info loaded (BaseDownloadLogic). */
    public interface OnLoadBookInfoListener {
    }

    /**
     * A bean from JSON: a plain object, or the body of a server reply ({"code":0,"body":{...}}).
     * A reply with another code throws JSONCodeException with its code and msg; text that is no
     * JSON throws JSONException.
     */
    public static <T> T jsonToObject(String json, Class<T> clazz) throws JSONCodeException, JSONException {
        return com.alibaba.fastjson.JSON.parseObject(String.valueOf(replyBody(json)), clazz);
    }

    /** The beans of a JSON array, or of the array a server reply carries as its body, as jsonToObject. */
    public static <T> List<T> jsonToArray(String json, Class<T> clazz) throws JSONCodeException, JSONException {
        return com.alibaba.fastjson.JSON.parseArray(String.valueOf(replyBody(json)), clazz);
    }

    private static Object replyBody(String json) throws JSONCodeException, JSONException {
        Object value = new JSONTokener(json).nextValue();
        if (value instanceof JSONObject && ((JSONObject) value).has("code") && ((JSONObject) value).has("body")) {
            JSONObject reply = (JSONObject) value;
            int code = reply.getInt("code");
            if (code != 0) {
                throw new JSONCodeException(code, reply.optString("msg"));
            }
            return reply.get("body");
        }
        if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
            throw new JSONException("not a JSON object or array: " + json);
        }
        return value;
    }

    /** Set when a request's start is taken, read by the launch-chain timing. */
    public static long requestTime;
    /** Set when the book info of the opened book arrived, read by the launch-chain timing. */
    public static long getBookTime;
    /** The last OAID error, sent with the attribution events. */
    public static String oiadErrMsg;
    /** Asks the book detail page to reload when it shows again. */
    public static boolean mRefreshBookDetail;
    /** Hears the paid results the fee queue reports outside its orders (ClubFeeHelper.notifySuccess). */
    public static ActionCallback<FeeResult> mClubFeeCallback;

    public static final String URL_BASE_PHP = URL.URL_BASE_PHP;
    public static final String URL_COVER_DOWNLOAD = URL.URL_COVER_DOWNLOAD;

    public static Context getAppContext() {
        return APP.getAppContext();
    }

    public static Activity getCurrActivity() {
        return APP.getCurrActivity();
    }

    /** The coin task of the type from the server's coin-task config, when it can be done now. */
    public static GoldTasknd getTask(int type) {
        return GoldHelper.getInstance().getTask(type);
    }

    /** Whether the reader is in its night theme. */
    public static boolean getEnableNight() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    /** Whether the user allows personalised recommendations (the settings' switch). */
    public static boolean getEnableRecommend() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableRecommend;
    }

    public static boolean isDebuggable() {
        Context context = getAppContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return isDebuggable();
    }

    public static Handler getIreaderHander() {
        return IreaderApplication.getInstance().getHandler();
    }

    public static void runOnUiThread(Runnable runnable) {
        if (runnable != null) {
            IreaderApplication.getInstance().runOnUiThread(runnable);
        }
    }

    public static long getServerTimeOrPhoneTime() {
        return Util.getServerTimeOrPhoneTime();
    }

    public static long getApplicationAttachTime() {
        return IreaderApplication.getApplicationAttachTime();
    }

    public static void showToast(int resId) {
        showToast(APP.getString(resId));
    }

    public static void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            APP.showToast(msg);
        }
    }

    public static void zyShowToast(String msg) {
        showToast(msg);
    }

    public static void showProgressDialog(String msg) {
        APP.showProgressDialog(msg);
    }

    public static void hideProgressDialog() {
        APP.hideProgressDialog();
    }

    /** The file an icon of the url is kept in (and the image cache's key for it). */
    public static String getDownloadFullIconPathHashCode(String url) {
        return PATH.getCacheDir() + CacheUtils.md5(url);
    }

    /** Loads the picture at url (scaled to at most width x height), told on the main thread. */
    public static void loadImage(String url, ZyImageLoaderListener listener, int width, int height, Bitmap.Config config) {
        ZyImageLoader.getInstance().get(url, listener, width, height, config);
    }

    /**
     * Shows the picture of the url in the view: the placeholder first, then the picture when it
     * is loaded (at most width x height when given), or the error drawable.
     */
    public static void loadImage(final ImageView view, final String url, int width, int height, int placeholderRes,
                                 final Drawable errorDrawable, Bitmap.Config config) {
        if (view == null) {
            return;
        }
        if (placeholderRes != 0) {
            view.setImageResource(placeholderRes);
        }
        view.setTag(url);
        if (url == null) {
            return;
        }
        ZyImageLoader.getInstance().get(url, new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap bitmap, String u, boolean isImmediate) {
                if (bitmap != null && url.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onError(Exception e, String u, Drawable d) {
                if (errorDrawable != null && url.equals(view.getTag())) {
                    view.setImageDrawable(errorDrawable);
                }
            }
        }, width, height, config == null ? Bitmap.Config.RGB_565 : config);
    }

    public static Drawable getDrawable(int resId) {
        return getAppContext().getResources().getDrawable(resId);
    }

    public static int getDisplayWidth() {
        return DeviceInfor.DisplayWidth();
    }

    public static int getDisplayHeight() {
        return DeviceInfor.DisplayHeight();
    }

    public static boolean isInMultiWindowMode() {
        return APP.isInMultiWindowMode;
    }

    public static boolean inQuickClick() {
        return Util.inQuickClick();
    }

    public static boolean inQuickClick(int interval) {
        return Util.inQuickClick(interval);
    }

    /** -1 without a connection, 3 on Wi-Fi, 1 on a mobile network. */
    public static int getNetType() {
        return DeviceInfor.getNetType(getAppContext());
    }

    public static int getNetTypeImmediately() {
        return DeviceInfor.getNetTypeImmediately(getAppContext());
    }

    // ---------------------------------------------------------------- user, device, privacy

    public static String getUserName() {
        return Account.getInstance().getUserName();
    }

    /** Opens the login page over the activity. */
    public static void login(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent().setClassName(activity, "com.torbedor.iReader.account.Login.ui.LoginActivity"));
        }
    }

    /**
     * Carries out a command the backend sends to the client (JSON): a Data.Charging.OrderUrl
     * opens that order page (online.ui.ActivityFee) over the current screen.
     */
    public static void invokeJavascriptActionDoCommend(String command) {
        Activity activity = getCurrActivity();
        if (activity == null || TextUtils.isEmpty(command)) {
            return;
        }
        try {
            JSONObject charging = new JSONObject(command).optJSONObject("Data");
            charging = charging == null ? null : charging.optJSONObject("Charging");
            String orderUrl = charging == null ? null : charging.optString("OrderUrl");
            if (!TextUtils.isEmpty(orderUrl)) {
                activity.startActivity(new Intent().setClassName(activity, "com.torbedor.iReader.online.ui.ActivityFee")
                        .putExtra("feeUrl", orderUrl));
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /** Today's reading seconds on this device. */
    public static int getTodayReadingTime() {
        return Util.getTodayReadingTime();
    }

    public static boolean isLoginSuccess() {
        return Account.getInstance().isLogin();
    }

    /** Whether this build ships on the Huawei store's channel; it ships under Device.CUSTOMER_ID. */
    public static boolean isHWChannel() {
        return false;
    }

    /**
     * Whether the server opened the privileged features (the short-play tab on the Huawei store's
     * channel); the start-up config this app gets carries no such switch.
     */
    public static boolean isPrivilegeSwitchOpened() {
        return false;
    }

    /** Opens the page of the address (an app page "page://main/...", a plugin page or a web page). */
    public static void startActivityOrFragment(Activity activity, String url, Bundle bundle) {
        DynamicPageLauncher.openPage(activity, url, bundle, -1, true);
    }

    /** The main screen, on the bottom tab at that place (MineRely.parseTabIndex). */
    public static void jumpToMainPage(Activity activity, int tabIndex) {
        MainTabNavigator.openTab(activity, tabIndex, null);
    }

    /** As startActivityOrFragment, its result coming back under requestCode (-1 none). */
    public static void startActivityOrFragmentForResult(Activity activity, String url, Bundle bundle, int requestCode,
                                                        boolean animate) {
        DynamicPageLauncher.openPage(activity, url, bundle, requestCode, animate);
    }

    /** Opens the VIP (privilege) order page over the current screen; the bundle goes with it. */
    public static void jumpToPrivilegeOrder(int from, boolean half, Bundle bundle) {
        AppVipHelper.getInstance().openVipPage(from, half, -1, bundle);
    }

    /** Whether the user's consent lets the app hand the device id to SDKs. */
    public static boolean isAllowIMEI() {
        return MineRely.isAllowPrivacyAndAgreement();
    }

    /** Whether the user's consent lets the app hand the Android id to SDKs. */
    public static boolean isAllowAndroid() {
        return MineRely.isAllowPrivacyAndAgreement();
    }

    /** The device id; with checkPrivacy, "" while the user's consent does not allow it. */
    public static String getIMEI(boolean checkPrivacy) {
        return checkPrivacy && !isAllowIMEI() ? "" : DeviceInfor.getIMEI();
    }

    public static String getOaid() {
        return DeviceInfor.getOaid();
    }

    // ---------------------------------------------------------------- settings

    public static boolean getSPBoolean(String key, boolean defValue) {
        return SPHelper.getInstance().getBoolean(key, defValue);
    }

    public static void setSPBoolean(String key, boolean value) {
        SPHelper.getInstance().setBoolean(key, value);
    }

    public static String getSPString(String key, String defValue) {
        return SPHelper.getInstance().getString(key, defValue);
    }

    public static void setSPString(String key, String value) {
        SPHelper.getInstance().setString(key, value);
    }

    // ---------------------------------------------------------------- requests

    /** Puts the store's book on the shelf: a row kept off it is placed there, else its file is downloaded (BookDownloadManager). */
    public static void addToBookShelf(int bookId) {
        // a book read but not added (its row kept off the shelf) is put on it; another comes from the store
        BookItem kept = bookId > 0 ? DBAdapter.getInstance().queryBookID(bookId) : null;
        if (kept != null) {
            DBAdapter.getInstance().resetTmpInsertBookIdAndPath(bookId, kept.mFile);
            if (!isExistInBookshelf(bookId)) {
                DBAdapter.getInstance().pushBookToFirstOrder(kept.mID);
            }
            return;
        }
        BookDownloadManager.getInstance().addBook(bookId);
    }

    /** A store book put on the shelf by its id as text (see addToBookShelf(int)). */
    public static void addToBookShelf(String bookId) {
        try {
            addToBookShelf(Integer.parseInt(bookId));
        } catch (NumberFormatException ignored) {
        }
    }

    /** Whether the store book is on the shelf. */
    public static boolean isExistInBookshelf(int bookId) {
        return bookId > 0 && DBAdapter.getInstance().queryALLShelfBookId().contains(bookId);
    }

    /** Whether the book is on the shelf: a store book by its id, a file by its row. */
    public static boolean isExistInBookshelf(String path, int bookId) {
        if (bookId > 0) {
            return isExistInBookshelf(bookId);
        }
        BookItem item = path == null ? null : DBAdapter.getInstance().queryBook(path);
        return item != null && !item.mShelfHide;
    }

    /** Asks the server to tell of the book's new chapters. */
    public static void subscribeBook(int bookId) {
        if (bookId > 0) {
            postUrlString(false, URL.appendURLParam(URL.URL_BOOK_UPDATE_SUBSCRIBE), null, null, "bid=" + bookId);
        }
    }

    public static void subscribeBook(String bookId) {
        try {
            subscribeBook(Integer.parseInt(bookId));
        } catch (NumberFormatException ignored) {
        }
    }

    /** The file of the store book on the device, null when it holds none. */
    public static String getBookItemFile(int bookId) {
        BookItem item = DBAdapter.getInstance().queryBookID(bookId);
        return item == null ? null : item.mFile;
    }

    /** A plugin's dictionary: whose meanings it gives, and the look-up of a word. */
    public interface IDict {
        String translateSupportBy();

        void translateWord(String word, TranslateWordListener listener);
    }

    /** The reading screen is part of the app, so a book can always be opened in it. */
    public static boolean canOpenBookBroswer() {
        return true;
    }

    /** The account's newest reading-history row of the book, null when it has none. */
    public static ReadHistoryModel getBookReadHistory(String bookId) {
        return ReadHistoryDBAdapter.getInstance().getReadHistoryByBookId(bookId);
    }

    public static boolean openBook(String pathOrUrl, boolean withAnim) {
        return BookOpener.openBook(pathOrUrl, null);
    }

    public static boolean openBook(Bundle extras, boolean withAnim) {
        return BookOpener.openBook(extras);
    }

    public static boolean openBook(ReadHistoryModel model) {
        return BookOpener.openBook(model);
    }

    public static Bundle getRecommendInfo(String key) {
        return BookOpener.getRecommendInfo(key);
    }

    public static void removeRecommendInfo(String key) {
        BookOpener.removeRecommendInfo(key);
    }

    public static String appendURLParam(String url) {
        return URL.appendURLParam(url);
    }

    public static String appendURLParam(String url, boolean withUser, boolean withSign) {
        return URL.appendURLParam(url, withUser, withSign);
    }

    /** Signs a request's parameters: adds the timestamp and the sign over them, sorted. */
    public static void addSignParam(Map<String, String> params) {
        params.put("timestamp", String.valueOf(Util.getServerTimeOrPhoneTime()));
        params.put("sign", Account.getInstance().sign(Util.getSortedParamStr(params)));
    }

    /** Signs the parameters that go onto the url. */
    public static void addSignParam(String url, Map<String, String> params) {
        addSignParam(params);
    }

    public static String appendURLParamAndBoxId(String url) {
        return URL.appendURLParamAndBoxID(url);
    }

    /** GETs the url; the listener hears 5 with the reply text, or 0 on failure. */
    public static void getUrlString(boolean cached, String url, IPluginHttpListener listener, Object tag) {
        request(cached, url, null, listener);
    }

    public static void getUrlString(int cacheMode, String url, IPluginHttpListener listener, Object tag) {
        request(cacheMode != AbsHttpChannel.CacheMode.NET_ONLY.getRequstType(), url, null, listener);
    }

    public static void getUrlString(boolean cached, boolean retry, String url, IPluginHttpListener listener, Object tag) {
        request(cached, url, null, listener);
    }

    public static void getUrlString2(boolean cached, String url, IPluginHttpListener listener, Object tag, boolean retry) {
        request(cached, url, null, listener);
    }

    /** POSTs the body (form text) to the url; the listener hears as for getUrlString. */
    public static void postUrlString(boolean cached, String url, IPluginHttpListener listener, Object tag, String body) {
        request(cached, url, body == null ? new byte[0] : body.getBytes(), listener);
    }

    private static void request(boolean cached, String url, byte[] body, final IPluginHttpListener listener) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((ch, event, obj) -> {
            if (listener != null && (event == AbsHttpChannel.EVENT_ON_ERROR || event == AbsHttpChannel.EVENT_ON_FINISH_STRING)) {
                listener.onHttpEvent(event, obj);
            }
        });
        if (body != null) {
            channel.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            channel.getUrlString(url, body);
        } else {
            // any mode but NET_ONLY keeps the reply for when the network fails
            int netOnly = AbsHttpChannel.CacheMode.NET_ONLY.getRequstType();
            channel.getUrlString(url, cached ? netOnly + 1 : netOnly, 1);
        }
    }

    // ---------------------------------------------------------------- events

    /** Reports an event of a plugin to analytics, tagged with the plugin and its version. */
    public static void adShowEvent2(Map<String, String> map, String pluginName, String pluginVersion) {
        JSONObject properties = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                properties.put(entry.getKey(), entry.getValue());
            }
            properties.put("plugin_name", pluginName);
            properties.put("plugin_ver", pluginVersion);
        } catch (org.json.JSONException e) {
            return;
        }
        SensorsDataAPI.sharedInstance().track("ad_show_event", properties);
    }

    public static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
    }

    public static void registerReceiverLocalBroadcast(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiverLocalBroadcast(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(receiver);
    }

    public static void logI(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void reportCustomErr(String tag, String type) {
        Log.e(tag, type);
    }

    public static void reportCustomErr(String tag, String type, java.util.Map<String, String> params) {
        Log.e(tag, type + " " + params);
    }

    public static void throwCustomCrash(String tag, Throwable e) {
        Log.e(tag, "custom crash", e);
    }

    // ---------------------------------------------------------------- listening alarm clock

    private static final List<ProxyAlarmClockCallback> sClockCallbacks = new ArrayList<>();
    private static long sClockEndTime;
    private static int sTimeSelectIndex;
    private static final Runnable sClockTick = new Runnable() {
        @Override
        public void run() {
            long remaining = getClockingTime();
            for (ProxyAlarmClockCallback callback : new ArrayList<>(sClockCallbacks)) {
                callback.clockTimer(remaining);
            }
            if (remaining > 0) {
                getIreaderHander().postDelayed(this, Math.min(1000, remaining));
            } else {
                sClockEndTime = 0;
                for (ProxyAlarmClockCallback callback : new ArrayList<>(sClockCallbacks)) {
                    callback.clockTimerFinish();
                }
            }
        }
    };

    /** Starts the clock: it ticks its callbacks each second and rings after the given ms. */
    public static void startAlarmClock(long millis) {
        getIreaderHander().removeCallbacks(sClockTick);
        sClockEndTime = SystemClock.elapsedRealtime() + millis;
        getIreaderHander().post(sClockTick);
    }

    public static void cancelAlarmClock() {
        getIreaderHander().removeCallbacks(sClockTick);
        sClockEndTime = 0;
    }

    /** The ms left on the clock, 0 when it does not run. */
    public static long getClockingTime() {
        return sClockEndTime == 0 ? 0 : Math.max(0, sClockEndTime - SystemClock.elapsedRealtime());
    }

    public static List<ProxyAlarmClockCallback> getAlarmClockCallbacks() {
        return sClockCallbacks;
    }

    public static void addClockTimerCallback(ProxyAlarmClockCallback callback) {
        if (callback != null && !sClockCallbacks.contains(callback)) {
            sClockCallbacks.add(callback);
        }
    }

    public static void removeClockTimerCallback(ProxyAlarmClockCallback callback) {
        sClockCallbacks.remove(callback);
    }

    /**
     * Starts the notification service of a listening type (3: read-aloud, else an audiobook) with
     * an action (its start action when none is given).
     */
    public static void startService(int type, String title, String message, String action) {
        Context context = getAppContext();
        Intent intent = new Intent(action == null || action.isEmpty() ? "com.torbedor.ireader.tts.shownotification" : action);
        intent.setClassName(context, type == 3 ? "com.torbedor.iReader.read.TtsNew.NewTTSService" : "com.torbedor.iReader.service.VoiceService");
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        context.startService(intent);
    }

    /** Runs a listening start on the main thread (the listening time is counted by TtsVipTimeManager). */
    public static void tryAddGiveTempTTSDuration(Runnable start) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            getIreaderHander().post(start);
        }
    }

    /** The entry of the clock's time list that is selected (0: off). */
    public static void setTimeSelectIndex(int index) {
        sTimeSelectIndex = index;
    }
}
