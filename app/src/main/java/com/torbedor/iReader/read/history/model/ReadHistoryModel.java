package com.torbedor.iReader.read.history.model;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;

/**
 * One row of the reading history: the book, where it was left and when.
 */
public class ReadHistoryModel {
    public String userId;
    public String bookId;
    public String bookName;
    public String bookAuthor;
    public String bookPath;
    public String bookPinYin;
    public String bookPinYinAll;
    /** The book's file type (see FileItem). */
    public int type;
    public int uiType;
    public int chapIndex;
    public String chapterName;
    public String position;
    public String readposition;
    public float percent;
    public int mDbPosition;
    public int mTotalChapterCount;
    public int playId;
    public int playSourceType;
    public String isLastReadStatusTTS;
    public String kocValue;
    public long updateTime;

    /** How the history list shows the row. */
    public String itemId;
    public String itemType;

    public ReadHistoryModel() {
    }

    /** The chapter a listening book plays, as a row of the given type. */
    public ReadHistoryModel(ChapterBean bean, int type) {
        userId = Account.getInstance().getUserName();
        bookId = String.valueOf(bean.mBookId);
        bookName = bean.mBookName;
        this.type = type;
        chapIndex = bean.mChapterId;
        chapterName = bean.mChapterName;
        percent = bean.percent;
        updateTime = System.currentTimeMillis();
    }

    /** The book's row as the history keeps it, now. */
    public static ReadHistoryModel create(BookItem item) {
        return create(item, item.mType);
    }

    public static ReadHistoryModel create(BookItem item, int type) {
        ReadHistoryModel model = new ReadHistoryModel();
        model.userId = Account.getInstance().getUserName();
        model.bookId = String.valueOf(item.mBookID);
        model.bookName = item.mName;
        model.bookAuthor = item.mAuthor;
        model.bookPath = item.mFile;
        model.bookPinYin = item.mPinYin;
        model.bookPinYinAll = item.mPinYinAll;
        model.type = type;
        model.chapIndex = item.mCurChapIndex;
        model.chapterName = item.mCurChapName;
        model.readposition = item.mReadPosition;
        model.percent = item.mReadPercent;
        model.mTotalChapterCount = item.mTotalChapCount;
        model.kocValue = item.mKocValue;
        model.updateTime = System.currentTimeMillis();
        return model;
    }

    /** A listening book (26) or an audio album (27). */
    public boolean isTingOrAlbum() {
        return type == 26 || type == 27;
    }

    /** A short play's row (its play id is the item). */
    public boolean isShortPlay() {
        return type == 31;
    }

    public boolean isCartoon() {
        return CartoonTool.isCartoonType(type);
    }

    /** The book is on the shelf (a store book by its id, a file by its path). */
    public boolean isExistInBookshelf() {
        return PluginRely.isExistInBookshelf(bookPath, getBookIdInt());
    }

    public int getBookIdInt() {
        return Util.parseInt(bookId);
    }

    /** The row's key: the user's and the book's. */
    public static String makeUniqueIdByBookId(String bookId) {
        return Account.getInstance().getUserName() + "_" + bookId;
    }

    public String makeUniqueId() {
        return makeUniqueIdByBookId(bookId);
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    @Override
    public String toString() {
        return "ReadHistoryModel{bookId=" + bookId + ", bookName=" + bookName + ", type=" + type
                + ", chapIndex=" + chapIndex + ", position=" + position + ", updateTime=" + updateTime + "}";
    }
}
