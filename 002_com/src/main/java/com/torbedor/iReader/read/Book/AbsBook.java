/*
 * Abstract base for an opened book, plus static helpers for the bookshelf. createBook picks a
 * subclass by file extension, and the delete helpers remove a book's database rows, content,
 * caches, cover and chapter list. The constructor finds or inserts the database record for the
 * path and restores the last read position. Opening, positions and chapter queries go through the
 * core given to setCore; until then those methods return defaults (0, "", null or -1). Subclasses
 * supply layout, drawing, bookmarks, highlights and ideas.
 */
package com.torbedor.iReader.read.Book;

import android.database.Cursor;
import android.util.Log;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.BookInfo;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.Positon;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.core.valviVio.NormeZaUtil;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.bean.FeeInfo;
import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.httpserver.IHttpStream;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsBook {
    public static final String BOOK_TAG = "AbsBook";

    /**
     * Only setBookPath assigns this; the constructor does not, and doOpenBook opens bookItem.mFile
     * instead.
     */
    protected String bookPath;

    /**
     * 书本属性
     */
    public Book_Property bookProperty;
    /**
     * Weak, so holding the book does not keep the IdeaManager alive.
     */
    protected WeakReference<IdeaManager> ideaRef;
    /**
     * 是否装载完
     */
    protected boolean loaded;
    protected int readMode = 1;

    public static Book_Property getFileBookProperty(String bookPath) {
        return LayoutCore.getFileBookProperty(bookPath);
    }

    /**
     * 章节化epub的书籍id为0时，从其所在目录名中取回书籍id
     *
     * @param bookItem
     */
    public static void fixValviVioBookId(BookItem bookItem) {
        // Only type 24 items store their id in the directory name, so other types are left
        // unchanged.
        if (bookItem.mType != 24) {
            return;
        }
        // A zero id is recovered only for files under the ValviVio root.
        if (bookItem.mBookID == 0 && !STR.isEmptyNull(bookItem.mFile) && bookItem.mFile.startsWith(PATH.getValviVioRootDir())) {
            try {
                int end = bookItem.mFile.lastIndexOf(File.separator);
                // Takes the name of the file's parent directory, e.g. "root/123/b.zyepub" gives
                // end at the last separator, start at the one before it, and "123". A parse
                // failure is caught and leaves mBookID at 0.
                int start = bookItem.mFile.lastIndexOf(File.separator, end - 1);
                String idStr = bookItem.mFile.substring(start + 1, end);
                bookItem.mBookID = Integer.parseInt(idStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works from a history record instead of a BookItem. A bookId that parses to 0 returns before
     * anything is deleted.
     */
    public static void deleteBookFiles(ReadHistoryModel historyModel) {
        if (historyModel == null) {
            return;
        }
        int bookId = Util.parseInt(historyModel.bookId);
        if (bookId == 0) {
            return;
        }
        String bookPath = historyModel.bookPath;
        // Type 24 content lives in a per-book directory, which is removed whole; other types are a
        // single file plus a chapter cache.
        if (historyModel.type == 24) {
            NormeZaUtil.clearBookCache(bookId);
            FILE.deleteDirectorySafe(new File(PATH.getValviVioBookDir(bookId)));
        } else {
            FILE.deleteFileSafe(bookPath);
            FILE.clearChapCache(bookId);
        }
        // Cache, cover and new chapter list are removed for every type, keyed by path and by id.
        FILE.deleteFileSafe(PATH.getBookCachePathNamePostfix(bookPath));
        FILE.deleteFileSafe(PATH.getCoverPathName(bookPath));
        FILE.deleteFileSafe(PATH.getChapListPathName_New(bookId));
    }

    /**
     * 删除书籍及相关文件,不影响数据库
     *
     * @param book 书籍
     */
    public static void deleteBookAndFiles(BookItem book) {
        if (book == null) {
            return;
        }
        String filePath = book.mFile;
        if (book.mType == 24) {
            // The id is repaired first because the directory and cache paths below are built from
            // mBookID.
            fixValviVioBookId(book);
            NormeZaUtil.clearBookCache(book.mBookID);
            FILE.deleteDirectorySafe(new File(PATH.getValviVioBookDir(book.mBookID)));
        } else {
            FILE.deleteFileSafe(filePath);
            FILE.clearChapCache(book.mBookID);
        }
        FILE.deleteFileSafe(PATH.getBookCachePathNamePostfix(filePath));
        FILE.deleteFileSafe(PATH.getCoverPathName(filePath));
        FILE.deleteFileSafe(PATH.getChapListPathName_New(book.mBookID));
    }

    /**
     * 删除书籍及相关文件和数据
     *
     * @param bookItem     书籍
     * @param deleteRecord 是否删除数据库中的书籍记录
     */
    public static void deleteBook2(BookItem bookItem, boolean deleteRecord) {
        // Always deletes local files; only the database record is optional.
        deleteBookAsync(bookItem, deleteRecord, true);
    }

    /**
     * 删除书架上的书籍
     *
     * @param book         书籍
     * @param deleteRecord 是否删除数据库中的书籍记录
     * @param deleteFiles  是否删除本地书籍文件
     */
    public static void deleteBookAsync(final BookItem book, final boolean deleteRecord, final boolean deleteFiles) {
        if (book == null) {
            return;
        }
        // Runs on a pool thread, so this returns before anything is deleted.
        ThreadPoolManager.execute2(new Runnable() {
            @Override
            public void run() {
                // mID is the database row id used for the DB calls, while mBookID is compared with
                // the TTS state and builds file paths.
                final long bookId = book.mID;
                if (deleteRecord) {
                    DBAdapter.getInstance().deleteBook(bookId);
                }
                // Bookmarks and highlights are removed even when deleteRecord is false.
                DBAdapter.getInstance().deleteBookMark(bookId);
                DBAdapter.getInstance().deleteHighLight(bookId);
                TTSSaveBean ttsBean = TtsUtils.getTTSSaveBean();
                // If the saved TTS state refers to this book, its files are kept, and only a
                // downloaded cartoon directory is removed.
                if (ttsBean == null || ttsBean.getBookID() != book.mBookID) {
                    if (deleteFiles) {
                        deleteBookAndFiles(book);
                    } else {
                        // Without file deletion, type 24 books still have their ValviVio cache
                        // cleared.
                        clearValviVioCache(book);
                    }
                } else {//正在朗读的书籍只清理漫画目录
                    if (CartoonTool.isDownloadedFlag(book.mDownTotalSize)) {
                        FILE.deleteDirectorySafe(new File(PATH.getCartoonDir(String.valueOf(book.mBookID))));
                    }
                }
            }
        });
    }

    public static void removeBookSilently(BookItem book) {
        deleteBook2(book, true);
    }

    /**
     * Returns null for a null or missing path. The extension picks the subclass, e.g. "x.opub"
     * gives Type23Book, and any unlisted extension falls back to TxtBook.
     */
    public static AbsBook createBook(String bookPath) {
        if (bookPath == null) {
            return null;
        }

        if (!FILE.isExist(bookPath)) {
            return null;
        }

        String ext = FILE.getExt(bookPath);
        AbsBook book;

        if ("ebk3".equals(ext)) {
            book = new Ebk3Book(bookPath);
        } else if ("txt".equals(ext)) {
            book = new TxtBook(bookPath);
        } else if ("epub".equals(ext)) {
            book = new EpubBook(bookPath);
        } else if ("ebk2".equals(ext)) {
            book = new Ebk2Book(bookPath);
        } else if ("umd".equals(ext)) {
            book = new UmdBook(bookPath);
        } else if ("chm".equals(ext)) {
            book = new ChmBook(bookPath);
        } else if ("opub".equals(ext)) {
            book = new Type23Book(bookPath);
        } else if ("mobi".equals(ext)) {
            book = new MobiBook(bookPath);
        } else if ("zyepub".equals(ext)) {
            book = new ValviVioBook(bookPath);
        } else {
            book = new TxtBook(bookPath);
        }

        return book;
    }

    /**
     * Clears only the ValviVio cache, repairing a zero id first so the right cache is targeted.
     */
    public static void clearValviVioCache(BookItem bookItem) {
        if (bookItem == null) {
            return;
        }
        if (bookItem.mType == 24) {
            fixValviVioBookId(bookItem);
            NormeZaUtil.clearBookCache(bookItem.mBookID);
        }
    }

    /**
     * Read by isSubscribed through its isAsset flag.
     */
    protected FeeInfo displayInfo;

    /**
     * Set to true when the constructor had to insert a new record for the path.
     */
    protected boolean created;

    public final boolean isCreated() {
        return created;
    }

    public void setCreated(boolean created) {
        this.created = created;
    }

    protected List<ChapterItem> chapters;

    /**
     * 是否是精品书（非ebk来源）
     */
    public boolean fineBook;
    protected BookItem bookItem;
    /**
     * Starts as the record's saved mReadPosition and is replaced by setOpenBookPosition.
     */
    protected String readPosition;
    /**
     * Null until setCore. Methods that use it return 0, "", null or -1 when it is null.
     */
    protected core core;
    protected IHttpStream httpStream;

    protected static final int CODE_0B = 0;
    protected static final int CODE_1B = 1;
    protected static final int CODE_2B = 2;
    protected static final int CODE_3B = 3;
    public static final int CODE_0C = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_20704 = 20704;
    public static final int CODE_20706 = 20706;
    public static final int CODE_20707 = 20707;
    public static final int CODE_20708 = 20708;
    public static final int CODE_0 = 0;
    public static final int CODE_405 = 405;
    public static final int CODE_406 = 406;
    public static final int CODE_407 = 407;
    public static final int CODE_408 = 408;


    /**
     * Looks up the record by path. If none exists, a new one is built with the subclass's
     * getBookType, source 4 and the shelf's current class, then inserted, and the returned row id
     * becomes mID.
     */
    protected AbsBook(String bookPath) {
        bookItem = DBAdapter.getInstance().queryBook(bookPath);
        // This type comes from the path and can differ from getBookType, which the subclass
        // reports.
        int type = FileItem.getInitBookType(bookPath);
        if (bookItem == null) {
            setCreated(true);
            bookItem = new BookItem(bookPath);
            bookItem.mType = getBookType();
            bookItem.mBookSrc = 4;
            bookItem.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;
            // For types 9 and 10 the book id is read from the file's properties before insertion.
            if (type == 10 || type == 9) {
                Book_Property bookProperty = LayoutCore.getFileBookProperty(bookPath);
                if (bookProperty != null) {
                    bookItem.mBookID = bookProperty.getBookId();
                }
            }
            bookItem.mID = DBAdapter.getInstance().insertBook(bookItem);
        }

        // Runs for existing and new records alike, refreshing the resource fields and fineBook
        // from the file.
        if (type == 24 || type == 5) {
            Book_Property bookProperty = LayoutCore.getFileBookProperty(bookPath);
            if (bookProperty != null) {
                bookItem.mResourceId = bookProperty.getBookMagazineId();
                bookItem.mResourceName = bookProperty.getBookMagazineName();
                bookItem.mResourceType = bookProperty.getZYBookType();

                /**是否是精品书，及非ebk下载下来的书*/
                this.fineBook = bookProperty.isFineBookNotFromEbk;

                // Takes effect only if core is already assigned; setCore pushes fineBook again, so
                // a core attached later still gets the flag.
                if (core instanceof LayoutCore) {
                    LayoutCore layoutCore = (LayoutCore) core;
                    layoutCore.setFineBook(fineBook);
                }
            }
        }

        //如果书籍已经阅读过，获取上一次的阅读记录
        this.readPosition = bookItem.mReadPosition; //初始化参数readPosition
    }

    /**
     * Replaces the position the book will open at and logs the call with a stack trace.
     */
    public void setOpenBookPosition(String position) {
        LOG.D(BOOK_TAG, "setOpenBookPosition:" + position);
        LOG.D("jsy", "setOpenBookPosition 中的 :" + position);
        LOG.D("jsy", Log.getStackTraceString(new Throwable()));
        this.readPosition = position;
    }

    public void setLoaded(boolean isLoaded) {
        loaded = isLoaded;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public void setDisplayInfo(FeeInfo displayInfo) {
        this.displayInfo = displayInfo;
    }

    public void setIdeaRef(WeakReference<IdeaManager> ideaRef) {
        this.ideaRef = ideaRef;
    }

    /**
     * Copies the current fineBook flag into a LayoutCore at the moment it is attached.
     */
    public void setCore(core core) {
        this.core = core;
        if (core instanceof LayoutCore) {
            ((LayoutCore) core).setFineBook(fineBook);
        }
    }

    /**
     * 是否是试读书
     *
     * @return
     */
    public boolean isZYEpubTrail() {
        return bookProperty != null && bookProperty.isZYEpubTrail();
    }

    /**
     * Opens only when a core exists and has no book open yet, and returns doOpenBook's result.
     * Otherwise it returns -1, covering both a null core and an already opened book.
     */
    public int openIfNeeded() {
        if (core != null && !core.isBookOpened()) {
            return doOpenBook();
        }
        return -1;
    }

    /**
     * Delegates to loadChapters with the same forEach flag.
     */
    public ArrayList<ChapterItem> getChapterList(boolean forEach, MsgLiveData<ArrayList<ChapterItem>> live) {
        return loadChapters(forEach);
    }

    protected int doOpenBook() {
        return core.openBook(bookItem.mFile, null);
    }

    public boolean isLayoutCore() {
        return core instanceof LayoutCore;
    }

    /**
     * 该类型的书籍是否支持竖排
     *
     * @return
     */
    public boolean isVerticalType() {
        // Types 1, 2, 8, 9, 10 and 25 always allow vertical layout; 5 and 24 allow it only when
        // not a fine book; every other type does not.
        switch (getBookType()) {
            case 1:
            case 2:
            case 8:
            case 9:
            case 10:
            case 25:
                return true;
            case 5:
            case 24: {
                //精品书不支持
                return !isFineBook();
            }
            default:
                return false;
        }
    }

    public final int getReadMode() {
        return readMode;
    }

    /**
     * Layout type 2 forces horizontal and 1 forbids it. Otherwise, including 0 when bookProperty
     * is null, the book must support vertical layout and the read config's mIsVLayout must be on.
     */
    public boolean isHorizontalLayout() {
        if (getLayoutType() == 2) {
            return true;
        } else if (getLayoutType() == 1) {
            return false;
        }
        return isVerticalType() && ConfigMgr.getInstance().getReadConfig().mIsVLayout;
    }

    public boolean isFineBook() {
        return fineBook;
    }

    public abstract boolean isSupported();

    public boolean isSubscribed() {
        // False when no fee info has been set.
        return displayInfo != null ? displayInfo.isAsset : false;
    }

    public abstract void handleTap(float x, float y);

    public abstract String getChapterContent(String position);

    public boolean supportsCatalog() {
        return false;
    }

    public abstract Positon locatePositionAt(String readPosition);

    public abstract int getPageCount();

    /**
     * Feeds saved highlights into the core; it does nothing unless the core is a LayoutCore. Rows
     * are read by the book's mID. Any exception stops the loop and is printed, and the cursor is
     * closed in finally either way.
     */
    public void loadHighLights() {
        if (core == null || !isLayoutCore()) {
            return;
        }
        Cursor cursor = DBAdapter.getInstance().queryHighLights(bookItem.mID);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                long id;
                String positionstart;
                String positionend;
                int type;

                id = cursor.getLong(cursor.getColumnIndex("id"));
                positionstart = cursor.getString(cursor
                        .getColumnIndex("positionstart"));
                positionend = cursor.getString(cursor
                        .getColumnIndex("positionend"));
                type = BookHighLight.getType(cursor.getString(cursor
                        .getColumnIndex("remark")));
                // Only rows whose remark maps to type 0 are added; other types are skipped.
                if (type == 0) {
                    core.addHighlightItem(id, type, positionstart,
                            positionend);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }

    }

    public abstract ArrayList<LocalIdeaBean> getIdeas();

    public abstract IHttpStream getHttpStream();

    public abstract void updateIdea(LocalIdeaBean idea, String noteDesc);

    public abstract int getBookType();

    public int getSubType() {
        return 0;
    }

    public abstract String getSource();

    public int getVersion() {
        return 0;
    }

    public abstract int getTotalPages();

    public abstract ArrayList<ChapterItem> loadChapters(boolean forEach);

    public abstract ArrayList<BookHighLight> getHighLights();

    public abstract void clearSelection();

    public abstract void updateHighLight(BookHighLight highLight, int truePosition);

    public void onPageChanged(int index) {

    }

    /**
     * For books whose info reports type 5 or 24, the index is mapped to a catalog index, and a
     * negative result is clamped, e.g. -1 becomes 0. Other types are returned unchanged, and a
     * null core gives 0.
     */
    public int adjustChapterIndex(int index) {
        if (core == null) {
            return 0;
        }

        if (core.getBookInfo() != null) {
            if (core.getBookInfo().mBookType == 5 || core.getBookInfo().mBookType == 24) {
                index = core.getChapterCatalogIndex(index);
                if (index < 0) {
                    index = 0;
                }
            }
        }
        return index;
    }

    public abstract void deleteIdea(LocalIdeaBean idea);

    /**
     * Caches on first success. It first asks a LayoutCore, then wraps the core's BookInfo. It
     * relies on core being set unless bookProperty is already cached, and it can still return
     * null.
     */
    public Book_Property getBookProperty2() {
        if (isLayoutCore() && bookProperty == null) {
            LayoutCore layoutCore = (LayoutCore) core;
            this.bookProperty = layoutCore.getBookProperty();
        }

        if (bookProperty == null) {
            BookInfo bookInfo = core.getBookInfo();
            if (bookInfo != null) {
                bookProperty = new Book_Property(bookInfo);
            }
        }
        return bookProperty;
    }

    public abstract boolean checkHit(String positionStart, float x, float y);

    /**
     * bookProperty is filled lazily by getBookProperty2 or by direct assignment, so until then
     * this returns 0.
     */
    public int getLayoutType() {
        return bookProperty == null ? 0 : bookProperty.getLayoutType();
    }

    public LayoutCore getLayoutCore() {
        if (isLayoutCore()) {
            return (LayoutCore) core;
        }
        return null;
    }

    public FeeInfo getDisplayInfo() {
        return displayInfo;
    }

    public String getBookPath() {
        return bookPath;
    }

    public abstract boolean hasNext();

    public abstract boolean hasPrev();

    public abstract boolean isReady();

    /**
     * The core's current chapter index, or 0 without a core.
     */
    public int getChapterIndex() {
        if (core == null) {
            return 0;
        }
        return core.getChapIndexCur();
    }

    public abstract boolean canCopy();

    public String getPosition() {
        if (core == null) {
            return "";
        }
        return core.getPosition();
    }

    /**
     * Returns null without a core.
     */
    public String getChapterName(String positionCur) {
        if (core == null) {
            return null;
        }
        return core.getChapterNameByPosition(positionCur);
    }

    public int getChapterCatalogIndex() {
        if (core == null) {
            return 0;
        }
        // Maps the core's current chapter index to its catalog index, or returns 0 without a core.
        return core.getChapterCatalogIndex(core.getChapIndexCur());
    }

    public abstract boolean isAutoScroll();

    public abstract boolean isDrawing();

    public abstract boolean isLocked();

    public abstract boolean hitTestText(String readPosition, float x, float y);

    //释放
    public abstract void onRelease();

    /**
     * 绘制到canvas
     */
    public abstract void drawAt(Object canvas, float x, float y);

    public final BookItem getBookItem() {
        return bookItem;
    }

    /**
     * True only when a core is attached and reports an open book.
     */
    public final boolean isOpened() {
        return core != null && core.isBookOpened();
    }

    public abstract ArrayList<BookMark> getBookMarks();

    public abstract boolean addBookMarks(ArrayList<BookMark> bookMarks);

    public void onRecycle() {

    }

    public abstract long getPageOffset(String positionCur, int direct);

    public String getReadPosition() {
        return readPosition;
    }

    public core getCore() {
        return core;
    }

    public abstract boolean removeBookMark(BookMark bookMark);
}
