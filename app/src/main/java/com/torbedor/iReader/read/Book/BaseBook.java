package com.torbedor.iReader.read.Book;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.Positon;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.IdeaStore;
import com.torbedor.iReader.read.Book.ChapFooter.ChapFooterController;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskHelper;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.util.ReadGoldHelper;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.read.ui.chap.ChapterHelper;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.view.ReadView;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.net.httpserver.IHttpStream;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * A book the layout engine reads itself from its file: the reading position and progress, the
 * catalog, bookmarks and highlights all go through the engine and the book's database rows. The
 * abstract names of AbsBook stand for these jobs (handleTap saves the position, getTotalPages is the
 * chapter count, getPageOffset adds a highlight on the selection, hasPrev answers whether the text
 * may be read aloud).
 */
public abstract class BaseBook extends AbsBook {
    /** Most bookmarks a book keeps. */
    static final int MAX_BOOKMARKS = 100;

    /** Opening shows only what is already laid out. */
    protected boolean positionFlag;
    private int lastPageIndex = -1;

    protected BaseBook(String bookPath) {
        super(bookPath);
    }

    /** The type of the book's file (see FileItem); the formats say their own. */
    @Override
    public int getBookType() {
        return FileItem.getInitBookType(bookItem.mFile);
    }

    // ---- opening: once the engine has read the file ----

    /**
     * Takes the catalog and highlights from the engine and shows the position to open at (the one
     * set by setOpenBookPosition, else the one the reader left); true when the page is shown.
     */
    public boolean openAtPosition() {
        if (core == null) {
            return false;
        }
        prepareReadState();
        resetPageState();
        return core.openPosition(readPosition, positionFlag);
    }

    /** The book's row follows the file, and the catalog and highlights are taken. */
    protected void prepareReadState() {
        Book_Property bp = getBookProperty2();
        if (bp != null && !TextUtils.isEmpty(bp.getBookName())) {
            bookItem.mName = bp.getBookName();
            bookItem.mAuthor = bp.getBookAuthor();
        }
        loadChapters(false);
        bookItem.mTotalChapCount = getTotalPages();
        DBAdapter.getInstance().updateBook(bookItem);
        loadHighLights();
    }

    /** A new open starts with no selection. */
    protected void resetPageState() {
        lastPageIndex = -1;
        clearSelection();
    }

    /** The catalog, also for a live list that hears of changes. */
    public ArrayList<ChapterItem> loadChapterList(boolean isFirstLoad, MsgLiveData<ArrayList<ChapterItem>> liveData) {
        return loadChapters(isFirstLoad);
    }

    @Override
    public ArrayList<ChapterItem> getChapterList(boolean forEach, MsgLiveData<ArrayList<ChapterItem>> live) {
        return loadChapterList(forEach, live);
    }

    @Override
    public void onPageChanged(int index) {
        onPageFlip(lastPageIndex, index);
        lastPageIndex = index;
    }

    /** A page was turned, from the page before to the current one. */
    public void onPageFlip(float previous, float current) {
    }

    // ---- a serial book's catalog (its chapters come one by one) ----

    /**
     * Reads a serial book's catalog again, off the main thread, one load after the other; a load
     * not yet started is dropped when the book is closed (cancel).
     */
    public static class ChapterLoader implements Executor {
        private final ArrayDeque<Runnable> pending = new ArrayDeque<>();
        private boolean running;

        @Override
        public synchronized void execute(Runnable command) {
            pending.add(command);
            if (!running) {
                next();
            }
        }

        private synchronized void next() {
            final Runnable task = pending.poll();
            running = task != null;
            if (task != null) {
                ThreadPoolManager.getExecutor().execute(() -> {
                    try {
                        task.run();
                    } finally {
                        next();
                    }
                });
            }
        }

        /** The loads not yet started are dropped. */
        public synchronized void cancel() {
            pending.clear();
        }
    }

    private final ChapterLoader chapterLoader = new ChapterLoader();

    public ChapterLoader getChapterLoader() {
        return chapterLoader;
    }

    /** The catalog file of a serial book. */
    public String getChapterSource() {
        return PATH.getChapListPathName_New(bookItem.mBookID);
    }

    /** The book as its details show it: whether it is a fine (laid-out) book. */
    public BaseBook getBookInfoView() {
        return this;
    }

    public void setFineBook(boolean fineBook) {
        this.fineBook = fineBook;
    }

