package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.chapter.ChapterRecommendBean;
import com.torbedor.net.AbsHttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The chapter-end book recommendation of the reading screen: on open it fetches the books the
 * backend recommends for the open book and holds one as the bean for the next chapter end; a bean
 * feeds one draw and is fetched again when the reader reaches a new chapter. A recommendation is
 * wanted every {@link #CHAPTER_INTERVAL} chapters, never on the last chapter and once a chapter.
 */
public class EndChapterRecommendedManager {

    static final int CHAPTER_INTERVAL = 5;

    private int mBookId;
    private int mChapterCount;
    private int mLastChapter = -1;
    private ChapterRecommendBean mRecommendBean;
    private boolean mFetching;
    private final Set<Integer> mShownChapters = new HashSet<>();

    public void onBookOpenSuccess(int bookId) {
        mBookId = bookId;
        mRecommendBean = null;
        mShownChapters.clear();
        fetch();
    }

    public void setChapterCount(int count) {
        mChapterCount = count;
    }

    public ChapterRecommendBean getRecommendBean() {
        return mRecommendBean;
    }

    public void resetRecommendBean() {
        mRecommendBean = null;
    }

    /** chapter counts from 1. */
    public boolean isNeedChapterRecommend(int chapter) {
        if (chapter <= 0 || (mChapterCount > 0 && chapter >= mChapterCount)) {
            return false;
        }
        return chapter % CHAPTER_INTERVAL == 0 && !mShownChapters.contains(chapter);
    }

    public void addRecommendRecord(int bookId, int chapter) {
        if (bookId == mBookId) {
            mShownChapters.add(chapter);
        }
    }

    public void onPageEventChange(int eventType, int chapterIndex, int chapterNumber, int pageIndex) {
        if (chapterIndex != mLastChapter) {
            mLastChapter = chapterIndex;
            if (mRecommendBean == null) {
                fetch();
            }
        }
    }

    private void fetch() {
        if (mFetching || mBookId <= 0) {
            return;
        }
        mFetching = true;
        String url = URL.appendURLParam(URL.URL_RECOMMEND_BOOKS + "bookId=" + mBookId);
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... args) {
                mFetching = false;
                if (event != AbsHttpChannel.EVENT_ON_FINISH_STRING || !(data instanceof String)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) data);
                    JSONObject body = json.optInt("code", -1) == 0 ? json.optJSONObject("body") : null;
                    JSONArray list = body == null ? null : body.optJSONArray("bookList");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        ChapterRecommendBean bean = ChapterRecommendBean.parse(list.optJSONObject(i));
                        if (bean.getHasBook() && bean.bookId != mBookId) {
                            mRecommendBean = bean;
                            return;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }, null);
    }
}
