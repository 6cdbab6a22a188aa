package com.torbedor.iReader.core.valviVio.task;

import android.text.TextUtils;
import android.util.SparseArray;

import com.dj.qinxian.feeListener.ObservableSource;
import com.dj.qinxian.feeListener.StatusObserver;
import com.dj.qinxian.observer.ObservableTask;
import com.dj.qinxian.observer.TaskObserver;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.valviVio.NormeZaUtil;
import com.torbedor.iReader.core.valviVio.bean.BookCatalog;
import com.torbedor.iReader.core.valviVio.bean.ChapPackFeeInfo;
import com.torbedor.iReader.core.valviVio.task.progress.EpubProgressInfo;
import com.torbedor.iReader.core.valviVio.task.progress.EpubProgressListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;

import org.json.JSONObject;

/**
 * The chapters of a serial book and what they cost: downloads a chapter (or a pack of them) once
 * it may be read, asks for a chapter's DRM token, orders a chapter when auto-order is on (the
 * server answers whether it was paid; the app pays nothing by itself), and keeps the "pay to free"
 * state (a paid book read free for a while) by book.
 */
public class PayToFreeHelper {
    private static final String KEY_PAY_TO_FREE = "pay_to_free_";
    private static volatile PayToFreeHelper sInstance;

    /** The progress listener of each book's downloads, by store id. */
    private final SparseArray<EpubProgressListener> listeners = new SparseArray<>();
    private boolean active;
    private boolean needed;

    /** Cancelling the progress dialog of an opening stops the serial book's downloads. */
    public static class OpenProgressDialogListener implements APP.OnDialogEventListener {
        @Override
        public void onCancel(Object tag) {
            NormeZaQueue.getInstance().cancelAll();
            getInstance().active = false;
        }
    }

    public static PayToFreeHelper getInstance() {
        if (sInstance == null) {
            synchronized (PayToFreeHelper.class) {
                if (sInstance == null) {
                    sInstance = new PayToFreeHelper();
                }
            }
        }
        return sInstance;
    }

    /** "1" when the book is read free for a while, else "0" (for reports). */
    public static String isPayToFree(String bookId) {
        return SPHelper.getInstance().getBoolean(KEY_PAY_TO_FREE + bookId, false) ? "1" : "0";
    }

    public boolean isActive() {
        return active;
    }

    /** The pay-to-free state changed while reading and the book must be read again. */
    public boolean isPayToFreeNeeded() {
        return needed;
    }

    public void updatePayToFreeState(boolean needed) {
        this.needed = needed;
    }

    /** The free reading of the book begins: its chapters are fetched again. */
    public void startPayToFree() {
        active = false;
        needed = true;
    }

    // ---- downloads ----

    /** The listener hears the book's download progress (none: null). */
    public void resetEpubTask(String bookId, EpubProgressListener listener) {
        setListener(bookId, listener);
    }

    public void setListener(String bookId, EpubProgressListener listener) {
        int id = toInt(bookId);
        synchronized (listeners) {
            if (listener == null) {
                listeners.remove(id);
            } else {
                listeners.put(id, listener);
            }
        }
    }

    /** Tells the listener again where the chapter's download stands. */
    public void refresh(int chapter, EpubProgressListener listener) {
        if (listener != null) {
            listener.onEventProgress(new EpubProgressInfo(0, chapter, chapter), true);
        }
    }

    /** Downloads the chapter file of the serial book; the observer hears whether it is there. */
    public void startDownloadChapter(int bookId, int chapterId, StatusObserver observer, boolean fromCache,
                                     boolean mayUnlock, boolean hasToken) {
        String path = PATH.getValviVioChapPathName(bookId, chapterId);
        if (FILE.isExist(path)) {
            notify(observer, true, path);
            return;
        }
        String url = URL.appendURLParam(URL.URL_CHAP_DOWNLOAD + "?bid=" + bookId + "&cid=" + chapterId);
        NormeZaQueue.getInstance().addTask(new NormeZaResTask(bookId, url, path), observer);
    }

    /** The chapter after the one read: downloaded, then the observer hears it. */
    public void loadChapterFee(final int bookId, int chapterId, final TaskObserver observer, boolean readEnd,
                               boolean needFee) {
        final ObservableTask task = new ObservableTask();
        task.addObserver(observer);
        startDownloadChapter(bookId, chapterId, (ObservableSource who, boolean ok, Object data) ->
                task.notifyObservers(ok, data), false, !needFee, false);
    }

