/*
 * Defines what each kind of downloader must provide: loading book info, book ids, chapter lists
 * and single chapters through listener callbacks, starting a single download or a batch
 * purchase-and-download, and exposing its own file controller and path provider. The base class
 * only stores the book and source type given at construction and creates a main-looper Handler;
 * onStop and onResume are empty hooks.
 */
package com.torbedor.iReader.core.download.logic;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.dj.guaman.listener.FeeListener;
import com.dj.guaman.fee.FeeEvent;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;
import java.util.List;

/**
 * 不同类型下载的基类
 */
public abstract class BaseDownloader {

    protected int bookType;
    protected int sourceType;
    /**
     * Bound to the main looper, so anything posted to it runs on the main thread no matter which
     * thread built the downloader.
     */
    protected Handler handler;


    public BaseDownloader(int bookType, int sourceType) {
        this.bookType = bookType;
        this.sourceType = sourceType;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 是否全部下载完毕。
     */
    public abstract boolean isDownloaded(int bookId, int chapterId);

    public abstract void loadBookInfo(int bookId, PluginRely.OnLoadBookInfoListener listener);

    public abstract void loadBookIds(FeeListener<List<Integer>> listener);

    public abstract void loadChapters(int bookId, PluginRely.OnChapterLoadListener listener);

    public abstract void loadChapter(int bookId, int chapterId, String chapterName,
                                     PluginRely.OnChapterLoadListener listener);

    public abstract void startDownload(int mBookId, String mBookName,
                                       int mChapterId, String mChapterName);

    /**
     * 批量购买并下载
     */
    public abstract void startBatchDownload(boolean loadAll, ArrayList<Integer> chapterIds,
                                            String chapterIdName, int buyFrom, final FeeListener<FeeEvent> feeListener);

    /**
     * 重新批量购买并下载
     */
    public abstract void resumeBatchDownload(boolean loadAll, int bookId, String chapterIdName,
                                             int buyFrom, final FeeListener<FeeEvent> feeListener);

    /**
     * Empty by default, so a subclass that needs stop or resume handling must override these.
     */
    public void onStop() {

    }

    public void onResume() {

    }

    /**
     * 不同类型的下载模块有单独的文件管理。
     */
    @NonNull
    public abstract AlbumDownloadController getFileManager();

    @NonNull
    public abstract AlbumPathProvider getPathManager();



}
