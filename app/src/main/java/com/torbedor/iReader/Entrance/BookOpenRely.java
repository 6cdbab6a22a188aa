/*
 * Each method hands its arguments unchanged to BookOpener, which opens the reading screen on the
 * book's file, or the store detail page when the device lacks it.
 */
package com.torbedor.iReader.Entrance;

import android.os.Bundle;

/** The book opener (BookOpener) under the name its callers in the shelf and widget use. */
public class BookOpenRely {

    public static boolean openBook(String pathOrUrl, Bundle extras) {
        return BookOpener.openBook(pathOrUrl, extras);
    }

    /**
     * A non-null recommend key stores its bundle for the reading screen before the link opens.
     */
    public static boolean openBookWithBundle(String url, Bundle extras, kotlin.Pair<String, Bundle> recommend) {
        return BookOpener.openBookWithExtras(url, extras, recommend);
    }

    public static boolean openLocalBook(int bookId, Bundle extras) {
        return BookOpener.openBook(bookId, extras);
    }

    public static boolean openOnlineBook(String bookId, Bundle extras) {
        // A null or non-numeric id returns false rather than throwing.
        return BookOpener.openBookByStringId(bookId, extras);
    }

    public static boolean openBookById(int bookId, Bundle extras) {
        return BookOpener.openBook(bookId, extras);
    }
}
