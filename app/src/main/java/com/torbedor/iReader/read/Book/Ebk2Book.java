package com.torbedor.iReader.read.Book;

/** an EBK2 store book (book type 9): its format is read by the layout engine only. */
public class Ebk2Book extends BaseBook {

    protected Ebk2Book(String bookPath) {
        super(bookPath);
    }

    @Override
    public int getBookType() {
        return 9;
    }
}
