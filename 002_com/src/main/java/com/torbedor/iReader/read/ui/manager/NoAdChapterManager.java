/*
 * Tracks, per book, which chapters the server marked as ad-free, caching the list in memory and
 * persisting it to a per-book file. loadNoAdChapIds fills the cache from the file and clears it
 * when another book id arrives, and markChapterNoAd loads, appends and rewrites the file.
 * isNoAdChapter only reads the cache, so it answers false until a load has run.
 */
package com.torbedor.iReader.read.ui.manager;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

/**
 * 专门处理阅读开放广告时候，用户看到广告的无广告章节管理器
 *
 */
public class NoAdChapterManager {

    private static NoAdChapterManager instance;
    /**
     * Each id is stored wrapped in commas, so marking 3 then 7 gives ",3,,7," and a search for
     * ",3," cannot match ",13,".
     */
    private StringBuilder noAdChapIds; // 无广告的章节中间用英文逗号隔开
    /**
     * Despite its name it holds the book id the cache belongs to; -1 means no book yet.
     */
    private int cachedChapIndex = -1;

    private NoAdChapterManager() {
    }

    public static NoAdChapterManager getInstance() {
        if (instance == null) {
            synchronized (NoAdChapterManager.class) {
                instance = new NoAdChapterManager();
            }
        }
        return instance;
    }

    /**
     * 加载无广告章节集合
     *
     * @param bookId 书的bookId
     */
    public void loadNoAdChapIds(int bookId) {
        if (cachedChapIndex == -1) {
            cachedChapIndex = bookId;
        }
        // A different book drops the cached list, so the file of the new book is read below.
        if (cachedChapIndex != bookId) {
            reset();
            cachedChapIndex = bookId;
        }

        if (noAdChapIds == null) {
            String content = Util.readString(PATH.getBookChapAdShowFilePath(bookId));
            if (TextUtils.isEmpty(content)) {
                noAdChapIds = new StringBuilder();
            } else {
                noAdChapIds = new StringBuilder(content);
            }
            LOG.I("Chap_AD", "\u5f00\u4e66\u65e0\u5e7f\u544a\u7ae0\u8282=" + noAdChapIds.toString());
        }
    }

    public void reset() {
        noAdChapIds = null;
        cachedChapIndex = -1;
    }


    /**
     * 标记本章节没有广告
     *
     * @param showAd   服务端给的数据是否显示广告
     * @param bookId   章节所对应的bookId
     * @param chapId   章节id
     */
    public void markChapterNoAd(int showAd, int bookId, int chapId) {
        LOG.I("Chap_AD", "\u670d\u52a1\u7aef\u7ed9\u7684\u6570\u636e=" + "chapId=" + chapId + ",\u662f\u5426\u663e\u793a\u5e7f\u544a:" + showAd);

        // Only a showAd value other than 1 marks the chapter; a duplicate id leaves the list and
        // file untouched.
        if (showAd != 1) {
            loadNoAdChapIds(bookId);
            String bookAdIdFile = PATH.getBookChapAdShowFilePath(bookId);
            if (!TextUtils.isEmpty(noAdChapIds)) {
                if (noAdChapIds.indexOf("," + chapId + ",") == -1) {
                    noAdChapIds.append("," + chapId + ",");
                    Util.writeString(bookAdIdFile, noAdChapIds.toString());
                }
            } else {
                noAdChapIds.append("," + chapId + ",");
                Util.writeString(bookAdIdFile, noAdChapIds.toString());
            }
            LOG.I("Chap_AD", "\u6dfb\u52a0\u65e0\u5e7f\u544a\u7ae0\u8282=" + chapId);
            LOG.I("Chap_AD", "\u76ee\u524d\u65e0\u5e7f\u544a\u7ae0\u8282=" + noAdChapIds.toString());
        }
    }


    /**
     * 判断当前章节是否免广告章节
     *
     * @param currentChapIndex 当前章节
     * @return true --- 是免广告章节
     * false --- 不是免广告章节
     */
    public boolean isNoAdChapter(int currentChapIndex) {
        if (noAdChapIds != null) {
            LOG.I("Chap_AD", "mpNoAdChapIds=" + noAdChapIds.toString());
        }
        boolean isAdChapter = noAdChapIds != null && noAdChapIds.indexOf("," + currentChapIndex + ",") != -1;
        LOG.I("Chap_AD", "currentChapIndex=" + currentChapIndex + "\uff0c\u662f\u5426\u662f\u514d\u5e7f\u544a\u7ae0\u8282:" + isAdChapter);
        return isAdChapter;
    }

}
