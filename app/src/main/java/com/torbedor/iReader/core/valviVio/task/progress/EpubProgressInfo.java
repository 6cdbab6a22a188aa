package com.torbedor.iReader.core.valviVio.task.progress;

/** How far the download of a serialized book's chapters has come. */
public class EpubProgressInfo {
    public int bookId;
    /** Chapters downloaded and to download. */
    public int current;
    public int total;

    public EpubProgressInfo(int bookId, int current, int total) {
        this.bookId = bookId;
        this.current = current;
        this.total = total;
    }

    /** 0..100. */
    public int getPercent() {
        return total <= 0 ? 0 : Math.min(100, current * 100 / total);
    }
}
