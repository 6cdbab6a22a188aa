package com.torbedor.iReader.batch.model;

import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.PaintDeleteThread;
import com.torbedor.iReader.cartoon.PaintListCallback;
import com.torbedor.iReader.cartoon.PaintListUpdater;
import com.torbedor.iReader.cartoon.ParserPaints;

import java.util.ArrayList;
import java.util.List;

/** A comic's chapters for the download list: its chapter list, brought up to date from the backend. */
public class CartoonDetailModel extends DownloadDetailModel {

    private boolean mUpdated;

    public CartoonDetailModel(IDownloadDetailListener listener) {
        super(listener);
    }

    @Override
    public void loadChapterListById(final String id, final int type) {
        // the first load brings the list up to date; later ones read what was saved
        PaintListUpdater updater = new PaintListUpdater(new PaintListUpdater.PaintListRequest(!mUpdated, false, id));
        mUpdated = true;
        updater.setListener(new PaintListCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onPaintListStatus(final int status, final ParserPaints book, String msg) {
                mainHandler.post(() -> {
                    if (recycled) {
                        return;
                    }
                    if (status == STATUS_FAILED && book == null) {
                        listener.onLoadChapterListFailed(new Exception(msg));
                    } else if (book != null && status != STATUS_START) {
                        listener.onLoadChapterList(new ArrayList<CartoonPaint>(book.getPaints()), type, id);
                    }
                });
            }
        });
        updater.start();
    }

    /** Deletes the chapters' files (PaintDeleteThread) off the main thread, then tells the listener. */
    @Override
    public void deleteChapterList(List<DownloadData> chapters) {
        if (chapters.isEmpty()) {
            return;
        }
        final String bookId = chapters.get(0).bookId;
        final ArrayList<Integer> ids = new ArrayList<>();
        for (DownloadData chapter : chapters) {
            ids.add(chapter.chapterId);
        }
        new Thread(() -> {
            new PaintDeleteThread(bookId, ids).run();
            mainHandler.post(() -> {
                if (!recycled) {
                    listener.deleteSuccessful();
                }
            });
        }, "CartoonDelete").start();
    }
}
