// Stands in for the native layout engine (com.torbedor.iReader.JNI): the properties of a book file.
// The store id is a serial book's (zyepub); magazine, trial, token and comic marks exist only in the
// store's other formats, which the plain-Java engine does not read, so they are unset here.
package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.parser.BookInfo;

public class Book_Property {
    private final BookInfo info;
    public boolean isFineBookNotFromEbk;

    public Book_Property(BookInfo info) {
        this.info = info;
    }

    public String getBookName() {
        return info.mBookName;
    }

    public String getBookAuthor() {
        return info.mBookAuthor;
    }

    public int getBookType() {
        return info.mBookType;
    }

    public int getBookId() {
        return info.mBookId;
    }

    public int getBookMagazineId() {
        return 0;
    }

    public String getBookMagazineName() {
        return "";
    }

    public int getZYBookType() {
        return 0;
    }

    public int getLayoutType() {
        return 0;
    }

    public int getCartoonPaintId() {
        return 0;
    }

    public boolean isZYCartoon() {
        return false;
    }

    public boolean isZYEpubTrail() {
        return false;
    }

    public boolean bookHasToken() {
        return false;
    }
}
