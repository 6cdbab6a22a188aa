package com.dj.qinxian.book;

/**
 * The extensions of the book files the app opens (FileItem.getBookType).
 */
public final class BookTypes {
    public static final String[] EXTENSIONS = {"txt", "epub", "umd", "pdf", "ebk3", "ebk2", "chm", "opub", "zyepub",
            "mobi"};

    private BookTypes() {
    }
}
