package com.torbedor.iReader.read.Book;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.Plug.Service.DocFeature;
import com.torbedor.iReader.Plug.Service.IPlugDFService;
import com.torbedor.iReader.app.PATH;

import java.util.ArrayList;

public class TxtBook extends PagedBook {
    /**
     * Static and created lazily by getCatalogSamples. Until then readTextAt returns null.
     */
    private static IPlugDFService docService = null;
    private String filePath;

    protected TxtBook(String filePath) {
        super(filePath);
        this.filePath = filePath;
    }

    /**
     * Length and direction come from the service, and the direction flag is passed negated.
     */
    private final String readTextAt(int pos) {
        if (docService == null) {
            return null;
        }
        String txt = core.readStringFromTxt(pos, docService.getDocStrLen(), !docService.getDocDirction());
        if (txt == null) {
            return null;
        }
        return txt;
    }

    /**
     * With more than five entries it samples indices 1, 2 and 3 plus the last two; for example, 8
     * entries give 1, 2, 3, 6, 7. With one to five entries it takes every index, and with none the
     * list is empty. Entries can be null.
     */
    private final ArrayList<String> getSampleChapters() {
        ArrayList<String> list = new ArrayList<String>();
        int total = core.getCatalogCount();
        if (total > 5) {
            list.add(readTextAt(1));
            list.add(readTextAt(2));
            list.add(readTextAt(3));
            int i = core.getCatalogCount() - 1;
            list.add(readTextAt(i - 1));
            list.add(readTextAt(i));

        } else if (total > 0) {
            int i = core.getCatalogCount() - 1;
            for (int j = 0; j <= i; j++) {
                list.add(readTextAt(j));
            }
        }
        return list;
    }

    @Override
    public boolean openAtPosition() {
        if (core == null) {
            return false;
        }
        // 缓存Book_Property
        Book_Property bp = getBookProperty2();
        if (bp != null) {
            // 更新BookItem
            bookItem.mAuthor = bp.getBookAuthor();
            bookItem.mName = bp.getBookName();
            bookItem.mBookID = bp.getBookId();
            bookItem.mType = bp.getBookType();
            DBAdapter.getInstance().updateBook(bookItem);
        }
        prepareChapters();
        // 设置封面(如果是html不需要封面)
        if (TextUtils.isEmpty(filePath) || !filePath.endsWith("html")) {
            core.insertCover(1, PATH.getCoverDir() + "copyright.xhtml");
            core.insertCover(2, PATH.getCoverDir() + "copyright.xhtml");
        }

        //加载高亮信息
        loadHighLights();
        // Opens at bookItem.mReadPosition, not at the readPosition field.
        return core.openPosition(bookItem.mReadPosition, positionFlag);
    }

    @Override
    protected final ArrayList<String> getCatalogSamples() {
        if (docService == null) {
            docService = new DocFeature();
        }
        if (docService == null) {
            return null;
        }
        return getSampleChapters();
    }

    @Override
    public int getBookType() {
        return 1;
    }
}
