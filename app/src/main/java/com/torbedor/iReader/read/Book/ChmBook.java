package com.torbedor.iReader.read.Book;

/** a CHM book (book type 8): its format is read by the layout engine only. */
public class ChmBook extends BaseBook {

    protected ChmBook(String bookPath) {
        super(bookPath);
    }

    @Override
    public int getBookType() {
        return 8;
    }
}
