/*
 * Static helpers for cartoon books: they register a book in the shelf database through DBAdapter,
 * parse the JSON chapter list and the per-chapter page header, open the reader, chapter, fee and
 * selection screens, and format small values. The insert variants build a BookItem whose path
 * comes from PATH.getPaintPath and encode the chapter and page with setReadPosition. They then
 * store it through saveBookRecord, which stamps CARTOON_FLAG and type 5, and in most paths move it
 * to the front of the shelf order before calling CartoonHelper.notifyBookState. parseReadPosition
 * reads back the string that setReadPosition writes. The one piece of shared state is
 * sDecodeOptions, which is created lazily and reused.
 */
package com.torbedor.iReader.cartoon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.ui.DownloadDetailFragment;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cartoon.download.CartoonHeadManager;
import com.torbedor.iReader.cartoon.download.CartoonHeadResult;
import com.torbedor.iReader.cartoon.download.CartoonPaintTasker;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.cartoon.ui.ActivityCartoonChapters;
import com.torbedor.iReader.core.fee.CartoonFeeManager;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartoonTool {

    public static final String KEY_READ_TYPE = "readType";
    public static final String KEY_INITIAL_OPEN_TYPE = "initialOpenType";
    public static final String KEY_CUSTOM_OPEN_TYPE = "customOpenType";
    public static final String KEY_PAGE_LIST = "pageList";
    public static final String KEY_BOOK_NAME = "bookName";
    public static final String KEY_BOOK_ID = "bookId";

    public static final int TYPE_ONE = 1;
    public static final int TYPE_THREE = 3;
    public static final String KEY_INDEX = "index";
    /**
     * Holds the same string as KEY_READ_TYPE, so changing one constant does not change the other.
     */
    public static final String KEY_READ_TYPE_2 = "readType";


    public static final String KEY_EPUB_URL = "epubURL";

    public static final String KEY_VERSION = "version";

    public static final String KEY_FREE_CP = "freecp";
    public static final String KEY_AUTHOR = "author";

    /**
     * Holds the same string as KEY_BOOK_ID; parsePaintList reads the attr object through this one.
     */
    public static final String KEY_BOOK_ID_3 = "bookId";
    public static final String KEY_DISPLAY_NAME = "displayName";
    public static final String KEY_BOOK_NAME_2 = "bookName";
    public static final String KEY_CS = "cs";
    public static final String KEY_TOTAL_CP = "totalcp";

    public static final String KEY_OPEN_TYPE = "openType";
    public static final String MSG_CARTOON_ID_NULL = "cartoonId is null";
    public static final String MSG_FILE_NOT_EXIST = "File is No exsit";
    public static final String MSG_PARSE_ERROR = "File is Parser Error";

    public static final int PAGE_SIZE_LIMIT = 2000;
    public static final String KEY_SIZE = "size";
    public static final int ONE_VALUE = 1;
    public static final int ZERO_VALUE = 0;
    public static final String KEY_WIDTH = "width";
    public static final String KEY_URL = "url";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_TYPE = "type";
    public static final String KEY_PAGE_COUNT = "pageCount";

    public static final String KEY_CHAP_ID = "chapID";
    public static final String KEY_CHAP_NAME = "chapName";

    /**
     * Holds the same string as KEY_SIZE; parseCartoonHead reads the page size through this one.
     */
    public static final String KEY_SIZE_ALT = "size";
    public static final int ERROR_CODE = -100009;
    /**
     * Differs from KEY_BOOK_ID in the case of the final letter; the page header JSON uses this
     * spelling.
     */
    public static final String KEY_BOOK_ID_UPPER = "bookID";
    public static final int ONE_ALT = 1;
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final int EIGHT_VALUE = 8;
    /**
     * saveBookRecord writes this into BookItem.mDownTotalSize to mark a record as a cartoon;
     * isDownloadedFlag and isCartoonFlagged compare against it.
     */
    public static final int CARTOON_FLAG = 0x1111;

    public static final String KEY_CHAPTER_NAME = "chapterName";
    public static final String KEY_ATTR = "attr";
    public static final String KEY_CHAPTERS = "chapters";
    public static final String KEY_ID = "id";
    public static final int FLAG_CARTOON_PARTIAL = 0x1100;



    /**
     * Joins the chapter and page numbers in the read-position string, and parseReadPosition splits
     * on it, so both numbers must be non-negative to read back correctly.
     */
    private static final String SEPARATOR = "-";

    /**
     * 珊格漫画加入书架，阅读位置的标记前缀
     */
    private static final String READ_POSITION_PREFIX = "$##";
    /**
     * For example, setReadPosition(item, 3, 12) writes "$##3-12##$" followed by a fixed JSON
     * object.
     */
    private static final String READ_POSITION_SUFFIX = "##$";

    /**
     * getDecodeOptions returns this same instance to every caller, so a caller that changes one of
     * its fields changes it for all later decodes.
     */
    private static BitmapFactory.Options sDecodeOptions;

    public static final BookItem insert(String cartoonId, int paintId, int pageId) {
        return insert(cartoonId, paintId, pageId, null);
    }

    /**
     * 插入数据库（有可能会更新ｂｏｏｋｓ表）
     *
     * @param cartoonId
     * @param pageId
     * @param paintId
     */
    public static final BookItem insert(String cartoonId, int paintId, int pageId, String bookName) {
        // Defaults: 4 is stored as mBookSrc, the insert is not temporary, and no temporary path is
        // given.
        return insert(cartoonId, paintId, pageId, bookName, 4, false, null);
    }

    /**
     * 更新数据库时间轴，排序时间
     *
     * @param item
     */
    public static final void refreshBookTime(BookItem item) {
        if (null == item) {
            return;
        }
        // A null or empty name becomes "", so both pinyin helpers always receive a non-null
        // string.
        String title = TextUtils.isEmpty(item.mName) ? "" : item.mName;
        item.mPinYin = core.getPinYinStr(title);
        item.mPinYinAll = SearchLocalBookUtil.getPinYin(title);
        item.mReadTime = System.currentTimeMillis();
        item.mLastUpdateDate = System.currentTimeMillis();
        DBAdapter.getInstance().updateBook(item);
        // The record is moved to the first shelf position only when the shelf sorts by time;
        // otherwise only the updated fields are saved.
        if (BookSHUtil.isTimeSort()) {
            DBAdapter.getInstance().pushBookToFirstOrder(item.mID);
        }
    }


    /**
     * The dialog hands cartoonId back as its payload object, and the cancel callback uses it to
     * cancel the matching header task in CartoonHeadManager.
     */
    public static final void showOpeningCartoonDialog(final String cartoonId) {
        String tip = APP.getString(R.string.opening_tip);
        APP.OnDialogEventListener listener = new APP.OnDialogEventListener() {
            @Override
            public void onCancel(Object obj) {
                String cartoonId = (String) obj;
                CartoonHeadManager.getInstance().cancelTask(cartoonId);
            }
        };
        APP.showProgressDialog(tip, listener, cartoonId);
    }

    /**
     * 按照sortOrder所在的字段,升序排序
     *
     * @param tasks
     */
    public static final void sortTasksBySortOrder(final ArrayList<CartoonPaintTasker> tasks) {
        // A null list or a list with fewer than two tasks is left as it is.
        if (tasks != null && tasks.size() >= 2) {
            Collections.sort(tasks, new Comparator<CartoonPaintTasker>() {
                @Override
                public int compare(CartoonPaintTasker lhs, CartoonPaintTasker rhs) {
                    // Sorts ascending by sortOrder; Collections.sort is stable, so tasks with
                    // equal sortOrder keep their relative order.
                    if (lhs.sortOrder < rhs.sortOrder) {
                        return -1;
                    }
                    return lhs.sortOrder > rhs.sortOrder ? 1 : 0;
                }
            });
        }
    }


    /**
     * Same dialog as showOpeningCartoonDialog, except that cancelling stops the fee task in
     * CartoonFeeManager.
     */
    public static final void showOpeningFeeDialog(final String cartoonId) {
        String tip = APP.getString(R.string.opening_tip);
        APP.OnDialogEventListener listener = new APP.OnDialogEventListener() {

            @Override
            public void onCancel(Object obj) {
                String cartoonId = (String) obj;
                CartoonFeeManager.getInstance().cancelTask(cartoonId);
            }
        };
        APP.showProgressDialog(tip, listener, cartoonId);

    }


    /**
     * Returns "" when the file does not exist; otherwise it reads the whole file into memory and
     * decodes it as UTF-8. Read errors propagate as IOException.
     */
    public static final String readFileUtf8(String path) throws IOException {
        File file = new File(path);
        if (file.exists()) {
            ByteArrayOutputStream bos = null;
            BufferedInputStream is = null;
            try {
                bos = new ByteArrayOutputStream();
                is = new BufferedInputStream(new FileInputStream(file));
                byte[] data = new byte[1024 * 4];
                int count;
                // With a non-empty buffer, read returns at least one byte or -1 at end of stream,
                // so "> 0" ends the loop exactly at end of file.
                while ((count = is.read(data, 0, data.length)) > 0) {
                    bos.write(data, 0, count);
                }
                return new String(bos.toByteArray(), "UTF-8");
            } finally {
                // Both streams are closed whether the read succeeds or throws.
                FILE.close(is);
                FILE.close(bos);
            }
        }
        return "";
    }


    public static String getNetTypeName() {
        String desc;
        // Values other than -1, 1, 3 and 4 (for example 0 or 2) fall through to "2G"; -1 maps to a
        // localized "invalid network" string.
        switch (DeviceInfor.parserNetType()) {
            case -1:
                desc = APP.getString(R.string.cartoon_net_invalid);
                break;
            case 1:
                desc = "WIFI";
                break;
            case 3:
                desc = "3G";
                break;
            case 4:
                desc = "4G";
                break;
            default:
                desc = "2G";
                break;
        }
        return desc;
    }

    /**
     * Returns -1 for a null item; otherwise it returns the database result, which callers store as
     * item.mID.
     */
    public static final long saveBookRecord(BookItem item, boolean isTmpInsert) {
        if (null == item)
            return -1;

        // These markers are set before storing, so every record written here carries CARTOON_FLAG
        // and type 5.
        item.mDownTotalSize = CARTOON_FLAG;
        item.mType = 5;

        if (CartoonHelper.isTmpInsertEnabled()) {
            // Records the book id and file path for the temporary-insert bookkeeping before the
            // write happens.
            DBAdapter.getInstance().setTmpInsertBookIdAndPath(item.mBookID, item.mFile);
        }
        // A temporary insert uses insertUpdateBook keyed on mBookID, where a normal insert uses
        // insertBook.
        if (isTmpInsert) {
            return DBAdapter.getInstance().insertUpdateBook(item, item.mBookID);
        }
        return DBAdapter.getInstance().insertBook(item);
    }

    public static final int getPaintCount(String cartoonId) {
        int ret = 0;
        // A missing file makes readFileUtf8 return "", which new JSONObject("") rejects with
        // JSONException, so the count falls back to 0. Any read error also gives 0.
        try {
            String path = PATH.getPaintListPath(cartoonId);
            String content = CartoonTool.readFileUtf8(path);
            ParserPaints paints = parsePaintList(content);
            ret = paints.getSize();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * A requestCode of 0 starts the reader normally; any other value starts it for a result.
     */
    public static final void openCartoonWithRequest(int bookId, int chapterId, int pageId, int requestCode) {
        startCartoonActivity(bookId, chapterId, pageId, false, requestCode);
    }

    public static final void openCartoonDefault(int bookId, int chapterId, int pageIndex) {
        openCartoonPage(bookId, chapterId, pageIndex, false);
    }

    public static final void openCartoonPage(int bookId, int chapterId, int pageId, boolean isNewTask) {
        startCartoonActivity(bookId, chapterId, pageId, isNewTask, 0);
    }


    /**
     * Shared entry point for every open* method that starts ActivityCartoon.
     */
    public static final void startCartoonActivity(int bookId, int chapterId, int pageIndex, boolean isNewTask, int requestCode) {
        // chapterId is clamped to at least 1 first, so the zero check below can never fail on
        // chapterId. For example, chapter 0 becomes chapter 1.
        chapterId = chapterId < 1 ? 1 : chapterId;
        // A bookId of 0 or a pageIndex of exactly 0 aborts with a toast and message 920045. A
        // negative pageIndex passes this check and is raised to 1 on the next step.
        if (0 == bookId || 0 == chapterId || 0 == pageIndex) {
            APP.showToast(R.string.book_open_error);
            APP.sendEmptyMessage(920045);
            return;
        }
        pageIndex = pageIndex < 1 ? 1 : pageIndex;
        Intent intent = new Intent();
        intent.setClass(APP.getAppContext(), ActivityCartoon.class);
        // cartoonId travels as a String while paintId and pageId travel as ints; the receiver must
        // read each with the matching type.
        intent.putExtra("cartoonId", String.valueOf(bookId));
        intent.putExtra("paintId", chapterId);
        intent.putExtra("pageId", pageIndex);
        // CLEAR_TOP is always set. With SINGLE_TOP an existing reader at the top receives the new
        // intent; for a standard launch mode, CLEAR_TOP alone finishes the existing reader and
        // creates a new one.
        if (!isNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (requestCode == 0) {
            APP.startActivity(intent);
        } else {
            APP.startActivityForResult(intent, requestCode);
        }
    }


    /**
     * 文件为掌阅漫画时，移动到漫画目录并打开
     *
     * @param bookId
     */
    public static final boolean tryOpenZyCartoon(String bookId) {
        // The argument is used as a file path: the layout core reads the book properties from it,
        // and it is the source of the rename below.
        Book_Property property = LayoutCore.getFileBookProperty(bookId);
        if (property != null && property.isZYCartoon()) {
            int cartoonId = property.getBookId();
            int paintId = property.getCartoonPaintId();
            String oldName = cartoonId + "";
            String newName = paintId + "";
            // The file moves to the chapter path for (book id, chapter id) unless a file already
            // exists there. Either way the reader opens at page 1, and the method returns true.
            String path = PATH.getPaintPath(oldName, newName);
            if (!FILE.isExist(path)) {
                FILE.rename(bookId, path);
            }
            openCartoonWithRequest(
                    property.getBookId(),
                    paintId,
                    1,
                    0);
            return true;
        }
        return false;
    }


    public static final void openCartoonFromResult(CartoonHeadResult result) {
        if (null != result && null != result.mHead) {
            // mBookId must be numeric, or parseInt throws NumberFormatException. The reader opens
            // the header's chapter at page 1.
            int bookId = Integer.parseInt(result.mHead.mBookId);
            startCartoonActivity(bookId, result.mHead.mChapID, 1, false, 0);
        } else {
            APP.showToast(R.string.book_open_error);
        }
    }

    public static final void openSelectionsFragment(String id, String title, int type) {
        // Calls inside the 1500 ms quick-click window are dropped.
        if (Util.inQuickClick(1500)) {
            return;
        }
        String className = "DownloadDetailFragment";
        DownloadDetailFragment fr = new DownloadDetailFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        // The launched page receives id, request type 28 and a totalCount of -1.
        args.putInt("reqType", 28);
        args.putInt("totalCount", -1);
        fr.setArguments(args);

        Activity ph = APP.getCurrActivity();
        // The fragment is launched by its resolved class name through DynamicPageLauncher, using
        // the args bundle.
        String fn = DynamicPageLauncher.resolveFragmentName(className);
        DynamicPageLauncher.launch(true, ph, fn, args, -1, true);
    }

    public static final void openReFee(Activity activity, String url) {
        Intent intent = new Intent();
        intent.setClass(APP.getAppContext(), ActivityReFee.class);
        intent.putExtra("url", url);
        APP.startActivity(intent);
        // The activity is used only for the transition: the fee page slides in from the bottom,
        // and 0 means no exit animation.
        Util.overridePendingTransition(activity, R.anim.slide_in_bottom_500, ZERO_VALUE);
    }

    public static String buildCoreCacheKey(String bookId, int chapterId, boolean isTypeTwo) {
        // For example, ("12", 3, true) gives "Core_12_3_true". The distinct prefixes keep the core
        // and page keys apart, but buildIndexedKey has no prefix.
        return "Core_" + bookId + "_" + chapterId + "_" + isTypeTwo;
    }

    public static String buildIndexedKey(String bookId, int chapterId) {
        return bookId + "_" + chapterId;
    }

    public static String buildPageCacheKey(String bookId, int chapterId, int pageIndex) {
        // For example, ("12", 3, 5) gives "PageCache_12_3_5".
        return "PageCache_" + bookId + "_" + chapterId + "_" + pageIndex;
    }

    public static final void openChapters(String cartoonId, int paintId, String title) {
        Intent intent = new Intent(APP.getAppContext(), ActivityCartoonChapters.class);
        intent.putExtra("cartoonId", cartoonId);
        intent.putExtra(KEY_BOOK_NAME, title);
        // The current chapter id is passed under "readingChapterId", and the title under
        // KEY_BOOK_NAME.
        intent.putExtra("readingChapterId", paintId);
        APP.startActivity(intent);
    }

    public static final String getShareCachePath(String md5) {
        String dir = PATH.getCacheDir();
        // The name is appended straight to the cache directory string, with no separator added
        // between them.
        return dir + "Share_Cartoon_Pic" + md5;
    }


    public static int getGridColumnCount(Context context) {
        int screenW = DeviceInfor.DisplayWidth();
        // Each column needs 115 dp plus a single 15 dp gap. If these convert to 345 px and 45 px
        // on a 1080 px wide screen, (1080 - 45) / 345 = 3. Results below 3 are raised to 3.
        int gap = Util.dipToPixel2(context, 15);
        int width = Util.dipToPixel2(context, 115);
        int ret = (screenW - gap) / width;
        if (ret < 3) {
            ret = 3;
        }
        return ret;
    }

    public static String formatSize(long size) {
        // Bytes are converted to MB with two decimals and switch to GB above 1024 MB. For example,
        // 1572864 bytes gives "1.50MB" and 2147483648 bytes gives "2.00GB". DecimalFormat follows
        // the default locale, so the decimal mark may be a comma.
        float fSize = size / 1024f / 1024f;
        DecimalFormat df = new DecimalFormat("0.00");
        if (fSize > 1024f) {
            return df.format(fSize / 1024f) + "GB";
        }
        return df.format(fSize) + "MB";
    }

    public static final boolean isInvalidPage(CartoonPaintHead.PaintPageInfo pageInfo) {
        if (null == pageInfo) {
            return true;
        }
        // A null page or an index at either int extreme counts as invalid.
        if (Integer.MIN_VALUE == pageInfo.index || Integer.MAX_VALUE == pageInfo.index) {
            return true;
        }
        return false;
    }

    // check whether it's type 2
    public static final boolean isTypeTwo(int type) {
        return 2 == type;
    }

    /**
     * 是否为漫画书籍的标记值
     *
     * @param totalSize
     * @return
     */
    public static final boolean isDownloadedFlag(int totalSize) {
        // Returns true exactly when totalSize equals CARTOON_FLAG; this is the same test as
        // isCartoonFlagged, applied to a raw value.
        return totalSize < CARTOON_FLAG
                || totalSize > CARTOON_FLAG
                ? false : true;
    }


    public static final boolean isCartoonFlagged(BookItem item) {
        return null == item ? false : item.mDownTotalSize == CARTOON_FLAG;
    }

    public static final void setReadPosition(BookItem item, int initial, int current) {
        // item must not be null. The chapter and page are wrapped between the prefix and suffix
        // markers, and a fixed JSON object follows.
        StringBuilder sb = new StringBuilder();
        sb.append(READ_POSITION_PREFIX);
        sb.append(initial).append(SEPARATOR).append(current);
        sb.append(READ_POSITION_SUFFIX).append("{\"modelIndexSupport\":0}");
        item.mReadPosition = sb.toString();
    }

    public static final int[] parseReadPosition(String readPos) {
        // Both values default to 1. Any failure (a null string, missing markers or a non-number)
        // is swallowed, and fields parsed before the failure are kept. For example, "$##7-x##$"
        // gives {7, 1}.
        int[] ret = {1, 1};

        try {
            int begin = readPos.indexOf(READ_POSITION_PREFIX) + READ_POSITION_PREFIX.length();
            int end = readPos.indexOf(READ_POSITION_SUFFIX);
            // For "$##3-12##${...}", the substring between the markers is "3-12", which yields {3,
            // 12}.
            String sub = readPos.substring(begin, end);
            String[] fields = sub.split(SEPARATOR);
            ret[0] = Integer.parseInt(fields[0]);
            ret[1] = Integer.parseInt(fields[1]);
        } catch (Exception e) {
        }
        return ret;
    }

    public static final boolean isCartoonType(int type) {
        return 11 == type || type == 9;
    }

    public static final BookItem queryBookById(String cartoonId) {
        if (TextUtils.isEmpty(cartoonId)) {
            return null;
        }
        // Empty or null ids return null, but a non-numeric id throws NumberFormatException.
        return DBAdapter.getInstance().queryBookID(Integer.parseInt(cartoonId));
    }

    public static final CartoonPaintHead parseCartoonHead(String content) {
        CartoonPaintHead head = null;
        String tag = "CartoonLoader";
        String errorMsg = "parseHeader()---json parse exception";
        // Empty content returns null without logging.
        if (STR.isEmpty(content))
            return null;
        try {
            JSONObject json = new JSONObject(content);
            head = new CartoonPaintHead();
            // bookID, bookName, chapID, chapName and pageList are required; a missing key throws
            // JSONException, which turns the whole result into null. epubURL, readType and
            // openType default to "" or 0.
            head.mBookId = json.getString(KEY_BOOK_ID_UPPER);
            head.mBookName = json.getString(KEY_BOOK_NAME);
            head.mChapID = json.getInt(KEY_CHAP_ID);
            head.mChapName = json.getString(KEY_CHAP_NAME);
            head.mEpubURL = json.optString(KEY_EPUB_URL);
            head.mReadType = json.optInt(KEY_READ_TYPE);
            head.mOpenType = json.optInt(KEY_OPEN_TYPE);
            JSONArray array = json.getJSONArray(KEY_PAGE_LIST);
            // When pageList is empty, mPages keeps whatever value CartoonPaintHead starts with.
            if (null != array && array.length() > 0) {
                List<CartoonPaintHead.PaintPageInfo> paintPageInfos = new ArrayList<CartoonPaintHead.PaintPageInfo>();
                int size = array.length();
                // index counts the output pages. Every page is renumbered from 1 so that the
                // numbers stay contiguous after tall pages are sliced, while originalIndex keeps
                // the index from the JSON.
                int index = 0;
                for (int i = 0; i < size; i++) {
                    CartoonPaintHead.PaintPageInfo pageInfo = head.new PaintPageInfo();
                    JSONObject obj = array.getJSONObject(i);
                    pageInfo.index = obj.getInt(KEY_INDEX);
                    pageInfo.type = obj.getString(KEY_TYPE);
                    pageInfo.url = obj.getString(KEY_URL);
                    pageInfo.width = obj.getInt(KEY_WIDTH);
                    pageInfo.height = obj.getInt(KEY_HEIGHT);
                    pageInfo.size = obj.optInt(KEY_SIZE_ALT);
                    pageInfo.head = head;
                    pageInfo.originalIndex = pageInfo.index;
                    pageInfo.startY = 0;
                    pageInfo.endY = pageInfo.height;
                    // A single type-2 page switches the whole head to line reading.
                    if (pageInfo.isCartoonType2Page()) {
                        head.changeReaderTypeToLine();
                    }
                    if (pageInfo.isCartoonType2Page()) {
                        // split a tall page into slices of 1000 px height
                        int nHeightPage = pageInfo.height / 1000;
                        int nHeightMod = pageInfo.height % 1000;
                        int j = 0;
                        for (; j < nHeightPage; j++) {
                            CartoonPaintHead.PaintPageInfo pageInfo2 = head.new PaintPageInfo();
                            pageInfo2.type = pageInfo.type;
                            pageInfo2.width = pageInfo.width;
                            pageInfo2.url = pageInfo.url;
                            pageInfo2.originalIndex = pageInfo.index;
                            pageInfo2.height = 1000;
                            pageInfo2.index = index + j + 1;
                            pageInfo2.startY = j * 1000;
                            pageInfo2.endY = pageInfo2.startY + 1000;
                            pageInfo2.size = pageInfo.size;
                            pageInfo2.head = head;
                            paintPageInfos.add(pageInfo2);
                        }
                        if (nHeightMod != 0) {
                            CartoonPaintHead.PaintPageInfo pageInfo2 = head.new PaintPageInfo();
                            pageInfo2.type = pageInfo.type;
                            pageInfo2.width = pageInfo.width;
                            pageInfo2.url = pageInfo.url;
                            pageInfo2.originalIndex = pageInfo.index;
                            pageInfo2.index = index + j + 1;
                            pageInfo2.height = nHeightMod;
                            pageInfo2.startY = j * 1000;
                            pageInfo2.endY = pageInfo2.startY + nHeightMod;
                            pageInfo2.size = pageInfo.size;
                            pageInfo2.head = head;
                            paintPageInfos.add(pageInfo2);
                            // The remainder slice adds one to index here, and the full slices are
                            // added after the branch.
                            index += 1;
                        }
                        index += nHeightPage;
                    } else {
                        index += 1;
                        // The JSON index is overwritten with the running number; originalIndex
                        // already holds the old value.
                        pageInfo.index = index;
                        paintPageInfos.add(pageInfo);
                    }
                }
                if (paintPageInfos.size() > 0) {
                    head.mPages = paintPageInfos;
                }
            }
        } catch (JSONException e) {
            // Any parse error discards the partly built head, so callers receive either a complete
            // head or null.
            head = null;
            LOG.E(tag, errorMsg);
        }
        return head;
    }

    public static final void importCartoonFile(String source, String cartoonId, int paintId, int pageId, int bookType) {
        // If the book is already in the database, the method returns without moving the file or
        // inserting.
        if (null != queryBookById(cartoonId)) {
            return;
        }
        String target = PATH.getPaintPath(cartoonId, String.valueOf(paintId));
        if (!target.equals(source)) {
            FILE.rename(source, target);
        }
        insert(cartoonId, paintId, pageId, null, bookType, false, null);
    }

    /**
     * Main insert. A missing record is created. With isTmpInsert a new record is built and saved
     * even when one exists. An existing record without isTmpInsert is returned unchanged.
     */
    public static final BookItem insert(String cartoonId, int paintId, int pageId, String bookName, int bookType, boolean isTmpInsert, String tmpPath) {
        if (STR.isEmptyNull(cartoonId)) {
            return null;
        }
        // A non-numeric cartoonId throws NumberFormatException here.
        BookItem item = DBAdapter.getInstance().queryBookID(Integer.parseInt(cartoonId));
        if (null == item || isTmpInsert) {
            item = new BookItem(PATH.getPaintPath(cartoonId, String.valueOf(paintId)));
            if (!STR.isEmpty(bookName)) {
                item.mName = bookName;
            }
            item.mBookID = Integer.parseInt(cartoonId);
            item.mReadTime = System.currentTimeMillis();
            item.mLastUpdateDate = System.currentTimeMillis();
            item.mBookSrc = bookType;
            setReadPosition(item, paintId, pageId);
            // saveBookRecord stamps CARTOON_FLAG and type 5 and picks insertUpdateBook or
            // insertBook from isTmpInsert; its result becomes the record id.
            item.mID = saveBookRecord(item, isTmpInsert);

            if (isTmpInsert) {
                // A temporary insert does not reorder the shelf or fetch a cover. Instead it posts
                // message 122 with the file path, and a bundle carries tmpPath under
                // "cloudBookPathTmp".
                Bundle b = new Bundle();
                b.putString("cloudBookPathTmp", tmpPath);
                APP.sendMessage(122, item.mFile, b);
            } else {
                DBAdapter.getInstance().pushBookToFirstOrder(item.mID);

                String coverUrl = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + cartoonId);
                // The cover request goes out only when cover download is enabled and no local
                // cover file exists yet.
                if (TtsUtils.isCoverDownloadEnabled()) {
                    String localPath = PATH.getCoverPathName(PATH.getPaintPath(cartoonId, String.valueOf(paintId)));
                    if (!FILE.isExist(localPath)) {
                        VolleyLoader.getInstance().get(coverUrl, localPath, null);
                    }
                }
            }

            CartoonHelper.notifyBookState(true);
        } else {
            CartoonHelper.notifyBookState(false);
        }
        // This value is set only on the returned object after saving, so it is not written to the
        // database here.
        item.mResourceType = 28;
        return item;
    }

    public static final BookItem insert(String cartoonId, int paintId, int pageId, String bookName, String author, int bookType) {
        // Unlike the seven-argument insert, cartoonId is not checked, so a null or non-numeric id
        // throws NumberFormatException. bookName and author are stored even when null.
        BookItem item = DBAdapter.getInstance().queryBookID(Integer.parseInt(cartoonId));
        if (null == item) {
            item = new BookItem(PATH.getPaintPath(cartoonId, String.valueOf(paintId)));
            item.mBookID = Integer.parseInt(cartoonId);
            item.mReadTime = System.currentTimeMillis();
            item.mLastUpdateDate = System.currentTimeMillis();
            item.mName = bookName;
            item.mAuthor = author;
            item.mBookSrc = bookType;
            setReadPosition(item, paintId, pageId);
            item.mID = saveBookRecord(item, false);
            DBAdapter.getInstance().pushBookToFirstOrder(item.mID);
            CartoonHelper.notifyBookState(true);
        } else {
            CartoonHelper.notifyBookState(false);
        }
        return item;
    }

    public static final BookItem getOrCreateCartoonBook(String cartoonId, int paintId, int pageId, String bookName) {
        BookItem item = DBAdapter.getInstance().queryBookID(Integer.parseInt(cartoonId));
        if (null == item) {
            item = new BookItem(PATH.getPaintPath(cartoonId, String.valueOf(paintId)));
            item.mBookID = Integer.parseInt(cartoonId);
            item.mReadTime = System.currentTimeMillis();
            item.mLastUpdateDate = System.currentTimeMillis();
            setReadPosition(item, paintId, pageId);
            item.mName = bookName;
            item.mID = saveBookRecord(item, false);
            DBAdapter.getInstance().pushBookToFirstOrder(item.mID);
            CartoonHelper.notifyBookState(true);
        } else {
            CartoonHelper.notifyBookState(false);
            // For an existing book, the name is replaced and refreshBookTime saves it together
            // with new pinyin and timestamps.
            item.mName = bookName;
            refreshBookTime(item);
        }
        return item;
    }

    public static final BookItem getOrCreateBookWithCover(String cartoonId, int paintId, int pageId, String bookName, int bookType) {
        // Null or empty ids return null before any database access.
        if (STR.isEmptyNull(cartoonId)) {
            return null;
        }
        BookItem item = DBAdapter.getInstance().queryBookID(Integer.parseInt(cartoonId));
        if (null == item) {
            item = new BookItem(PATH.getPaintPath(cartoonId, String.valueOf(paintId)));
            if (!STR.isEmpty(bookName)) {
                item.mName = bookName;
            }
            item.mBookID = Integer.parseInt(cartoonId);
            item.mReadTime = System.currentTimeMillis();
            item.mLastUpdateDate = System.currentTimeMillis();
            item.mBookSrc = bookType;
            setReadPosition(item, paintId, pageId);
            item.mID = saveBookRecord(item, false);
            // The new record first receives a shelf order one past the current last, and only then
            // does pushBookToFirstOrder run.
            int lastOrder = DBAdapter.getInstance().queryLastOrder();
            DBAdapter.getInstance().updateShelfOrderById(item.mID, lastOrder + 1);
            DBAdapter.getInstance().pushBookToFirstOrder(item.mID);

            String coverUrl = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + cartoonId);
            if (TtsUtils.isCoverDownloadEnabled()) {
                String localPath = PATH.getCoverPathName(PATH.getPaintPath(cartoonId, String.valueOf(paintId)));
                if (!FILE.isExist(localPath)) {
                    VolleyLoader.getInstance().get(coverUrl, localPath, null);
                }
            }
            CartoonHelper.notifyBookState(true);
        } else {
            CartoonHelper.notifyBookState(false);
        }
        item.mResourceType = 28;
        return item;
    }


    /**
     * attr with bookId, totalcp, author, cs and version is required, or JSONException is thrown.
     * A missing freecp or chapters array is treated as empty. bookName from attr is used only
     * when displayName is missing or empty.
     */
    public static final ParserPaints parsePaintList(String content) throws JSONException {
        JSONObject json = new JSONObject(content);
        JSONObject attr = json.getJSONObject(KEY_ATTR);
        JSONArray free = json.optJSONArray(KEY_FREE_CP);

        String bookId = attr.getString(KEY_BOOK_ID_3);
        String displayName = attr.optString(KEY_DISPLAY_NAME);
        String bookName = TextUtils.isEmpty(displayName) ? attr.getString(KEY_BOOK_NAME_2) : displayName;
        int totalPaint = attr.getInt(KEY_TOTAL_CP);
        String author = attr.getString(KEY_AUTHOR);
        String status = attr.getString(KEY_CS);
        int version = attr.getInt(KEY_VERSION);
        // timestamp is optional and defaults to 0.
        long timestamp = attr.optLong(KEY_TIMESTAMP);

        ParserPaints paints = new ParserPaints();
        paints.mVersion = version;
        paints.mCartoonId = bookId;
        paints.mCartoonAuthor = author;
        paints.mCartoonName = bookName;
        paints.mCartoonTotalPaint = totalPaint;
        paints.mCartoonStatus = status;
        paints.timeStamp = timestamp;

        // The free chapter ids are collected first, so each chapter can be marked free by a lookup
        // in this list.
        int freeLength = free == null ? 0 : free.length();
        ArrayList<Integer> freePaints = new ArrayList<Integer>(freeLength);
        for (int i = 0; i < freeLength; i++) {
            freePaints.add(free.getInt(i));
        }

        JSONArray ja = json.optJSONArray(KEY_CHAPTERS);
        int length = ja == null ? 0 : ja.length();
        for (int i = 0; i < length; i++) {
            JSONObject chapter = ja.getJSONObject(i);
            int id = chapter.getInt(KEY_ID);
            String name = chapter.getString(KEY_CHAPTER_NAME);
            // size is optional and defaults to 0; each chapter also needs id and chapterName, or
            // JSONException is thrown.
            int size = chapter.optInt(KEY_SIZE);
            CartoonPaint paint = new CartoonPaint(bookId, id, name, size);
            // contains compares boxed Integers with equals, so matching by value works. Each
            // lookup scans the whole free list.
            paint.isFree = freePaints.contains(id);
            paints.add(paint);
        }
        return paints;
    }

    public static BitmapFactory.Options getDecodeOptions() {
        if (null == sDecodeOptions) {
            sDecodeOptions = new BitmapFactory.Options();
            // RGB_565 stores each pixel in 2 bytes with no alpha channel.
            sDecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        return sDecodeOptions;
    }

    /**
     * @param bitmap
     * @return
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        //one pixel has 4 byte
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The output is row-major, with offset (y * width + x) * 4, even though the loops walk
        // column by column. Each ARGB int is written low byte first as B, G, R, A; for example,
        // 0xFF102030 becomes 0x30, 0x20, 0x10, 0xFF.
        byte[] result = new byte[width * height * 4];
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int color = bitmap.getPixel(i, j);
                int offset = (j * width + i) * 4;
                result[offset] = (byte) (color & 0xFF);
                result[offset + 1] = (byte) ((color >> 8) & 0xFF);
                result[offset + 2] = (byte) ((color >> 16) & 0xFF);
                result[offset + 3] = (byte) ((color >> 24) & 0xFF);
            }
        }
        return result;
    }

}
