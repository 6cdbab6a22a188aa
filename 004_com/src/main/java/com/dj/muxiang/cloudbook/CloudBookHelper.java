/*
 * Holds the JSON key names and fixed values for cloud book data. It also provides parsers that
 * turn server JSON into book objects, comparators for marks, notes and books, and the entry point
 * openCloudBook. openCloudBook either passes a serial book straight to the valviVio task manager
 * or sends the detail request; BookDetailListener parses the reply with parseBookInfo and reports
 * through BookOpenCallback. parseCloudBookList builds shelf entries, using checkBookFileState to
 * flag serial files not yet on disk. buildUniqueKey writes, and parseNoteKey reads, keys whose
 * first "_"-separated part is a time key; the class keeps no mutable state.
 */
package com.dj.muxiang.cloudbook;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.dj.muxiang.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.core.valviVio.bean.BookCatalog;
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
 * 云书籍相关的常量与工具方法
 */
public final class CloudBookHelper {
    /**
     * Key names read by parseBookInfo and parseCloudBookList. Changing a value changes which JSON
     * field is read.
     */
    public static final String bookIdKey = "bookid";
    public static final String nameKey = "name";
    public static final String typeKey = "type";
    public static final String downloadUrlKey = "downloadUrl";
    public static final String updatetimeKey = "updatetime";
    public static final String suffixKey = "suffix";
    public static final String VersionKey = "Version";
    public static final String getDrmAuthKey = "getDrmAuth";
    public static final String noteCountKey = "noteCount";
    public static final String authorKey = "author";
    public static final String chapterIdKey = "chapterId";
    public static final String sidKey = "sid";
    public static final String bookCatalogKey = "bookCatalog";
    public static final String lcidKey = "lcid";
    public static final String ctimeKey = "ctime";
    public static final String bookTypeKey = "bookType";

    public static final String cloudTypeKey = "cloudType";
    public static final String totalKey = "total";
    public static final String bookListKey = "bookList";
    public static final String delListKey = "delList";
    public static final String typeKey2 = "type";
    public static final String typeKey3 = "type";
    public static final String typeKey4 = "type";
    public static final String deviceNameKey = "deviceName";
    public static final String versionListKey = "versionlist";

    public static final String dataKey = "data";
    public static final String resKey = "res";
    public static final String bookbaseKey = "bookbase";
    public static final String booknotesKey = "booknotes";
    public static final String bookScaleNotesKey = "bookScaleNotes";
    public static final String usrKey = "usr";
    public static final String uniqueCheckKey = "uniquecheck";
    public static final String chapterNameKey = "chaptername";
    public static final String orderIdKey = "orderId";
    public static final String statusKey = "status";
    public static final String msgKey = "msg";
    public static final String versionIdKey = "versionId";
    public static final String notesTypeKey = "notesType";
    public static final String styleKey = "style";
    public static final String colorKey = "color";
    public static final String markSummaryKey = "marksummary";
    public static final String noteScaleNumKey = "noteScaleNum";
    public static final String noteNumKey = "notenum";
    public static final String paragraphIdKey = "paragraphId";
    public static final String paragraphOffsetKey = "paragraphOffset";
    public static final String genreNameKey = "genreName";
    public static final String genreIdKey = "genreId";
    public static final String marknumKey = "marknum";
    public static final String positionendKey = "positionend";
    public static final String positionEndLKey = "positionendl";
    public static final String markPostionKey = "markpostion";
    public static final String positionstartKey = "positionstart";
    public static final String positionStartLKey = "positionstartl";
    public static final String summaryKey = "summary";
    public static final String markTimeKey = "marktime";
    public static final String relEbkIdKey = "relEbkId";
    public static final String rgtKey = "rgt";
    public static final String totalPagesKey = "totalPages";
    public static final String totalAltKey = "total";
    public static final String delListAltKey = "delList";
    public static final String delItemsAltKey = "delItems";
    public static final String bookmarksVerListKey = "bookmarksVerList";
    public static final String bookScaleNotesVerListKey = "bookScaleNotesVerList";
    public static final String booknotesVerListKey = "booknotesVerList";
    public static final String booknotesMd5Key = "booknotesmd5";
    public static final String delItemsKey = "delItems";
    public static final String bookScaleNotesMd5Key = "bookScaleNotesMd5";
    public static final String booksKey = "books";
    public static final String remarkKey = "remark";
    public static final String fromTypeKey = "fromType";
    public static final String chapterIdAltKey = "chapterId";
    public static final String chapterKey = "chapter";
    public static final String isAssetKey = "isAsset";
    public static final String cloudDiskTypeKey = "cloudDiskType";

