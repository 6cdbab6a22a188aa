package com.torbedor.iReader.read.Book;

/** an EBK3 store book, encrypted (book type 5): its format is read by the layout engine only. */
public class Ebk3Book extends BaseBook {

    protected Ebk3Book(String bookPath) {
        super(bookPath);
    }

    @Override
    public int getBookType() {
        return 5;
    }
}
