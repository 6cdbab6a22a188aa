package com.torbedor.iReader.read.chap;

import com.torbedor.iReader.bookshelf.bookChapUpdate.BookChapUpdateManager;
import com.torbedor.iReader.bookshelf.bookChapUpdate.BookChapUpdateRequest;

/**
 * The check for new chapters of the books the user follows, run on each beat of the 15-minute
 * alarm (ChapterAlarmTask): the server's list of the followed shelf books that got new chapters
 * goes to the shelf's update reminder (BookChapUpdateManager), which shows it on the shelf.
 */
public class ChapManager {

    private static final ChapManager INSTANCE = new ChapManager();

    public static ChapManager getInstance() {
        return INSTANCE;
    }

    /** Whether the shelf is to show the reminder again though no new list came (false: only a new list shows). */
    public void refresh(boolean force) {
        BookChapUpdateManager.getInstance().setRefresh2(force);
    }

    /** Asks the server for the followed books with new chapters. */
    public void check() {
        new BookChapUpdateRequest().requestUpdateList();
    }
}
