/*
 * Loads the details of one cloud-shelf book from the server and either opens it, resumes or starts
 * its download, or installs it as a serialized chapter-pack book, reporting each outcome through
 * DetailCallback on the caller's Handler. requestBookDetail sends the request; BookInfoListener
 * parses the reply with parseBookInfo and picks the branch; ChapPackRunnable, when posted to the
 * handler, starts the pack install. The class also parses shelf lists, builds and splits
 * underscore-joined keys, resolves a book identifier from its id or file MD5, and supplies
 * comparators for books, notes, ideas, highlights and bookmarks. Most of the rest is JSON field
 * names shared with the server protocol.
 */
package com.dj.guaman.cloudbook;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.dj.guaman.R;
import com.dj.guaman.cloud.CloudBookDb;
import com.dj.guaman.download.DownloadListener;
import com.dj.guaman.download.DownloadTask;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.cloud3.vo.BookKeyInfo;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudBookInfo;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.core.ebk3.Ebk3DownloadManager;
import com.torbedor.iReader.core.valviVio.bean.BookCatalog;
import com.torbedor.iReader.core.valviVio.bean.ChapPackFeeInfo;
import com.torbedor.iReader.core.valviVio.task.ValviVioTask;
import com.torbedor.iReader.core.valviVio.task.ValviVioTaskManager;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云书架工具类
 */
public final class CloudBookUtils {


    /**
     * JSON field names used in cloud-shelf requests and responses; several names appear twice
     * under different constants with the same text, so either constant reads the same field.
     */
    public static final String SID_KEY = "sid" ;
    public static final String UNIQUE_CHECKS_KEY = "uniquecheks" ;
    public static final String DEL_ITEMS_KEY = "delItems" ;
    public static final String CHAPTER_KEY ="chapter" ;
    public static final String VERSION_ID_KEY ="versionId" ;
    public static final String BOOK_TYPE_KEY ="bookType" ;
    public static final String TYPE_KEY = "type";
    public static final String TYPE_KEY_2 = "type";


    public static final String CLOUD_DISK_TYPE_KEY = "cloudDiskType";

    public static final String DOWNLOAD_URL_KEY = "downloadUrl";
    public static final String MSG_KEY = "msg";
    public static final String VERSION_LIST_KEY = "versionlist";
    public static final String BOOKS_KEY = "books";
    public static final String TOTAL_KEY = "total";

    public static final String STATUS_KEY = "status";
    public static final String RES_KEY = "res";
    public static final String BOOK_LIST_KEY = "bookList";

    public static final String DEL_LIST_KEY = "delList";
    public static final String DEVICE_NAME_KEY = "deviceName";



    public static final int PAGE_SIZE = 20;

    public static final String BOOK_NOTES_KEY = "booknotes";
    public static final String BOOK_NOTES_VER_LIST_KEY = "booknotesVerList";
    public static final String BOOK_SCALE_NOTES_VER_LIST_KEY = "bookScaleNotesVerList";

    public static final String NOTE_COUNT_KEY = "noteCount";
    public static final String TOTAL_COUNT_KEY = "total";
    public static final String UPDATE_TIME_KEY = "updatetime";


    public static final String BOOK_SCALE_NOTES_KEY = "bookScaleNotes";
    public static final String USER_KEY = "usr";
    public static final String RIGHTS_KEY = "rgt";



    public static final String TYPE_KEY_3 = "type";
    public static final String TYPE_KEY_4 = "type";

    public static final String BOOK_NOTES_MD5_KEY = "booknotesmd5";
    public static final String BOOK_SCALE_NOTES_MD5_KEY = "bookScaleNotesMd5";
    public static final String FROM_TYPE_KEY = "fromType";
    public static final String BOOKMARKS_KEY_2 = "bookmarks";
    public static final String UNIQUE_CHECK_KEY = "uniquecheck";

    public static final String BOOKMARKS_KEY = "bookmarks";
    public static final String BOOKMARKS_VER_LIST_KEY = "bookmarksVerList";
    public static final String NOTE_NUM_KEY = "notenum";
    public static final String MARK_NUM_KEY = "marknum";
    public static final String MARK_STYLE_KEY = "markstyle";
    public static final String NOTE_SCALE_NUM_KEY = "noteScaleNum";



