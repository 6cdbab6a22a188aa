package com.torbedor.iReader.read.Book;

import java.util.ArrayList;

/**
 * A book the engine lays out in pages from a local file (TXT, EPUB): opened, it takes its catalog
 * from the engine and shows the page the reader left (see BaseBook.openAtPosition).
 */
public abstract class PagedBook extends BaseBook {

    protected PagedBook(String bookPath) {
        super(bookPath);
    }

    /** Takes the catalog from the engine. */
    protected void prepareChapters() {
        loadChapters(false);
        bookItem.mTotalChapCount = chapters == null ? 0 : chapters.size();
    }

    /** Texts from a few chapters, for a service that judges the book's text; none by default. */
    protected ArrayList<String> getCatalogSamples() {
        return null;
    }
}
