/*
 * Decides whether to fetch book recommendations for when the user leaves the app, downloads them,
 * and shows them one at a time in a dialog. checkAndFetchRecBooks checks today's show count and
 * the total read time against interceptConfig, which must be set first. On a good response it
 * replaces the shared static recBooks list. showExitDialog walks that list in a cycle through
 * nextBookIndex, whose position lives in the static recBookIndex and so carries over between
 * dialogs. Each show raises the daily counter that later checkAndFetchRecBooks calls compare with
 * interceptCount.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ExitAppRecBookDialog;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.ReadTimeHelper;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExitAppRecManager {

    public final static String QUIT_POP_TYPE = "quitPop";

    /**
     * Next position to hand out from recBooks. It persists across dialogs, so a new dialog
     * continues where the last one stopped.
     */
    private static int recBookIndex = 0;

    public static InterceptConfig interceptConfig;
    public static final ArrayList<RecBook> recBooks = new ArrayList<>();

    public static void checkAndFetchRecBooks() {
        int todayCount = AdUtil.getTodayCount("sp_exit_app_dialog_show_count");
        // With no config nothing is fetched. The daily count must stay below interceptCount: a
        // limit of 2 allows fetches only while 0 or 1 dialogs have shown today.
        if (interceptConfig != null && todayCount < interceptConfig.interceptCount) {
            long totalMin = ReadTimeHelper.getInstance().getTotalReadMinutes();
            // Accepts totals from minReadTime*60 up to, but not including, maxReadTime*60, so min
            // 1 and max 2 give 60..119. The equality clause still admits exactly minReadTime*60
            // when both bounds are equal: 1 and 1 allow only 60.
            if (totalMin >= interceptConfig.minReadTime * 60L &&
            (totalMin < interceptConfig.maxReadTime * 60L || totalMin == interceptConfig.minReadTime * 60L)) {
                PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
                    @Override
                    public <T> void onHttpEvent(int i, Object o, Object... objects) {
                        // Only the finished-string event is handled, and every other event is
                        // ignored.
                        if (i == AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                            try {
                                JSONObject jsonObject = new JSONObject(o.toString());
                                int code = jsonObject.optInt("code", -1);
                                // A non-zero or absent code (absent defaults to -1) throws. The
                                // catch below drops the response and leaves recBooks as it was.
                                if (code != 0) {
                                    throw new JSONCodeException(code, jsonObject.optString("msg"));
                                }
                                JSONObject body = jsonObject.getJSONObject("body");
                                JSONObject conf = body.getJSONObject("conf");
                                HashMap<Integer, RewardConfig> rewardConfigMap = new HashMap<>();
                                if(conf.has("infoMap")) {
                                    JSONObject infoMap = conf.getJSONObject("infoMap");
                                    // Each infoMap key is turned into an Integer and matched
                                    // against RecBook.id. A key that is not a number aborts the
                                    // whole response.
                                    Iterator<String> keys = infoMap.keys();
                                    for (; keys.hasNext(); ) {
                                        String key = keys.next();
                                        RewardConfig config = RewardConfig.fromJson(infoMap.getJSONObject(key));
                                        rewardConfigMap.put(Integer.valueOf(key), config);
                                    }
                                }
                                final JSONArray books = body.getJSONArray("books");
                                final ArrayList<RecBook> fetched = new ArrayList<>();
                                for (int j = 0; j < books.length(); j++) {
                                    final RecBook recBook = RecBook.fromJson(books.getJSONObject(j));
                                    if(rewardConfigMap.containsKey(recBook.id)) {
                                        recBook.reward = rewardConfigMap.get(recBook.id);
                                    }
                                    // Collected first, then they replace the entries already
                                    // in the list.
                                    fetched.add(recBook);
                                }
                                // The shared list changes only after every book has parsed, so a
                                // failure partway through keeps the previous list.
                                recBooks.clear();
                                recBooks.addAll(fetched);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                };
                HashMap<String, String> params = new HashMap<>();
                params.put("usr", PluginRely.getUserName());
                PluginRely.addSignParam(params);
                // The query is built from usr plus the sign parameters, then extended by
                // appendURLParam.
                String url = PluginRely.appendURLParam(URL.URL_QUIT_APP_RECOMMEND_BOOKS + Util.getUrledParamStr(params, "usr"));
                PluginRely.getUrlString(true, url, listener, null);
            }
        }
    }

    public static void showExitDialog(Activity activity, ExitListener listener) {
        final ExitAppRecBookDialog dialog = new ExitAppRecBookDialog(activity);
        // recBooks must hold at least one book here, because the first index handed out is 0 and
        // get(0) on an empty list throws.
        int index = nextBookIndex();
        dialog.setRecBook(recBooks.get(index));
        dialog.setMultiBooks(recBooks.size() > 1);
        dialog.setDialogListener(new ExitAppRecBookDialog.DialogListener() {
            @Override
            public void onRefresh(ExitAppRecBookDialog appRecDialog) {
                // Taps inside the quick-click window are ignored, so one double tap does not skip
                // two books or exit twice.
                if(Util.inQuickClick()) {
                    return;
                }
                int i = nextBookIndex();
                appRecDialog.setRecBook(recBooks.get(i));
            }

            @Override
            public void onCancel() {
                if(Util.inQuickClick()) {
                    return;
                }
                if(listener != null) {
                    listener.onExit();
                }
            }
        });
        dialog.show();
        // The count is recorded after show, so the count checked by checkAndFetchRecBooks includes
        // this dialog.
        AdUtil.setTodayCount("sp_exit_app_dialog_show_count");
        SPHelper.getInstance().setLong("sp_exit_app_dialog_last_show_time", System.currentTimeMillis());
    }

    /**
     * Hands out 0 up to size-1 and then starts over: with three books, calls return 0,1,2,0,1,2.
     * On wrap it returns 0 and stores 1, the next index to use.
     */
    private static int nextBookIndex() {
        int i = 0;
        if(recBookIndex < recBooks.size()) {
            i = recBookIndex;
            recBookIndex++;
        }else {
            recBookIndex = 1;
        }
        return i;
    }

    public static class RecBook {
        public int id;
        public String bookName;
        public String picUrl;//封面图片
        public String desc;//描述
        public String url;//链接
        public String tags;//标签
        public String wordCount;//字数
        public String author;
        public String rating;//评分

        public RewardConfig reward = null;

        /**
         * Missing fields become 0 or empty strings through the opt getters.
         */
        public static RecBook fromJson(JSONObject json) {
            RecBook recBook = new RecBook();
            recBook.id = json.optInt("id");
            recBook.bookName = json.optString("bookName");
            recBook.picUrl = json.optString("picUrl");
            recBook.desc = json.optString("desc");
            recBook.url = json.optString("url");
            recBook.wordCount = json.optString("wordCount");
            recBook.author = json.optString("author");
            StringBuilder tags = new StringBuilder();
            // Tags are joined with " · " between them but not after the last, so ["A","B","C"]
            // becomes "A · B · C". With no tag field the result is an empty string.
            if(json.has("tag")) {
                JSONArray jsonArray = json.optJSONArray("tag");
                int index = 0;
                for (; index < jsonArray.length(); index++) {
                    tags.append(jsonArray.optString(index));
                    if(index != jsonArray.length() - 1) {
                        tags.append(" · ");//间隔符号是中点
                    }
                }
            }
            recBook.tags = tags.toString();
            recBook.rating = json.optString("bookRating");
            return recBook;
        }
    }

    public interface ExitListener {
        void onExit();
    }

    /**
     * Built from one infoMap entry and attached to the RecBook whose id equals that entry's key.
     * The JSON field "num" fills rewardNum.
     */
    public static class RewardConfig {
        public int time;
        public int rewardType;
        public int rewardNum;

        public static RewardConfig fromJson(JSONObject json) {
            final RewardConfig rewardConfig = new RewardConfig();
            rewardConfig.time = json.optInt("time");
            rewardConfig.rewardType = json.optInt("rewardType");
            rewardConfig.rewardNum = json.optInt("num");
            return rewardConfig;
        }
    }

    /**
     * minReadTime, maxReadTime and interceptCount gate checkAndFetchRecBooks. toString lists all
     * four values as readable text.
     */
    public static class InterceptConfig {
        public int minReadTime;
        public int maxReadTime;
        public int interceptCount;
        public int interceptIntervalTime;

        @NonNull
        @Override
        public String toString() {
            return "minReadTime:" + minReadTime + " maxReadTime:" + maxReadTime + " interceptCount:" + interceptCount
                    + " interceptIntervalTime:" + interceptIntervalTime;
        }
    }
}
