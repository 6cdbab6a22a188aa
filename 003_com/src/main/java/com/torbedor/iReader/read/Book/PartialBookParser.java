/*
 * A paged book that reports page mode 2 and lays its text out vertically.
 */
package com.torbedor.iReader.read.Book;

public class PartialBookParser extends PagedBook {
    protected PartialBookParser(String str) {
        super(str);
    }

    @Override
    public int getPageMode() {
        return 2;
    }

    @Override
    public boolean isVerticalLayout() {
        return true;
    }
}
