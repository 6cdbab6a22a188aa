/*
 * Lets an implementer expose an integer index for reading and writing.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * desc:位置提供
 */
public interface IndexProvider {
    int getIndex();

    void setIndex(int index);
}
