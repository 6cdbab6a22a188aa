/*
 * Abstracts a book file: per-format type tests, its two paths and a numeric book type.
 */
package com.torbedor.iReader.bookshelf.item;

public interface BookFile {
    boolean isHWN();

    boolean isPDF();

    boolean isOffice();

    boolean isCHM();

    boolean isHTML();

    String getAbsolutePath();

    String getFullPath();

    int getBookType();
}
