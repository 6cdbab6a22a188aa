package com.torbedor.iReader.read.ui.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dj.qinxian.bean.AddBookSelfBean;
import com.dj.qinxian.retention.RetentionRecommendData;
import com.dj.qinxian.retention.RetentionStrategy;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bean.RecommendBookBean;
import com.torbedor.iReader.read.ui.bean.RecommendBookInfo;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * The pop that tries to keep a reader leaving a book: the server's retention settings (USER_RETAIN)
 * say after how long a reader counts as weakly or strongly interested; a weakly interested reader
 * is shown other books, a strongly interested one is asked to put the book on the shelf. It shows
 * once per book opening.
 */
public class RetentionPopManager {
    private static final String TAG = "RetentionManager";
    private static final String KEY_OPEN_COUNT = "retention_open_count_";

    /** The settings: the read time (seconds) under which a new reader's first exit counts, and the thresholds. */
    private boolean configured;
    private int readTimeLimit;
    private int weakSeconds;
    private int strongSeconds;
    private int strongOpenCount;
    private boolean displayedPop;
    private RecommendBookBean recommendBookBean;
    private AddBookSelfBean addBookSelfBean;
    /** What waits for the settings (whenConfigured before they came). */
    private Runnable onConfigured;

    public RetentionPopManager() {
        get(URL.appendURLParam(URL.USER_RETAIN + "type=config"), body -> {
            Runnable waiting;
            synchronized (this) {
                readTimeLimit = body.optInt("readTimeLimit");
                weakSeconds = body.optInt("weakSeconds");
                strongSeconds = body.optInt("strongSeconds");
                strongOpenCount = body.optInt("strongOpenCount");
                configured = true;
                waiting = onConfigured;
                onConfigured = null;
            }
            if (waiting != null) {
                new Handler(Looper.getMainLooper()).post(waiting);
            }
        });
    }

    /** GETs the url and hands the reply's body on (on the network thread) when its code is 0. */
    private static void get(String url, Consumer<JSONObject> onBody) {
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int tag, Object obj, Object... args) {
                JSONObject body = body(tag, obj);
                if (body != null) {
                    onBody.accept(body);
                }
            }
        }, null);
    }

    private static JSONObject body(int tag, Object obj) {
        if (tag != AbsHttpChannel.EVENT_ON_FINISH_STRING || !(obj instanceof String)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject((String) obj);
            return json.optInt("code", -1) == 0 ? json.optJSONObject("body") : null;
        } catch (Exception e) {
            LOG.E(TAG, "reply: " + e);
            return null;
        }
    }

    /** Counts the opening of the book; a new opening may show the pop again. */
    public void completeOpenBook(int bookId) {
        displayedPop = false;
        if (bookId > 0) {
            SPHelper.getInstance().setInt(KEY_OPEN_COUNT + bookId, getOpenBookCount(bookId) + 1);
        }
    }

    public int getOpenBookCount(int bookId) {
        return SPHelper.getInstance().getInt(KEY_OPEN_COUNT + bookId, 0);
    }

    /** Runs the work now when the settings are in, else on the main thread once they come. */
    public void whenConfigured(Runnable work) {
        synchronized (this) {
            if (!configured) {
                onConfigured = work;
                return;
            }
        }
        work.run();
    }

    public int getReadTimeLimit() {
        return readTimeLimit;
    }

    /** What the add-to-shelf prompt shows for the book. */
    public void requestRetentionContentData(String bookId, String bookName) {
        get(URL.appendURLParam(URL.USER_RETAIN + "type=content&bid=" + bookId), body -> {
            AddBookSelfBean bean = new AddBookSelfBean();
            bean.title = body.optString("title", bookName);
            bean.content = body.optString("content");
            bean.buttonText = body.optString("buttonText");
            addBookSelfBean = bean;
        });
    }

    /** The books the pop recommends instead of this one. */
    public void requestRetentionRecommendData(String bookId, boolean refresh, boolean firstExit) {
        if (recommendBookBean != null && !refresh) {
            return;
        }
        String url = URL.USER_RETAIN + "type=recommend&bid=" + bookId + "&firstExit=" + (firstExit ? 1 : 0);
        get(URL.appendURLParam(url), body -> {
            RecommendBookBean bean = new RecommendBookBean();
            bean.isRecommend = body.optBoolean("isRecommend", true);
            bean.recommendList = new ArrayList<>();
            JSONArray list = body.optJSONArray("recommendList");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                RecommendBookInfo info = new RecommendBookInfo();
                info.setId(item.optString("id"));
                info.setBookName(item.optString("bookName"));
                info.setPicUrl(item.optString("picUrl"));
                info.setUrl(item.optString("url"));
                info.setBookRating((float) item.optDouble("bookRating", 0));
                bean.recommendList.add(info);
            }
            recommendBookBean = bean;
        });
    }

    /**
     * How interested the reader was, from the time read (ms) and the openings of the book; null
     * while the settings are not known.
     */
    public RetentionStrategy getRetentionStrategy(long readMillis, int openCount, boolean firstExit) {
        if (!configured) {
            return null;
        }
        long seconds = readMillis / 1000;
        if ((strongSeconds > 0 && seconds >= strongSeconds) || (strongOpenCount > 0 && openCount >= strongOpenCount)) {
            return new RetentionStrategy.StrongInterest();
        }
        if (firstExit || (weakSeconds > 0 && seconds >= weakSeconds)) {
            return new RetentionStrategy.WeakInterest();
        }
        return new RetentionStrategy.NotInterested();
    }

    public RecommendBookBean getRecommendBookBean() {
        return recommendBookBean;
    }

    public AddBookSelfBean getAddBookSelfBean() {
        return addBookSelfBean;
    }

    public boolean hasRecommendData(RecommendBookBean bean, int min) {
        return bean != null && bean.recommendList != null && bean.recommendList.size() >= min;
    }

    public boolean hasRecommendData(RetentionRecommendData data, int min) {
        return data != null && data.bookIds != null && data.bookIds.size() >= min;
    }

    public boolean hasAddBookSelfInfo(AddBookSelfBean bean) {
        return bean != null && !TextUtils.isEmpty(bean.title);
    }

    public boolean isDisplayedPop() {
        return displayedPop;
    }

    /** The pop was shown for this opening. */
    public void showPop() {
        displayedPop = true;
    }
}
