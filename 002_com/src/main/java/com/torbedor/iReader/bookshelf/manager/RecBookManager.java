/*
 * Decides when to show a recommended-book dialog and supplies it with books, keeping all state in
 * static fields. A daily counter under sp_key_rec_book_dialog_count gates entry, and showRecDialog
 * raises it after each show. onFragmentShown first checks the stored cold date, the counter and a
 * signed-in user. It then asks the server for yesterday's reading time and loads only when that
 * time is under MIN_READ_TIME. showForSource and showForLibrary set position and load directly.
 * loadRecBooks refills recBooks and posts showRecDialog to the UI thread, which cycles through the
 * list with rotateIndex.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.RecBookDialog;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.JsonResponseCallback;
import com.torbedor.iReader.read.task.RecBookFetcher;
import com.torbedor.iReader.sign.SignUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecBookManager {
    /**
     * Refilled on each successful fetch; showRecDialog rotates through it.
     */
    public static final ArrayList<RecBook> recBooks = new ArrayList<>();
    /**
     * 统计前一天的用户阅读时间
     * 如果 <20 就弹出窗口
     */
    private static final int MIN_READ_TIME = 20;
    public static final String TAG = "RecBookDialog";
    /**
     * 24 hours in milliseconds, 86,400,000, which fits in an int.
     */
    private static final int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * Next index to show. It is not reset when the list is refilled, so rotation continues where
     * it stopped and wraps if the new list is shorter.
     */
    private static int rotateIndex;
    /**
     * Set to 1 by onFragmentShown and to the caller's value by showForSource (2 from
     * showForLibrary), and read when showRecDialog builds the dialog; the last write before a show
     * wins.
     */
    public static int position;

    /**
     * 今日还未弹窗
     *
     * @return true 今日可以弹出推荐窗口
     */
    public static boolean isRecDialogAllowed() {
        // Allowed only while today's count for this key is below 1; showRecDialog raises it after
        // each show.
        long count = AdUtil.getTodayCount("sp_key_rec_book_dialog_count");
        if (count >= 1) {
            return false;
        }
        return true;
    }

    /**
     * Returns the current index and then advances it. Once the index reaches the list size, it
     * returns 0 and sets the next index to 1: with 3 books the sequence is 0, 1, 2, 0, 1, 2. The
     * caller checks that the list is not empty first.
     */
    private static int nextRecIndex() {
        if (rotateIndex >= recBooks.size()) {
            rotateIndex = 1;
            return 0;
        }
        return rotateIndex++;
    }

    /**
     * @return true 表示今日日期与记录的日期不同
     */
    private static boolean isColdDateStale() {
        // Compares today's date with the stored cold date, ignoring case; any mismatch, not only a
        // later day, counts as stale.
        SPHelperTemp sp = SPHelperTemp.getInstance();
        String currentDate = SignUtil.getTodayDate();
        String date = sp.getString("sp_key_rec_book_dialog_cold_date", "");
        boolean isStale = !currentDate.equalsIgnoreCase(date);
        return isStale;
    }

    /**
     * 检查前一天的阅读时间
     */
    private static void checkYesterdayReadTime(final Activity activity) {
        Map<String, String> param = new HashMap<>();
        param.put("usr", Account.getInstance().getUserName());
        // Yesterday is the fixed timestamp minus ONE_DAY_MILLIS, formatted as yyyy-MM-dd.
        param.put("date", Util.getTimeFormatStr(new Date(DATE.getFixedTimeStamp() - ONE_DAY_MILLIS), "yyyy-MM-dd"));
        param.put("actions", "reading");
        try {
            String url = PluginRely.appendURLParam(URL.URL_READ_TIME_DAY_INFO);
            // Adds the app id only when the common parameters lack it, so it is not sent twice.
            if (!url.contains("&p29=")) {
                url += "&p29=" + Device.getAppId();
            }
            // Signing runs before the map is turned into the query string, so any entries it adds
            // to the map are sent.
            AccountHandler.signWithQueryParams(url, param);
            String urlStr = url + "&" + Util.getUrledParamStr(param, "usr");
            PluginRely.getUrlString(false, PluginRely.appendURLParam(urlStr),
                    new PluginRely.IPluginHttpListener() {
                        @Override
                        public void onHttpEvent(int eventId, Object msg, Object... attachData) {
                            // Only the finished-string event is handled; every other event is
                            // ignored.
                            if (eventId == AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                                try {
                                    LOG.D(TAG, "前一天阅读时间结果：" + msg);
                                    JSONObject jsonObject = new JSONObject((String) msg);
                                    int code = jsonObject.optInt("code");
                                    if (code == 0) {
                                        JSONObject body = jsonObject.optJSONObject("body");
                                        if (body != null) {
                                            int readTime = body.optInt("total_time");
                                            // Loading happens only for a code-0 reply whose body
                                            // total_time is below MIN_READ_TIME; a missing
                                            // total_time reads as 0 and so also triggers loading.
                                            if (readTime < MIN_READ_TIME) {
                                                loadRecBooks(activity);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    LOG.e(e);
                                }
                            }
                        }
                    }, null);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Same daily gate as isRecDialogAllowed, then records the caller's position before loading.
     */
    public static void showForSource(Activity activity, int p) {
        long count = AdUtil.getTodayCount("sp_key_rec_book_dialog_count");
        if (count >= 1) {
            return;
        }
        position = p;
        loadRecBooks(activity);
    }

    public static void loadRecBooks(Activity activity) {
        if (activity == null) {
            return;
        }
        // 如果已经弹过点击返回键 则不弹出推荐看看
        long count = AdUtil.getTodayCount("sp_exit_app_dialog_show_count");
        if (count >= 1) {
            return;
        }
        RecBookFetcher fetcher = new RecBookFetcher();
        // Nothing happens on failure, because onFail is empty; recBooks and the UI stay as they
        // were.
        fetcher.fetch("power_up_recommend_v3", new JsonResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            int code = jsonObject.optInt("code", -1);
                            if (code == 0) {
                                JSONObject body = jsonObject.getJSONObject("body");

                                JSONArray books = body.getJSONArray("books");
                                // The list is cleared only after body and books have been read, so
                                // a reply missing either keeps the previous list; an error on one
                                // element leaves the list partly filled.
                                recBooks.clear();
                                for (int i = 0; i < books.length(); i++) {
                                    JSONObject bookJson = books.getJSONObject(i);
                                    RecBook book = RecBook.fromJson(bookJson);
                                    recBooks.add(book);
                                }
                                // Parsing runs in the fetch callback, and the dialog is then
                                // posted to the UI thread.
                                PluginRely.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showRecDialog(activity, null);
                                    }
                                });
                            } else {
                                // Caught and ignored just below, so a non-zero code shows nothing.
                                throw new JSONCodeException(code, jsonObject.optString("msg"));
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onFail() {
                    }
                }
                , null);
    }

    /**
     * Acts only for BookLibraryFragment, and only when the stored cold date differs from today, no
     * dialog has been shown today and a user name is set.
     */
    public static void onFragmentShown(Activity activity, String fragment) {
        if ("BookLibraryFragment".equals(fragment)) {
            if (isColdDateStale()) {
                if (isRecDialogAllowed()) {
                    if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
                        position = 1;
                        checkYesterdayReadTime(activity);
                    }
                }
            }
        }
    }

    public static void showForLibrary(Activity activity) {
        showForSource(activity, 2);
    }


    /**
     * Returns at once when recBooks is empty; otherwise it opens on the next rotation index, and
     * the daily count is raised only after show().
     */
    public static void showRecDialog(@NonNull final Activity activity, final RecDialogCloseListener closeListener) {
        if (Util.isEmpty(recBooks)) {
            return;
        }
        RecBookDialog dialog = new RecBookDialog(activity);

        int recIndex = nextRecIndex();
        dialog.setPosition(position);
        dialog.setRecBook(recBooks.get(recIndex), recIndex);
        dialog.setListener(new RecBookDialog.RecBookDialogListener() {
            @Override
            public void onSwitchBook(RecBookDialog dialog) {
                // Rapid taps are dropped; each accepted switch advances the shared rotation, so a
                // later dialog carries on after the last book seen.
                if (Util.inQuickClick()) {
                    return;
                }
                int recIndex = nextRecIndex();
                dialog.setRecBook(recBooks.get(recIndex), recIndex);
            }

            @Override
            public void onClose() {
                if (Util.inQuickClick()) {
                    return;
                }
                if (closeListener != null) {
                    closeListener.onClosed();
                }
            }
        });
        dialog.show();
        AdUtil.setTodayCount("sp_key_rec_book_dialog_count");
    }

    /**
     * Lets callers of showRecDialog react when a close passes the quick-click check.
     */
    public interface RecDialogCloseListener {
        void onClosed();
    }


    /**
     * 阅读时间规则
     */
    public static class ReadTimeRule {
        public int minReadTime;
        public int maxReadTime;
        public int interceptCount;
        public int interceptIntervalTime;

        @NonNull
        @Override
        public String toString() {
            return "minReadTime:" + minReadTime + " maxReadTime:" + maxReadTime + " interceptCount:" + interceptCount + " interceptIntervalTime:" + interceptIntervalTime;
        }
    }

    public static class RecBook {
        public int bookId;
        public String bookName;
        public String picUrl;
        public String desc;
        public String url;
        public String author;
        public String bookRating;
        public String txtUrl;
        public NextChapterInfo preview;

        /**
         * optInt gives 0 and optString an empty string for missing keys, so a partial object still
         * yields a RecBook.
         */
        public static RecBook fromJson(JSONObject json) {
            RecBook book = new RecBook();
            book.bookId = json.optInt("id");
            book.bookName = json.optString("bookName");
            book.picUrl = json.optString("picUrl");
            book.desc = json.optString("desc");
            book.url = json.optString("url");
            book.author = json.optString("author");
            book.txtUrl = json.optString("txtUrl");
            // preview is parsed only when the key holds an object; otherwise it stays null.
            JSONObject previewJson = json.optJSONObject("preview");
            if (previewJson != null) {
                book.preview = NextChapterInfo.fromJson(previewJson);
            }
            book.bookRating = json.optString("bookRating");
            return book;
        }
    }


    public static class NextChapterInfo {
        public String nextChapterKey;
        public String firstChapterUrl;

        public static NextChapterInfo fromJson(JSONObject json) {
            NextChapterInfo info = new NextChapterInfo();
            // The value under nextChapterEncStr is stored unchanged as nextChapterKey.
            info.nextChapterKey = json.optString("nextChapterEncStr");
            info.firstChapterUrl = json.optString("firstChapterUrl");
            return info;
        }
    }
}
