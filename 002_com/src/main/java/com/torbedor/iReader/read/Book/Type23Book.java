/*
 * Book subclass that createBook uses for ".opub" files; it reports type 23 and forbids copying
 * text.
 */
package com.torbedor.iReader.read.Book;

public class Type23Book extends BaseBook {
    protected Type23Book(String bookPath) {
        super(bookPath);
    }

    @Override
    public int getBookType() {
        return 23;
    }

    @Override
    public boolean canCopy() {
        return false;
    }

}
