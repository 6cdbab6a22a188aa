package com.torbedor.iReader.core.valviVio.bean;

/** Where a chapter comes from once it is paid: the book, the chapter, its preview and how it is sold. */
public class DownloadInfo {
    public int bookId;
    public int chapterId;
    public int feeUnit;
    public int shortBookFlag;
    public String chapterPreReadUrl;
}
