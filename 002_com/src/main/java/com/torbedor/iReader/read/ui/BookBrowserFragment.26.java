/*
 * Runs the reader screen's book-side logic: deciding what a back press does (retain prompt,
 * stopping read timers, choosing and showing an exit popup), starting read-duration timing with a
 * delayed handler message, building the chapter-end banner ad, and answering many small state
 * questions about the open book. The fields hold state that other code fills in (book, layoutCore,
 * bookId2, the two timers, pageType, openBookSource). The predicates here only read that state.
 * Several of them dereference book and layoutCore without a null check, so they must only run
 * after a book has been opened.
 */
package com.torbedor.iReader.read.ui;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import com.dj.qinxian.privilege.AppVipHelper;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.PluginCallback;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.task.ExitReadDialog;
import com.torbedor.iReader.read.task.ExitReadPopupData;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.ui.bean.RecommendBookBean;
import com.torbedor.iReader.read.ui.bookEnd.BookEndView;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.read.ui.manager.GiftRewardsManager;
import com.torbedor.iReader.read.ui.manager.UnlockMoreManager;
import com.torbedor.iReader.read.ui.manager.RetainUsersManager;
import com.torbedor.iReader.task.gold2.bean.ComponentGuideTactic;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;
import com.torbedor.widge.widget.WidgetUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Acts as the reader fragment and as the callback target for native layout events, token loading,
 * EPUB font switches and browser events; the methods shown are the ones that work on its own
 * fields.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    /**
     * Path of the opened book file; hasChapterDownload checks whether it ends in "html".
     */
    public String bookPath2;
    public String bookType2 = "";
    public String fromPage;
    /*阅读器正文 */
    public LayoutCore layoutCore;
    public AbsBook book;
    GiftRewardsManager giftRewardsManager;
    BookBrowserAudioBean audioBean;
    boolean addedToShelf;
    String bookId2;
    private AdProxy adProxy;
    private NightShadowBookBrowserFrameLayout frameLayout;
    private GuideHelper guideManager;
    private BookEndView bookEndView;
    private BrowserMenuBar bookBrowserHelper;
    private PluginCallback dictPlugin2;
    private ReadDuration readTimer;
    private ReadDuration altReadTimer;
    private String bookTitle;
    private ReadHandler readHandler;
    private boolean dialogDismissed;
    private boolean chapterLoaded2;
    private boolean adLoaded2;
    private boolean audioLoaded;
    boolean adRemovePatch;
    private boolean shelfCheckEnabled;
    /**
     * Starts at -1, so until it is set neither isFirstPageType (0) nor isSecondPageType (1) holds.
     */
    private int pageType = -1;
    private boolean isFreeChapterChecked;
    private ChapterController chapterController;
    private String openBookSource;
    private boolean adReady;
    private boolean adRequestAllowed;
    private IAdView bannerAdView;
    private String bookKey;
    private RecommendBookBean recommendBook;
    /**
     * Read time used to gate exit popups; below 10,000 ms no popup is offered.
     */
    private long readDuration;
    /**
     * Wall-clock time of the last timer start in startReadTiming.
     */
    private long lastStartTime;
    private boolean catalogLoaded;
    boolean brightnessChanged = false;

    /**
     * Returns true when the back press was consumed (by the retain flow, the reader callback, or a
     * popup) and false to let the caller leave. The retain check runs before the timers are
     * finished, so taking the retain path leaves both timers running.
     */
    private boolean showExitDialogIfNeeded() {
        if (!adRemovePatch) {
            RetainUsersManager.getInstance().reportUnlockClick();
        }
        if (RetainUsersManager.getInstance().shouldShowRetain(2)
                && !adRemovePatch) {
            handleReaderAction();
            return true;
        }
        // 如果不需要开启记录书籍，需要重置退出书籍控制状态
        if (!ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
            RetainUsersManager.getInstance().resetRetain();
        }
        if (readTimer != null) {
            readTimer.finish(false);
        }
        if (altReadTimer != null) {
            altReadTimer.finish(false);
        }

        //竖版显示退出弹窗逻辑
        if (!isLandscape() && isValidTimeStamp(getBookIdentifier())) {
            if (getReaderCallback().handleBackPress()) {
                return true;
            }
            // Short sessions skip the popup: with readDuration at 9,500 this returns false, and
            // the reader simply exits.
            if (getReaderCallback().isExitPopupSuppressed() || readDuration < 10 * 1000) {
                return false;
            }
            // A recommendation task is queued only when there are at least four recommended books.
            // Together with the component-guide task below, these become candidates for
            // getExitPopup.
            if (recommendBook != null && recommendBook.isRecommend
                    && !Util.isEmpty(recommendBook.recommendList)
                    && recommendBook.recommendList.size() >= 4) {
                ReadGoldTask task = new ReadGoldTask();
                task.setShowName("推荐书籍");
                task.setKey("show_exit_read_dialog_date");
                ReadTaskManager.getInstance().addTask(task);
            }
            ComponentGuideTactic componentGuideTactic = WidgetUtil.getTactic();
            if (componentGuideTactic != null && componentGuideTactic.getGuideStatus() == 1) {
                ReadGoldTask task = new ReadGoldTask();
                task.setShowName("组件挽留弹窗");
                task.setKey("key_component_guide_dialog");
                ReadTaskManager.getInstance().addTask(task);
            }

            if (!adRemovePatch) {
                // getExitPopup picks one popup from the queued tasks, using the chapter count, the
                // current chapter, the shelf flag and the last-chapter flag. The returned key then
                // selects which dialog is shown.
                ExitReadPopupData popupData = ReadTaskManager.getInstance().getExitPopup(getChapterTotal(), getCurrentChapterId(),
                        isAddedToShelf(), isLastChapter());
                if (popupData != null) {
                    if ("show_exit_read_dialog_date".equals(popupData.getKey())) {
                        showExitRecommendDialog();
                    } else if ("key_component_guide_dialog".equals(popupData.getKey())) {
                        showComponentGuide(componentGuideTactic);
                    } else {
                        ExitReadDialog ExitReadDialog = new ExitReadDialog(getActivity(), popupData, new ExitReadDialog.ExitDialogListener() {
                            @Override
                            public void onRightButtonClick(View index, @NonNull @NotNull ExitReadPopupData popupData) {
                                // Only the add-to-shelf task reacts to the right button. It marks
                                // the book as added, subscribes only when the book is valid and a
                                // chapter is pending, then records the shelf fix and reports the
                                // task reward.
                                if ("add_bookshelf_task".equals(popupData.getKey())) {
                                    addedToShelf = true;
                                    if (!isBookInvalid()) {
                                        if (hasPendingChapter()) {
                                            PluginRely.subscribeBook(getBookId4());
                                        }
                                    }
                                    ChapterRecBookManager.getInstance().fixAddShelf(getBookId4(),true);
                                    ReadTaskManager.getInstance().reportTask(popupData.getKey(),
                                            popupData.getTask().getType(),
                                            popupData.getTask().getInCrId(),
                                            popupData.getTask().getCoin(),
                                            popupData.getTask().getPrestigeNum(), "0", getBookId4());
                                }
                            }

                            @Override
                            public void onLeftButtonClick(View index, @NonNull @NotNull ExitReadPopupData popupData) {
                                // The left button marks the dialog as handled and closes the
                                // reader.
                                dialogDismissed = true;
                                finish();
                            }
                        });
                        ExitReadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialogDismissed = true;
                            }
                        });
                        ExitReadDialog.setTrackingInfo(getFragmentScreenName(), getBookId4(), getChapterNumber(), fromPage);
                        ExitReadDialog.show();
                    }
                    // Any non-null popup consumes the back press, whichever of the three dialogs
                    // was shown.
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * True only for a non-empty path ending in "html" opened from the "toufang" source; for
     * example "x/y.html" from "toufang" gives true, and "x/y.epub" gives false.
     */
    private boolean hasChapterDownload() {
        return !TextUtils.isEmpty(bookPath2) && bookPath2.endsWith("html") && isToufangSource();
    }

    final boolean isToufangSource() {
        return "toufang".equals(openBookSource);
    }

    private boolean isAudioReady() {
        // All three must hold: the ad is ready, audio has loaded, and the audio bean exists.
        return adReady && audioLoaded && audioBean != null;
    }

    private boolean isBookEndShowing() {
        return bookEndView != null && bookEndView.isShowing();
    }

    private boolean isGuideShowing() {
        return guideManager != null && guideManager.isShowing();
    }

    /**
     * Needs gift rewards configured for this book and the MORE-scene guide already completed;
     * otherwise it logs the reason and returns false.
     */
    final boolean checkGiftGuideComplete() {
        if (!canShowGiftReward()) {
            return false;
        }
        if (!giftRewardsManager.isCompleteGuide(GiftRewardsManager.GuideScene.MORE)) {
            LOG.D("GiftRewardsManager", "顶部菜单-->更多按钮红点未完成引导，前置动作缺失");
            return false;
        }
        return true;
    }

    final boolean isChapterDownloading() {
        // Compares the book item's mType with 24; a missing book or item gives false.
        return book != null && book.getBookItem() != null && book.getBookItem().mType
                == 24;
    }

    private boolean isScmSource() {
        return "scm".equals(openBookSource);
    }

    private boolean isFirstPageType() {
        return (pageType == 0);
    }

    private boolean checkSdcardBookAndExit() {
        // A null book also enters this branch; if the sdcard toast check returns true, the
        // fragment finishes and the caller is told to stop.
        if (book != null ? !PATH.isInternalBook(book.getBookItem().mFile) : true) {
            if (Util.toastSdcard()) {
                finish();
                return true;
            }
        }
        return false;
    }

    private boolean isSecondPageType() {
        return (pageType == 1);
    }

    /**
     * Creates the banner only once. A null result leaves the field null, so a later call tries
     * again. Theme name, render config and theme color are applied before the extras are attached.
     */
    private void loadChapterEndAd() {
        if (bannerAdView != null) {
            return;
        }
        bannerAdView = adProxy.getAdView(this.getActivity(), getHandler(), "CHAPTER_END_BANNER");
        if (bannerAdView == null) {
            return;
        }
        AdUtil.onThemeChangeAd(bannerAdView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName,
                ConfigMgr.getInstance().getReadConfig().buildRenderConfig(),
                ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeColor);
        putAdExtras(bannerAdView);
    }

    private boolean isFreeFlagZero() {
        // True when the id from getBookIdOrDefault is the string "0".
        return ("0".equals(getBookIdOrDefault()));
    }

    private boolean isRewardViewShowing() {
        return bookBrowserHelper != null && bookBrowserHelper.isShowing();
    }

    private boolean isNotToufang() {
        return !isToufangSource();
    }

    /**
     * Returns false when the book was already added this session or TTS does not support it.
     * Otherwise it asks the bookshelf lookup and treats any exception as false.
     */
    private boolean isInBookshelfForTts() {
        if (addedToShelf) {
            return false;
        }
        if (!TtsPlayerHelper.isSupported(getBookFilePath(), getBookId4())) {
            return false;
        }
        try {
            return PluginRely.isExistInBookshelf(getBookFilePath(), getBookId4());
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    private boolean isLockPageCurrent() {
        AbsBook currentBook = book;
        // Builds the key by string concatenation, not by addition: bookId2 "123" with chapter
        // index 4 gives "1235".
        String cacheKey = bookId2 + (currentBook.getChapterIndex() + 1);
        ReadOrder order = BookBrowserPresenter.readOrderCache.get(cacheKey);

        // Requires the current page to be an HTML fee page, a cached order marked as a lock page,
        // and a positive required read time.
        boolean isLockPage = layoutCore.isHtmlFeePageCur() && order != null && order.isLockPage();
        boolean hasRequiredTime = UnlockMoreManager.getInstance().getRequiredReadTime() > 0;

        return isLockPage && hasRequiredTime;
    }

    private boolean isDictPluginInstalled() {
        return dictPlugin2 != null
                && FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta")
                && dictPlugin2.isInstall(0d, false);
    }

    private boolean isLastPageIndex(int pageIndex) {
        int totalPages = book.getTotalPages();
        int readFlag = getReadFlag();
        // Uses whichever is larger, readFlag or the page count: with 10 pages and readFlag 12 the
        // last index is 11; with readFlag 8 it is 9.
        return readFlag > totalPages ? pageIndex == (readFlag - 1) : pageIndex == (totalPages - 1);
    }

    private boolean isGiftPageCurrent() {
        AbsBook currentBook = book;
        String cacheKey = bookId2 + (currentBook.getChapterIndex() + 1);
        ReadOrder order = BookBrowserPresenter.readOrderCache.get(cacheKey);

        // Same key and checks as isLockPageCurrent, but tests the order's gift-page flag instead.
        boolean isGiftPage = layoutCore.isHtmlFeePageCur() && order != null && order.isGiftPage();
        boolean hasRequiredTime = UnlockMoreManager.getInstance().getRequiredReadTime() > 0;

        return isGiftPage && hasRequiredTime;
    }

    private boolean hasPendingUrl() {
        return !TextUtils.isEmpty(bookTitle);
    }

    final boolean hasNeedDownChapter() {
        // When the read-end view is not visible this is always true; otherwise the book is asked
        // whether it has chapters to download.
        return isReadEndVisible() ? Util.hasNeedDownChap(book) : true;
    }

    /**
     * At the start means chapter index and page index are both at or below zero and there is no
     * previous page.
     */
    private boolean isAtBookStart() {
        return layoutCore != null && layoutCore.getChapIndexCur() <= 0
                && layoutCore.getPageIndexCur() <= 0
                && !layoutCore.hasPrevPage();
    }

    private boolean canShowGiftReward() {
        if (giftRewardsManager == null) {
            LOG.D("GiftRewardsManager", "礼物管理类为空，未开书成功，未初始化");
            return false;
        }
        if (!giftRewardsManager.isConfigGiftRewards()) {
            LOG.D("GiftRewardsManager", "本书:" + getBookName() + ",id:" + getBookId4() + ",未配置打赏");
            return false;
        }
        return true;
    }

    private boolean isImmersiveMode() {
        return ConfigMgr.getInstance().getReadConfig().isImmersive();
    }

    private boolean isNewBookNotInShelf() {
        // The database is queried only when the book and its item exist; a null row means the book
        // is not on the shelf.
        BookItem bookItemDB = null;
        if (book != null && book.getBookItem() != null) {
            bookItemDB = DBAdapter.getInstance().queryBookIDWithoutPath(book.getBookItem().mBookID, book.getBookItem().mFile);
        }

        // Also requires shelf checking to be enabled, the book to be created, and the free-chapter
        // check not yet done.
        return shelfCheckEnabled && book != null && book.isCreated() && !isFreeChapterChecked && bookItemDB == null;
    }

    private boolean isExemptTipShownToday() {
        // The flag key is built per day from the server time, or the phone time as fallback, so a
        // new date starts with false.
        long serverTime = PluginRely.getServerTimeOrPhoneTime();
        String todayDate = AdUtil.getDate(serverTime);
        return SPHelperTemp.getInstance().getBoolean("sp_key_show_exempt_ad_time_tip_" + todayDate, false);
    }

    private void insertNativeAdItem() {
        JNIAdItem jniAdItem = createDetailAdItemLifeCycle();
        layoutCore.insertAdItemInCurtPage(new JNIAdItem[]{jniAdItem});
    }

    /**
     * Does nothing unless readTimer exists. It logs the current accumulated duration before
     * deciding whether to start.
     */
    private void startReadTiming(long fixDelayPause) {
        if (readTimer != null) {
            LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]", "当前计时正在进行，调用了start,此时阅读累计计时--" + readTimer.getReportedDuration() + "--isInReading: " + readTimer.isInReading() + (readTimer.isInReading() ? " 逻辑不会真正触发Start " : " ") + "---fixDelayPause is : " + fixDelayPause);
            // While adRequestAllowed is true, timing is held back; the log ties this to onResume
            // not having run yet.
            if (adRequestAllowed) {
                LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]", "当前页面还没有执行onResume，不能开始执行计时");
                return;
            }
            lastStartTime = System.currentTimeMillis();
            readTimer.setBookId(getBookIdText()).setBookType(bookType2).addChapterId(String.valueOf(getChapterNumber())).setSourceType(book.getBookItem().mBookSrc);
            altReadTimer.setBookId(getBookIdText()).setBookType(bookType2);
            readTimer.start();
            tryStartReadAndTtsListenDuration();
            initReadHandler();
            // Any pending 210001 message is removed before a new one is sent, so only one stays
            // queued.
            readHandler.removeMessages(210001);
            // A pause between 1 and 24,999 ms shortens the delay: 10,000 gives 15,000. Zero,
            // negative values or 25,000 and above fall back to the full 25,000.
            if (fixDelayPause > 0L && fixDelayPause < 25000L) {
                long delay = 25000L - fixDelayPause;
                LOG.D(LOG.DJ_APM_READ_DURATION, "发送延迟消息，延迟时间：" + delay);
                readHandler.sendEmptyMessageDelayed(210001, delay);
            } else {
                LOG.D(LOG.DJ_APM_READ_DURATION, "发送延迟消息，延迟时间：25000");
                readHandler.sendEmptyMessageDelayed(210001, 25000L);
            }
        }
    }

    /**
     * Opens the VIP page with the unlock page source. The coin variant also sets "ab" and passes
     * the book and real chapter ids.
     */
    final void reportUnlockEvent(String detailSource, boolean isCoin) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_page_source", "book_content_unlock");
        bundle.putString("event_source_detail", detailSource);
        if (isCoin) {
            bundle.putBoolean("ab", true);
            bundle.putInt("bookId", getBookId4());
            bundle.putInt("chapterId", getRealChapterId());
        }
        AppVipHelper.getInstance().openVipPage(0, false, -1, bundle);
    }

    /**
     * Re-applies the highlight color for the given index, passing true.
     */
    private void reloadPage(int index) {
        applyHighlightColor(index, true);
    }

}
