/*
 * Opens a book in the reader and wires up its per-book helpers around the native layout engine.
 * openBook2 dereferences book, layoutCore, readTimer, altReadTimer, mPresenter and contentFrame
 * without null checks, so they must be set before it runs. It tears down and rebuilds the
 * chapter-scoped helpers, then starts the cover download, timers, server requests and ad
 * notification. fillReadStats later writes the current reading position into a JSON report using
 * the state openBook2 set up.
 */
package com.torbedor.iReader.read.ui;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.bookshelf.manager.EndChapterRecommendedManager;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.idea.ChapterPresenter;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.task.gold.view.ReadTTSButtonLayout;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import org.json.JSONException;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReaderViewCallback {

    public com.torbedor.iReader.read.Book.AbsBook book;
    private ReaderHintWindow hintWindow;
    public LayoutCore layoutCore;
    public BookView bookView;
    private ChapterController chapterController;
    FeeListener bookEventHelper;
    com.torbedor.iReader.idea.IdeaManager ideaManager;
    private ChapterPresenter chapterIndexTracker;
    private ReadDuration readTimer;
    private ReadDuration altReadTimer;
    String bookId2;
    private boolean isLoaded;
    private String bookFilePath;
    private boolean canShowTip = true;
    /**
     * Stays -1 until openBook2 sets it to the layout core's current chapter index plus one.
     */
    int chapterIndex2 = -1;
    ChapCacheHelper chapterFeeHandler;
    private com.torbedor.iReader.task.gold.task.GoldTaskTimer goldTask2;
    boolean brightnessChanged = false;
    boolean isPaused = false;
    SystemBarTintManager systemBarTintManager;
    /**
     * Written out unchanged as "main_progress" by fillReadStats.
     */
    public float catalogProgress;
    private int currentPageIndex;
    private com.torbedor.iReader.cloud3.vo.CloudBookInfo cloudBookInfo;
    private boolean adLoaded2;
    private ReadTTSButtonLayout ttsButtonLayout;
    private View.OnKeyListener keyListener;
    private TextView countText;
    private JNIAdItemCallback adItemCallback;
    public long durationMillis;
    private AlertDialog alertDialog;
    HighLighter highLighter;
    private FrameLayout contentFrame;
    Activity_BookBrowser_TXT activity;
    private EndChapterRecommendedManager endChapterManager;

    /**
     * Registers this fragment as the layout core's token loader first, then replaces the idea
     * manager, chapter tracker and highlighter, so later steps such as the hint window only see
     * the new ones.
     */
    private void openBook2() {
        layoutCore.setTokenLoader(this);
        if (!isValidTimeStamp(getBookIdentifier())) {
            requestLannoRia();
        }
        // Converts the core's zero-based index to one-based: a current index of 4 gives 5. The
        // same value goes to both curChapterIndex and chapterIndex2.
        int curChapterIndex = chapterIndex2 = layoutCore.getChapIndexCur() + 1;
        // Only the previous idea manager, if one exists, hears about the chapter closing, and it
        // hears this before being replaced. On the first open it is null and the step is skipped.
        if (ideaManager != null) {
            ideaManager.onChapterClose(curChapterIndex);
        }
        if (chapterIndexTracker != null) {
            chapterIndexTracker.release();
        }
        ideaManager = new com.torbedor.iReader.idea.IdeaManager(book.getBookItem());
        chapterIndexTracker = new ChapterPresenter(this.book.getBookItem());
        chapterIndexTracker.setPresenter(mPresenter);
        // Syncing is on only while chapters are downloading and the book is not a fine book.
        ideaManager.setSyncing(isChapterDownloading() && !book.isFineBook());
        // Recycles and clears the old highlighter before initHighLighter runs, so the hint window
        // built below gets the fresh instance.
        if (highLighter != null) {
            highLighter.recycle();
            highLighter = null;
        }
        initHighLighter();
        ideaManager.refreshIdeas(chapterIndex2, chapterFeeHandler);
        chapterIndexTracker.setChapterIndex(chapterIndex2);
        prepareChapter(book.getChapterIndex());
        initTouchListener();
        initKeyListener();
        hintWindow = new ReaderHintWindow(activity,bookView,highLighter,layoutCore,book);
        // The chapter helper gets the layout core before init(), and it is only set up for
        // BaseBook instances that have one.
        if(book instanceof BaseBook && ((BaseBook) book).getChapterHelper() != null){
            ((BaseBook) book).getChapterHelper().setLayoutCore(layoutCore);
            ((BaseBook) book).getChapterHelper().init();
            ((BaseBook) book).getChapterHelper().setFragment(this);
        }
        final BookItem item = book.getBookItem();
        // Downloads the cover only for books with a nonzero id whose cover file is missing. The
        // URL is built from bookId2, and the file is saved at a path derived from the item's file.
        // The callback is null, so nothing waits on the result.
        if (item != null && item.mBookID != 0) {
            final boolean exist = FILE.isExist(item.mCoverPath);
            if (!exist) {
                String downloadUrl = URL.URL_COVER_DOWNLOAD + bookId2;
                downloadUrl = URL.appendURLParam(downloadUrl);
                String filePath = PATH.getCoverPathName(item.mFile);
                VolleyLoader.getInstance().get(downloadUrl, filePath, null);
            }
        }
        mPresenter.onBookOpened();
        mPresenter.setReadingStarted(true);
        // Both timers are bound to bookId2 before the first chapter number is added.
        readTimer.setBookId(bookId2).setFilePath(getBookFilePath());
        altReadTimer.setBookId(bookId2);
        String chapterNumber = String.valueOf(getChapterNumber());
        readTimer.addChapterId(chapterNumber);
        // Only a positive mNewChapCount updates currentPageIndex and the core's network max
        // chapter index. Zero leaves both as they were.
        if (this.book != null && this.book.getBookItem() != null && this.book.getBookItem().mNewChapCount > 0) {
            currentPageIndex = this.book.getBookItem().mNewChapCount;
            layoutCore.setNetMaxChapterIndex(this.book.getBookItem().mNewChapCount);
        }
        // Update notifications are requested only for non-fine books with an id and an
        // mBookOverStatus of 0.
        if (this.book != null && this.book.getBookItem() != null && !this.book.isFineBook() && this.book.getBookItem().mBookID != 0 && this.book.getBookItem().mBookOverStatus == 0) {
            requestUpdateNotify();
        }

        mPresenter.requestBookDetail(getBookIdText(), false);
        mPresenter.requestReadConfig();
        requestRecommendBook();
        // Runs the "overrideTxt" task 2000 ms later on the content frame's queue.
        contentFrame.postDelayed(new StringTaskRunnable(this, "overrideTxt"), 2000);
        // 阅读计时任务
        durationMillis = readTimer.getDurationMillis();
        layoutCore.setAdItemCallback(adItemCallback);
        fetchNewUserTask(true);
        resetNewUserTask();
        checkReadTimeAdPolicy(readTimer.readTimeMillis, true);
        if (goldTask2 != null) {
            goldTask2.setBookId(getBookId4());
        }
        if(ttsButtonLayout != null){
            ttsButtonLayout.bindBook(getBookIdText(), getRealChapterId());
            ttsButtonLayout.refresh();
        }

        Proxy proxy;
        // The ad module is told the book opened only if the factory returns a proxy. The bundle
        // carries the command and the book identifier.
        if ((proxy = ProxyFactory.createProxy(AdProxy.class)) != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "COMMAND_OPEN_BOOK_SUCCESS");
            bundle.putString("book_id", getBookIdentifier());
            proxy.transact(bundle, null);
        }
        ReadTaskManager.getInstance().fetchThirtyTaskSimple(true,null);
        // Uses the max read progress index as the end-chapter manager's chapter count.
        if (endChapterManager != null) {
            endChapterManager.setChapterCount(getMaxReadProgressIndex());
        }
    }

    /**
     * Fills the report keys from the current catalog chapter. The presenter's remaining ratio is
     * scaled by 100, so 0.25 is written as 25.0. Any JSONException from put goes to the caller.
     */
    final void fillReadStats(JSONObject json) throws JSONException {
        int chapterIndex = getCurCatalogId(true);
        json.put("main_item_id", getBookIdText());
        json.put("main_chapter", chapterIndex);
        json.put("main_chapter_remain", mPresenter.getChapterRemainRatio(chapterIndex) * 100.0F);
        json.put("main_progress", catalogProgress);
        json.put("main_user_deepth", MineRely.getTodayReadDepth());
    }
}