    // ---- the parts of a store book (null for a file of the device, which has no store id) ----

    private IdeaStore ideaStore;
    private ChapFooterController chapFooter;
    private ChapterHelper chapterHelper;
    private ReadTaskHelper taskHelper;
    private ChapterFetcher chapterFetcher;
    private PageManager pageManager;

    /** A book of the store: it has the store's parts (comments, chapter-end footers, tasks...). */
    protected boolean isStoreBook() {
        return bookItem != null && bookItem.mBookID > 0;
    }

    /** The book's ideas and chapter comments. */
    public IdeaStore getIdeaStore() {
        if (ideaStore == null) {
            ideaStore = new IdeaStore(bookItem);
        }
        return ideaStore;
    }

    /** The footer of the chapter ends (a reading task), set when the engine shows one. */
    public ChapFooterController getChapFooter() {
        return chapFooter;
    }

    public void setChapFooter(ChapFooterController footer) {
        chapFooter = footer;
    }

    public ChapFooterController getChapFooterHelper() {
        return getChapFooter();
    }

    public ChapterHelper getChapterHelper() {
        if (chapterHelper == null && isStoreBook()) {
            chapterHelper = new ChapterHelper(this);
        }
        return chapterHelper;
    }

    public ReadTaskHelper getTaskHelper() {
        if (taskHelper == null && isStoreBook()) {
            taskHelper = new ReadTaskHelper();
            taskHelper.refresh(null);
        }
        return taskHelper;
    }

    /** The stages of the reading-gold task, from its configs. */
    public ReadGoldHelper getReadGoldHelper() {
        ReadGoldTask task = isStoreBook() ? ReadTaskManager.getInstance().getTask("reading_task") : null;
        return task == null ? null : new ReadGoldHelper(task.getConfigs());
    }

    /** Fetches the chapters ahead of the reader of a serial store book. */
    public ChapterFetcher getChapterFetcher() {
        if (chapterFetcher == null && isStoreBook() && getBookType() == FileItem.TYPE_ZYEPUB) {
            chapterFetcher = new ChapterFetcher();
        }
        return chapterFetcher;
    }

    /** The bars a store book puts at chapter ends (comments). */
    public PageManager getPageManager() {
        if (pageManager == null && isStoreBook()) {
            pageManager = new PageManager();
        }
        return pageManager;
    }

    /** A chapter of a serial store book is paid and not unlocked: its file is not here and the server gave no key. */
    public boolean isChapterNeedFee(int chapter) {
        return isStoreBook() && getBookType() == FileItem.TYPE_ZYEPUB
                && !FILE.isExist(PATH.getValviVioChapPathName(bookItem.mBookID, chapter));
    }

    /** The chapter of a serial book must still be downloaded. */
    public boolean needDownloadChapter(int chapter) {
        return getBookType() == FileItem.TYPE_ZYEPUB && bookItem.mBookID > 0
                && !FILE.isExist(PATH.getValviVioChapPathName(bookItem.mBookID, chapter));
    }

    /** Fetches the chapters after the one shown, once started (prefetchChapters). */
    public class ChapterFetcher {
        private LayoutCore fetchCore;
        private BaseFragment<?> callback;

        public void setCallback(BaseFragment<?> callback) {
            this.callback = callback;
        }

        public void setLayoutCore(LayoutCore layoutCore) {
            fetchCore = layoutCore;
        }

        public void start() {
            if (fetchCore != null) {
                prefetchChapters(fetchCore.getChapIndexCur());
            }
        }
    }

    /** The comment bars of the chapter ends, at most MAX_BARS_A_DAY a day. */
    public class PageManager {
        static final int MAX_BARS_A_DAY = 200;
        private int created;
        private String day = DATE.getDateYMD();

        public ReadView createReadView(int chapter) {
            if (!day.equals(DATE.getDateYMD())) {
                day = DATE.getDateYMD();
                created = 0;
            }
            created++;
            ReadView view = new ReadView(APP.getAppContext(), chapter);
            view.setCommentNum(getIdeaStore().getCommentNum(chapter));
            return view;
        }

        public boolean isDailyLimitReached() {
            return day.equals(DATE.getDateYMD()) && created >= MAX_BARS_A_DAY;
        }
    }

    public IdeaManager getIdeaManager() {
        return ideaRef == null ? null : ideaRef.get();
    }

    /** The HTTP stream the book's resources are served by. */
    public IHttpStream getResourceStream() {
        return httpStream;
    }

