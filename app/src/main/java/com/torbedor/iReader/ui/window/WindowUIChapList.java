package com.torbedor.iReader.ui.window;

/**
 * Where the catalogue panel stands: its tab (chapters, bookmarks, notes) and the first row and
 * offset shown in the bookmark and note lists, kept between openings while a book is read.
 */
public class WindowUIChapList {
    public static final int CHAPTER_INDEX = 0;
    public static final int MARK_INDEX = 1;
    public static final int NOTES_INDEX = 2;

    public static int gTabIndex = CHAPTER_INDEX;
    public static int gMarkLastIndex;
    public static int gMarkLastOffset;
    public static int gNotesLastIndex;
    public static int gNotesLastOffset;

    private WindowUIChapList() {
    }
}
