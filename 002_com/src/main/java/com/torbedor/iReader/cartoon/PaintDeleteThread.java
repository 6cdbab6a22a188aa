/*
 * Deletes the downloaded files of the given chapters of one book on a background thread, removing
 * each chapter from the page cache, the download edit list and the download task. It then flushes
 * the book cache and broadcasts the handled chapter ids.
 */
package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.cartoon.download.PaintCache;
import com.torbedor.iReader.cartoon.ui.CartoonEditHelper;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.util.ArrayList;

public class PaintDeleteThread extends Thread {

    private ArrayList<Integer> paintIds;
    private String bookId;
    private volatile boolean cancelled;

    public PaintDeleteThread(String bookId, ArrayList<Integer> paints) {
        this.bookId = bookId;
        this.paintIds = paints;
        cancelled = false;
    }

    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public void run() {
        int size = paintIds == null ? 0 : paintIds.size();
        ArrayList<Integer> paintList = new ArrayList<Integer>();
        // cancel is checked before each chapter, so work stops between chapters; the flush and
        // message 202 still go out, carrying only the chapters already handled, and a null list
        // sends an empty one.
        for (int i = 0; i < size && !cancelled; i++) {
            int chapId = paintIds.get(i);
            // delete download paint
            String path = PATH.getPaintPath(bookId, String.valueOf(chapId));
            FILE.deleteFileSafe(new File(path));
            PaintCache.getInstance().removePage(bookId, chapId);
            CartoonEditHelper.removeChapter("Cartoon_Download_Edit", chapId);
            CartoonDownloadManager.getInstance().updateTaskPaint(bookId, chapId);
            paintList.add(chapId);
        }
        PaintCache.getInstance().flushBook(bookId);
        APP.sendMessage(202, paintList);
    }
}
