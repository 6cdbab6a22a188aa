package com.torbedor.iReader.Entrance;

import android.os.Bundle;

/** The book opener (BookOpener) under the name the cold-start reader uses. */
public class BookOpenLauncher {

    public static boolean openBook(int bookId, Bundle extras) {
        return BookOpener.openBook(bookId, extras);
    }
}
