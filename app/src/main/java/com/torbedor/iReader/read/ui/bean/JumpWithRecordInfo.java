package com.torbedor.iReader.read.ui.bean;

/** A jump a page asks of the reader (message 910055): to a position of the book, or to a book's link; the place left is kept. */
public class JumpWithRecordInfo {
    public String position;
    public String url;

    public String getUrl() {
        return url;
    }
}
