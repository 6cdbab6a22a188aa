/*
 * Fragment for the book reading screen that links the LayoutCore engine, the open AbsBook and its
 * BookView to the ad views, the TTS player and the serial update notices. Most methods are small
 * queries or actions that the reader and the native layout code call through the implemented
 * callback interfaces. Shared fields carry state between them: layoutCore, book, lannoRiaBean and
 * adState, plus the volatile touching and bottom-bar flags. Page and chapter work such as fee
 * reloads, hiding the bar and opening a book by id is posted to a Handler instead of being run
 * inline.
 */
package com.torbedor.iReader.read.ui;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.dj.qinxian.R;
import com.dj.qinxian.feeListener.StatusObserver;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.CartoonBook;
import com.torbedor.iReader.crashcollect.CrashReporter;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.ui.bean.FeeInfo;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.read.ui.manager.GiftRewardsManager;
import com.torbedor.iReader.read.ui.manager.UnlockMoreManager;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    /**
     * Volatile, so other threads see the latest value. hideBottomAd sets this to false and
     * bottomHidden to true together, so the pair records whether the read-end ad area is shown.
     */
    private volatile boolean bottomShown;
    private volatile boolean bottomHidden;
    private MotionEvent lastMotionEvent = null;
    boolean serialNotified;
    EpubConverter bookEventHelper;
    private com.torbedor.iReader.read.ui.bookEnd.BookEndView bookEndView;
    private FrameLayout adBannerLayout;
    private boolean windowFocused;
    private FrameLayout bottomBarContainer;
    private AbsWindow bottomWindow;
    /**
     * Gap in pixels between the bottom window's bottom and its bottom view's bottom.
     * adjustBottomLayout measures it once, while it is 0, and reuses it on later calls.
     */
    private int bottomOffset;
    private boolean bottomOffsetEnabled;
    private IAdView bannerAdView;
    /**
     * 章尾的广告SDK
     */
    private IAdView readEndAdView;
    private FrameLayout readEndAdContainer;
    /**
     * Volatile and read by isUserAction; isInTtsMode uses it to tell a user's touch from TTS
     * moving the page.
     */
    private volatile boolean touching;
    public AbsBook book;
    public LayoutCore layoutCore;
    public BookView bookView;
    private ChapterController chapterController;
    /**
     * Fee data for the current chapter. When it is null, the isReadEnd* queries fall back to fixed
     * defaults or to isAssetBook.
     */
    private FeeInfo lannoRiaBean;
    boolean isLoadFinished = false;
    private boolean isAssetBook;
    private ReadEndBottomRecommendManager readEndRecommendManager;
    GiftRewardsManager giftRewardsManager;
    boolean pendingReload;
    private boolean adRemovePatch;
    private OpenBookByIdRunnable touchHelper;
    private Runnable hideBarRunnable;
    boolean isAnimating;
    private ReadDuration readTimer;

    /**
     * Debug helper that adds a right-aligned TextView on top of the banner, showing the ad id and
     * one line per existing child with its visibility, measured size and toString. The children
     * are read before the label is added, so the label does not list itself.
     */
    public void showAdDebugInfo(FrameLayout bannerLayout, JNIAdItem jniAdItem) {
        StringBuilder sb = new StringBuilder();
        int index = 0;
        for (int childCount = bannerLayout.getChildCount(); index < childCount; index++) {
            View childView = bannerLayout.getChildAt(index);
            int visibility = childView.getVisibility();
            int measuredWidth = childView.getMeasuredWidth();
            int measuredHeight = childView.getMeasuredHeight();
            sb.append("child").append(":").append(index).append(",");
            sb.append("visibility").append(":").append(visibility).append(",");
            sb.append("measuredWidth").append(":").append(measuredWidth).append(",");
            sb.append("measuredHeight").append(":").append(measuredHeight).append(",");
            sb.append("child").append(":").append(childView.toString()).append("\n");
        }

        TextView textView = new TextView(getContext());
        textView.setText("jniAdItem.adId" + jniAdItem.adId + "\n" + sb.toString());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT;
        textView.setLayoutParams(lp);
        bannerLayout.addView(textView);
    }

    /**
     * 连载通知
     */
    private String bookId2;

    /**
     * Toggles the serial update notice for bookId2 and does nothing while the id is null or empty.
     * The request sends set=0 when notices are on now and set=1 when they are off, so each call
     * flips the server state.
     */
    public void requestUpdateNotify() {
        if (STR.isEmptyNull(bookId2)) {
            return;
        }
        String u = URL.URL_CHANGE_UPDATE_NOTIFY + "&bookId=" + bookId2;
        u += "&set=" + (serialNotified ? 0 : 1);
        final PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, T content, Object... objects) {
                // The listener may run off the main thread, so every toast below is posted to the
                // application Handler.
                String response = String.valueOf(content);
                switch (what) {
                    case 0:
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                APP.showToast(R.string.open_book_drm_no_net);
                            }
                        });
                        break;
                    case 5:
                        if (response != null) {
                            try {
                                JSONObject jo = new JSONObject(response);
                                int code = jo.optInt("code");
                                if (code == 0) {
                                    JSONObject body = jo.optJSONObject("body");
                                    if (body != null) {
                                        // The server's reported state replaces the local flag and
                                        // is stored with CartoonBook, so the toast shows the
                                        // confirmed state rather than the one requested.
                                        serialNotified = body.optBoolean("state");
                                        CartoonBook.updateSerialNotifyRecord(bookId2, serialNotified);

                                        // The event is reported only when a book item is loaded,
                                        // since the book name comes from it. The success toast is
                                        // still posted either way.
                                        if (book != null && book.getBookItem() != null) {
                                            String bookName = book.getBookItem().mName;
                                            reportUpdateNoticeEvent(bookId2, bookName, serialNotified);
                                        }
                                    }
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            APP.showToast(serialNotified ? R.string.toast_update_notify_on : R.string.toast_update_notify_off);
                                        }
                                    });
                                } else {
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            APP.showToast(R.string.toast_update_notify_failed);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        APP.showToast(R.string.toast_update_notify_failed);
                                    }
                                });
                            }
                        }
                        break;
                }
            }
        };
        PluginRely.getUrlString(false, PluginRely.appendURLParam(u), listener, null);
    }

    /**
     * Returns null until a ChapterController has been set.
     */
    public StatusObserver getChapterInfo() {
        if (chapterController != null) {
            return chapterController.getStatusObserver();
        }
        return null;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (readEndRecommendManager != null) {
            readEndRecommendManager.onStop();
        }
    }

    private String bookFilePath;

    public void refreshGiftRewards() {
        if (giftRewardsManager != null && giftRewardsManager.getGiftInfo() != null) {
            showAcknowledgementsAd(giftRewardsManager.getGiftInfo());
        }
    }

    /**
     * True while the engine's current page is a patch page. Without a layoutCore it is false.
     */
    public boolean isLoading() {
        if (layoutCore != null) {
            return layoutCore.isPatchPageCur();
        }
        return false;
    }

    /**
     * Read-end ad state passed to AdUtil. It stays -1 until hideBottomAd sets it to 0.
     */
    private int adState = -1;

    private List<Integer> pendingIndivesList;

    /**
     * Removes by Integer object, not by index, because the argument is boxed. Any exception is
     * printed and reported to CrashReporter instead of being thrown to the caller.
     */
    public void removePendingIndex(Integer chapterId) {
        try {
            pendingIndivesList.remove(chapterId);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(getHandler(), e);
        }
    }

    /**
     * Shows the auto-scroll tip at most three times per app version. The counter starts at the
     * version code, so with version 100 the stored values 100, 101 and 102 each show the toast and
     * store the next value. At 103 the range check fails. A count below the version code also
     * fails the first check.
     */
    public void showAutoScrollTip() {
        int versionCode = Integer.parseInt(Device.APP_UPDATE_VERSION);
        int autoScrollTipNum = SPHelperTemp.getInstance().getInt("AutoScrollNum", versionCode);
        if (autoScrollTipNum >= versionCode && autoScrollTipNum < versionCode + 3) {
            autoScrollTipNum++;
            SPHelperTemp.getInstance().setInt("AutoScrollNum", autoScrollTipNum);
            APP.showToast(R.string.tip_auto_scroll);
        }
    }

    public void resetBookScroll() {
        if (book != null) {
            book.scrollTo(0.0F, 0.0F);
        }
    }

    /**
     * Skipped while the book is still loading a page. Otherwise the reload is posted to the
     * Handler so the engine call runs later on that Handler's thread.
     */
    public void refreshFeeHtml(final int chapterIndex) {
        if (book.isPageLoading()) {
            return;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "refreshFeeHtml " + chapterIndex + "--" + "触发位置是：" + android.util.Log.getStackTraceString(new Throwable()));
        }

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                int[] indexArray = null;
                // -1 means the current chapter and -2 passes a null array to reloadFeeHtml. Any
                // other value is shifted to a 0-based index, so chapter 5 reloads index 4.
                if (chapterIndex == -1) {
                    indexArray = new int[]{book.getCurrentChapterIndex()};
                } else if (chapterIndex == -2) {
                    indexArray = null;
                } else {
                    indexArray = new int[]{chapterIndex - 1};
                }
                layoutCore.reloadFeeHtml(indexArray);
            }
        });
    }

    /**
     * isAnimating keeps a second call from queuing again while one is pending. removeCallbacks
     * leaves at most one hideBarRunnable queued, which runs 200 ms later.
     */
    public void scheduleRefresh2() {
        if (isAnimating) {
            return;
        }
        isAnimating = true;
        getHandler().removeCallbacks(hideBarRunnable);
        getHandler().postDelayed(hideBarRunnable, 200);
    }

    /**
     * Reloads only when the TTS helper reports that this book needs it. The chapter is located by
     * catalog index, then reloaded, then the helper's state is reset so the same reload is not
     * repeated. A bookId2 that does not parse as an int throws here, and the catch only logs it.
     */
    public void reloadTtsChapter() {
        try {
            if (TtsPlayerHelper.getInstance() != null && TtsPlayerHelper.getInstance().needReloadChapter(Integer.parseInt(bookId2))) {
                if (layoutCore != null) {
                    layoutCore.reloadChapterByCatalogIndex(TtsPlayerHelper.getInstance().reloadChapterIndex);
                    layoutCore.reloadChapter();
                    if (PluginRely.isDebuggable()) {
                        LOG.D("aboutHashFail", "刷新了阅读页：" + TtsPlayerHelper.getInstance().reloadChapterIndex);
                    }
                    TtsPlayerHelper.getInstance().resetReloadState();
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }

    }

    public void requestBookLayout() {
        bookView.requestLayout();
    }

    /**
     * Sends the current adState with 1 for the second page type and 0 otherwise. Nothing is sent
     * while no read-end ad view exists.
     */
    public void updateReadEndAdStatus() {
        if (readEndAdView != null) {
            if (isSecondPageType()) {
                AdUtil.readEndShowStatusChange(readEndAdView, adState, 1);
            } else {
                AdUtil.readEndShowStatusChange(readEndAdView, adState, 0);
            }
        }
    }

    /**
     * Adds the delay to the read timer so time spent auto-scrolling is made up in the read
     * duration.
     */
    public void setAutoScrollDelay(long delay) {
        if (readTimer != null) {
            readTimer.compensateDuration(delay);
        }
    }

    /**
     * Sets the flags before scheduling, so they are already in place when touchHelper runs with
     * the given book id on the application Handler 50 ms later.
     */
    public void startTtsPlayback(Integer bookId) {
        pendingReload = true;
        adRemovePatch = false;

        touchHelper.setBookId(bookId);
        IreaderApplication.getInstance().getHandler().postDelayed(touchHelper, 50);
    }

    public void exitReader() {
        finish();
    }

    /**
     * The navigation bar is hidden only on gaining focus while a patch page is current. The focus
     * flag is stored in every case for hasWindowFocus.
     */
    public void handleWindowFocusChange(boolean hasFocus) {
        if (PluginRely.isDebuggable()) {
            LOG.D("CY_DRUM_UP", " 阅读页焦点发生变化 onWindowFocusChanged " + hasFocus);
        }

        if (hasFocus) {
            if (isLoading()) {
                hideNavigationBarIfNeeded();
            }
        }
        windowFocused = hasFocus;
    }

    public void buyChapters(int chapterIndex) {
        openFeePage(chapterIndex, false);
    }

    public final void prepareChapter(int chapId) {
        if (book != null) {
            book.preloadChapter(chapId);
        }
    }

    /**
     * Makes the system status bar background transparent and then keeps the bottom window's bottom
     * view at a fixed distance above the window bottom. Any failure in the status bar step is only
     * printed.
     */
    public void adjustBottomLayout(View root) {
        try {
            if (root instanceof ViewGroup) {
                View statusbar = root.findViewById(android.R.id.statusBarBackground);
                if (statusbar != null) {
                    statusbar.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each guard below returns without moving anything when the content view, the bottom
        // window or its bottom view is missing, or when offsetting is turned off.
        if (root == null) {
            return;
        }
        View content = root.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        if (bottomWindow == null) {
            return;
        }
        if (bottomWindow.getBottomView() == null) {
            return;
        }
        if (!bottomOffsetEnabled) {
            return;
        }
        // Example: window bottom 1920 and view bottom 1800 give an offset of 120. If the window
        // bottom later becomes 2000, the target is 1880, so the view moves down by 80.
        if (bottomOffset == 0) {
            bottomOffset = bottomWindow.getBottom() - bottomWindow.getBottomView().getBottom();
        }
        final int top = bottomWindow.getBottomView().getBottom();
        int bottom = bottomWindow.getBottom();
        bottom -= bottomOffset;
        bottomWindow.getBottomView().offsetTopAndBottom(bottom - top);
    }

    /**
     * The footer is hidden when no engine exists, in landscape, while auto-scrolling, or when the
     * page effect mode is 3.
     */
    public boolean isFooterHidden() {
        if (layoutCore == null || isLandscape() || layoutCore != null && layoutCore.mIsAutoScrolling
                || ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
            return true;
        }
        return false;
    }

    public boolean isLandscape() {
        return !APP.isScreenPortrait;
    }

    /**
     * Like isFooterHidden, but it also hides the bar during TTS and calls layoutCore without a
     * null check, so layoutCore must already be set.
     */
    public boolean isBottomHidden() {
        return isLandscape() || layoutCore.mIsAutoScrolling
                || ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3 || isInTtsMode();
    }

    public boolean isLastChapter() {
        if (layoutCore != null){
            return !layoutCore.hasNextChap();
        }
        return false;
    }

    /**
     * True when no book end view exists or it is not showing.
     */
    public boolean isBookEndAvailable() {
        return bookEndView != null ? !bookEndView.isShowing() : true;
    }

    public boolean checkChapterFee(int chapterIndex, BookItem book, boolean afterBackReader) {
        return UnlockMoreManager.getInstance().canUnlockChapter(chapterIndex, book, afterBackReader);
    }

    /**
     * Only books with a positive id and one of the four listed item types count. Any other book,
     * or no loaded item, gives false.
     */
    public boolean hasPendingChapter() {
        if (book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0) {
            int type = book.getBookItem().mType;
            return type == 5
                    || type == 24
                    || type == 9
                    || type == 10;
        }
        return false;
    }

    /**
     * The inverse of isLoading, except that it is true when there is no engine.
     */
    public boolean isNotPatchPage() {
        return (layoutCore != null) ? !layoutCore.isPatchPageCur() : true;
    }

    public synchronized boolean isUserAction() {
        return touching;
    }

    /**
     * TTS mode holds while playback runs, unless the user is touching the screen and neither the
     * start nor the end position of the spoken text is on the current page. This lets a user page
     * away during playback without the reader treating the page as TTS-driven.
     */
    public boolean isInTtsMode() {
        boolean isTtsMode = TtsPlayerHelper.isPlaying();
        String startP = TtsPlayerHelper.getPlayStartPosition();
        String endP = TtsPlayerHelper.getPlayEndPosition();
        boolean positionInCurPageStart = layoutCore.isPositionInCurPage(startP);
        boolean positionInCurPageEnd = layoutCore.isPositionInCurPage(endP);

        boolean istTSMODE = false;
        if (isTtsMode && (!(isUserAction() && !positionInCurPageStart && !positionInCurPageEnd))) {
            istTSMODE = true;
        }

        if (PluginRely.isDebuggable()) {
            LOG.I("isInTTSMode", ",isInTTSMode:" + istTSMODE + ",positionInCurPageStart:" + positionInCurPageStart + ",positionInCurPageEnd:" + positionInCurPageEnd + ",ttsPlaying:" + isTtsMode + ",startP:" + startP + ",endP:" + endP + ", isUserAction: " + isUserAction());
        }

        return istTSMODE;
    }

    public boolean isPageLoading() {
        return book != null && book.isPageLoading();
    }

    public boolean hasWindowFocus() {
        return windowFocused;
    }

    /**
     * The first AdUtil call checks the banner against the page bundle built for mark, and the
     * second applies AdUtil's general rule to that result.
     */
    public boolean isReadPageAdShown(int mark) {
        final boolean showReadPageAd = AdUtil.isShowReadPageAd(bannerAdView, buildPageAdBundleForIndex(mark));
        final boolean show = AdUtil.isShowReadPageAd(showReadPageAd);
        return show;
    }

    /**
     * Without fee data the read end is allowed, while isReadEndVisible below reports it as not
     * visible. With fee data both return the chapter's isFree.
     */
    public boolean isReadEndAllowed() {
        if (lannoRiaBean == null)
            return true;
        return lannoRiaBean.isFree;
    }


    public boolean isReadEndVisible() {
        if (lannoRiaBean == null)
            return false;

        return lannoRiaBean.isFree;
    }

    public boolean isReadEndFlagSet() {
        if (lannoRiaBean == null)
            return isAssetBook;

        return lannoRiaBean.isAsset;
    }

    /**
     * Runs only when the read-end container exists and the current page is not the first page
     * type. It clears the bottom margin and passes it to the read task callback, empties and hides
     * a visible banner, hides the container, and flips the shown and hidden flags.
     */
    public void hideBottomAd() {
        if (readEndAdContainer != null && !isFirstPageType()) {
            if (bottomBarContainer != null) {
                final ViewGroup.MarginLayoutParams bottomLayoutParams = (ViewGroup.MarginLayoutParams) bottomBarContainer.getLayoutParams();
                if (bottomLayoutParams != null) {
                    bottomLayoutParams.bottomMargin = 0;
                }
                getReadTaskCallback().setBottomMargin(bottomLayoutParams.bottomMargin);
            }
            if (adBannerLayout != null && adBannerLayout.getVisibility() == View.VISIBLE) {
                adBannerLayout.removeAllViews();
                adBannerLayout.setVisibility(View.GONE);
            }
            readEndAdContainer.setVisibility(View.GONE);
            bottomHidden = true;
            bottomShown = false;

            // The ad view is told about the change using the old adState before adState is set to
            // 0.
            if (readEndAdView != null) {
                AdUtil.readEndShowStatusChange(readEndAdView, adState, 0);
            }
            adState = 0;
        }
    }

}
