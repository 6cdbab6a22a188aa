/*
 * Static helpers for cloud-stored books. fetchBookDetail either hands an epub-serial book to an
 * existing download-queue task or requests the book's detail. DetailListener parses that response
 * through parseCloudBookInfo and turns it into BookOpenCallback calls posted to the given Handler.
 * parseCloudBookList converts a server book array into CloudBook entries, the comparator factories
 * order notes, ideas, highlights and bookmarks, and getBookIdentifier and buildUniqueTag derive
 * keys. Every field is a static final string or int, so the class keeps no state between calls.
 */
package com.dj.qinxian.cloudbook;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.dj.qinxian.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudBookInfo;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.cloud3.vo.SegmentedId;
import com.torbedor.iReader.core.valviVio.bean.BookCatalog;
import com.torbedor.iReader.core.valviVio.task.NormeZaQueue;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.net.HttpChannel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers for cloud books: parsing server data, sorting and opening books.
 */
public final class CloudBookHelper {

    public static final String signSecret = "YOUR_SIGN_SECRET";
    public static final String fixedSecret = "YOUR_FIXED_SECRET";
    /**
     * JSON field names shared by the parsers. Several entries hold identical text: typeKey,
     * typeKey2, typeKey3 and typeAltKey are all "type", so any of them reads the same field.
     */
    public static final String sidKey = "sid";
    public static final String chapterIdKey = "chapterId";
    public static final String paragraphOffsetKey = "paragraphOffset";
    public static final String dataKey = "data";
    public static final String getDrmAuthKey = "getDrmAuth";
    public static final String totalKey = "total";
    public static final String msgKey = "msg";
    public static final String bookListKey = "bookList";
    public static final String booksKey = "books";
    public static final String noteCountKey = "noteCount";
    public static final String bookIdKey = "bookid";
    public static final String nameKey = "name";
    public static final String cloudTypeKey = "cloudType";
    public static final String typeKey2 = "type";
    public static final String typeKey3 = "type";
    public static final String typeAltKey = "type";
    public static final String uniqueChecksKey = "uniquecheks";
    public static final String uniqueChecksKey2 = "uniquecheks";
    public static final String uniqueCheckKey = "uniquecheck";
    public static final int codeOne = 1;
    public static final int codeThree = 3;
    public static final String delItemsKey = "delItems";
    public static final int codeTwo = 2;
    public static final int codeTwenty = 20;
    public static final String delListKey = "delList";
    public static final String usr = "usr";
    public static final String booknotesVerListKey = "booknotesVerList";
    public static final String bookScaleNotesVerListKey = "bookScaleNotesVerList";
    public static final String booknotesKey = "booknotes";
    public static final String notesTypeKey = "notesType";
    public static final String bookTypeKey = "bookType";
    public static final String lcidKey = "lcid";
    public static final String bookmarksKey = "bookmarks";
    public static final String bookScaleNotesKey = "bookScaleNotes";
    public static final String bookmarksMd5Key = "bookmarksmd5";
    public static final String booknotesMd5Key = "booknotesmd5";
    public static final String bookScaleNotesMd5Key = "bookScaleNotesMd5";
    public static final String versionListKey = "versionlist";
    public static final String Version = "Version";
    public static final String MD5 = "MD5";
    public static final String SHA1 = "SHA1";
    public static final String DelList = "delList";

    public static final String remarkKey = "remark";
    public static final String versionIdKey = "versionId";
    public static final String chapterKey = "chapter";

    public static final String paragraphIdKey = "paragraphId";
    public static final String positionEndLKey = "positionendl";

    public static final String chapterNameKey = "chaptername";
    public static final String positionStartLKey = "positionstartl";
    public static final String colorKey = "color";
    public static final String styleKey = "style";
    public static final String summaryKey = "summary";
    public static final String markPercentKey = "markpercent";
    public static final String readPercentKey = "readpercent";
    public static final String chapterIdAltKey = "chapterId";
    public static final String markPositionKey = "markpostion";
    public static final String positionStartKey = "positionstart";
    public static final String positionEndKey = "positionend";
    public static final String markTimeKey = "marktime";
    public static final String readPositionKey = "readpostion";

