package com.torbedor.iReader.batch.model;

/**
 * One chapter in the download list: the book, the chapter, its name and its download state
 * (DOWNLOAD_INFO's status: 0 none, 1 downloading, 2 paused, 3 waiting, 4 downloaded), with the
 * percent done while it downloads.
 */
public class DownloadData {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_WAITING = 3;
    public static final int STATUS_DOWNLOADED = 4;

    public int type;
    public String bookId;
    public int chapterId;
    public String chapterName;
    public boolean isFree;
    public int status;
    public int progress;

    public DownloadData(int type, String bookId, int chapterId, String chapterName, boolean isFree) {
        this.type = type;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.isFree = isFree;
    }
}
