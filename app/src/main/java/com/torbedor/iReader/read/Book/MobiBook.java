package com.torbedor.iReader.read.Book;

/** a MOBI book (book type 25): its format is read by the layout engine only. */
public class MobiBook extends BaseBook {

    protected MobiBook(String bookPath) {
        super(bookPath);
    }

    @Override
    public int getBookType() {
        return 25;
    }
}