    public static final String bookbaseKey = "bookbase";
    public static final String fromTypeKey = "fromType";

    public static final String cloudKey = "Cloud";

    public static final String suffixKey = "suffix";
    public static final String noteScaleNumKey = "noteScaleNum";
    public static final String markStyleKey = "markstyle";
    public static final String markNumKey = "marknum";
    public static final String noteNumKey = "notenum";
    public static final String bookmarksKey2 = "bookmarks";
    public static final String markSummaryKey = "marksummary";
    public static final String updateTimeKey = "updatetime";
    public static final String authorKey = "author";

    public static final String delItemsKey2 = "delItems";

    public static final String totalKey2 = "total";
    public static final String totalPagesKey = "totalPages";
    public static final String typeKey = "type";
    public static final String bookCatalogKey = "bookCatalog";
    public static final String statusKey = "status";
    public static final String isAssetKey = "isAsset";
    public static final String relEbkIdKey = "relEbkId";
    public static final String downloadUrlKey = "downloadUrl";
    public static final String deviceNameKey = "deviceName";
    public static final String cloudDiskTypeKey = "cloudDiskType";
    public static final String resKey = "res";
    public static final String rgtKey = "rgt";
    public static final String orderIdKey = "orderId";
    public static final String genreIdKey = "genreId";
    public static final String genreNameKey = "genreName";

    /**
     * Receiver for the results of fetchBookDetail. DetailListener and PackDownloadTask call these
     * methods from Runnables posted to the Handler passed in, so they run on that Handler's
     * thread.
     */
    public interface BookOpenCallback {
        /**
         * Called when the book's file already exists locally and can be opened at once, together
         * with the view given to fetchBookDetail.
         */
        void onBookReadyToOpen(CloudBook book, MultiShapeView multiView);

        /**
         * Called after a download has been started or an existing task handed on; in the shown
         * callers fromDownload is always false.
         */
        void onBookFileReady(String filePath, boolean fromDownload);

        /**
         * Called when a non-serial book's .zyepub path is replaced by an .epub path under the book
         * directory, before the open-or-download decision.
         */
        void onBookPathReady(int bookId, String filePath);

        /**
         * Called when the server reports the book as serial and its id or path was rewritten;
         * oldBookId is the id before the change, and book already carries the new one.
         */
        void onBookIdChanged(int oldBookId, CloudBook book);
    }

    /**
     * Starts the asynchronous open flow and returns nothing. Every outcome arrives later through
     * callback on mHandler's thread, or as a toast on failure; a null book or callback makes the
     * call a silent no-op.
     */
    public static void fetchBookDetail(final CloudBook book, Handler mHandler, MultiShapeView multiView, BookOpenCallback callback) {
        if (book == null || callback == null) {
            return;
        }

        // An epub-serial book whose file path already has a task in the download queue is passed
        // to that task, and neither the detail request nor the progress dialog is made.
        if (book.isEpubSerial() && NormeZaQueue.getInstance().getDownloadQueue().hasTask(book.getFilePath())) {
            NormeZaQueue.getInstance().getDownloadQueue().handleTask(book.getFilePath());
            return;
        }

        HttpChannel channel = new HttpChannel();
        // The listener keeps book, handler, callback and view, and it hides the progress dialog
        // shown below when the request finishes or fails.
        channel.setOnHttpEventListener(new DetailListener(book, mHandler, callback, multiView));

        // The query string is cloudType=1, the book id, its latest chapter id as lcid, and
        // formulaId=72. For example, book 100 with latest chapter 7 gives
        // ?cloudType=1&bookId=100&lcid=7&formulaId=72 before the URL goes through
        // URL.appendURLParam.
        StringBuilder sb = new StringBuilder();
        sb.append(URL.URL_CLOUDBOOK_DETAIL);
        sb.append("?cloudType=");
        sb.append(1);
        sb.append("&bookId=");
        sb.append(book.mBookId);
        sb.append("&lcid=");
        sb.append(book.mLastestCid);
        sb.append("&formulaId=");
        sb.append(72);
        String url = URL.appendURLParam(sb.toString());

        // Shown before the request. DetailListener hides it on both the finish and the error
        // event, and other events leave it up.
        APP.showProgressDialog(APP.getString(R.string.opening_tip));
        channel.getUrlString(url);
    }