    public static final String GET_DRM_AUTH_KEY = "getDrmAuth";
    public static final String DATA_KEY = "data";

    /**
     * Integer pack-type codes kept beside the JSON keys.
     */
    public static final int SINGLE_PACK_TYPE = 1;
    public static final int PACK_TYPE_TWO = 2;
    public static final int MULTI_PACK_TYPE = 3;
    public static final String CHAPTER_NAME_KEY = "chaptername";

    /**
     * Every method here is posted to the Handler given to requestBookDetail, or called from
     * ChapPackRunnable.run, which is itself posted there, so implementations run on that handler's
     * thread.
     */
    public interface DetailCallback {
        /** Called when the book file already exists locally. */
        void onDetailLoaded(CloudBook book, MultiShapeView view);

        /**
         * Called when the local serialized .zyepub path was switched back to a plain .epub path.
         *
         * @param bookId the book's ID
         * @param newPath the corrected local file path
         */
        void onEpubPathChanged(int bookId, String newPath);

        /**
         * Called when the book has been put on the shelf and its download or install has started.
         *
         * @param filePath the local file path to operate on
         */
        void onFilePathReady(String filePath, boolean isZyEpub);

        /** Called after the book's id was replaced by the serialized EPUB id. */
        void onBookIdChanged(int oldId, CloudBook newBook);
    }

    /* =========================================================
     *  Sorting / comparators
     * ========================================================= */

    public static Comparator<CloudBookInfo> newestFirstBookComparator() {
        // Orders by updateTime, largest first: with a=200 and b=100 the difference is positive, so
        // -1 puts a ahead of b; equal times give 0.
        return (a, b) -> {
            if (a.updateTime == b.updateTime) return 0;
            return (a.updateTime - b.updateTime > 0) ? -1 : 1;
        };
    }

    /**
     * Orders by style, highest style first, using the same sign test as the update-time
     * comparator.
     */
    public static Comparator<LocalIdeaBean> ideaStyleComparator() {
        return (a, b) -> {
            if (a.style == b.style) return 0;
            return (a.style - b.style > 0) ? -1 : 1;
        };
    }

    public static Comparator<BookHighLight> highLightPositionComparator() {
        return (a, b) -> {
            // The three values are joined as text with no separator and compared
            // lexicographically, so the order is by characters: for example "10" sorts before "9".
            String s1 = a.bookId + a.positionS + a.positionE;
            String s2 = b.bookId + b.positionS + b.positionE;
            return s1.compareTo(s2);
        };
    }

    public static Comparator<BookMark> bookMarkComparator() {
        return (a, b) -> {
            // Same text-joining scheme as the highlight comparator, using book id followed by the
            // mark position.
            String s1 = a.mBookID + a.mPositon;
            String s2 = b.mBookID + b.mPositon;
            return s1.compareTo(s2);
        };
    }

    /**
     * Newest note first: a larger mLastUpdateTime yields -1 and moves that note ahead.
     */
    public static Comparator<NoteBook> noteUpdateTimeComparator() {
        return (a, b) -> {
            if (a.mLastUpdateTime == b.mLastUpdateTime) return 0;
            return (a.mLastUpdateTime - b.mLastUpdateTime > 0) ? -1 : 1;
        };
    }

    public static Comparator<PercentIdeaBean> percentIdeaComparator() {
        return (a, b) -> {
            // Joins book id and unique value as text and compares lexicographically, so ideas
            // group by the characters of their book id.
            String s1 = a.bookId + a.unique;
            String s2 = b.bookId + b.unique;
            return s1.compareTo(s2);
        };
    }

    /**
     * Unlike the other numeric comparators, this one sorts ascending: a larger style returns 1 and
     * goes after the smaller one.
     */
    public static Comparator<BookHighLight> highLightStyleComparator() {
        return (a, b) -> {
            if (a.style == b.style) return 0;
            // With a.style=3 and b.style=1 the difference is positive, so a is placed after b.
            return (a.style - b.style > 0) ? 1 : -1;
        };
    }

    /* =========================================================
     *  Book detail fetching
     * ========================================================= */

