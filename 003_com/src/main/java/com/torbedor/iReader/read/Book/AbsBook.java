/*
 * Abstract base for a book opened for reading. It ties a file path to a BookItem database row and
 * a rendering engine, and holds the state that format subclasses share: read position, book
 * property, fee info and chapter list. The constructor looks up the row or inserts one, and for
 * some types it copies resource metadata from the file's Book_Property. setEngine must be called
 * before the engine-backed methods give real results; several of them fall back to 0, "" or null
 * when there is no engine. Static helpers pick a subclass by file extension and remove a book's
 * rows, caches, cover and chapter-list files, running deletion on a thread pool.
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
import com.torbedor.iReader.core.valviVio.ValviVioManager;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.CoverDownloadSwitch;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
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
    public static final int CODE_0 = 0;
    public static final int CODE_20704 = 20704;
    public static final int CODE_20706 = 20706;
    public static final int CODE_20707 = 20707;
    public static final int CODE_20708 = 20708;

    public static final int TYPE_0 = 0;

    public static final int TYPE_1 = 1;
    public static final int TYPE_10 = 10;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;
    public static final int ERROR_CODE_405 = 405;
    public static final int ERROR_CODE_406 = 406;
    public static final int ERROR_CODE_407 = 407;
    public static final int ERROR_CODE_408 = 408;
    protected static final int PAGE_MODE = 3;
    protected static final int STATE_IDLE = 0;
    protected static final int TYPE_2_PROTECTED = 2;
    protected static final int TYPE_TXT_FLAG = 1;
    public static final String TAG = "AbsBook";
    /**
     * Set to true only when the constructor finds no row for the path and inserts one.
     */
    protected boolean newBook;
    protected FeeInfo readBean;
    /**
     * Held weakly, so this book alone does not keep the IdeaManager from being garbage-collected.
     */
    protected WeakReference<IdeaManager> ideaRef;
    protected String bookKey;
    /**
     * Starts as the row's stored mReadPosition and is replaced only through setReadPosition.
     */
    protected String readPosition;//阅读位置
    protected BookItem bookItem;
    /**
     * Filled lazily by getBookProperty2. getLayoutType and isZyEpubTrail read a null here as 0 and
     * false.
     */
    public Book_Property bookProperty;
    protected boolean cacheOnly;
    protected IHttpStream httpStream;
    protected List<ChapterItem> chapterItems;
    /**
     * 阅读方式
     */
    protected int readMode = 1;
    /**
     * Null until setEngine is called. The guarded getters then return defaults instead of calling
     * into it.
     */
    protected core engine;
    /**
     * Copied from the file's Book_Property for types 24 and 5. setEngine pushes it into a
     * LayoutCore engine, and isPageBasedType uses it for those two types.
     */
    public boolean fineBook;

    protected AbsBook(String filePath) {
        // An existing row keeps its stored fields; only the resource metadata below is refreshed.
        bookItem = DBAdapter.getInstance().queryBook(filePath);
        // Type is worked out from the path itself, separately from whatever type the stored row
        // holds.
        int type = FileItem.getInitBookType(filePath);
        // There is no row yet, so the fields are filled first and then inserted, and mID takes the
        // id returned by the insert.
        if (bookItem == null) {
            setNewBook(true);
            bookItem = new BookItem(filePath);
            bookItem.mType = getBookType();
            bookItem.mBookSrc = 4;
            bookItem.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;
            // For types 10 and 9 the book id is read from the file before the insert, so the new
            // row is stored with it.
            if (type == 10 || type == 9) {
                Book_Property bp = LayoutCore.getFileBookProperty(filePath);
                if (bp != null) {
                    bookItem.mBookID = bp.getBookId();
                }
            }
            bookItem.mID = DBAdapter.getInstance().insertBook(bookItem);
        }
        // This runs for both new and existing rows, so the resource id, name and type are re-read
        // each time a book object is built.
        if (type == 24 || type == 5) {
            Book_Property bp = LayoutCore.getFileBookProperty(filePath);
            if (bp != null) {
                bookItem.mResourceId = bp.getBookMagazineId();
                bookItem.mResourceName = bp.getBookMagazineName();
                bookItem.mResourceType = bp.getZYBookType();
                fineBook = bp.isFineBookNotFromEbk;
                if (engine instanceof LayoutCore) {
                    ((LayoutCore) engine).setFineBook(fineBook);
                }
            }
        }
        readPosition = bookItem.mReadPosition;
    }

    /**
     * Changes mBookID only when the type is 24, the id is still 0, and the path is non-empty and
     * lies under the ValviVio root. In every other case the item is left as it is.
     */
    public static void fixEpubBookId(BookItem bookItem) {
        if (bookItem.mType != 24) {
            return;
        }
        if (bookItem.mBookID != 0) {
            return;
        }
        if (STR.isEmptyNull(bookItem.mFile)) {
            return;
        }
        if (!bookItem.mFile.startsWith(PATH.getValviVioRootDir())) {
            return;
        }
        // If the parent directory name is not numeric, parseInt throws. The exception is caught
        // and mBookID stays 0.
        try {
            //bad case , valvivio/bookid/title.ini
            int index = bookItem.mFile.lastIndexOf(File.separator);
            // Example: ".../valvivio/12345/title.ini" gives index at the last separator and
            // index2 at the one before it, so the substring is "12345" and mBookID becomes 12345.
            int index2 = bookItem.mFile.lastIndexOf(File.separator, index - 1);
            String bookId = bookItem.mFile.substring(index2 + 1, index);
            int id = Integer.parseInt(bookId);
            bookItem.mBookID = id;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Book_Property getFileBookProperty(String fileName) {
        return LayoutCore.getFileBookProperty(fileName);
    }

    /**
     * Acts only on type 24. The id is repaired first because the cache is cleared by book id, and
     * an id of 0 would miss it.
     */
    public static void clearValviVioCache(BookItem book) {
        if (book == null) {
            return;
        }
        if (book.mType == 24) {
            fixEpubBookId(book);
            ValviVioManager.clearBookCache(book.mBookID);
        }
    }

    /**
     * Returns at once and does the work on the pool. Bookmarks and highlights are always removed
     * by row id; the row itself is removed only when isDeleteDBItem is true.
     */
    public static void deleteBookAsync(final BookItem bookItem, final boolean isDeleteDBItem, final boolean isDeleteDbDetailRelation) {
        if (bookItem == null) {
            return;
        }
        ThreadPoolManager.execute2(new Runnable() {
            @Override
            public void run() {
                long id = bookItem.mID;
                if (isDeleteDBItem) {
                    DBAdapter.getInstance().deleteBook(id);
                }
                DBAdapter.getInstance().deleteBookMark(id);
                DBAdapter.getInstance().deleteHighLight(id);
                // When the book matches the saved TTS bean, the normal file removal is skipped.
                // Only the cartoon directory is deleted, and only when the download size marks it
                // complete.
                TTSSaveBean bean = CoverDownloadSwitch.getTTSSaveBean();
                if (bean != null && bean.getBookID() == bookItem.mBookID) {
                    if (CartoonUtils.isCompleteMarker(bookItem.mDownTotalSize)) {
                        File dir = new File(PATH.getCartoonDir(String.valueOf(bookItem.mBookID)));
                        FILE.deleteDirectorySafe(dir);
                    }
                } else {
                    // Otherwise the flag chooses between deleting every file of the book and just
                    // clearing its ValviVio cache.
                    if (isDeleteDbDetailRelation) {
                        deleteBookFiles(bookItem);
                    } else {
                        clearValviVioCache(bookItem);
                    }
                }
            }
        });
    }

    /**
     * Type 24 is stored as a directory keyed by book id, so the id is repaired and that directory
     * is removed. Other types delete the single file and its chapter cache. The cache, cover and
     * chapter-list files are then deleted for both kinds.
     */
    public static void deleteBookFiles(BookItem book) {
        if (book == null) {
            return;
        }
        String filePath = book.mFile;
        if (book.mType == 24) {
            fixEpubBookId(book);
            ValviVioManager.clearBookCache(book.mBookID);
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
     * Removes the row, marks, highlights and files, all asynchronously.
     */
    public static void deleteBook2(BookItem book) {
        deleteBookData(book, true);
    }

    /**
     * Returns null for a null or missing path. The extension is matched with equals against a
     * fixed list, and any extension not listed falls back to TxtBook.
     */
    public static AbsBook createBook(String filePath) {
        if (filePath == null) {
            return null;
        }
        if (!FILE.isExist(filePath))
            return null;
        String ext = FILE.getExt(filePath);
        if ("ebk3".equals(ext)) {
            return new Ebk3Book(filePath);
        } else if ("txt".equals(ext)) {
            return new TxtBook(filePath);
        } else if ("epub".equals(ext)) {
            return new EpubBook(filePath);
        } else if ("ebk2".equals(ext)) {
            return new Ebk2Book(filePath);
        } else if ("umd".equals(ext)) {
            return new PartialBookParser(filePath);
        } else if ("chm".equals(ext)) {
            return new ChmBook(filePath);
        } else if ("opub".equals(ext)) {
            return new OpubBook(filePath);
        } else if ("mobi".equals(ext)) {
            return new MobiBook(filePath);
        } else if ("zyepub".equals(ext)) {
            return new ZyEpubBook(filePath);
        } else {
            return new TxtBook(filePath);
        }
    }

    /**
     * File deletion is always requested here; isDeleteDeatil controls only whether the database
     * row goes too.
     */
    public static void deleteBookData(BookItem book, boolean isDeleteDeatil) {
        deleteBookAsync(book, isDeleteDeatil, true);
    }

    /**
     * Works like deleteBookFiles for a history record, with the id parsed from a string. A parsed
     * id of 0 stops before anything is deleted, and the type-24 branch has no id-repair step.
     */
    public static void deleteHistoryFiles(ReadHistoryModel book) {
        if (book == null) {
            return;
        }
        int bookId = Util.parseInt(book.bookId);
        if (bookId == 0) {
            return;
        }
        String bookPath = book.bookPath;
        if (book.type == 24) {
            ValviVioManager.clearBookCache(bookId);
            FILE.deleteDirectorySafe(new File(PATH.getValviVioBookDir(bookId)));
        } else {
            FILE.deleteFileSafe(bookPath);
            FILE.clearChapCache(bookId);
        }
        FILE.deleteFileSafe(PATH.getBookCachePathNamePostfix(bookPath));
        FILE.deleteFileSafe(PATH.getCoverPathName(bookPath));
        FILE.deleteFileSafe(PATH.getChapListPathName_New(bookId));
    }

    /**
     * Maps the engine's current chapter index to its catalog index, or returns 0 without an
     * engine.
     */
    public int getCatalogIndex() {
        if (engine == null) {
            return 0;
        }
        int cur = engine.getChapIndexCur();
        return engine.getChapterCatalogIndex(cur);
    }

    /**
     * Returns null when there is no engine.
     */
    public String getChapterName(String mark) {
        String chapName = null;
        if (engine != null) {
            chapName = engine.getChapterNameByPosition(mark);
        }
        return chapName;
    }

    public abstract ArrayList<ChapterItem> getChapterList(boolean open);

    public abstract long getChapterOffset(String name, int pageBytes);

    public core getEngine() {
        return engine;
    }

    public final BookItem getBookItem() {
        return bookItem;
    }

    public String getBookKey() {
        return bookKey;
    }

    /**
     * Returns null for any engine that is not a LayoutCore.
     */
    public LayoutCore getLayoutCore() {
        if (isLayoutCore()) {
            return (LayoutCore) engine;

        }
        return null;
    }

    public int getLayoutType() {
        return bookProperty == null ? 0 : bookProperty.getLayoutType();
    }

    public String getPosition() {
        if (engine == null) {
            return "";
        }
        return engine.getPosition();
    }

    public FeeInfo getReadBean() {
        return readBean;
    }

    public final boolean isBookOpened() {
        return engine != null && engine.isBookOpened();
    }

    public boolean isZyEpubTrail() {
        return bookProperty != null && bookProperty.isZYEpubTrail();
    }

    public abstract ArrayList<BookMark> getBookMarks();

    public abstract ArrayList<BookHighLight> getHighLights();

    public abstract ArrayList<LocalIdeaBean> getIdeas();

    public abstract int getBookType();

    /**
     * 加入想法
     */
    public abstract void addIdea(LocalIdeaBean bean);

    public void onChapterChanged(int cur) {
    }

    /**
     * The default ignores the live-data argument and passes isForce through as the open flag of
     * getChapterList.
     */
    public ArrayList<ChapterItem> loadChapters(boolean isForce, MsgLiveData<ArrayList<ChapterItem>> book) {
        return getChapterList(isForce);
    }

    public abstract void addHighLight(BookHighLight high, int pos);

    /**
     * Opens only when an engine exists and has not opened the book yet. Otherwise it returns -1;
     * when it does open, it returns openBook's result.
     */
    public int tryOpenBook() {
        if (engine != null && !engine.isBookOpened()) {
            return openBook();
        }
        return -1;
    }

    public abstract void updateIdea(LocalIdeaBean bean, String content);

    public abstract void refreshLayout();

    /**
     * Re-applies fineBook each time an engine is set, so a replacement LayoutCore gets the same
     * flag.
     */
    public void setEngine(core e) {
        engine = e;
        if (engine instanceof LayoutCore) {
            ((LayoutCore) engine).setFineBook(fineBook);
        }
    }

    /**
     * Needs a non-null engine. It opens the stored mFile, not readPosition.
     */
    protected int openBook() {
        return engine.openBook(bookItem.mFile, null);
    }

    public boolean isLayoutCore() {
        return engine instanceof LayoutCore;
    }

    public void setBookKey(String bookKey) {
        this.bookKey = bookKey;
    }

    public void setCacheOnly(boolean cache) {
        this.cacheOnly = cache;
    }

    /**
     * Logs the caller's full stack trace on the "dbg" tag before storing the position.
     */
    public void setReadPosition(String position) {
        LOG.D(TAG, "setOpenBookPosition:" + position);
        LOG.D("dbg", "setOpenBookPosition 中的 :" + position);
        LOG.D("dbg", Log.getStackTraceString(new Throwable()));
        this.readPosition = position;
    }

    public void setIdeaRef(WeakReference<IdeaManager> ideaRef) {
        this.ideaRef = ideaRef;
    }

    public void setNewBook(boolean newBook) {
        this.newBook = newBook;
    }

    public void setReadBean(FeeInfo readBean) {
        this.readBean = readBean;
    }

    public abstract void setViewSize(float w, float h);

    public abstract void handleTouch(Object data, float x, float y);

    /**
     * Defaults to false for formats with no preparation step.
     */
    public boolean prepareBook() {
        return false;
    }

    /**
     * Translates the index only when the engine's book info type is 5 or 24, and clamps a negative
     * result to 0 (for example, -1 becomes 0). Other types, or a missing book info, return the
     * input unchanged.
     */
    public int toCatalogIndex(int chapIndex) {
        if (engine == null) {
            return 0;
        }
        if (engine.getBookInfo() != null) {
            // 通过判断文件的类型 走不同的逻辑
            if (engine.getBookInfo().mBookType == 5
                    || engine.getBookInfo().mBookType == 24) {
                chapIndex = engine.getChapterCatalogIndex(chapIndex);
                if (chapIndex < 0) {
                    chapIndex = 0;
                }
            }
        }
        return chapIndex;
    }

    /**
     * Acts only with a LayoutCore engine. It walks this book's highlight rows and passes to the
     * engine only those whose remark maps to type 0.
     */
    public void loadHighLights() {
        if (engine == null) {
            return;
        }
        if (isLayoutCore()) {
            Cursor cursor = DBAdapter.getInstance().queryHighLights(bookItem.mID);
            if (cursor == null) {
                return;
            }
            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("id"));
                    String begin = cursor.getString(cursor.getColumnIndex("positionstart"));
                    String end = cursor.getString(cursor.getColumnIndex("positionend"));
                    String remark = cursor.getString(cursor.getColumnIndex("remark"));
                    int type = BookHighLight.getType(remark);
                    if (type == 0) {
                        engine.addHighlightItem(id, type, begin, end);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Util.close(cursor);
            }
        }
    }

    /**
     * False when no fee info has been set.
     */
    public boolean isBeanFlagSet() {
        return readBean != null ? readBean.isAsset : false;
    }

    public abstract int getPageTotal();

    public abstract String getCurrentTitle();

    public boolean isFineBook() {
        return fineBook;
    }

    public int getChapIndex() {
        if (engine == null) {
            return 0;
        }
        return engine.getChapIndexCur();
    }

    public final boolean isNewBook() {
        return newBook;
    }

    public abstract boolean isCatalogReady();

    public abstract boolean addHighLightAt(String msg, float x, float y);

    public abstract boolean addBookMark(BookMark mark);

    public abstract boolean removeBookMarks(ArrayList<BookMark> mark);

    public abstract boolean removeHighLightAt(String msg, float x, float y);

    public abstract int getChapterCount();

    public abstract Positon parsePosition(String firstLine);

    public abstract String getTitleForPosition(String pos);

    public abstract IHttpStream getHttpStream();

    public abstract boolean isLayoutReady();

    /**
     * A property layout type of 2 forces vertical and 1 forces horizontal. Any other value,
     * including 0 when there is no property, falls back to the config flag, which counts only for
     * page-based types. Example: layout 0, book type 1 and mIsVLayout true give true.
     */
    public boolean isVerticalLayout() {
        final int layoutType = getLayoutType();
        if (layoutType == 2) {
            return true;
        } else if (getLayoutType() == 1) {
            return false;
        } else {
            if (isPageBasedType() && ConfigMgr.getInstance().getReadConfig().mIsVLayout) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Types 1, 2, 8, 9, 10 and 25 are always page-based. Types 5 and 24 are page-based only when
     * the book is not a fine book. All other types are not.
     */
    public boolean isPageBasedType() {
        int bookType = getBookType();
        switch (bookType) {
            case TYPE_1:
            case TYPE_2:
            case TYPE_8:
            case TYPE_9:
            case TYPE_10:
            case 25:
                return true;
            case TYPE_5:
            case 24:
            {
                if (!isFineBook()) {
                    return true;
                }
                return false;
            }
            default:
                return false;
        }
    }

    public abstract boolean isFlowMode();

    public abstract boolean isEditable();

    public abstract boolean isSearchable();

    public abstract boolean isTextMode();

    public abstract boolean hasCover();

    public final int getReadMode() {
        return readMode;
    }

    public abstract boolean isRtl();

    /**
     * The default gives no page-count hint.
     */
    public int getPageCountHint()
    {
        return 0;
    }

    public int getExtraFlags() {
        return 0;
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onClose() {
    }

    public abstract void releaseResources();

    public String getReadPositionValue() {
        return readPosition;
    }

    /**
     * First asks a LayoutCore engine for its own property. If that still leaves null, it builds
     * one from the engine's BookInfo. The result is cached once it is non-null. If nothing is
     * cached yet, the engine must be non-null.
     */
    public Book_Property getBookProperty2() {
        if (isLayoutCore() && bookProperty == null) {
            bookProperty = ((LayoutCore) engine).getBookProperty();
        }
        if (bookProperty == null) {
            BookInfo info = engine.getBookInfo();
            if (info != null) {
                bookProperty = new Book_Property(info);
            }
        }
        return bookProperty;
    }
}
