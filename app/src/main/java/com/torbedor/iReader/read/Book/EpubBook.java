package com.torbedor.iReader.read.Book;

/** An EPUB file (book type 10), laid out by the engine from its spine. */
public class EpubBook extends PagedBook {

    protected EpubBook(String bookPath) {
        super(bookPath);
    }

    @Override
    public int getBookType() {
        return 10;
    }
}
