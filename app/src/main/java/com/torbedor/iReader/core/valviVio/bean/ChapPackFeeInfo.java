package com.torbedor.iReader.core.valviVio.bean;

/** A pack of chapters bought together: the book, the range, where it downloads from and its token. */
public class ChapPackFeeInfo {
    public int bookId;
    public String bookName;
    public int startIndex;
    public int endIndex;
    /** The last chapter fetched when it is fewer than the pack's (0: all). */
    public int onlyEndIndex;
    public String downloadURL;
    public String assetInfo;
    public boolean hasToken;
}