    public static final String uniqueChecksKey = "uniquecheks";
    public static final String uniqueChecksAltKey = "uniquecheks";
    public static final String bookmarksKey = "bookmarks";
    public static final String bookmarksMd5Key = "bookmarksmd5";
    public static final String bookmarksAltKey = "bookmarks";
    public static final String cloudPrefix = "Cloud";
    public static final String readPercentKey = "readpercent";
    public static final String markPercentKey = "markpercent";
    public static final String markStyleKey = "markstyle";
    public static final String readPostionKey = "readpostion";

    public static final String signSecret = "YOUR_SIGN_SECRET";
    public static final String md5Algorithm = "MD5";
    public static final String sha1Algorithm = "SHA1";
    public static final String checksumValue = "YOUR_APP_KEY";

    public static final int pageLimit = 20;
    /**
     * 常量1
     */
    public static final int constantOne = 1;
    /**
     * 常量2
     */
    public static final int constantTwo = 2;
    /**
     * 常量3
     */
    public static final int constantThree = 3;




    /**
     * 解析书籍信息
     *
     * @param bookJson json
     * @return 书籍信息，解析失败时为null
     */
    public static com.torbedor.iReader.cloud3.vo.mXmmNmX45 parseBookInfo(JSONObject bookJson) {
        // bookid, name, type, downloadUrl, updatetime and suffix are required. A missing one makes
        // getString or getInt throw, and the catch returns null rather than a partly filled
        // object.
        try {
            com.torbedor.iReader.cloud3.vo.mXmmNmX45 bookInfo = new com.torbedor.iReader.cloud3.vo.mXmmNmX45();
            // The ID is kept as a String; BookDetailListener parses it to int.
            bookInfo.mXmmN33 = bookJson.getString(bookIdKey);
            bookInfo.mXmmNmX45 = bookJson.getString(nameKey);
            bookInfo.mXmmNmNmmNN45 = bookJson.getInt(typeKey);
            bookInfo.mmXmmNmNmXNN456 = bookJson.getString(downloadUrlKey);
            String updateTime = bookJson.getString(updatetimeKey);
            bookInfo.mXmmNmN = bookJson.getString(suffixKey);
            bookInfo.mXmmNmNXX = bookJson.optInt(VersionKey, 0);
            // When keys are absent, DRM auth defaults to true, version and note count to 0, and
            // chapter ID and sid to 1.
            bookInfo.mXmmNmNXN = bookJson.optBoolean(getDrmAuthKey, true);
            bookInfo.mXmmNmNXm = bookJson.optInt(noteCountKey, 0);
            bookInfo.mXmmNmNmNN45 = bookJson.optString(authorKey, "");
            bookInfo.mXmmNmNNm = bookJson.optInt(chapterIdKey, 1);
            bookInfo.mXmmNmNN = bookJson.optInt(sidKey, 1);
            bookInfo.mXmmNmNNX = false;

            // The catalog is parsed with fastjson from the raw bookCatalog string and stored as
            // is, even when null.
            BookCatalog mPayCatalog = JSON.parseObject(bookJson.optString(bookCatalogKey), BookCatalog.class);
            bookInfo.mmmXmmNmNNN = mPayCatalog;
            // The serial flag is set only for a catalog with downloadType 1 and bookType 1. For
            // example, downloadType 1 with bookType 2 leaves it false, so the listener takes its
            // non-serial path.
            if (mPayCatalog != null && mPayCatalog.downloadType == 1 && mPayCatalog.bookType == 1) {
                bookInfo.mXmmNmNNX = true;
            }
            // updatetime must match "yyyy-MM-dd HH:mm:ss", or a ParseException lands in the catch
            // and null is returned. The result is epoch milliseconds read in the device's default
            // time zone.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            bookInfo.mXmmNmNmN = sf.parse(updateTime).getTime();
            return bookInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 拼接组合key
     *
     * @param key1 key1
     * @param key2 key2
     * @return String
     */
    public static String joinKeys(String key1, String key2) {
        // For example, joinKeys("a", "b") gives "a_b".
        return key1 + "_" + key2;
    }

    /**
     * 生成带有当前时间的uniqueKey
     *
     * @param timeKey    time
     * @param uniqueCode uniqueCode
     * @return String
     */
    public static String buildUniqueKey(String timeKey, String uniqueCode, String extString) {
        // uniqueCode and extString are joined with no separator, then the server or phone time is
        // appended; ("t", "u", "x") gives "t_ux_" followed by that time.
        return joinKeys(timeKey, uniqueCode + extString) + "_" + PluginRely.getServerTimeOrPhoneTime();
    }

    /**
     * 解析云端服务器返回的书架列表
     *
     * @param bookList bookList
     * @return List<CloudBook>
     */
    public static ArrayList<CloudBook> parseCloudBookList(JSONArray bookList) {
        // A null or empty array returns null, not an empty list. Each entry has its own try, so a
        // bad entry is logged and skipped, and the result may be shorter than the input or empty.
        if (bookList != null && bookList.length() > 0) {
            ArrayList<CloudBook> result = new ArrayList<CloudBook>();
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            int count = bookList.length();
            for (int i = 0; i < count; i++) {
                try {
                    JSONObject book = bookList.getJSONObject(i);
                    CloudBook info = new CloudBook();
                    // bookid, name, ctime and type are required per entry. lcid, status and
                    // relEbkId default to 0, and author to "".
                    info.mBookId = book.getInt(bookIdKey);
                    info.mFileName = book.getString(nameKey);
                    info.mAuthor = book.optString(authorKey, "");
                    String updateTime = book.getString(ctimeKey);
                    info.mLastestCid = book.optInt(lcidKey);
                    info.mResType = book.getInt(typeKey);
                    info.mStatus = book.optInt("status");
                    // Depends on mResType being set on the line above.
                    info.mEpubSerial = checkBookFileState(info.mFileName, info.mResType);
                    info.mRelEbkId = book.optInt(relEbkIdKey);
                    // Stored as 1 or 0, and 0 when isAsset is absent.
                    info.mIsAsset = book.optBoolean(isAssetKey) ? 1 : 0;
                    info.mUpdateTime = sf.parse(updateTime).getTime();
                    result.add(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
        return null;
    }
    /**
     * 资源类型为1且书籍目录下不存在该文件时返回1，否则返回0
     */
    private static int checkBookFileState(String fileName, int resType) {
        int isSerialBook = 0;
        // For example, resType 1 with no file at getBookDir() + fileName gives 1. A present file,
        // or any other resType, gives 0.
        if (resType == 1 && !FILE.isExist(PATH.getBookDir() + fileName)) {
            isSerialBook = 1;
        }
        return isSerialBook;
    }

    /**
     * 获取书籍唯一标识
     */
    public static String getBookUniqueId(BookItem book) {
        // The checks run in order and the first that applies returns. An empty string means no ID
        // was found.
        if (book == null) return "";
        // When this check on mDownTotalSize holds, mBookID is returned even if it is 0.
        if (com.torbedor.iReader.cartoon.mXmmNmNNm.mmXmmNXmXm(book.mDownTotalSize)) {
            return String.valueOf(book.mBookID);
        }
        // Types 9 and 10 never fall back to the file hash, so a zero ID gives "". Types 5 and 24
        // return a nonzero ID; otherwise they fall through to the hash below.
        if (book.mType == 9 || book.mType == 10) {
            return book.mBookID != 0 ? String.valueOf(book.mBookID) : "";
        } else if (book.mType == 5 || book.mType == 24) {
            if (book.mBookID != 0) {
                return String.valueOf(book.mBookID);
            }
        }

        // Uses the file's MD5 when the path is non-empty and exists. Catching Throwable also
        // covers errors raised by the native core call, which give "".
        try {
            if (!STR.isEmpty(book.mFile) && FILE.isExist(book.mFile)) {
                return core.getFileMD5(book.mFile);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * 将书签排序
     *
     * @return
     */
    public static Comparator<BookMark> bookMarkComparator() {
        return new Comparator<BookMark>() {
            @Override
            public int compare(BookMark lhs, BookMark rhs) {
                // compareTo runs on the value of mBookID + mPositon from each side.
                // percentIdeaComparator and highLightPositionComparator below follow the same
                // pattern with their own fields.
                return (lhs.mBookID + lhs.mPositon).compareTo(rhs.mBookID + rhs.mPositon);
            }
        };
    }

    /**
     * 将感想排序
     *
     * @return
     */
    public static Comparator<PercentIdeaBean> percentIdeaComparator() {
        return new Comparator<PercentIdeaBean>() {
            @Override
            public int compare(PercentIdeaBean lhs, PercentIdeaBean rhs) {
                return (lhs.bookId + lhs.unique).compareTo(rhs.bookId + rhs.unique);
            }
        };
    }

    /**
     * 将划线笔记排序
     *
     * @return
     */
    public static Comparator<BookHighLight> highLightPositionComparator() {
        return new Comparator<BookHighLight>() {
            @Override
            public int compare(BookHighLight lhs, BookHighLight rhs) {
                return (lhs.bookId + lhs.positionS + lhs.positionE).compareTo(rhs.bookId + rhs.positionS + rhs.positionE);
            }
        };
    }

    /**
     * 将划线笔记排序
     *
     * @return
     */
    public static Comparator<BookHighLight> highLightStyleComparator() {
        return new Comparator<BookHighLight>() {
            @Override
            public int compare(BookHighLight lhs, BookHighLight rhs) {
                // Sorts by style in ascending order. Style 1 against 3 gives 1 - 3 < 0, so -1 and
                // style 1 sorts first; equal styles give 0.
                return lhs.style == rhs.style ? 0 : lhs.style - rhs.style > 0 ? 1 : -1;
            }
        };
    }

    /**
     * 将本地想法按style倒序排序
     *
     * @return
     */
    public static Comparator<LocalIdeaBean> localIdeaStyleComparator() {
        return new Comparator<LocalIdeaBean>() {
            @Override
            public int compare(LocalIdeaBean lhs, LocalIdeaBean rhs) {
                // The signs are the reverse of highLightStyleComparator, so the higher style sorts
                // first: 3 against 1 gives -1.
                return lhs.style == rhs.style ? 0 : lhs.style - rhs.style > 0 ? -1 : 1;
            }
        };
    }

    /**
     * 根据更新时间排序笔记
     */
    public static Comparator<NoteBook> noteBookTimeComparator() {
        return new Comparator<NoteBook>() {
            @Override
            public int compare(NoteBook lhs, NoteBook rhs) {
                // Sorts newest first: mLastUpdateTime 200 against 100 gives -1, so the later
                // update comes first.
                return lhs.mLastUpdateTime == rhs.mLastUpdateTime ? 0 : lhs.mLastUpdateTime - rhs.mLastUpdateTime > 0 ? -1 : 1;
            }
        };
    }

    /**
     * 根据更新时间排序书籍
     */
    public static Comparator<com.torbedor.iReader.cloud3.vo.mXmmNmX45> cloudBookTimeComparator() {
        return new Comparator<com.torbedor.iReader.cloud3.vo.mXmmNmX45>() {
            @Override
            public int compare(com.torbedor.iReader.cloud3.vo.mXmmNmX45 lhs, com.torbedor.iReader.cloud3.vo.mXmmNmX45 rhs) {
                // Applies the same newest-first rule to the time parseBookInfo reads from
                // updatetime.
                return lhs.mXmmNmNmN == rhs.mXmmNmNmN ? 0 : lhs.mXmmNmNmN - rhs.mXmmNmNmN > 0 ? -1 : 1;
            }
        };
    }

    /**
     * 解析带有#$$分隔符的同步唯一标识
     *
     * @param noteKey
     * @return
     */
    public static com.torbedor.iReader.cloud3.vo.mXmmNmNXN parseNoteKey(String noteKey) {
        // A null key, or anything else that throws, returns null. The text before the first "_"
        // becomes the time key, the same prefix buildUniqueKey writes.
        try {
            com.torbedor.iReader.cloud3.vo.mXmmNmNXN noteBookInfo = new com.torbedor.iReader.cloud3.vo.mXmmNmNXN();
            String timeKey = noteKey.split("_")[0];
            noteBookInfo.mXmmNmX45 = timeKey;
            // The remainder keeps the leading "_". For example, "T_a#$$b" leaves "_a#$$b", which
            // splits into "_a" and "b" and gives type 1 with "_a#$$b".
            noteKey = noteKey.substring(timeKey.length());
            String[] idKeys = noteKey.split("#\\$\\$");
            // Two parts give type 1 with one joined pair, and four parts give type 2 with two
            // pairs. Any other count sets only the time key.
            if (idKeys.length == 2) {
                noteBookInfo.mXmmN33 = 1;
                noteBookInfo.mXmmNmNmmNN45 = idKeys[0] + "#$$" + idKeys[1];
            } else if (idKeys.length == 4) {
                noteBookInfo.mXmmN33 = 2;
                noteBookInfo.mXmmNmNmmNN45 = idKeys[0] + "#$$" + idKeys[1];
                noteBookInfo.mXmmNmNmNN45 = idKeys[2] + "#$$" + idKeys[3];
            }
            return noteBookInfo;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 打开云书城的书籍
     */
    public static void openCloudBook(final CloudBook mBook, final Handler mHandler, final MultiShapeView multiShapeView, final BookOpenCallback openCallback) {
        // A null book or callback returns at once, with no dialog and no callback.
        if (mBook == null || openCallback == null) return;
        // For a serial book whose path the task manager's mXmmNmNN accepts, mXmmNmNmNN45 is called
        // with that path. No request is sent and no BookOpenCallback method runs.
        if (mBook.isEpubSerial()) {
            if (com.torbedor.iReader.core.valviVio.task.mXmmNmNXX.mmXmmNXm().mmXmmNXmmN().mXmmNmNN(mBook.getFilePath())) {
                com.torbedor.iReader.core.valviVio.task.mXmmNmNXX.mmXmmNXm().mmXmmNXmmN().mXmmNmNmNN45(mBook.getFilePath());
                return;
            }
        }
        // The listener is bound before the request is sent so the reply reaches it. It gets the
        // same book, handler, callback and view.
        HttpChannel hc = new HttpChannel();
        hc.setOnHttpEventListener(new BookDetailListener(mBook, mHandler, openCallback, multiShapeView));
        // cloudType is constantOne, lcid carries mLastestCid, and formulaId is fixed. The result
        // then goes through URL.appendURLParam.
        String url = URL.URL_CLOUDBOOK_DETAIL + "?cloudType=" + constantOne + "&bookId=" + mBook.mBookId + "&lcid=" + mBook.mLastestCid
                + "&formulaId=72";
        final String mTargetUrl = URL.appendURLParam(url);
        // BookDetailListener hides this dialog on message type 0 or 5.
        APP.showProgressDialog(APP.getString(R.string.opening_tip));
        hc.getUrlString(mTargetUrl);
    }
    /**
     * In the code shown, all four methods are posted through the Handler given to openCloudBook,
     * so they run on that Handler's thread.
     */
    public interface BookOpenCallback {
        /**
         * 书籍文件已存在时回调
         */
        public void onBookOpened(CloudBook book, MultiShapeView multiShapeView);

        /**
         * 书籍转为连载电子书时回调
         *
         * @param bookID 原书籍ID
         */
        public void onSerialBookReady(int bookID, CloudBook book);

        /**
         * 书籍路径由.zyepub改为.epub时回调
         */
        public void onBookDownloaded(int bookID, String path);

        /**
         * 书籍加入书架后回调
         *
         * @param path
         * @param isValviVio 是否为连载电子书
         */
        public void onBookReady(String path, boolean isValviVio);
    }
}
