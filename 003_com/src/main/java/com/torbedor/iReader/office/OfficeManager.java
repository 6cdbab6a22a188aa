/*
 * Keeps one shared OfficeOptions in a static field and uses it to open a document file in an
 * external viewer. setOptions must run first; until then, openBook returns false. Each open sets
 * read-mode flags on the shared options and finds or creates the book's database record. It then
 * copies the record's saved progress, zoom and offsets into the options, records an event, and
 * calls openFile.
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
 * des:wps 外接Activity管理类
 */
public class OfficeManager {

    private static final int DEFAULT_MODE = OfficeOptions.MODE_NORMAL;

    private static OfficeOptions instance;

    /**
     * 根据类型创建wps 跳转选项
     */
    public static OfficeOptions createOptions(int mode, Context context) {
        // Only MODE_NORMAL maps to a launcher. Any other mode returns null.
        if (mode == DEFAULT_MODE) {
            return new WpsLauncher(context);
        }
        return null;
    }


    public static void setOptions(OfficeOptions options, Context context) {
        OfficeOptions raw = options;
        // A null argument falls back to the default launcher built from context.
        if (raw == null) {
            raw = createOptions(DEFAULT_MODE, context);
        }
        instance = new DelegatingOfficeOptions(raw);
    }

    public static OfficeOptions getOptions() {
        return instance;
    }

    public static boolean openBook(String filePath) {
        // Uses the source value 4 for books opened without an explicit source.
        return openBookWithSource(filePath, 4);
    }

    public static boolean openBookWithSource(String filePath, int mBookSrc) {
        if (instance == null || TextUtils.isEmpty(filePath)) {
            return false;
        }
        // These settings stay on the shared instance, so they also apply to later opens.
        instance.setOpenMode(OfficeOptions.MODE_READ_MODE);
        instance.setSendCloseBroad(true);
        instance.setThirdPackage(APP.getPackageName());
        instance.setAutoJump(true);
        //book item
        BookItem book = DBAdapter.getInstance().queryBook(filePath);
        // A new record gets its type from the file extension, the current shelf class, and the ID
        // returned by insertBook.
        if (book == null) {
            book = new BookItem(filePath);
            int bookType = FileItem.getBookType(FILE.getExt(filePath));//如果没有自动解析文档类型
            book.mBookSrc = mBookSrc;
            book.mType = bookType;
            book.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;
            book.mID = DBAdapter.getInstance().insertBook(book);
        } else {
            // 文档存在执行置顶操作
            if (BookSHUtil.isTimeSort()) DBAdapter.getInstance().pushBookToFirstOrder(book.mID);
        }
        instance.setReadPercent(book.mReadPercent);
        // The stored zoom is passed as an int. WpsLauncher turns 150 into a scale of 1.5.
        instance.setZoom(book.mReadZoom);
        instance.setOffsetX((int) book.mReadOffsetX);
        instance.setOffsetY((int) book.mReadOffsetY);


        //埋点
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("bid", String.valueOf(book.mBookID));
        map.put("src", String.valueOf(mBookSrc));
        map.put("bookname", book.mName);
        BEvent.event("bk", map);

        return instance.openFile(filePath);
    }
}
