package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.core.valviVio.bean.BookCatalog;

/**
 * A cloud book: the server's details to download it (EPUB file or chapter pack), and the
 * reading position the cloud keeps for it.
 */
public class CloudBookInfo {
    public String bookId;
    public String name;
    public String author;
    public int type;
    public String downloadUrl;
    public String suffix;
    public int version;
    public boolean getDrmAuth;
    public int noteCount;
    public int chapterId;
    public int sid;
    public boolean isSerial;
    public long updateTime;
    public BookCatalog bookCatalog;
    public String readPosition;
}
