// Stands in for the native layout engine (com.torbedor.iReader.JNI): what the engine read from a
// book file.
package com.torbedor.iReader.JNI.parser;

public class BookInfo {
    /** 1 TXT, 5 EPUB (the app's book types). */
    public int mBookType;
    public boolean mIsSerialFineBook;
    public String mBookName;
    public String mBookAuthor;
}
