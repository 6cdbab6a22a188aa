package com.torbedor.iReader.task;

import java.util.Date;

/** The reading time of a book on a day, as it is kept and reported: day, user, book, type, chapter and duration. */
public class ReadTimeTask {
    public final Date date;
    public final String account;
    public final String bookId;
    public final String type;
    public final String chapterId;
    public int duration;

    public ReadTimeTask(Date date, String account, String bookId, String type, String chapterId, int duration) {
        this.date = date;
        this.account = account;
        this.bookId = bookId;
        this.type = type;
        this.chapterId = chapterId;
        this.duration = duration;
    }
}
