/*
 * Holds one process-wide OfficeHelper and opens files through it while keeping the shelf database
 * in step. init must run first, and until then openBook returns false. openBook configures the
 * shared helper, finds or creates the book record, restores its stored position, zoom and offsets,
 * logs a "bk" event and then launches.
 */
package com.torbedor.iReader.office;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;

/**
 * @ Description 用于第3方打开文档
 */
public class OfficeManager {
    private static final int TYPE_WPS = 0;
    private static OfficeHelper helper;

    /**
     * Builds a fresh helper without touching the shared one; any type other than TYPE_WPS yields
     * null.
     */
    public static OfficeHelper createHelper(int type, Context context) {
        switch (type) {
            case TYPE_WPS:
                return new WpsIntentOpener(context);
            default:
                return null;
        }
    }

    public static boolean openBook(String path) {
        return openBook(path, 4);
    }

    public static boolean openBook(String path, int bookSrc) {
        if (helper == null || TextUtils.isEmpty(path)) {
            return false;
        }
        // These settings stay on the shared helper, so they persist into later opens.
        helper.setOpenMode(OfficeHelper.MODE_READ_MODE);
        helper.setSendCloseBroad(true);
        helper.setThirdPackage(APP.getPackageName());
        helper.setAutoJump(true);
        BookItem bookItem = DBAdapter.getInstance().queryBook(path);
        // An unknown path gets a new record whose type comes from the file extension and whose
        // class is the shelf's current class; the inserted ID is kept on the item.
        if (bookItem == null) {
            bookItem = new BookItem(path);
            String fileName = FILE.getExt(path);
            int bookType = FileItem.getBookType(fileName);
            bookItem.mBookSrc = bookSrc;
            bookItem.mType = bookType;
            bookItem.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;
            bookItem.mID = DBAdapter.getInstance().insertBook(bookItem);
        } else if (BookSHUtil.isTimeSort()) {
            // A known book is moved to the front only when the shelf sorts by time.
            DBAdapter.getInstance().pushBookToFirstOrder(bookItem.mID);
        }
        helper.setViewProgress(bookItem.mReadPercent);
        helper.setViewScale(bookItem.mReadZoom);
        helper.setViewScrollX((int) bookItem.mReadOffsetX);
        helper.setViewScrollY((int) bookItem.mReadOffsetY);
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("bid", String.valueOf(bookItem.mBookID));
        map.put("src", String.valueOf(bookSrc));
        map.put("bookname", bookItem.mName);
        BEvent.event("bk", map);
        // Returns false if the launch fails, even though the record was already written and the
        // event logged.
        return helper.openFile(path);
    }

    public static void init(OfficeHelper impl, Context appContext) {
        // A null implementation falls back to the intent-based opener, and whichever is chosen is
        // wrapped in ForwardingOfficeHelper.
        if (impl == null) {
            impl = new WpsIntentOpener(appContext);
        }
        helper = new ForwardingOfficeHelper(impl);
    }

    public static OfficeHelper getHelper() {
        return helper;
    }
}