    /** Asks the chapter's DRM token; the observer hears whether one was given. */
    public void requestToken(int bookId, int chapterId, StatusObserver observer, boolean readEnd, boolean needLogin) {
        NormeZaQueue.getInstance().submit(new DrmTokenTask(bookId, chapterId, true), observer);
    }

    /** An unlocked chapter is readable once its token is given. */
    public void unlockChapter(int bookId, int chapterId, StatusObserver observer, boolean readEnd, boolean force) {
        requestToken(bookId, chapterId, observer, readEnd, force);
    }

    /**
     * Orders the chapter when auto-order is on: the server says whether it was paid (code 0), and
     * only then is the chapter downloaded.
     */
    public void autoOrderChapter(final int bookId, final int chapterId, final StatusObserver observer, boolean readEnd,
                                 boolean order) {
        if (!order) {
            notify(observer, false, null);
            return;
        }
        PluginRely.postUrlString(false, URL.appendURLParam(URL.URL_PACKORDER), new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object data, Object... args) {
                if (event == 5 && paid(data)) {
                    startDownloadChapter(bookId, chapterId, observer, false, true, true);
                } else {
                    PayToFreeHelper.notify(observer, false, data);
                }
            }
        }, null, "bid=" + bookId + "&cid=" + chapterId);
    }

    private static boolean paid(Object reply) {
        try {
            return reply instanceof String && new JSONObject((String) reply).optInt("code", -1) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** Downloads a pack of chapters (the server's link for it); progress goes to the listener. */
    public void requestDownload(int type, String url, ChapPackFeeInfo info, StatusObserver observer,
                                EpubProgressListener listener) {
        if (info == null || TextUtils.isEmpty(url)) {
            notify(observer, false, null);
            return;
        }
        final EpubProgressListener progress = listener != null ? listener : listenerOf(info.bookId);
        final int first = info.startIndex;
        // a pack given without its end (the reader's download) runs to the book's last chapter
        BookItem book = info.endIndex > 0 ? null : DBAdapter.getInstance().queryBookID(info.bookId);
        final int end = book == null ? info.endIndex : book.mTotalChapCount;
        final int last = info.onlyEndIndex > 0 ? Math.min(end, info.onlyEndIndex) : end;
        final int total = Math.max(1, last - first + 1);
        final int[] done = {0, 0}; // chapters ended, chapters arrived
        for (int chapter = first; chapter <= last; chapter++) {
            final int current = chapter;
            String chapterUrl = url + (url.contains("?") ? "&" : "?") + "cid=" + current;
            NormeZaQueue.getInstance().addTask(new NormeZaResTask(info.bookId, chapterUrl,
                    PATH.getValviVioChapPathName(info.bookId, current)), (ObservableSource who, boolean ok, Object data) -> {
                done[0]++;
                done[1] += ok ? 1 : 0;
                // the pack is finished once all its chapters arrived (a refused or cancelled one: not)
                if (progress != null) {
                    progress.onEventProgress(new EpubProgressInfo(info.bookId, done[0], total), done[1] >= total);
                }
                if (done[0] >= total) {
                    PayToFreeHelper.notify(observer, done[1] >= total, info);
                }
            }, NormeZaUtil.bookKey(String.valueOf(info.bookId)));
        }
    }

    public void downloadChapPack(int type, String url, ChapPackFeeInfo info, StatusObserver observer,
                                 EpubProgressListener listener) {
        requestDownload(type, url, info, observer, listener);
    }

    public void requestChapPackFee(int type, String url, ChapPackFeeInfo info, StatusObserver observer,
                            EpubProgressListener listener) {
        requestDownload(type, TextUtils.isEmpty(url) ? info.downloadURL : url, info, observer, listener);
    }

    /** The chapters of the catalog's pack, from the chapter given. */
    public void startPackDownload(BookCatalog catalog, int chapterId, ChapPackFeeInfo info, StatusObserver observer,
                                  EpubProgressListener listener) {
        requestDownload(catalog == null ? 0 : catalog.downloadType, info == null ? null : info.downloadURL, info, observer,
                listener);
    }

    private EpubProgressListener listenerOf(int bookId) {
        synchronized (listeners) {
            return listeners.get(bookId);
        }
    }

    private static void notify(StatusObserver observer, boolean ok, Object data) {
        if (observer != null) {
            observer.update(null, ok, data);
        }
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
