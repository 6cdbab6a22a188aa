package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonHeadManager;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * The comic reader's state and rules that CartoonTool does not hold: the line a chapter is loaded
 * on (the one the reader waits for, or a preload), saving the book and its position, and whether
 * the last opened comic was new to the shelf.
 */
public class CartoonHelper {
    /** The line of a chapter the reader opens and waits for. */
    public static final int LINE_OPEN = 0;
    /** The line of pages and chapters loaded ahead, which nobody waits for. */
    public static final int LINE_PRELOAD = 10;

    private static boolean sNewlyAdded;

    /** Whether the reader waits for what is loaded on this line (a preload is silent). */
    public static boolean isPriorityLine(int lineType) {
        return lineType != LINE_PRELOAD;
    }

    /** A chapter head that the reader waits for is being asked for. */
    public static void onHeadRequest(String headPath) {
        ActivityCartoon.setDownloading(true);
        CartoonHeadManager.getInstance().recordChapter(headPath);
    }

    public static void saveBookItem(BookItem item) {
        if (item != null) {
            DBAdapter.getInstance().updateBook(item);
        }
    }

    /** Keeps the reading position [chapter, page] of the book, and when it was read. */
    public static void saveProgress(BookItem item, int paintId, int pageId) {
        if (item == null) {
            return;
        }
        CartoonTool.setReadPosition(item, paintId, pageId);
        item.mReadTime = System.currentTimeMillis();
        DBAdapter.getInstance().updateBook(item);
    }

    /** The downloaded chapter's file (one file a chapter, whatever its quality). */
    public static String getPaintPath(String bookId, int paintId, boolean isHD) {
        return PATH.getPaintPath(bookId, String.valueOf(paintId));
    }

    /**
     * Tells the download list of a chapter's download (message 910003): done at 100 percent,
     * downloading below.
     */
    public static void notifyProgress(int progress, int bookId, int chapterId, boolean report) {
        if (report) {
            APP.sendMessage(910003, new CartoonDownloadResult(String.valueOf(bookId), chapterId, progress >= 100 ? 4 : 1));
        }
    }

    /** Whether the comic last inserted was new to the shelf. */
    public static void notifyBookState(boolean newlyAdded) {
        sNewlyAdded = newlyAdded;
    }

    /**
     * Whether an opened comic is kept off the shelf until the user adds it. Comics join the shelf
     * when they are opened, as books do.
     */
    public static boolean isTmpInsertEnabled() {
        return false;
    }
}
