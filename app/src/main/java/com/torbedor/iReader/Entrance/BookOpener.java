package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import kotlin.Pair;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;

import java.util.HashMap;

/**
 * Opens a book in the reading screen: a file on the device, a book of the database (by its row or
 * its store id), a reading-history row or a store link. The book's file goes to
 * Activity_BookBrowser_TXT with the caller's extras; a store book the device does not hold opens
 * its detail page. BookOpenRely, BookOpenLauncher and PluginRely.openBook are this opener under
 * their callers' names.
 */
public class BookOpener {
    /** Where the book was opened from (an extra of the reading screen). */
    public static final String OPEN_SOURCE = Activity_BookBrowser_TXT.OPEN_BOOK_SOURCE_KEY;

    /** Extras of a recommended book, kept under its key until the reading screen takes them. */
    private static final HashMap<String, Bundle> RECOMMEND_INFOS = new HashMap<>();

    /** Opens the file, link or store id (a bare number); extras go to the reading screen. */
    public static boolean openBook(String pathOrUrl, Bundle extras) {
        if (TextUtils.isEmpty(pathOrUrl)) {
            return false;
        }
        String bookId = TextUtils.isDigitsOnly(pathOrUrl) ? pathOrUrl : storeBookId(pathOrUrl);
        if (bookId != null) {
            return openBookByStringId(bookId, extras);
        }
        if (pathOrUrl.startsWith("http") || pathOrUrl.contains("://")) {
            openUrl(pathOrUrl, extras);
            return true;
        }
        return start(pathOrUrl, extras);
    }

    public static boolean openBook(BookItem item) {
        return item != null && openBook(item, null);
    }

    public static boolean openBook(BookItem item, Bundle extras) {
        if (item == null) {
            return false;
        }
        Bundle args = extras == null ? new Bundle() : new Bundle(extras);
        if (item.mBookID > 0 && !args.containsKey(Activity_BookBrowser_TXT.BOOK_ID_KEY)) {
            args.putString(Activity_BookBrowser_TXT.BOOK_ID_KEY, String.valueOf(item.mBookID));
        }
        return start(item.mFile, args);
    }

    /** A book of the store: its file when the device holds it, else its detail page. */
    public static boolean openBook(int bookId, Bundle extras) {
        BookItem item = bookId > 0 ? DBAdapter.getInstance().queryBookID(bookId) : null;
        if (item != null && FILE.isExist(item.mFile)) {
            return openBook(item, extras);
        }
        if (bookId <= 0) {
            return false;
        }
        openUrl(URL.URL_BOOK_ONLINE_DETAIL1 + bookId, extras);
        return true;
    }

    public static boolean openBookByStringId(String bookId, Bundle extras) {
        try {
            return openBook(Integer.parseInt(bookId.trim()), extras);
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    /** A row of the reading history: the file where it was read, or the store book. */
    public static boolean openBook(ReadHistoryModel model) {
        if (model == null) {
            return false;
        }
        if (!TextUtils.isEmpty(model.bookPath) && FILE.isExist(model.bookPath)) {
            Bundle args = new Bundle();
            if (!TextUtils.isEmpty(model.readposition)) {
                args.putString(Activity_BookBrowser_TXT.GOTO_POSITION_KEY, model.readposition);
            }
            return start(model.bookPath, args);
        }
        return openBookByStringId(model.bookId, null);
    }

    /** The extras name the book: its file, or its store id. */
    public static boolean openBook(Bundle extras) {
        if (extras == null) {
            return false;
        }
        String path = extras.getString(Activity_BookBrowser_TXT.BOOK_PATH_KEY);
        if (!TextUtils.isEmpty(path)) {
            return start(path, extras);
        }
        Object id = extras.get(Activity_BookBrowser_TXT.BOOK_ID_KEY);
        return id != null && openBookByStringId(String.valueOf(id), extras);
    }

    /** A recommended book: its extras are kept under the key for the reading screen. */
    public static boolean openBookWithExtras(String url, Bundle extras, Pair<String, Bundle> recommend) {
        if (recommend != null && recommend.getFirst() != null) {
            synchronized (RECOMMEND_INFOS) {
                RECOMMEND_INFOS.put(recommend.getFirst(), recommend.getSecond());
            }
        }
        return openBook(url, extras);
    }

    public static Bundle getRecommendInfo(String key) {
        synchronized (RECOMMEND_INFOS) {
            return RECOMMEND_INFOS.get(key);
        }
    }

    public static void removeRecommendInfo(String key) {
        synchronized (RECOMMEND_INFOS) {
            RECOMMEND_INFOS.remove(key);
        }
    }

    /** A link of the app: a book of the store opens the book, any other link its page. */
    public static void openUrl(String url, Bundle extras) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String bookId = storeBookId(url);
        Activity activity = APP.getCurrActivity();
        if (bookId != null && !url.startsWith(URL.URL_BOOK_ONLINE_DETAIL1)) {
            openBookByStringId(bookId, extras);
        } else if (activity != null) {
            DynamicPageLauncher.openUrl(activity, url, extras, -1, true);
        }
    }

    /** The store id a book link names ("bid" or "bookId" of the link), null for other text. */
    static String storeBookId(String url) {
        if (url == null || !url.contains("?")) {
            return null;
        }
        try {
            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter("bid");
            if (TextUtils.isEmpty(id)) {
                id = uri.getQueryParameter("bookId");
            }
            return TextUtils.isEmpty(id) || !TextUtils.isDigitsOnly(id) ? null : id;
        } catch (Exception e) {
            return null;
        }
    }

    /** The reading screen on the file; a file that is not there is the screen's own error to show. */
    private static boolean start(String path, Bundle extras) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        Activity activity = APP.getCurrActivity();
        Context context = activity != null ? activity : IreaderApplication.getInstance();
        Intent intent = new Intent(context, Activity_BookBrowser_TXT.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(Activity_BookBrowser_TXT.BOOK_PATH_KEY, path);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