    /**
     * Fetches detailed book info from the server and hands the result to the callback.
     * If a serialized EPUB download for the book is already running, it is resumed instead.
     */
    public static void requestBookDetail(CloudBook book, Handler handler, MultiShapeView view,
            DetailCallback callback) {
        // Does nothing unless both the book and the callback are non-null; no dialog is shown and
        // no request is made in that case.
        if (book != null && callback != null) {
            // A serialized book whose file path already has a chapter-pack task is resumed at
            // once, with no server request and no progress dialog, and the callback is never
            // called.
            if (book.isEpubSerial() && ValviVioTaskManager.getInstance().getDownloadManager()
                    .hasTask(book.getFilePath())) {
                ValviVioTaskManager.getInstance().getDownloadManager()
                        .resumeDownload(book.getFilePath());
                return;
            }
            // The listener keeps the book, handler, callback and view, so the reply is handled
            // against this exact CloudBook instance, which it may mutate.
            HttpChannel channel = new HttpChannel();
            channel.setOnHttpEventListener(new BookInfoListener(book, handler, callback, view));
            // The query carries the book id and its last chapter id mLastestCid; appendURLParam
            // adds the shared URL parameters.
            String url = URL.appendURLParam(URL.URL_CLOUDBOOK_DETAIL + "?cloudType=1&bookId=" + book.mBookId
                    + "&lcid=" + book.mLastestCid + "&formulaId=72");
            // The dialog opens before the request is sent; BookInfoListener hides it for events 0
            // and 5.
            APP.showProgressDialog(APP.getString(R.string.opening_tip));
            channel.getUrlString(url);
        }
    }

    /** Builds "prefix_part1part2_time" using the server time (or the phone time). */
    public static String buildTimedKey(String prefix, String part1, String part2) {
        // With prefix "a", parts "b" and "c", and a time of 1000 the key is "a_bc_1000"; the two
        // parts are joined without a separator.
        return prefix + "_" + part1 + part2 + "_" + PluginRely.getServerTimeOrPhoneTime();
    }

    /**
     * Joins prefix and suffix with one underscore, e.g. "note" and "12" give "note_12".
     */
    public static String buildKey(String prefix, String suffix) {
        return prefix + "_" + suffix;
    }

    /**
     * Parses a packed key: the part before the first underscore is the book id,
     * the rest is split on "#$$" into one or two pairs.
     *
     * @return parsed object, or null on failure
     */
    public static BookKeyInfo parseBookKey(String key) {
        try {
            BookKeyInfo result = new BookKeyInfo();
            // Extract bookId (before first underscore)
            String[] firstSplit = key.split("_");
            // Everything before the first underscore is the book id; a key with no underscore
            // yields the whole key as the id.
            result.bookId = firstSplit[0];

            // Extract params after bookId
            String paramPart = key.substring(result.bookId.length());
            // The delimiter is escaped because split takes a regular expression and '$' is an
            // anchor there.
            String[] params = paramPart.split("#\\$\\$");

            // The parameter part keeps the underscore that follows the id: for "12_a#$$b" it is
            // "_a#$$b", which splits into "_a" and "b" and gives firstPair "_a#$$b".
            if (params.length == 2) {
                result.pairCount = 1;
                result.firstPair = params[0] + "#$$" + params[1];
            } else if (params.length == 4) {
                result.pairCount = 2;
                result.firstPair = params[0] + "#$$" + params[1];
                result.secondPair = params[2] + "#$$" + params[3];
            }

            // A key with an unexpected number of pieces still returns a result, carrying only the
            // book id.
            return result;
        } catch (Exception e) {
            // A null key throws inside the try and ends here, so callers must handle a null
            // result.
            return null;
        }
    }

    /* =========================================================
     *  Book list parsing
     * ========================================================= */

