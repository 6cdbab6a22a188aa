package com.torbedor.iReader.core.ebk3;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * The keys of EBK3 books (URL_EBK3_KEY_DOWNLOAD): a book's chapters can only be read once its key
 * file, beside the book, is there. The callback hears each download end.
 */
public class EBK3ChapDownloadKey {
    private static final EBK3ChapDownloadKey INSTANCE = new EBK3ChapDownloadKey();
    private final Map<String, HttpChannel> downloads = new HashMap<>();
    private ChapDownloadCallback callback;

    public static EBK3ChapDownloadKey getInstance() {
        return INSTANCE;
    }

    public void setCallback(ChapDownloadCallback callback) {
        this.callback = callback;
    }

    static String keyPath(String bookPath) {
        return bookPath + ".key";
    }

    /** Fetches the key of the book at bookPath for its chapter. */
    public void startDownload(final int bookId, final int chapterId, final String bookPath, int chapterCount) {
        if (bookPath == null || isDownloading(bookPath)) {
            return;
        }
        HttpChannel channel = new HttpChannel();
        synchronized (downloads) {
            downloads.put(bookPath, channel);
        }
        channel.setOnHttpEventListener((AbsHttpChannel c, int event, Object data) -> {
            if (event == AbsHttpChannel.EVENT_ON_FINISH_FILE || event == AbsHttpChannel.EVENT_ON_ERROR) {
                synchronized (downloads) {
                    downloads.remove(bookPath);
                }
                ChapDownloadCallback cb = callback;
                if (cb != null) {
                    boolean ok = event == AbsHttpChannel.EVENT_ON_FINISH_FILE;
                    cb.onEventProgress(new ChapDownloadEvent(bookId, chapterId, ok ? 100 : 0), ok);
                }
            }
        });
        channel.getUrlFile(URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + bookId), keyPath(bookPath));
    }

    public boolean isDownloading(String bookPath) {
        synchronized (downloads) {
            return downloads.containsKey(bookPath);
        }
    }

    public void cancelDownload(String bookPath) {
        HttpChannel channel;
        synchronized (downloads) {
            channel = downloads.remove(bookPath);
        }
        if (channel != null) {
            channel.cancel();
        }
    }

    /** The book's key file goes (a new one is fetched on the next opening). */
    public void clearKey(String bookPath) {
        cancelDownload(bookPath);
        FILE.delete(keyPath(bookPath));
    }
}
