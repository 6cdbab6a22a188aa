package com.torbedor.iReader.read.Book;

/** a UMD book (book type 2): its format is read by the layout engine only. */
public class UmdBook extends BaseBook {

    protected UmdBook(String bookPath) {
        super(bookPath);
    }

    @Override
    public int getBookType() {
        return 2;
    }
}
