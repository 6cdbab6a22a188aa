package com.torbedor.iReader.core.ebk3;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.download.DownloadManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The book files that the store and the cloud shelf download: one queue, at most
 * getMaxDownloadingCount at a time; the others wait. A finished file is put on the shelf and leaves
 * the queue, and a finished, failed or paused download hands its slot to the next waiting one.
 */
public class BookDownloadManager extends DownloadManager {
    /** A store book's file: its name and where to download it (bid=book id). */
    public static final String URL_BOOK_DOWNLOAD_INFO = URL.URL_BASE_PHP + "/zyapi/book/downloadInfo?bid=";

    private static BookDownloadManager sInstance;

    public static synchronized BookDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new BookDownloadManager();
            sInstance.initTaskMap();
        }
        return sInstance;
    }

    /**
     * Downloads the book bookId from url to filePath (through filePath.tmp, resuming after what is
     * there when isRange). params go with the task: the DRM flag getDRMAuth, the version and the
     * resource the book needs.
     */
    public void startDownload(int bookId, String filePath, int fileSize, String url, boolean isRange,
                              HashMap<String, Object> params) {
        BookDownload task = new BookDownload(bookId);
        task.init(url, filePath, fileSize, isRange, true);
        task.setParamsMap(params);
        if (hasTask(filePath)) {
            removeTask(filePath);
        }
        addTask(task);
        if (getDownloadingCount() >= getMaxDownloadingCount()) {
            task.waiting();
        } else {
            task.start();
        }
    }

    /**
     * Puts the store's book bookId on the shelf: asks the backend for its file and downloads it
     * into the book folder, unless it is there or downloading already.
     */
    public void addBook(final int bookId) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int event, Object data) {
                if (event != AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) data);
                    if (json.optInt("code", -1) != 0) {
                        LOG.E("BookDownloadManager", "book " + bookId + ": " + json.optString("msg"));
                        return;
                    }
                    JSONObject body = json.getJSONObject("body");
                    String name = body.getString("fileName");
                    // a serial book (zyepub) has its own folder, where its chapters come one by one
                    String path = ("zyepub".equals(FILE.getExt(name)) ? PATH.getValviVioBookDir(bookId) : PATH.getBookDir()) + name;
                    if (hasTask(path) || DBAdapter.getInstance().queryBook(path) != null) {
                        return;
                    }
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("getDRMAuth", body.optBoolean("getDRMAuth"));
                    startDownload(bookId, path, body.optInt("fileSize"),
                            URL.appendURLParam(body.getString("downloadUrl")), true, params);
                } catch (Exception e) {
                    LOG.E("BookDownloadManager", "book " + bookId + ": " + e);
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL_BOOK_DOWNLOAD_INFO + bookId));
    }

    /** Pauses a running or waiting download, or resumes (or queues) a paused one. */
    public void handleTask(String filePath) {
        toggleTaskStatus(filePath);
        startNextWaiting();
    }

    /** Puts the book file on the shelf, unless it is there already. */
    public static void addToShelf(int bookId, String filePath) {
        DBAdapter db = DBAdapter.getInstance();
        if (db.queryBook(filePath) != null) {
            return;
        }
        BookItem book = new BookItem(filePath);
        book.mBookID = bookId;
        book.mType = FileItem.getInitBookType(filePath);
        book.mClass = DBAdapter.SHELF_CLASS;
        db.insertBook(book);
    }

    private class BookDownload extends Download {
        private final int mBookId;

        BookDownload(int bookId) {
            mBookId = bookId;
        }

        @Override
        protected void onFinish() {
            super.onFinish();
            addToShelf(mBookId, mDownloadInfo.filePathName);
            removeTaskRecord(mDownloadInfo.filePathName);
            startNextWaiting();
        }

        @Override
        protected void onError() {
            super.onError();
            startNextWaiting();
        }
    }
}