    public int getChapListVersion() {
        return getVersion();
    }

    public int getChapListPvs() {
        return 0;
    }

    /** Chapters fetched at a time ahead of the reader; none for a local book. */
    public int getChapterBatchSize() {
        return 0;
    }

    /** Fetches the chapters after startIndex that are not here yet; a local book has them all. */
    public void prefetchChapters(int startIndex) {
    }

    /** Adds a highlight of the colour on the selection (see getPageOffset). */
    public void addLineHighlight(Object position, int color, boolean note, boolean share) {
        getPageOffset(position == null ? null : String.valueOf(position), color);
    }

    /** The reader leaves the book: its position is saved and the engine closed. */
    public void releaseResources() {
        onRelease();
        if (core instanceof LayoutCore) {
            ((LayoutCore) core).close();
        }
    }

    @Override
    public boolean isSupported() {
        return core != null && core.isBookOpened();
    }

    /** Saves where the reader is: the position, the percent read and the time, in the book's row. */
    @Override
    public void handleTap(float x, float y) {
        if (core == null || !core.isBookOpened() || bookItem == null) {
            return;
        }
        String position = core.getPosition();
        if (TextUtils.isEmpty(position)) {
            return;
        }
        readPosition = position;
        bookItem.mReadPosition = position;
        if (core instanceof LayoutCore) {
            bookItem.mReadPercent = ((LayoutCore) core).getPositionPercent();
        }
        // counted from 1, as the shelf's progress reads it (0: not begun)
        bookItem.mCurChapIndex = core.getChapIndexCur() + 1;
        bookItem.mCurChapName = core.getChapterNameByPosition(position);
        bookItem.mTotalChapCount = core.getCatalogCount();
        bookItem.mReadTime = System.currentTimeMillis();
        DBAdapter.getInstance().updateBook(bookItem);
    }

    /** The text of the chapter the position is in. */
    @Override
    public String getChapterContent(String position) {
        if (core == null) {
            return null;
        }
        return core.readStringFromTxt(core.getPositionChapIndex(position), Integer.MAX_VALUE, true);
    }

    /** The engine resolves positions itself. */
    @Override
    public Positon locatePositionAt(String readPosition) {
        return null;
    }

    /** Pages of the current chapter. */
    @Override
    public int getPageCount() {
        return getTotalPages();
    }

    /** The chapter count. */
    @Override
    public int getTotalPages() {
        return core == null ? 0 : core.getCatalogCount();
    }

    @Override
    public ArrayList<ChapterItem> loadChapters(boolean forEach) {
        ArrayList<ChapterItem> list = new ArrayList<>();
        if (core == null) {
            return list;
        }
        for (int i = 0, n = core.getCatalogCount(); i < n; i++) {
            ChapterItem item = core.getCatalogItemByIndex(i);
            if (item != null) {
                list.add(item);
            }
        }
        chapters = list;
        return list;
    }

    @Override
    public IHttpStream getHttpStream() {
        return getResourceStream();
    }

    @Override
    public String getSource() {
        return bookItem == null ? null : bookItem.mFile;
    }

    // ---- highlights and ideas (the highlight table) ----

    @Override
    public ArrayList<BookHighLight> getHighLights() {
        return DBAdapter.getInstance().queryHighLightList(bookItem.mID);
    }

    /** The highlights that carry a note. */
    @Override
    public ArrayList<LocalIdeaBean> getIdeas() {
        ArrayList<LocalIdeaBean> ideas = new ArrayList<>();
        for (BookHighLight h : getHighLights()) {
            if (!TextUtils.isEmpty(h.remark)) {
                ideas.add(h);
            }
        }
        return ideas;
    }

    /**
     * Adds a highlight of the given colour on the engine's selection and returns its id; -1 when
     * there is no selection or the same range is already kept.
     */
    @Override
    public long getPageOffset(String positionCur, int color) {
        if (!(core instanceof LayoutCore)) {
            return -1;
        }
        LayoutCore layoutCore = (LayoutCore) core;
        String start = layoutCore.getHighlightPosition(true);
        String end = layoutCore.getHighlightPosition(false);
        if (start == null || end == null) {
            return -1;
        }
        String unique = bookItem.mID + "_" + start + "_" + end;
        for (BookHighLight h : getHighLights()) {
            if (unique.equals(h.unique)) {
                return -1;
            }
        }
        BookHighLight h = new BookHighLight();
        h.bookId = bookItem.mID;
        h.positionS = start;
        h.positionE = end;
        h.summary = layoutCore.getHighlightContentContainLineBreak(-1, 0);
        h.color = color;
        h.style = System.currentTimeMillis();
        h.unique = unique;
        h.chapterName = core.getChapterNameByPosition(start);
        h.id = DBAdapter.getInstance().insertHighLight(h);
        core.addHighlightItem(h.id, BookHighLight.TYPE_HIGHLIGHT, start, end);
        layoutCore.exitHighlight();
        return h.id;
    }