    /**
     * Parses a JSONArray of cloud books into a list of {@link CloudBook}.
     *
     * @param json the book array from the server response
     * @return parsed list, or null if input is invalid
     */
    public static ArrayList<CloudBook> parseBookList(JSONArray json) {
        // Null or empty input returns null, whereas input whose entries all fail to parse returns
        // an empty list.
        if (json == null || json.length() <= 0) {
            return null;
        }

        ArrayList<CloudBook> books = new ArrayList<>();
        // A new formatter per call keeps the non-thread-safe SimpleDateFormat out of shared state.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int size = json.length();

        for (int i = 0; i < size; i++) {
            // Each entry is parsed inside its own try, so one malformed entry is logged and
            // skipped while the rest of the array is still read.
            try {
                JSONObject obj = json.getJSONObject(i);
                CloudBook book = new CloudBook();
                // bookid, name, ctime and type are required via get*, and a missing one drops the
                // entry; the other fields fall back to optXxx defaults.
                book.mBookId = obj.getInt(CloudBookUtils.BOOK_ID_KEY);
                book.mFileName = obj.getString(NAME_KEY);
                book.mAuthor =obj.optString(AUTHOR_KEY,"");
                String updateTime = obj.getString("ctime");
                book.mLastestCid = obj.optInt(LCID_KEY);
                book.mResType = obj.getInt(TYPE_KEY);
                book.mStatus = obj.optInt(STATUS_KEY);
                // Must run after mFileName and mResType are set, since it checks both the resource
                // type and the local file.
                book.mEpubSerial = resolveEpubSerial(book.mFileName, book.mResType);
                book.mRelEbkId = obj.optInt(REL_EBK_ID_KEY);
                book.mIsAsset = obj.optBoolean(IS_ASSET_KEY) ? 1 : 0;

                // The book is added only after the ctime text parses, so an entry with a bad date
                // is skipped entirely.
                Date parsedDate = dateFormat.parse(updateTime);
                book.mUpdateTime = parsedDate.getTime();
                books.add(book);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return books;
    }

    /**
     * Returns 1 when the resource type is 1 and the file is missing from the book directory.
     *
     * @param fileName the local file name
     * @param resType  resource type from server
     * @return 1 for a serialized EPUB, 0 otherwise
     */
    private static int resolveEpubSerial(String fileName, int resType) {
        // For resType 1 with no file of that name in the book directory this yields 1; for any
        // other type, or if the file exists, it yields 0.
        if (resType == 1) {
            if (!FILE.isExist(PATH.getBookDir() + fileName)) {
                return 1;
            }
        }
        return 0;
    }

    /* =========================================================
     *  Book info parsing + local book check
     * ========================================================= */

    /**
     * Parses book detail JSON from a server response.
     *
     * @param obj the parsed JSON object
     * @return the book detail info, or null on parse error
     */
    public static CloudBookInfo parseBookInfo(JSONObject obj) {
        try {
            CloudBookInfo bookInfo = new CloudBookInfo();
            // bookid, name, type, downloadUrl, updatetime and suffix are mandatory: any one
            // missing throws and the method returns null.
            bookInfo.bookId = obj.getString(BOOK_ID_KEY);
            bookInfo.name = obj.getString(NAME_KEY);
            bookInfo.type = obj.getInt(TYPE_KEY);
            bookInfo.downloadUrl = obj.getString(DOWNLOAD_URL_KEY);
            String dateStr = obj.getString(UPDATE_TIME_KEY);
            bookInfo.suffix = obj.getString(SUFFIX_KEY);
            // Optional fields default to version 0, DRM auth true, note count 0, an empty author,
            // chapter 1 and start index 1.
            bookInfo.version = obj.optInt(VERSION_KEY, 0);
            bookInfo.getDrmAuth = obj.optBoolean(GET_DRM_AUTH_KEY, true);
            bookInfo.noteCount = obj.optInt(NOTE_COUNT_KEY, 0);
            bookInfo.author = obj.optString(AUTHOR_KEY, "");
            bookInfo.chapterId = obj.optInt(CHAPTER_ID_KEY, 1);
            bookInfo.sid = obj.optInt(SID_KEY, 1);
            // Starts false and is set only when a catalog is parsed from bookCatalog.
            bookInfo.isValviVio = false;

            // Parse book catalog if present
            String catalogStr = obj.optString(BOOK_CATALOG_KEY);
            // The catalog is parsed with fastjson from the raw text of the optional bookCatalog
            // field.
            bookInfo.bookCatalog = JSON.parseObject(catalogStr, BookCatalog.class);
            // Marked as a serialized chapter-pack book only when the catalog exists and both
            // downloadType and bookType equal 1.
            if (bookInfo.bookCatalog != null
                    && bookInfo.bookCatalog.downloadType == 1
                    && bookInfo.bookCatalog.bookType == 1) {
                bookInfo.isValviVio = true;
            }

            // The update time uses the same "yyyy-MM-dd HH:mm:ss" pattern as the shelf list; a
            // parse failure makes the whole method return null.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(dateStr);
            bookInfo.updateTime = date.getTime();
            return bookInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the book identifier string for a BookItem.
     * Uses the bookId for cartoon and online types, otherwise the file MD5.
     *
     * @param book the local book item
     * @return identifier string, or empty string
     */
    public static String getBookIdOrMd5(BookItem book) {
        // Returns "" for a null book, for types 9 and 10 with id 0, or when no MD5 can be read.
        String result = "";
        if (book == null) {
            return result;
        }
        // A cartoon with the downloaded flag in mDownTotalSize always uses its numeric id,
        // whatever its type.
        if (CartoonTool.isDownloadedFlag(book.mDownTotalSize)) {
            return String.valueOf(book.mBookID);
        }

        switch (book.mType) {
            case 5:
            case 24:
                // Types 5 and 24 use the id when it is non-zero; with id 0 they fall through to
                // the file MD5 below.
                if (book.mBookID != 0) {
                    return String.valueOf(book.mBookID);
                }
                break;
            case 9:
            case 10:
                // Types 9 and 10 never use the MD5: they return the id, or "" when the id is 0.
                if (book.mBookID != 0) {
                    result = String.valueOf(book.mBookID);
                }
                return result;
            default:
                break;
        }

        try {
            // The MD5 is computed only for a non-empty path that exists; any Throwable from the
            // native call is logged and leaves the result as "".
            if (!STR.isEmpty(book.mFile) && FILE.isExist(book.mFile)) {
                result = core.getFileMD5(book.mFile);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * Network callback that parses book-info, determines file path, and opens the book.
     */
    static class BookInfoListener implements OnHttpEventListener {
        /**
         * State captured when the request was sent; the book is mutated in place when the reply
         * arrives.
         */
        final CloudBook book;
        final Handler handler;
        final DetailCallback callback;
        final MultiShapeView view;

        BookInfoListener(CloudBook book, Handler handler, DetailCallback callback, MultiShapeView view) {
            this.book = book;
            this.handler = handler;
            this.callback = callback;
            this.view = view;
        }

        @Override
        public void onHttpEvent(AbsHttpChannel channel, int what, Object obj) {
            // Events other than 0 and 5 are ignored, and the progress dialog stays open for them.
            switch (what) {
                // Event 0 is handled as failure: dialog hidden and a network error toast shown.
                case 0:
                    APP.hideProgressDialog();
                    APP.showToast(R.string.download_net_error_tips);
                    break;
                case 5:
                //加载书籍信息
                    APP.hideProgressDialog();
                    // On event 5 the dialog is hidden first, so every early return below leaves no
                    // dialog open.
                    if (obj == null) return;
                    try {
                        String response = (String) obj;
                        JSONObject json = new JSONObject(response);
                        // A missing "res" object gives a null here and ends in the catch, which
                        // shows the network error toast.
                        String bookInfoJson = json.optJSONObject(RES_KEY)
                                .getString("bookInfo");
                        CloudBookInfo bookInfo = CloudBookUtils.parseBookInfo(new JSONObject(bookInfoJson));
                        // A bookInfo that fails to parse ends handling silently, with no toast and
                        // no callback.
                        if (bookInfo == null) return;

                        // Handle EPUB serial book
                        if (bookInfo.isValviVio) {
                            // The server id may differ from the shelf id; bookId must be numeric
                            // or the catch path runs.
                            int newBookId = Integer.parseInt(bookInfo.bookId);
                            // The book is rebound when the id changed or when it still has a plain
                            // .epub path, so a chapter-pack book always ends up with a .zyepub
                            // path under the per-book directory.
                            if (newBookId != book.mBookId
                                    || book.getFilePath().endsWith(".epub")) {
                                int oldId = book.mBookId;
                                book.mBookId = newBookId;
                                book.mEpubSerial = 1;
                                book.mResType = 1;
                                book.setFilePath(
                                        PATH.getValviVioBookDir(book.mBookId)
                                                + bookInfo.name + ".zyepub");
                                // The database row is replaced under the old id before the UI is
                                // told, so the callback sees a stored state that already matches.
                                CloudBookDb.getInstance().replaceBook(oldId, book);
                                // oldId is captured in a local because book.mBookId has already
                                // been overwritten.
                                handler.post(() -> callback.onBookIdChanged(oldId, book));
                            }

                            // Chapter pack info for the serialized EPUB
                            ChapPackFeeInfo feeInfo = new ChapPackFeeInfo();
                            // The pack takes the server's start index sid as its first chapter and
                            // the server id, whether or not the shelf entry was rebound.
                            feeInfo.bookName = bookInfo.name + ".zyepub";
                            feeInfo.bookId = newBookId;
                            feeInfo.startIndex = bookInfo.sid;
                            feeInfo.downloadURL = bookInfo.downloadUrl;
                            // Pack install runs on the handler's thread via ChapPackRunnable
                            // rather than on the network callback thread.
                            handler.post(new ChapPackRunnable(this, bookInfo, feeInfo));
                        } else {
                            // Sync local file path if needed
                            if (book.isEpubSerial()
                                    && book.getFilePath().endsWith(".zyepub")) {
                                // A book still marked serialized but now served as a normal book
                                // has its .zyepub path renamed to a .epub of the same base name in
                                // the book directory, and the new path is reported.
                                String path = PATH.getBookDir()
                                        + FILE.getNameNoPostfix(book.getFilePath()) + ".epub";
                                book.setFilePath(path);
                                handler.post(() -> callback.onEpubPathChanged(book.mBookId, path));
                            }

                            // Checked after the possible path switch, so the corrected .epub path
                            // is the one tested.
                            if (FILE.isExist(book.getFilePath())) {
                                // File exists locally — open directly
                                handler.post(() -> callback.onDetailLoaded(book, view));
                            } else {
                                // File missing — resume a running download or start one
                                if (Ebk3DownloadManager.getInstance().isDownloading(book.getFilePath())) {
                                    // An existing download for this path is resumed instead of
                                    // starting a second one.
                                    Ebk3DownloadManager.getInstance().resumeTask(book.getFilePath());
                                } else {
                                    // Download extras: the DRM flag and version always, plus
                                    // catalog resource fields only when both the catalog and its
                                    // resource info exist.
                                    HashMap<String, Object> params = new HashMap<String, Object>();
                                    params.put("getDRMAuth", bookInfo.getDrmAuth);
                                    params.put("bookVersion",bookInfo.version);
                                    if (bookInfo.bookCatalog != null && bookInfo.bookCatalog.catalogResInfo != null) {
                                        params.put("resourceName",bookInfo.bookCatalog.catalogResInfo.resourceName);
                                        params.put("resourceId",bookInfo.bookCatalog.catalogResInfo.resourceId);
                                        params.put("resourceType",bookInfo.bookCatalog.type);
                                        params.put("resourceVersion", bookInfo.bookCatalog.catalogResInfo.resourceVersion);
                                    }
                                    // The download URL from the detail reply gets the same shared
                                    // parameters as the request URL.
                                    String url = URL.appendURLParam(bookInfo.downloadUrl);
                                    Ebk3DownloadManager.getInstance().startDownload(book.mBookId,
                                            book.getFilePath(), 0,
                                            url, true, params);
                                }
                                // Marked as on the shelf before the UI is told that the download
                                // has started.
                                book.mIsInBookShelf = true;
                                // The path is captured when the lambda runs; false tells the
                                // callback this is not a chapter-pack book.
                                handler.post(
                                        () -> callback.onFilePathReady(book.getFilePath(), false));
                            }
                        }
                    } catch (Exception e) {
                        // Any parsing or casting failure in the success branch shows the same
                        // toast as a network failure.
                        APP.showToast(R.string.download_net_error_tips);
                        e.printStackTrace();
                    }
                    break;
            }
        }

        /**
         * Accepts a downloaded book pack file (EPUB serial).
         */
        class ChapPackRunnable implements Runnable {

            /**
             * Detail supplies the catalog; feeInfo names the pack file, book id, start index and
             * download URL.
             */
            final CloudBookInfo detail;
            final ChapPackFeeInfo feeInfo;

            /**
             * Only detail and feeInfo are stored; the enclosing listener instance is reached
             * implicitly as the outer class.
             */
            ChapPackRunnable(BookInfoListener owner, CloudBookInfo detail, ChapPackFeeInfo feeInfo) {
                this.detail = detail;
                this.feeInfo = feeInfo;
            }

            @Override
            public void run() {
                // 切片包安装
                ValviVioTask.getInstance()
                        .acceptChapPack(detail.bookCatalog,4 ,feeInfo ,new PackAcceptCallback(this) ,null);

                // Runs right after acceptChapPack returns, without waiting for PackAcceptCallback,
                // so the callback is told true (chapter pack) even if the install later fails.
                book.mIsInBookShelf = true;
                callback.onFilePathReady(book.getFilePath(), true);
            }

            /**
             * Reports only failure: when the task ends unfinished a toast is shown, and success
             * does nothing here.
             */
            class PackAcceptCallback implements DownloadListener {
                final ChapPackRunnable runnable;

                PackAcceptCallback(ChapPackRunnable runnable) {
                    this.runnable = runnable;
                }

                @Override
                public void update(DownloadTask task, boolean finished, Object msg) {
                    // finished false means the pack was not accepted; the msg argument is not
                    // shown to the user.
                    if (!finished) {
                        APP.showToast(APP.getString(R.string.pack_accept_fail));
                    }

                }
            }


        }
    }





    /**
     * Further JSON field names; note that VERSION_KEY is "Version" with a capital V, unlike the
     * lowercase keys.
     */
    public static final String NAME_KEY ="name" ;
    public static final String AUTHOR_KEY ="author" ;
    public static final String SUFFIX_KEY ="suffix" ;

    public static final String CLOUD_TYPE_KEY = "cloudType";

    public static final String VERSION_KEY="Version";
    public static final String GENRE_ID_KEY = "genreId";
    public static final String GENRE_NAME_KEY = "genreName";
    public static final String BOOK_CATALOG_KEY = "bookCatalog";
    public static final String SIGNATURE_SALT_KEY ="YOUR_SIGNATURE_KEY";
    public static final String DEFAULT_SECRET_KEY ="YOUR_DEFAULT_SECRET";
    public static final String ORDER_ID_KEY ="orderId";
    public static final String SHA1_ALGORITHM="SHA1";


    public static final String CLOUD_ERROR_TAG="Cloud";



    public static final String DEL_LIST_NAME_KEY = "delList";

    public static final String CHAPTER_ID_KEY_2 = "chapterId";
    /**
     * Book id key used by both parseBookList and parseBookInfo.
     */
    public static final String BOOK_ID_KEY = "bookid";
    public static final String LCID_KEY = "lcid";
    public static final String MD5_ALGORITHM = "MD5";
    public static final String BOOK_BASE_KEY = "bookbase";
    public static final String READ_POSITION_KEY = "readpostion";
    public static final String POSITION_START_KEY = "positionstart";
    public static final String POSITION_END_KEY = "positionend";

    public static final String MARK_TIME_KEY = "marktime";





    public static final String READ_PERCENT_KEY = "readpercent";



    public static final String MARK_PERCENT_KEY = "markpercent";

    public static final String MARK_POSITION_KEY = "markpostion";

    public static final String BOOKMARKS_MD5_KEY = "bookmarksmd5";

    /**
     * Same text as UNIQUE_CHECKS_KEY, so either constant addresses the same field.
     */
    public static final String UNIQUE_CHECKS_KEY_2 = "uniquecheks";

    /**
     * Same text as the "ctime" literal read in parseBookList.
     */
    public static final String CREATE_TIME_KEY = "ctime";

    public static final String POSITION_START_L_KEY = "positionstartl";
    public static final String POSITION_END_L_KEY = "positionendl";
    public static final String CHAPTER_ID_KEY = "chapterId";
    public static final String PARAGRAPH_ID_KEY = "paragraphId";
    public static final String PARAGRAPH_OFFSET_KEY = "paragraphOffset";
    public static final String SUMMARY_KEY = "summary";
    public static final String REMARK_KEY = "remark";
    public static final String COLOR_KEY = "color";
    public static final String STYLE_KEY = "style";

    public static final String TOTAL_PAGES_KEY = "totalPages";

    public static final String DEL_ITEMS_KEY_2 = "delItems" ;
    public static final String NOTES_TYPE_KEY = "notesType";


    /**
     * Read with optInt in parseBookList, so a missing value becomes 0.
     */
    public static final String REL_EBK_ID_KEY = "relEbkId";

    /**
     * Stored on CloudBook as 1 or 0 from an optional boolean that defaults to false.
     */
    public static final String IS_ASSET_KEY = "isAsset";

    public static final String MARK_SUMMARY_KEY = "marksummary";
}
