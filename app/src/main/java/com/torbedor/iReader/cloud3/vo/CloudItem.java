package com.torbedor.iReader.cloud3.vo;

/**
 * An entry of the cloud shelf (a book, an album, a reserved book): selectable, sorted by name
 * pinyin or by time.
 */
public class CloudItem {
    public boolean mSelect;

    public String getPinYin() {
        return "";
    }

    public long getTime() {
        return 0;
    }
}
