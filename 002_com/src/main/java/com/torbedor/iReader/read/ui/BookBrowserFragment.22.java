/*
 * Reacts to callbacks from the native layout core for the reading screen: attaching the core to
 * the book, finished pagination, chapter navigation, page-turn requests, pinch images, inserted
 * messages and link or event strings tapped on a rendered page. Chapter position is kept in fields
 * such as currentChapterIndex, lastPageIndex, lastChapterIndex, lastChapIndexCur and
 * cachedChapterIndex. onChapterNavigated and fixChapterPosition compare these with the core's
 * current chapter and page to detect a change and fire the follow-up work only once per change.
 * Fee, subscription, ad and link events flow from handleEventMessage to the presenter, the fee
 * listener or analytics events.
 */
package com.torbedor.iReader.read.ui;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import androidx.collection.ArrayMap;
import com.torbedor.iReader.Entrance.EntranceNavigator;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.idea.ChapterPresenter;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.PinchImageView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.NewUserTwoRMBChapterEndView;
import java.util.Map;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, ReadBrowserCallback {

    /**
     * Static, so it is shared by every instance; -1 means no turn yet, which makes the first
     * elapsed-time check in onNextPageRequest far larger than 500 ms, so the first turn always
     * goes through.
     */
    private static long lastNavigateTime = -1L;
    private String bookPath;
    private boolean chapterChanged;
    /**
     * Catalog index last seen by fixChapterPosition; onPageDivided also uses it to compute
     * catalogProgress.
     */
    private int currentChapterIndex;
    private boolean batchBuying;
    private NewUserTwoRMBChapterEndView newUserRmbView;
    private ReadDuration pageDurationTracker;
    private ChapterPresenter chapterIndexTracker;
    ConfigChangeListener chapterFeeHandler;
    private GalleryManager galleryManager;
    public com.torbedor.iReader.read.Book.AbsBook book;
    private com.torbedor.iReader.read.ui.chap.ChapterController chapterController;
    private NightShadowBookBrowserFrameLayout frameLayout;
    private BrowserMenuBar bookBrowserHelper;
    private JNINavigationCallback navigationCallback;
    private View.OnKeyListener keyListener;
    private JNIDividePageCallback dividePageCallback;
    FeeListener bookEventHelper;
    public ConfigChanger configChanger;
    public LayoutCore layoutCore;
    private String tailPageAdId;
    private String lastMessageText;
    Activity_BookBrowser_TXT bookAdHelper;
    /**
     * -1 means nothing cached; onChapterNavigated resets it to -1 when it no longer equals the
     * chapter after the current one.
     */
    private int cachedChapterIndex;
    IdeaManager ideaManager;
    private BookHighLight bookHighLight;
    private boolean chapterEndShown;
    /**
     * One-based chapter number last used to refresh ideas; starting at -1 guarantees that the
     * first navigation counts as a change.
     */
    int lastChapterIndex = -1;
    /**
     * Zero-based book chapter index last passed to prepareChapter; -1 forces the first call.
     */
    private int lastChapIndexCur = -1;
    private String pendingChapterId;
    private String pendingBookId;
    private int lastPageIndex;
    private int chapterCount;

    /**
     * Percent of catalog chapters reached; onPageDivided computes it only while it is -1.
     */
    public float catalogProgress;

    /**
     * 初次加载本书
     */
    private final void loadBookContent() {
        // A null book skips opening, and the footer check below is also skipped because instanceof
        // is false for null.
        if (book != null) {
            book.setCore(layoutCore);
            // Touch and key listeners are installed here only when the book is already open; an
            // unopened book is just opened.
            if (!book.isOpened()) {
                book.openIfNeeded();
            } else {
                initTouchListener();
                initKeyListener();
            }
        }
        if (book instanceof BaseBook && ((BaseBook) book).getChapFooter() != null) {
            ((BaseBook) book).getChapFooter().setLayoutCore(layoutCore);
        }
    }

    /**
     * 书籍排版结束后回调
     */
    private final void onPageDivided() {
        layoutCore.onRefreshInfobar();
        if (book.isSupported()) {
            // The font list may be null; it is passed to fixZYFontName before the null check and
            // is only logged when non-empty.
            String[] unSupports = layoutCore.getUnSupportFonts();
            TypefaceManager.getInstance().fixZYFontName(unSupports);
            if (unSupports != null && unSupports.length > 0) {
                for (int i = 0; i < unSupports.length; i++) {
                    LOG.E("LOG", "unsp font:" + unSupports[i]);
                }
            }
            showLostFontsTip(unSupports);
        }

        // Exactly one of the two runs: a registered divide-page callback takes over from the
        // scheduled refresh.
        if (dividePageCallback != null) {
            dividePageCallback.onEnd();
        } else {
            scheduleRefresh();
        }

        // Computed once, after division has finished. Example: currentChapterIndex 4 with 20
        // catalog entries gives (4 + 1) * 100 / 20 = 25; an empty catalog leaves it at -1.
        if (catalogProgress == -1 && layoutCore.isDividePageFinished()) {
            int total = layoutCore.getCatalogCount();
            if (total > 0) {
                catalogProgress = (currentChapterIndex + 1) * 100f / total;
            } else {
                catalogProgress = -1;
            }
        }
    }

    /**
     * 展示提示语
     */
    private final void showMessageText(JNIMessageStrs ms, Rect rect) {
        // A null message is ignored; only str1 is shown, with no anchor view.
        if (ms == null) return;
        showTipPopup(ms.str1, rect, null);
    }

    /**
     * 章节切换成功后回调
     */
    private final void onChapterNavigated(boolean isLoadAD) {
        onReadEndHook();
        resetDownloadFlags();
        // The OR keeps the flag set once any navigation has loaded an ad; this method never clears
        // it.
        chapterEndShown |= isLoadAD;
        pendingChapterId = null;
        pendingBookId = null;

        if (navigationCallback != null) {
            navigationCallback.onNavigationSuccess();
        }

        if (galleryManager != null) {
            galleryManager.onPageNavigated();
        }

        if (book instanceof BaseBook && ((BaseBook) book).getChapFooter() != null) {
            ((BaseBook) book).getChapFooter().refresh();
        }

        // getChapIndexCur is zero-based, so a core index of 2 becomes chapter 3; ideas, the
        // chapter tracker, chapterCount and the read report update only when this number changes.
        if (lastChapterIndex != layoutCore.getChapIndexCur() + 1) {
            lastChapterIndex = layoutCore.getChapIndexCur() + 1;
            // 切换章节后刷新想法
            if (isChapterDownloading() && !book.isFineBook()) {
                if (lastChapterIndex > 1) {
                    ideaManager.refreshIdeas(lastChapterIndex, chapterFeeHandler);
                }
            } else {
                ideaManager.refreshIdeas(lastChapterIndex, chapterFeeHandler);
            }
            chapterIndexTracker.onChapterChanged(lastChapterIndex);
            chapterCount++;
            reportReadNovel();
        }

        // A second change check, based on the book's chapter index rather than the core's, decides
        // whether prepareChapter runs.
        int chapterIndex = book.getChapterIndex();
        if (lastChapIndexCur != chapterIndex) {
            // Example: a cached 6 is kept when chapterIndex is 5 (5 + 1 = 6), and reset to -1 when
            // chapterIndex is 3.
            if (cachedChapterIndex > -1 && cachedChapterIndex != chapterIndex + 1) {
                cachedChapterIndex = -1;
            }
            lastChapIndexCur = chapterIndex;
            chapterChanged = true;
            LOG.I("GZGZ_FEE", "onJNIEventDownChapByCache" + lastChapIndexCur);

            prepareChapter(lastChapIndexCur);
        }

        // Runs on every navigation, including page turns inside the same chapter.
        pageDurationTracker.addChapterId(String.valueOf(getChapterNumber()));

        layoutCore.getPageIndexCur();
        // A show event is logged whenever the current page is a fee inset page.
        if (layoutCore.isHtmlFeePageCur()) {
            Map<String, String> mapShow = new ArrayMap<>();
            mapShow.put("page_type", "reading");
            mapShow.put("page_name", String.valueOf(book.getBookItem().mName));
            mapShow.put("page_key", String.valueOf(book.getBookItem().mBookID));
            mapShow.put("cli_res_type", "show");
            mapShow.put("block_type", "inset_page");
            mapShow.put("block_name", "章节插页");
            BEvent.showEvent(mapShow, true, null);
        }
    }

    /**
     * 展示缩放
     */
    private final void showPinchImage(JNIMessageStrs ms, int idx, Rect rect, boolean isClick) {
        // Pinch preview is skipped on fee pages and while loading.
        if (layoutCore.isHtmlFeePageCur()) {
            return;
        }

        if (isLoading()) return;

        // Copying the rect means the offset below never moves the caller's rectangle.
        rect = new Rect(rect);
        // Below API 19, when the system bar is shown, the image rect is shifted down by the status
        // bar height.
        if (Build.VERSION.SDK_INT < 19) {
            if (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                int barHeight = Util.getHWStatusBarHeight();
                rect.offset(0, barHeight);
            }
        }

        // Only dismissal does work: it drops the helper reference so a new preview builds a fresh
        // one.
        bookBrowserHelper = new BrowserMenuBar(getActivity(), frameLayout,
                rect, new PinchImageView.onImageViewStateChangeListener() {

            @Override
            public void onShareShow() {
            }

            @Override
            public void onShareHide() {
            }

            @Override
            public void onImageViewShow() {
            }

            @Override
            public void onImageViewDismiss() {
                bookBrowserHelper = null;
            }
        });
        bookBrowserHelper.show(layoutCore, ms.str1, ms.str2, isClick, false);

    }

    /**
     * Does nothing while the view is absent or must be kept; otherwise it removes the view, then
     * reloads the patch item and refreshes the page so the layout stops reserving its space.
     */
    private void removeNewUserView() {
        if (newUserRmbView == null) {
            return;
        }
        if (shouldKeepNewUserView()) {
            return;
        }
        newUserRmbView.setVisibility(View.GONE);
        Util.removeView(newUserRmbView);
        newUserRmbView = null;
        layoutCore.reloadChapterPatchItem(true);
        layoutCore.onRefreshPage(true);
    }

    private final void onNextPageRequest(boolean reversed) {
        // A quick click within 500 ms, or a chapter that is still loading, ends the request before
        // any other check.
        if (Util.inQuickClick(500L)) {
            return;
        }
        if (book.isChapterLoading()) {
            return;
        }
        // At the last page, a TXT-to-EPUB book first asks the TXT helper for the next chapter,
        // then reopens the EPUB from bookPath; any other book just shows a last-page toast.
        if (!hasNextPage()) {
            if (isTxtToEpub()) {
                Activity_BookBrowser_TXT activity = bookAdHelper;
                if (activity != null && activity.canLoadNextChapter()) {
                    showProgressDialog(getResources().getString(com.dj.qinxian.R.string.txt_to_epub_chap_downloading));
                    bookAdHelper.loadNextChapter(true);
                    return;
                }
            }
            if (isTxtToEpub() && !TextUtils.isEmpty(bookPath)) {
                showProgressDialog(getResources().getString(com.dj.qinxian.R.string.txt_to_epub_chap_downloading));
                openEpubBook(bookPath, true);
            } else {
                APP.showToast(APP.getString(com.dj.qinxian.R.string.navigation_last_page_str));
            }
            return;
        }
        dismissPopups();
        hideReadMenu();
        // 500ms 内的重复翻页请求忽略
        if (!(System.currentTimeMillis() - lastNavigateTime > 0L && System.currentTimeMillis() - lastNavigateTime < 500L)) {
            flipPage(!reversed);
            lastNavigateTime = System.currentTimeMillis();
        }
    }

    private final void onFirstPageReached() {
        // On the first page the screen either closes or shows a toast, depending on
        // shouldFinishOnFirstPage.
        if (shouldFinishOnFirstPage()) {
            finish();
            return;
        }
        APP.showToast(com.dj.qinxian.R.string.tip_already_first_page);
    }

    private final void onInsertPageMessage(JNIMessageStrs ms, int arg1, int arg2) {
        // Every message text is stored, even ones that are not tail-page ad markers.
        lastMessageText = ms.str1;
        if (!TextUtils.isEmpty(lastMessageText) && ms.str1.startsWith("insertTailPageAD:")) {
            // 去掉 "insertTailPageAD:" 前缀
            String adId = ms.str1.substring(17);
            tailPageAdId = adId;
            if (bookEventHelper != null) {
                bookEventHelper.onTailPageAd(adId);
            }
            loadTailPageAd(adId);
            return;
        }
        if (book != null && book.getBookItem() != null) {
            String mName = book.getBookItem().mName;
            String.valueOf(book.getBookItem().mBookID);
        }
    }

    private void fixChapterPosition() {
        // Compares the core's current catalog index and page with the last recorded ones to find
        // the turn direction.
        int index = book.getCatalogIndex(layoutCore.getChapIndexCur());
        int pageIndex = layoutCore.getPageIndexCur();
        if (currentChapterIndex == index && lastPageIndex == pageIndex) {
            return;
        }

        boolean next;
        // Within the same chapter the page numbers decide the direction; across chapters the
        // indices do. Example: chapter 3 page 0 after chapter 2 page 9 counts as forward.
        if (currentChapterIndex == index) {
            next = pageIndex > lastPageIndex;
        } else {
            next = index > currentChapterIndex;
        }
        // The old position is passed before the fields are overwritten, so listeners see both the
        // previous and the new position.
        notifyAdsPageChanged(next, index, pageIndex, currentChapterIndex, lastPageIndex, -100);

        currentChapterIndex = index;
        lastPageIndex = pageIndex;
    }


    private final void onBookIdLoaded(int bookId) {
        // An id of 0 leaves the existing book id unchanged.
        if (bookId != 0) {
            book.getBookItem().mBookID = bookId;
        }
        ThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                // The task runs later on a pool thread, so it checks again that the book still
                // exists and the screen is not finishing.
                if (book != null && !isFinishing()) {
                    book.loadChapters(false);
                }
            }
        });
    }

    /**
     * 书籍事件回调
     */
    private final void handleEventMessage(JNIMessageStrs ms) {
        // Without a fee listener, a book or a book item, the event is dropped.
        if (bookEventHelper == null
                || book == null
                || book.getBookItem() == null) {
            return;
        }
        if (!TextUtils.isEmpty(ms.str1)) {
            int chapterIndex = book.getChapterIndex();
            // fee_reload passes the zero-based chapter index, while the API, chapter-action and
            // order-map lookups below use index + 1.
            if ("fee_reload".equals(ms.str1)) { // 当前章节收费需要重新加载
                mPresenter.reloadFee(String.valueOf(book.getBookItem().mBookID), chapterIndex);
                return;
            }
            // Each handler returns true when it has consumed the string, which stops further
            // matching.
            if (handleApiCommand(ms.str1, chapterIndex + 1)) {
                return;
            }
            if (handleChapterAction(ms.str1, chapterIndex + 1)) {
                return;
            }
            if ("chapter_order".equals(ms.str1)) {
                // 本章订阅
                onDownChapByTurn(book.getBookItem().mBookID,
                        chapterIndex);
                Map<String, String> map = new ArrayMap<>();
                map.put("page_type", "reading");
                map.put("page_name", String.valueOf(book.getBookItem().mName));
                map.put("page_key", String.valueOf(book.getBookItem().mBookID));
                map.put("cli_res_type", "buy_chapter");
                map.put("cli_res_name", "购买本章");
                map.put("block_type", "inset_page");
                map.put("block_name", "章节插页");
                BEvent.clickEvent(map, true, null);
                return;
            }
            if ("batch_order".equals(ms.str1)) { // 批量订阅
                buyChapters(0);
                // batchBuying is cleared right after buyChapters(0) is called.
                batchBuying = false;
                Map<String, String> map = new ArrayMap<>();
                map.put("page_type", "reading");
                map.put("page_name", String.valueOf(book.getBookItem().mName));
                map.put("page_key", String.valueOf(book.getBookItem().mBookID));
                map.put("cli_res_type", "buy_batch");
                map.put("cli_res_name", "批量购买");
                map.put("block_type", "inset_page");
                map.put("block_name", "章节插页");
                BEvent.clickEvent(map, true, null);
                return;
            }
            if ("ad_button_href".equals(ms.str1)) {
                if (BookBrowserPresenter.orderMap != null && BookBrowserPresenter.orderMap.size() > 0) {
                    // The key is the book id joined to the one-based chapter number as text: book
                    // 123 at chapter index 4 gives "1235". A URL opens only if every link in the
                    // chain is present.
                    ReadOrder readOrder = BookBrowserPresenter.orderMap.get(String.valueOf(book.getBookItem().mBookID) + (chapterIndex + 1));
                    if (readOrder != null && readOrder.mFeePreInfo != null
                            && readOrder.mFeePreInfo.mAdInfo != null && !TextUtils.isEmpty(readOrder.mFeePreInfo.mAdInfo.mUrl)) {
                        EntranceNavigator.openUrl(readOrder.mFeePreInfo.mAdInfo.mUrl, "");
                    }
                }
                return;
            }
        }
        // An empty str1 skips the keyword checks above and falls through to this scheme chain,
        // which ends at handleLink.
        if (ms.str1.startsWith("iReaderChapAdv://")) {
            bookEventHelper.openLannoRia(getActivity(), ms.str1);
        } else if (ms.str1.startsWith("iReaderGiftSend://1")
                || ms.str1.startsWith("iReaderGiftSend://2")) {
            bookEventHelper.openGiftSend(getActivity(), ms.str1,
                    book.getBookItem().mBookID, book.getBookItem().mName,
                    book.getChapterIndex());
        } else if (ms.str1.startsWith("iReaderDianZhan://")) {
            // A like link only reloads the chapter patch item, and only for BaseBook instances.
            if (book instanceof BaseBook) {
                layoutCore.reloadChapterPatchItem(false);
            }
        } else if (ms.str1.startsWith("iReaderComment://")) {
            openBookBbs();
        } else if (handleVideoAdUrl(ms)) {

        } else {
            bookEventHelper.handleLink(getActivity(), book, ms.str1);
        }
    }

    private final void clearPendingMessage() {
        // Releases the stored highlight.
        bookHighLight = null;
    }


    private final void logSetVisibility(boolean visible) {
        LOG.E("LOG", "setVisibility:" + visible);
    }


    private final void updateNavigation(int x, int y, int chapIdx, Rect rect) {
        // The chapter index goes between x and y in openIdeaTopic's arguments; the rect is not
        // forwarded.
        openIdeaTopic(true, x, chapIdx, y);
    }


}
