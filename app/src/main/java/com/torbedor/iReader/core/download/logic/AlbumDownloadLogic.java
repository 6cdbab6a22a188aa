package com.torbedor.iReader.core.download.logic;

import androidx.annotation.NonNull;

import com.dj.qinxian.fee.FeeResult;
import com.dj.qinxian.listener.ActionCancelListener;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;
import java.util.List;

/**
 * The download logic of one voice (26) or club (27) album: its paths and files through
 * DownloadTaskManager, and the chapters of it on the device. Loading and buying go through the
 * player and ClubFeeHelper, so those overrides do nothing here, as in CartoonChapterLoader.
 */
class AlbumDownloadLogic extends BaseDownloadLogic {

    /** bookSubType holds the album's id. */
    AlbumDownloadLogic(int bookType, int bookId) {
        super(bookType, bookId);
    }

    @NonNull
    @Override
    public DownloadPathProvider getPathProvider() {
        return DownloadTaskManager.getInstance().getPathProvider(bookType);
    }

    @NonNull
    @Override
    public DownloadFileManager getFileManager() {
        return DownloadTaskManager.getInstance().getFileManager(bookType);
    }

    @Override
    public boolean isChapterDownloaded(int bookId, int chapterId) {
        try {
            return getFileManager().hasChapter(bookId, chapterId);
        } catch (Exception e) {
            return false;
        }
    }

    /** The chapters of the album whose files are on the device, on the main thread. */
    @Override
    public void queryDownloadedChapters(final ActionCancelListener<List<Integer>> listener) {
        final List<Integer> chapterIds = getPathProvider().listDownloadedChapters(String.valueOf(bookSubType));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onActionSuccess(chapterIds);
            }
        });
    }

    @Override
    public void loadChapter(int bookId, int chapterId, String verifyInfo, PluginRely.OnChapterLoadListener listener) {
    }

    @Override
    public void requestChapterList(int bookId, PluginRely.OnChapterLoadListener listener) {
    }

    @Override
    public void loadBookInfo(int bookId, PluginRely.OnLoadBookInfoListener listener) {
    }

    @Override
    public void updateBookInfo(int bookId, String bookName, int count, String content) {
    }

    @Override
    public void downloadBook(boolean autoDownload, int bookId, String bookName, int chapterId, ActionCancelListener<FeeResult> listener) {
    }

    @Override
    public void downloadChapters(boolean autoDownload, ArrayList<Integer> chapterIndex, String bookName, int doType, ActionCancelListener<FeeResult> listener) {
    }
}
