package com.torbedor.iReader.core.ebk3;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

/**
 * The chapters of an EBK3 book that come from the server: each chapter is fetched through the
 * chapter downloader (ChapDownloadManager) under its chapter file's key; the book's state and the
 * file the reader waits for are kept while it loads.
 */
public class Ebk3Controller {
    private static volatile Ebk3Controller sInstance;
    private String chapterPath;
    private int bookId;
    private int state;

    public static Ebk3Controller getInstance() {
        if (sInstance == null) {
            synchronized (Ebk3Controller.class) {
                if (sInstance == null) {
                    sInstance = new Ebk3Controller();
                }
            }
        }
        return sInstance;
    }

    /** The key of a chapter's download: its file. */
    public String buildChapterKey(int bookId, int chapterId, int type) {
        return PATH.getChapPathName(bookId, chapterId);
    }

    /** The book is loading a chapter (1) or not (0). */
    public void setChapterState(int bookId, int state) {
        this.bookId = bookId;
        this.state = state;
    }

    public int getChapterState(int bookId) {
        return this.bookId == bookId ? state : 0;
    }

    /** The file the reader waits for. */
    public void setChapterPath(String path) {
        chapterPath = path;
    }

    public String getChapterPath() {
        return chapterPath;
    }

    public void loadChapter(int bookId, int chapterId, int type) {
        setChapterState(bookId, 1);
        ChapDownloadManager.getInstance().downloadChap(bookId, chapterId, type);
    }

    public void cancelDownload(String key) {
        ChapDownloadManager.getInstance().cancelDownload(key);
        state = 0;
    }

    /** The chapter files fetched for the book of the key (a chapter file) go. */
    public void deleteBook(String key) {
        if (key == null || !PATH.isChapPathName(key)) {
            return;
        }
        String prefix = PATH.getBookIDByChapPathName(key) + "_";
        File[] files = new File(PATH.getChapDir()).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith(prefix)) {
                    FILE.delete(f.getAbsolutePath());
                }
            }
        }
    }
}
