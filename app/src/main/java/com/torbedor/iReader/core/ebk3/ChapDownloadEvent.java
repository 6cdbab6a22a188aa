package com.torbedor.iReader.core.ebk3;

/** A chapter download of a book: which chapter, and how far it has come (0..100). */
public class ChapDownloadEvent {
    public int bookId;
    public int chapterId;
    public int progress;

    public ChapDownloadEvent(int bookId, int chapterId, int progress) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.progress = progress;
    }
}
