package com.torbedor.iReader.core.valviVio;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

/**
 * Caches of the chaptered (type 24) books.
 */
public class NormeZaUtil {

    /** Drops the chapters fetched for the book (its files under the book's directory stay). */
    public static void clearBookCache(int bookId) {
        if (bookId <= 0) {
            return;
        }
        FILE.clearChapCache(bookId);
        FILE.deleteFileSafe(PATH.getChapListPathName_New(bookId));
    }
}
