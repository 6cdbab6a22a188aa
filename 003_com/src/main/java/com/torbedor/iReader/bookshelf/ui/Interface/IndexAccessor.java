/*
 * Getter and setter pair for a single int index held by the implementer.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface IndexAccessor {

    int getIndex();

    void setIndex(int index);
}