    public static final String bookmarksVerListKey = "bookmarksVerList";
    /**
     * Read as the timestamp of each parseCloudBookList entry, in the same yyyy-MM-dd HH:mm:ss form
     * as updatetime.
     */
    public static final String ctimeKey = "ctime";

    /**
     * Builds a CloudBookInfo from one detail object. It returns null when a required field is
     * missing or has the wrong type, or when the update time cannot be parsed; the error is
     * printed, not thrown.
     */
    public static CloudBookInfo parseCloudBookInfo(JSONObject object) {
        try {
            CloudBookInfo detail = new CloudBookInfo();
            // getString and getInt throw when the key is absent, so bookid, name, type,
            // downloadUrl, updatetime and suffix are required.
            detail.bookId = object.getString(bookIdKey);
            detail.name = object.getString(nameKey);
            detail.type = object.getInt(typeKey);
            detail.downloadUrl = object.getString(downloadUrlKey);
            String time = object.getString(updateTimeKey);
            detail.suffix = object.getString(suffixKey);
            // Optional fields fall back to defaults: version 0, getDrmAuth true, noteCount 0,
            // author empty, and chapterId and sid both 1.
            detail.version = object.optInt(Version, 0);
            detail.getDrmAuth = object.optBoolean(getDrmAuthKey, true);
            detail.noteCount = object.optInt(noteCountKey, 0);
            detail.author = object.optString(authorKey, "");
            detail.chapterId = object.optInt(chapterIdKey, 1);
            detail.sid = object.optInt(sidKey, 1);
            detail.isSerial = false;
            // bookCatalog is a JSON string nested inside the object and is parsed a second time
            // with fastjson. The result may be null, which the check below allows.
            BookCatalog catalog = JSON.parseObject(object.optString(bookCatalogKey), BookCatalog.class);
            detail.bookCatalog = catalog;
            // A book counts as serial only when the catalog has both downloadType 1 and bookType
            // 1. DetailListener takes its pack-download branch on this flag.
            if (catalog != null && catalog.downloadType == 1 && catalog.bookType == 1) {
                detail.isSerial = true;
            }
            // Parsed last, so an unparseable time discards an otherwise complete result. The
            // string is read in the device's default time zone and stored as epoch milliseconds.
            detail.updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
            return detail;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Converts the book-list array into CloudBook objects. It returns null, not an empty list, for
     * a null or empty array, so callers must check for null.
     */
    public static ArrayList<CloudBook> parseCloudBookList(JSONArray array) {
        if (array == null || array.length() <= 0) {
            return null;
        }
        ArrayList<CloudBook> bookList = new ArrayList<CloudBook>();
        // One formatter serves every entry of this call; it is local, so concurrent calls do not
        // share it.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int len = array.length();
        // An entry that throws is printed and skipped, for example one without bookid, name, ctime
        // or type, or with a bad ctime. The result can therefore be shorter than the array, or
        // even empty.
        for (int i = 0; i < len; i++) {
            try {
                JSONObject obj = array.getJSONObject(i);
                CloudBook book = new CloudBook();
                book.mBookId = obj.getInt(bookIdKey);
                book.mFileName = obj.getString(nameKey);
                book.mAuthor = obj.optString(authorKey, "");
                String time = obj.getString(ctimeKey);
                // A missing lcid, status or relEbkId reads as 0 through optInt.
                book.mLastestCid = obj.optInt(lcidKey);
                book.mResType = obj.getInt(typeKey);
                book.mStatus = obj.optInt(statusKey);
                // Depends on the local file system: a type-1 book without a file under the book
                // directory is marked epub-serial.
                book.mEpubSerial = resolveEpubSerialFlag(book.mFileName, book.mResType);
                book.mRelEbkId = obj.optInt(relEbkIdKey);
                // Stored as 1 or 0; a missing isAsset reads as false and gives 0.
                book.mIsAsset = obj.optBoolean(isAssetKey) ? 1 : 0;
                book.mUpdateTime = sdf.parse(time).getTime();
                bookList.add(book);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bookList;
    }

    // 1 when a book of type 1 has no local file yet, else 0
    private static int resolveEpubSerialFlag(String fileName, int resType) {
        if (resType == 1) {
            // The name is appended to the book directory exactly as stored, with no separator or
            // extension added.
            String filePath = PATH.getBookDir() + fileName;
            if (!FILE.isExist(filePath)) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Splits an id of the form prefix_rest into a prefix and one or two parts joined by #$$. It
     * returns null when segmentedID is null or the parse throws.
     */
    public static SegmentedId parseSegmentedId(String segmentedID) {
        try {
            SegmentedId app = new SegmentedId();
            // prefix is the text before the first underscore. The remaining substring still begins
            // with that underscore, so firstPart keeps it.
            app.prefix = segmentedID.split("_")[0];
            String first_second = segmentedID.substring(app.prefix.length());
            // The argument is a regex, and the escaped dollar signs make it match the literal #$$.
            String[] split = first_second.split("#\\$\\$");
            // Example: "a_b#$$c" gives prefix "a", pieces ["_b","c"], type 1 and firstPart
            // "_b#$$c".
            if (split.length == 2) {
                app.type = 1;
                app.firstPart = split[0] + "#$$" + split[1];
            } else if (split.length == 4) {
                app.type = 2;
                app.firstPart = split[0] + "#$$" + split[1];
                app.secondPart = split[2] + "#$$" + split[3];
            }
            // Any other piece count still returns the object, with only prefix set and type left
            // at its default.
            return app;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Example: bookId "12" and uniqueId "ab" give "12_ab"; a null argument appears as the text
     * null.
     */
    public static String joinKeyParts(String bookId, String uniqueId) {
        return (new StringBuilder()).append(bookId).append("_").append(uniqueId).toString();
    }

    // Sort comparators
    public static Comparator<NoteBook> noteBookTimeComparator() {
        // Newest first: a larger mLastUpdateTime sorts before a smaller one, and equal times
        // compare 0.
        return new Comparator<NoteBook>() {
            public int compare(NoteBook o1, NoteBook o2) {
                if (o1.mLastUpdateTime == o2.mLastUpdateTime) return 0;
                return ((o1.mLastUpdateTime - o2.mLastUpdateTime) > 0) ? -1 : 1;
            }
        };
    }

    /**
     * Same newest-first order on updateTime; for example, 2000 sorts ahead of 1000.
     */
    public static Comparator<CloudBookInfo> cloudNoteComparator() {
        return new Comparator<CloudBookInfo>() {
            public int compare(CloudBookInfo o1, CloudBookInfo o2) {
                if (o1.updateTime == o2.updateTime) return 0;
                return ((o1.updateTime - o2.updateTime) > 0) ? -1 : 1;
            }
        };
    }

    /**
     * Higher style first, so styles 1 and 3 sort as 3, 1.
     */
    public static Comparator<LocalIdeaBean> localIdeaStyleComparator() {
        return new Comparator<LocalIdeaBean>() {
            public int compare(LocalIdeaBean o1, LocalIdeaBean o2) {
                if (o1.style == o2.style) return 0;
                return ((o1.style - o2.style) > 0) ? -1 : 1;
            }
        };
    }

    /**
     * Opposite direction to the idea comparator: lower style first, so styles 3 and 1 sort as 1,
     * 3.
     */
    public static Comparator<BookHighLight> bookHighLightStyleComparator() {
        return new Comparator<BookHighLight>() {
            public int compare(BookHighLight o1, BookHighLight o2) {
                if (o1.style == o2.style) return 0;
                return ((o1.style - o2.style) > 0) ? 1 : -1;
            }
        };
    }

    /**
     * Orders by the concatenated text of bookId, positionS and positionE, compared character by
     * character. Numeric parts therefore do not order by value; for example, "10" sorts before
     * "9".
     */
    public static Comparator<BookHighLight> bookHighLightPositionComparator() {
        return new Comparator<BookHighLight>() {
            public int compare(BookHighLight o1, BookHighLight o2) {
                String key1 = o1.bookId + o1.positionS + o1.positionE;
                String key2 = o2.bookId + o2.positionS + o2.positionE;
                return key1.compareTo(key2);
            }
        };
    }

    public static Comparator<PercentIdeaBean> percentIdeaComparator() {
        return new Comparator<PercentIdeaBean>() {
            public int compare(PercentIdeaBean o1, PercentIdeaBean o2) {
                // The empty string forces text concatenation, so bookId and unique are joined as
                // text and compared lexicographically.
                String key1 = o1.bookId + "" + o1.unique;
                String key2 = o2.bookId + "" + o2.unique;
                return key1.compareTo(key2);
            }
        };
    }

    public static Comparator<BookMark> bookMarkComparator() {
        return new Comparator<BookMark>() {
            public int compare(BookMark o1, BookMark o2) {
                // Bookmarks order by book id followed by position as one string, compared as text.
                String key1 = o1.mBookID + o1.mPositon;
                String key2 = o2.mBookID + o2.mPositon;
                return key1.compareTo(key2);
            }
        };
    }

    // Book identifier
    public static String getBookIdentifier(BookItem book) {
        // Returns the id used to key a book's cloud data. That is its book id as text where the
        // rules below allow, otherwise the MD5 of its local file, or an empty string when neither
        // applies; a null book gives an empty string.
        String identifier = "";
        if (book == null) return "";
        // A book whose mDownTotalSize carries the downloaded flag returns its id immediately,
        // giving "0" when the id is 0.
        if (CartoonTool.isDownloadedFlag(book.mDownTotalSize)) {
            return String.valueOf(book.mBookID);
        }
        int type = book.mType;
        // Types 5 and 24 use the id when it is nonzero and fall through to the MD5 path when it is
        // 0. Types 9 and 10 never use the MD5 and give an empty string for id 0. Every other type
        // goes straight to the MD5 path.
        if (type != 5 && type != 24) {
            if (type == 9 || type == 10) {
                if (book.mBookID != 0) {
                    identifier = String.valueOf(book.mBookID);
                }
                return identifier;
            }
        } else if (book.mBookID != 0) {
            return String.valueOf(book.mBookID);
        }
        // Fall back to the MD5 of the local file
        try {
            // The MD5 is computed only for an existing file; a Throwable from the call is printed
            // and leaves the identifier empty.
            if (!STR.isEmpty(book.mFile) && FILE.isExist(book.mFile)) {
                identifier = core.getFileMD5(book.mFile);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return identifier;
    }

    // Unique tag
    public static String buildUniqueTag(String start, String midFormat, String IdeaBeanType) {
        // Joins start, midFormat directly followed by IdeaBeanType, and the current server or
        // phone time. For example, "12", "p" and "3" give "12_p3_" followed by that time.
        return start + "_" + midFormat + IdeaBeanType + "_" + PluginRely.getServerTimeOrPhoneTime();
    }
}
