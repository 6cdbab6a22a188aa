/*
 * Shared base for every book format: createBook picks a subclass by file extension, and the
 * constructor binds each instance to a database record for the file, creating and inserting one
 * when none exists. An engine (core) is attached afterwards through setEngine, and most instance
 * helpers delegate to it, returning 0, "" or null while no engine is set. Book_Property is cached
 * in bookProperty by getBookProperty and then read by getLayoutType, isVerticalLayout and
 * isZyEpubTrail, so those return defaults until it has run. The static delete helpers queue work
 * on the thread pool that removes database rows first and then files; type 24 books keep their
 * files in a per-bookId directory whose id resolveBookId can recover from the path.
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
import com.torbedor.iReader.cartoon.CartoonUtils;
import com.torbedor.iReader.core.valviVio.ValviVioCache;
import com.torbedor.iReader.idea.IdeaListener;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.TtsNew.utils.TimeFormatter;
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

    protected String tag; //标记

    /**
     * Starts at 1; nothing in this class assigns it again, and getReadMode returns it as is.
     */
    protected int readMode = 1;
    protected IHttpStream httpStream;
    /**
     * Taken from the database record in the constructor and overwritten by setOpenPosition;
     * getReadPosition returns whichever was set last.
     */
    protected String readPosition;// 打开位置

    protected List<ChapterItem> chapterItems;
    protected WeakReference<IdeaListener> ideaRef;
    /**
     * Set only in the constructor, and only for initial types 24 and 5, from the file's own
     * property; setEngine pushes it into a LayoutCore engine and isSpecialBook reads it.
     */
    public boolean fineBook;
    protected boolean preloaded;
    protected FeeInfo feeInfo;
    protected core engine;
    public Book_Property bookProperty;
    protected BookItem bookItem;
    /**
     * Set to true by the constructor only when it had to create the database record, so it marks a
     * book opened for the first time.
     */
    protected boolean openFlag;
    public static final int STATE_405 = 405;
    public static final int STATE_406 = 406;
    public static final int STATE_407 = 407;
    public static final int STATE_408 = 408;
    public static final int STATE_20704 = 20704;
    public static final int STATE_20706 = 20706;
    public static final int STATE_20707 = 20707;
    public static final int STATE_20708 = 20708;
    public static final String ABS_BOOK_TAG = "AbsBook";
    public static final int TYPE_ZERO = 0;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FIVE = 5;
    public static final int TYPE_SIX = 6;
    public static final int TYPE_SEVEN = 7;
    public static final int TYPE_EIGHT = 8;
    public static final int TYPE_NINE = 9;
    public static final int TYPE_TEN = 10;
    public static final int GoldDrawInfo = 2;
    public static final int RecBookCallback = 4;
    protected static final int PROTECTED_MODE_ZERO = 0;
    protected static final int PROTECTED_MODE_ONE = 1;
    protected static final int PROTECTED_LAYOUT_TYPE_A = 2;
    protected static final int PROTECTED_TYPE_C = 3;
    public static final int ZERO_FLAG = 0;
    public static final int ONE_FLAG = 1;

    /**
     * Gives false while bookProperty is still null, that is, before getBookProperty has cached a
     * value.
     */
    public boolean isZyEpubTrail() {
        return bookProperty != null && bookProperty.isZYEpubTrail();
    }

    public void setPreloaded(boolean preloaded) {
        this.preloaded = preloaded;
    }

    /**
     * Only stores the position for later callers of getReadPosition; it also logs the caller's
     * stack trace for debugging.
     */
    public void setOpenPosition(String position) {
        LOG.D("AbsBook", "setOpenBookPosition:" + position);
        LOG.D("jsy", "setOpenBookPosition 中的 :" + position);
        LOG.D("jsy", Log.getStackTraceString(new Throwable()));
        readPosition = position;
    }

    /**
     * Reads the property straight from the file through LayoutCore, with no engine needed; callers
     * check the result for null.
     */
    public static Book_Property fileBookProperty(String filePath) {
        return LayoutCore.getFileBookProperty(filePath);
    }



    public abstract void addIdea(LocalIdeaBean item);

    public abstract void updateIdea(LocalIdeaBean item, String remark);

    protected AbsBook(String file) {
        // 查询这本书的记录, 没有就新建并插入数据库
        bookItem = DBAdapter.getInstance().queryBook(file);
        // Worked out from the path whether or not a record exists, so the block for types 24 and 5
        // below also runs for existing records.
        int type = FileItem.getInitBookType(file);// 获取初始的书类型
        if (bookItem == null) {
            setOpenFlag(true);
            bookItem = new BookItem(file);
            // getBookType is called from the constructor, so it runs before subclass field
            // initializers and must not rely on subclass fields.
            bookItem.mType = getBookType();
            bookItem.mBookSrc = 4;
            bookItem.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;

            // For initial types 10 and 9 the book id is read from the file before the insert, so
            // the new record already carries it.
            if (type == TYPE_TEN || type == TYPE_NINE) {
                Book_Property property = fileBookProperty(file);
                if (property != null) {
                    bookItem.mBookID = property.getBookId();
                }
            }
            // The id returned by the insert becomes mID, the key later used by loadHighlights and
            // by the delete helpers.
            bookItem.mID = DBAdapter.getInstance().insertBook(bookItem);
        }
        // Refreshes the resource id, name and type from the file each time a book object is built,
        // not only for new records.
        if (type == 24 || type == 5) {
            Book_Property property = fileBookProperty(file);
            if (property != null) {
                bookItem.mResourceId = property.getBookMagazineId();
                bookItem.mResourceName = property.getBookMagazineName();
                bookItem.mResourceType = property.getZYBookType();
                fineBook = property.isFineBookNotFromEbk;
                if (engine instanceof LayoutCore) {
                    ((LayoutCore) engine).setFineBook(fineBook);
                }
            }
        }
        // 确定打开的位置
        readPosition = bookItem.mReadPosition;
    }

    public abstract int getBookType();

    public abstract boolean hasContent();

    public int getExtraType() {
        return 0;
    }

    /**
     * Returns null for a null path or a missing file. Otherwise the extension is compared with
     * equals against each known format, and any unlisted extension, including none, falls back to
     * TxtBook. Each call builds a new object, so it also repeats the database lookup or insert in
     * the constructor.
     */
    public static AbsBook createBook(String file) {
        if (file == null) {
            return null;
        }
        if (!FILE.isExist(file)) {
            return null;
        }
        String ext = FILE.getExt(file);
        if ("ebk3".equals(ext)) {
            return new Ebk3Book(file);
        }
        if ("txt".equals(ext)) {
            return new TxtBook(file);
        }

        if ("epub".equals(ext)) {
            return new EpubBook(file);
        }
        if ("ebk2".equals(ext)) {
            return new Ebk2Book(file);
        }
        if ("umd".equals(ext)) {
            return new UmdBook(file);
        }
        if ("chm".equals(ext)) {
            return new ChmBook(file);
        }
        if ("opub".equals(ext)) {
            return new OpubBook(file);
        }
        if ("mobi".equals(ext)) {
            return new MobiBook(file);
        }
        if ("zyepub".equals(ext)) {
            return new ZyEpubBook(file);
        }
        return new TxtBook(file);
    }

    /**
     * Types 1, 2, 8, 9, 10 and 25 are special; types 5 and 24 are special only when they are not
     * fine books. For example, type 24 with fineBook true gives false. Every other type gives
     * false. The type comes from getBookType, not from the record.
     */
    public boolean isSpecialBook() {
        int type = getBookType();
        switch (type) {
        case 1:
        case 2:
            return true;
        case 5:
        case 24:
            return isFineBook() ? false : true;
        case TYPE_EIGHT:
        case TYPE_NINE:
        case TYPE_TEN:
            return true;
        }
        if (type == 25) {
            return true;
        }
        return false;
    }

    public boolean isFineBook() {
        return fineBook;
    }

    public abstract void clearCache();

    /**
     * The base version ignores orderUpdateMsg and simply delegates to loadChapters with the same
     * reload flag.
     */
    public ArrayList<ChapterItem> getChapters(boolean reload, MsgLiveData<ArrayList<ChapterItem>> orderUpdateMsg) {
        return loadChapters(reload);
    }

    public abstract ArrayList<ChapterItem> loadChapters(boolean reload);

    public abstract boolean isCatalogReady();

    public abstract ArrayList<LocalIdeaBean> getIdeas();

    public abstract ArrayList<BookMark> getBookMarks();

    public abstract ArrayList<BookHighLight> getHighLights();

    public abstract boolean isFlowMode();

    public abstract boolean isEditable();

    public abstract boolean isSearchable();

    public abstract Positon parsePosition(String pos);

    public abstract String getBookTitle();

 

    public abstract int getPageCount();

    public abstract int getChapterCount();

    /**
     * Defaults to 0 for formats that are not split into parts.
     */
    public int getPartCount() {
        return 0;
    }

    public void onRelease() {
    }

    public void onIndexChanged(int index) {
    }

    public abstract IHttpStream getHttpStream();

    public void setIdeaRef(WeakReference<IdeaListener> ref) {
        ideaRef = ref;
    }

    public abstract String getTextByPosition(String position);

    public abstract boolean isLoaded();

    public abstract void prepareBook();

    public abstract boolean isTextLoaded();

    public abstract boolean isValid();

    public abstract boolean restoreBookMarks(ArrayList<BookMark> ret);

    public abstract boolean removeBookMark(BookMark bookmark);

    public abstract void updateHighLight(BookHighLight hl, int type);

    public abstract long getOffset(String pos, int type);

    public abstract boolean onClick(String pos, float x, float y);

    public abstract boolean onLongPress(String pos, float x, float y);

    public abstract void onScroll(float x, float y);

    public abstract void onDrag(Object currentTarget, float x, float y);

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setFeeInfo(FeeInfo feeInfo) {
        this.feeInfo = feeInfo;
    }

    /**
     * Passes fineBook on to a LayoutCore engine, because the constructor may have worked out the
     * flag before any engine was attached.
     */
    public void setEngine(core engine) {
        this.engine = engine;
        if (engine instanceof LayoutCore) {
            ((LayoutCore) engine).setFineBook(fineBook);
        }
    }

    /**
     * Opens only when an engine is attached and has no book open yet; -1 is returned for both a
     * missing engine and an already open book.
     */
    public int openIfNotOpened() {
        if (engine != null && !engine.isBookOpened()) {
            return doOpenBook();
        }
        return -1;
    }

    /**
     * A missing feeInfo counts as having no asset.
     */
    public boolean hasAsset() {
        return feeInfo != null ? feeInfo.asset : false;
    }

    public boolean isLayoutEngine() {
        return engine instanceof LayoutCore;
    }

    /**
     * Layout type 2 forces vertical and 1 forces horizontal. Any other value, including the 0 that
     * getLayoutType gives before a property is cached, falls back to the user's vertical-layout
     * setting, but only for special books.
     */
    public boolean isVerticalLayout() {
        if (getLayoutType() == PROTECTED_LAYOUT_TYPE_A) {
            return true;
        }
        if(getLayoutType() == PROTECTED_MODE_ONE) {
            return false;
        }
        return isSpecialBook() && ConfigMgr.getInstance().getReadConfig().mIsVLayout;
    }

    public final boolean isBookOpened() {
        return engine != null && engine.isBookOpened();
    }

    public final boolean isOpenFlag() {
        return openFlag;
    }

    /**
     * For engine book types 5 and 24 the engine maps the chapter index to a catalog index and
     * negative results become 0, so -1 turns into 0; other types pass the index through unchanged.
     * With no engine the result is 0.
     */
    public int toCatalogIndex(int index) {
        if (engine == null) {
            return 0;
        }
        BookInfo info = engine.getBookInfo();
        if (info != null && (info.mBookType == 5 || info.mBookType == 24)) {
            index = engine.getChapterCatalogIndex(index);
            return index < 0 ? 0 : index;
        }
        return index;
    }

    /**
     * LayoutCore engines supply the property directly; otherwise one is built from the engine's
     * BookInfo. The first non-null result is cached, and a null result means the lookup is tried
     * again on the next call.
     */
    public Book_Property getBookProperty() {
        if (isLayoutEngine() && bookProperty == null) {
            bookProperty = ((LayoutCore) engine).getBookProperty();
        }
        if (bookProperty == null) {
            BookInfo bookInfo = engine.getBookInfo();
            if (bookInfo != null) {
                bookProperty = new Book_Property(bookInfo);
            }
        }
        return bookProperty;
    }

    /**
     * Opens the file named in the database record, which is the path the constructor looked up.
     */
    protected int doOpenBook() {
        return engine.openBook(bookItem.mFile, null);
    }

    public boolean isSpecialTitle() {
        return false;
    }

    public String getChapterName(String position) {
        if (engine == null) {
            return null;
        }
        return engine.getChapterNameByPosition(position);
    }

    public final int getReadMode() {
        return readMode;
    }

    public String getReadPosition() {
        return readPosition;
    }

    public LayoutCore getLayoutCore() {
        return isLayoutEngine() ? (LayoutCore) engine : null;
    }

    /**
     * Returns 0 until bookProperty has been cached, so the result depends on getBookProperty
     * having run first.
     */
    public int getLayoutType() {
        if (bookProperty == null) {
            return 0;
        }
        return bookProperty.getLayoutType();
    }

    public FeeInfo getFeeInfo() {
        return feeInfo;
    }

    public String getPosition() {
        return engine == null ? "" : engine.getPosition();
    }

    public int getChapIndexCur() {
        if (engine == null) {
            return 0;
        }
        return engine.getChapIndexCur();
    }

    public core getEngine() {
        return engine;
    }

    /**
     * Maps the engine's current chapter to its catalog index without the clamping that
     * toCatalogIndex applies.
     */
    public int getChapterCatalogIndex() {
        return engine == null ? 0 : engine.getChapterCatalogIndex(engine.getChapIndexCur());
    }

    public final BookItem getBookItem() {
        return bookItem;
    }

    /**
     * Works only with a LayoutCore engine. It reads the highlight rows stored under this record's
     * mID and hands the engine only the rows whose remark parses to type 0, skipping the rest. An
     * exception stops the loop for the remaining rows, while finally still closes the cursor.
     */
    public void loadHighlights() {
        if (engine == null || !isLayoutEngine()) {
            return;
        }
        Cursor cursor = DBAdapter.getInstance().queryHighLights(bookItem.mID);
        if(cursor == null){
            return;
        }
        try {
            while (cursor.moveToNext()) {
                long dbId = cursor.getLong(cursor.getColumnIndex("id"));
                String start = cursor.getString(cursor.getColumnIndex("positionstart"));
                String end = cursor.getString(cursor.getColumnIndex("positionend"));
                int type = BookHighLight.getType(cursor.getString(cursor.getColumnIndex("remark")));
                if (type == 0) {
                    engine.addHighlightItem(dbId, type, start, end);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }
    }

    public void setOpenFlag(boolean isOpen) {
        this.openFlag = isOpen;
    }


    /**
     * Shorthand that removes the record and the files.
     */
    public static void deleteBook(BookItem book) {
        AbsBook.deleteBook(book, true);
    }

    public static void deleteBook(final BookItem book, final boolean deleteRecord) {
        deleteBookAsync(book, deleteRecord, true);
    }

    /**
     * Returns at once and does the work on the pool. Bookmarks and highlights are always deleted,
     * but the record only when deleteRecord is true. If the book matches the current TTS save by
     * mBookID, only its cartoon directory is removed and its files are kept; otherwise deleteFiles
     * chooses between deleting all files and only clearing the type 24 cache.
     */
    public static void deleteBookAsync(final BookItem book, final boolean deleteRecord, final boolean deleteFiles) {
        if (book == null) {
            return;
        }
        ThreadPoolManager.execute2(new Runnable() {

            @Override
            public void run() {
                long id = book.mID;
                if (deleteRecord) {
                    DBAdapter.getInstance().deleteBook(id);
                }
                DBAdapter.getInstance().deleteBookMark(id);
                DBAdapter.getInstance().deleteHighLight(id);
                TTSSaveBean save = TimeFormatter.getCurrentBean();
                if (save != null && save.getBookID() == book.mBookID) {
                    if (CartoonUtils.hasCartoonFiles(book.mDownTotalSize)) {
                        FILE.deleteDirectorySafe(new File(PATH.getCartoonDir(book.mBookID + "")));
                    }
                    return;
                }
                if (deleteFiles) {
                    deleteBookFiles(book);
                } else {
                    clearValviVioCache(book);
                }
            }
        });
    }

    /**
     * Acts only on type 24 books, and resolves the id first so that a record without one can still
     * be matched by its path.
     */
    public static void clearValviVioCache(BookItem book) {
        if (book == null) {
            return;
        }
        int type = book.mType;
        if (type == 24) {
            resolveBookId(book);
            ValviVioCache.remove(book.mBookID);
        }
    }

    /**
     * Does the same clean-up as deleteBookFiles but starts from a history entry. A book id that
     * parses to 0 stops it before anything is deleted. Type 24 removes its whole per-id directory;
     * other types remove the single book file and its chapter cache. Both branches then delete the
     * cache, cover and chapter-list files.
     */
    public static void clearHistoryFiles(ReadHistoryModel book) {
        if (book == null) {
            return;
        }
        final int bookId = Util.parseInt(book.bookId);
        if (bookId == 0) {
            return;
        }
        String bookPath = book.bookPath;
        if (book.type == 24) {
            ValviVioCache.remove(bookId);
            FILE.deleteDirectorySafe(new File(PATH.getValviVioBookDir(bookId)));
        }else {
            FILE.deleteFileSafe(bookPath);
            FILE.clearChapCache(bookId);
        }
        FILE.deleteFileSafe(PATH.getBookCachePathNamePostfix(bookPath));
        FILE.deleteFileSafe(PATH.getCoverPathName(bookPath));
        FILE.deleteFileSafe(PATH.getChapListPathName_New(bookId));
    }

    public static void deleteBookFiles(BookItem book) {
        if (book == null) {
            return;
        }
        // Captured before the type check because the shared cache and cover deletions below use it
        // in both branches.
        final String bookPath = book.mFile;
        if (book.mType == 24) {
            // Resolved before building paths, so the directory and chapter-list names use the
            // recovered id instead of 0.
            resolveBookId(book);
            ValviVioCache.remove(book.mBookID);
            FILE.deleteDirectorySafe(new File(PATH.getValviVioBookDir(book.mBookID)));
        } else {
            FILE.deleteFileSafe(bookPath);
            FILE.clearChapCache(book.mBookID);
        }
        FILE.deleteFileSafe(PATH.getBookCachePathNamePostfix(bookPath));
        FILE.deleteFileSafe(PATH.getCoverPathName(bookPath));
        FILE.deleteFileSafe(PATH.getChapListPathName_New(book.mBookID));
    }

    /**
     * Fills in mBookID only for type 24 books whose id is still 0 and whose path lies under the
     * cache root. For example, "<root>/123/a.zyepub" gives end at the last separator and begin at
     * the one before it, so the text between them, "123", becomes 123.
     */
    public static void resolveBookId(BookItem book) {
        int type = book.mType;
        if (type != 24) {
            return;
        }
        // 文件位于 .../[bookId]/ 目录下时, 从上一级目录名解析 bookId
        if (book.mBookID == 0 && !STR.isEmptyNull(book.mFile)) {
            if (book.mFile.startsWith(PATH.getValviVioRootDir())) {
                try {
                    int end = book.mFile.lastIndexOf(File.separator);
                    // Searching back from end - 1 skips the last separator and finds the one
                    // before the parent directory name.
                    int begin = book.mFile.lastIndexOf(File.separator, end - 1);
                    book.mBookID = Integer.parseInt(book.mFile.substring(begin + 1, end));
                } catch (Exception e) {
                    // A directory name that is not a number leaves mBookID at 0, and the callers
                    // then work with that 0.
                    e.printStackTrace();
                }
            }
        }
    }
}
