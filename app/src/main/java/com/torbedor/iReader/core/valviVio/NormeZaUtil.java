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

    /** The download key of the book's catalog (its chapter-list file); its pack of chapters runs under it too. */
    public static String bookKey(String bookId) {
        return PATH.getChapListPathName_New(toInt(bookId));
    }

    /** The download key of the book's shared resources (first version). */
    public static String bookKeyAlt(String bookId) {
        return PATH.getValviVioResPathName(toInt(bookId), 0);
    }

    /** The key under which the book's chapter downloads wait. */
    public static String buildCacheKey(String bookId) {
        return bookKey(bookId);
    }

    /** The fetched chapters and catalog of a serial book go; its folder stays. */
    public static void clearSerialCache(int bookId) {
        clearBookCache(bookId);
    }

    /** Whether the book's shared resources (any version) are downloaded. */
    public static boolean isResReady(int bookId) {
        java.io.File[] files = new java.io.File(PATH.getValviVioBookDir(bookId)).listFiles();
        if (files != null) {
            for (java.io.File f : files) {
                if (f.getName().startsWith("pubres_") && f.length() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