    @Override
    public void updateHighLight(BookHighLight highLight, int color) {
        highLight.color = color;
        DBAdapter.getInstance().updateHighLight(highLight);
    }

    @Override
    public void updateIdea(LocalIdeaBean idea, String noteDesc) {
        idea.remark = noteDesc;
        if (idea instanceof BookHighLight) {
            DBAdapter.getInstance().updateHighLight((BookHighLight) idea);
        }
    }

    @Override
    public void deleteIdea(LocalIdeaBean idea) {
        if (idea instanceof BookHighLight) {
            DBAdapter.getInstance().deleteHighLightById(idea.id);
            if (core instanceof LayoutCore) {
                ((LayoutCore) core).clearHighlightItems();
                loadHighLights();
                ((LayoutCore) core).onRefreshPage(false);
            }
        }
    }

    @Override
    public void clearSelection() {
        if (core instanceof LayoutCore) {
            ((LayoutCore) core).exitHighlight();
        }
    }

    /** Whether the book keeps as many bookmarks as it may. */
    @Override
    public boolean checkHit(String positionStart, float x, float y) {
        return getBookMarks().size() >= MAX_BOOKMARKS;
    }

    /** Adds a bookmark on the page shown: true when one was added. */
    @Override
    public boolean hitTestText(String position, float x, float y) {
        if (core == null || !core.isBookOpened()) {
            return false;
        }
        BookMark mark = new BookMark();
        mark.mPositon = core instanceof LayoutCore ? ((LayoutCore) core).getPageMinPosition() : core.getPosition();
        String text = core instanceof LayoutCore ? ((LayoutCore) core).getPageContent() : "";
        mark.mSummary = text.length() > 40 ? text.substring(0, 40) : text;
        mark.mDate = System.currentTimeMillis();
        mark.mBookID = bookItem.mID;
        if (DBAdapter.getInstance().queryByUniQuecheckBookMarkExsit(bookItem.mID, mark.mPositon)) {
            return false;
        }
        DBAdapter.getInstance().insertBookMark(mark);
        return true;
    }

    // ---- bookmarks (the bookmark table) ----

    @Override
    public ArrayList<BookMark> getBookMarks() {
        return DBAdapter.getInstance().queryBookMarksA(bookItem.mID);
    }

    /**
     * Deletes the marks (the read menu's "delete bookmark" hands those on the page): true when one
     * was deleted. The slot is 003's removeBookMarks, which its BaseBookParser fills so.
     */
    @Override
    public boolean addBookMarks(ArrayList<BookMark> bookMarks) {
        return DBAdapter.getInstance().deleteBookMarks(bookMarks);
    }

    @Override
    public boolean removeBookMark(BookMark bookMark) {
        return DBAdapter.getInstance().deleteBookMark(bookItem.mID, bookMark.mPositon);
    }

    // ---- state ----

    @Override
    public boolean hasNext() {
        return core != null && core.isBookOpened() && core.getChapIndexCur() + 1 < core.getCatalogCount();
    }

    /** The text may be read aloud. */
    @Override
    public boolean hasPrev() {
        return canCopy();
    }

    @Override
    public boolean isReady() {
        return isOpened();
    }

    @Override
    public boolean canCopy() {
        return true;
    }

    @Override
    public boolean isAutoScroll() {
        return core instanceof LayoutCore && ((LayoutCore) core).mIsAutoScrolling;
    }

    /** True while the engine has not laid the book out yet. */
    @Override
    public boolean isDrawing() {
        return core instanceof LayoutCore && !((LayoutCore) core).isDividePageFinished();
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void onRelease() {
        handleTap(0, 0);
    }

    /** The engine's MainView draws the page; the book keeps where its view is scrolled to. */
    @Override
    public void drawAt(Object canvas, float x, float y) {
        bookItem.mReadOffsetX = x;
        bookItem.mReadOffsetY = y;
    }

}
