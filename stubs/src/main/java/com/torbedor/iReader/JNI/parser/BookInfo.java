// Stands in for the native layout engine (com.torbedor.iReader.JNI): what the engine read from a
// book file.
package com.torbedor.iReader.JNI.parser;

public class BookInfo {
    /** 1 TXT, 5 EPUB, 24 serial store book (the app's book types). */
    public int mBookType;
    /** The store id (serial books). */
    public int mBookId;
    public boolean mIsSerialFineBook;
    public String mBookName;
    public String mBookAuthor;
}
