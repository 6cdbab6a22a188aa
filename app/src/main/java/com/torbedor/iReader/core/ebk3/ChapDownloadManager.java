package com.torbedor.iReader.core.ebk3;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * The chapters of an online book the reader comes to (engine messages 361/362): each is downloaded
 * from the server (URL_CHAP_DOWNLOAD) to its chapter file and the reading screen hears message
 * 111 with the file when it is there, 112 when it failed. As a popup over the page it asks the
 * reader to download the chapters a link names.
 */
public class ChapDownloadManager {
    public static final int MSG_CHAP_DOWNLOAD_FINISH = 111;
    public static final int MSG_CHAP_DOWNLOAD_FAIL = 112;

    private static volatile ChapDownloadManager sInstance;

    /** Hears the popup shown and dismissed. */
    public interface ChapDownloadListener {
        void onShow();

        void onDismiss();
    }

    private final Map<String, HttpChannel> downloads = new HashMap<>();
    private FragmentActivity activity;
    private NightShadowBookBrowserFrameLayout parent;
    private AbsBook book;
    private ChapDownloadListener listener;
    private AlertDialog dialog;

    public ChapDownloadManager() {
    }

    public ChapDownloadManager(FragmentActivity activity, NightShadowBookBrowserFrameLayout parent, AbsBook book) {
        this.activity = activity;
        this.parent = parent;
        this.book = book;
    }

    public static ChapDownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (ChapDownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new ChapDownloadManager();
                }
            }
        }
        return sInstance;
    }

    /** The chapter files of the book go under the chapter folder. */
    public void prepareBook(int bookId, int type) {
        FILE.createDir(PATH.getChapDir());
    }

    /** A chapter file left half-written is dropped before it is fetched again. */
    public void resetChap(String path) {
        if (!TextUtils.isEmpty(path)) {
            FILE.delete(path + ".tmp");
        }
    }

    /** Downloads the chapter; returns its key (the chapter file), under which it can be cancelled. */
    public String downloadChap(int bookId, int chapterId, int type) {
        final String path = PATH.getChapPathName(bookId, chapterId);
        HttpChannel channel;
        synchronized (downloads) {
            if (downloads.containsKey(path)) {
                return path;
            }
            if (FILE.isExist(path)) {
                APP.sendMessage(MSG_CHAP_DOWNLOAD_FINISH, path);
                return path;
            }
            channel = new HttpChannel();
            downloads.put(path, channel);
        }
        channel.setOnHttpEventListener((AbsHttpChannel c, int event, Object data) -> {
            if (event == AbsHttpChannel.EVENT_ON_FINISH_FILE || event == AbsHttpChannel.EVENT_ON_ERROR) {
                synchronized (downloads) {
                    downloads.remove(path);
                }
                APP.sendMessage(event == AbsHttpChannel.EVENT_ON_FINISH_FILE ? MSG_CHAP_DOWNLOAD_FINISH : MSG_CHAP_DOWNLOAD_FAIL, path);
            }
        });
        channel.getUrlFile(URL.appendURLParam(URL.URL_CHAP_DOWNLOAD + "?bid=" + bookId + "&cid=" + chapterId), path);
        return path;
    }

    public boolean isDownloading(String key) {
        synchronized (downloads) {
            return downloads.containsKey(key);
        }
    }

    public void cancelDownload(String key) {
        HttpChannel channel;
        synchronized (downloads) {
            channel = downloads.remove(key);
        }
        if (channel != null) {
            channel.cancel();
        }
    }

    // ---- the popup ----

    public void setListener(ChapDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Asks whether to download the chapters the link names ("bid" and "cid" of the link, or the
     * book's next chapter); yes downloads them.
     */
    public void download(final String link) {
        if (activity == null) {
            return;
        }
        final int bookId = book == null || book.getBookItem() == null ? 0 : book.getBookItem().mBookID;
        int chapter = book == null ? 0 : book.getChapterIndex() + 1;
        try {
            android.net.Uri uri = android.net.Uri.parse(link == null ? "" : link);
            if (uri.getQueryParameter("cid") != null) {
                chapter = Integer.parseInt(uri.getQueryParameter("cid"));
            }
        } catch (Exception ignored) {
        }
        final int chapterId = chapter;
        dialog = new AlertDialog.Builder(activity)
                .setMessage(APP.getString(com.dj.qinxian.R.string.tip_book_chap_loading))
                .setPositiveButton(android.R.string.ok, (d, w) -> getInstance().downloadChap(bookId, chapterId, 0))
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(d -> {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                })
                .create();
        dialog.show();
        if (listener != null) {
            listener.onShow();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            cancel();
            return true;
        }
        return false;
    }

    public void cancel() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
