package com.torbedor.iReader.batch.model;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Where the download list's chapters come from and go (a comic's or a voice album's); it tells
 * the listener on the main thread.
 */
public abstract class DownloadDetailModel {

    public interface IDownloadDetailListener<T> {
        void onLoadChapterList(List<T> list, int type, String bookId);

        void onLoadChapterListFailed(Exception e);

        void deleteSuccessful();

        void deleteFailed();

        /** The chapters' states changed: the list is to be loaded again. */
        void refreshView();
    }

    protected final IDownloadDetailListener listener;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected boolean recycled;

    public DownloadDetailModel(IDownloadDetailListener listener) {
        this.listener = listener;
    }

    public abstract void loadChapterListById(String id, int type);

    public abstract void deleteChapterList(List<DownloadData> chapters);

    public void deleteChapter(DownloadData chapter) {
        deleteChapterList(java.util.Collections.singletonList(chapter));
    }

    /** Nothing is told any more. */
    public void recycle() {
        recycled = true;
    }
}
