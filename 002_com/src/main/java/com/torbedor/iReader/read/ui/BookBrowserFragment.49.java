/*
 * Connects a native page-layout engine to the Android reading screen. It answers engine callbacks
 * that ask for fee pages, page ads, end-of-chapter items and idea counts. It also passes hardware
 * keys through a fixed chain of overlays before the default handling. Key down and key up each
 * walk their own ordered list of menus, popups, the web view and ad views, and they stop at the
 * first one that consumes the event, so the order decides which layer wins. Volume keys taken by
 * the key listener set paired flags on press and on release. A multi-window change closes the
 * menus and tells open dialogs the new mode.
 */
package com.torbedor.iReader.read.ui;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.bookshelf.manager.EndChapterRecommendedManager;
import com.torbedor.iReader.bookshelf.ui.view.GuideView;
import com.torbedor.iReader.bookshelf.ui.view.IdeaGuideView;
import com.torbedor.iReader.idea.ChapterCommentDialog;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.ValviVioBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.chapter.ChapterRecommendBean;
import com.torbedor.iReader.read.ui.bean.FeeInfo;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.read.ui.manager.ChapUnlockManager;
import com.torbedor.iReader.core.fee.CartoonFeeManager;
import com.torbedor.iReader.voice.media.VoicePlayerManager;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowManager;
import com.torbedor.iReader.crashcollect.CrashReporter;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import java.util.Arrays;

/**
 * Holds the engine handle, the open book and every overlay that can claim a key; the handlers
 * null-check each field first, so any overlay left null is simply skipped.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader,  ReadBrowserCallback {

    public LayoutCore layoutCore;
    /**
     * Read by the fee and ad callbacks; once the fine-book check passes, onLoadFeeHtml casts it to
     * ValviVioBook, so fee handling expects that type.
     */
    public AbsBook book;

    private NightShadowBookBrowserFrameLayout frameLayout;

    private GalleryManager galleryManager;
    private BrowserMenuBar bookBrowserHelper;
    private WindowWebView webView;
    private CommonWindow commonWindow;

    /**
     * Consulted first on key up and third on key down, and dismissed when multi-window mode
     * changes.
     */
    private ReadPanelController galleryManager2;

    /**
     * 引导
     */
    private GuideView guideView;
    /**
     * Gets key-down events only while isShowing() is true.
     */
    private RetentionPop chapDownloadManager;
    private AdViewHelper adViewHelper;
    /**
     * This and the other two IAdView fields are cast to View before key dispatch, so any
     * implementation placed here must also be a View or the cast throws.
     */
    private IAdView adView3;
    private IAdView floatAdView;
    private IAdView readEndAdView;
    private IdeaGuideView ideaGuideHint;
    private IdeaGuideView ideaGuideView;
    private ChapterCommentDialog chapterEditDialog;
    IdeaDialog alertDialog2;
    private ChapterController chapterController;
    /**
     * 章后推荐
     */
    private EndChapterRecommendedManager recommendManager;
    /**
     * Decides in onLoadFeeHtml whether the per-chapter path or the feeUnit-checked path runs.
     */
    private FeeInfo lannoRiaBean;
    private View.OnKeyListener mKeyListener;

    // 音量键在按下/抬起时被处理的标记
    private boolean isPageAdFlagged;
    /**
     * Set together with isPageAdFlagged when mKeyListener consumes a volume key on press.
     */
    private boolean hasPendingReset2;
    /**
     * Set together with hasPendingReset when mKeyListener consumes a volume key on release.
     */
    private boolean isLannoRiaShown;
    private boolean hasPendingReset;

    public MotionEvent lastMotionEvent2 = null;

    @Override
    public void onEpubFontSwitchRefresh(boolean isNewConfig) {
        // The engine flag is forwarded only once layoutCore exists; both branches pass the same
        // isNewConfig value.
        if (layoutCore != null) {
            if (book instanceof ValviVioBook && book.isFineBook()) {
                layoutCore.setIsMainTextUseSystemFont(isNewConfig);
            } else {
                layoutCore.setIsMainTextUseSystemFont(isNewConfig);
            }
        }

        // Records a font click event whose ext map holds type "open" when isNewConfig is true and
        // "close" when it is false.
        EventMapData data = new EventMapData();
        data.page_type="font";
        data.cli_res_type="font_change";
        SimpleArrayMap<String, Object> kv = new ArrayMap<>();
        kv.put("type", isNewConfig?"open":"close");
        data.ext = kv;
        Util.clickEvent(data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LOG.I("REWARD_MID_DRAW_VIDEO", "====== onKeyDown ===== ");
        // Returning false here, and in the TTS check below, means no overlay, listener or super
        // handler sees the key while that playback is active.
        if (VoicePlayerManager.getInstance().getPlayState() == 3) {
            return false;
        }
        if (TtsPlayerHelper.isRunning()) {
            return false;
        }

        if (galleryManager != null && galleryManager.onKeyDown(keyCode, event)) {
            return true;
        }

        if (bookBrowserHelper != null && bookBrowserHelper.onKeyDown(keyCode, event)) {
            return true;
        }

        if (galleryManager2 != null && galleryManager2.onKeyDown(keyCode, event)) {
            return true;
        }

        if (chapDownloadManager != null && chapDownloadManager.isShowing()
                && chapDownloadManager.onKeyDown(keyCode, event)) {
            return true;
        }

        // Any key code, not just back, makes the web view go back once it has history.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        if (commonWindow != null && commonWindow.isShown()) {
            // Closes the shown window through the manager with the literal 4 rather than hiding it
            // directly.
            BookCityWindowManager.getInstance().closeWindow(4, commonWindow);
            return true;
        }

        if (floatAdView != null && ((View) floatAdView).onKeyDown(keyCode, event)) {
            return true;
        }

        if (adView3 != null && ((View) adView3).onKeyDown(keyCode, event)) {
            return true;
        }

        if (readEndAdView != null && ((View) readEndAdView).onKeyDown(keyCode, event)) {
            return true;
        }


        // A non-null adViewHelper is enough, with no showing check; while any of these hold,
        // volume keys are swallowed and never reach mKeyListener or super.
        if (guideView != null || adViewHelper != null ||
                (ideaGuideHint != null && ideaGuideHint.isShowing()) ||
                (ideaGuideView != null && ideaGuideView.isShowing())) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                return true;
            }
        }

        if (mKeyListener != null) {
            // The listener receives a null View, so it must not rely on its first argument.
            boolean result = mKeyListener.onKey(null, keyCode, event);
            if (result) {
                // Runs for every consumed key, before the volume flags are set.
                onKeyConsumed();
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    isPageAdFlagged = true;
                    hasPendingReset2 = true;
                }

                return result;
            }
        }

        // The search key opens the search window only when mControl has no window showing, and it
        // still falls through to super either way.
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            if (!mControl.hasShowWindow()) {
                showSearchWindow();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LOG.I("REWARD_MID_DRAW_VIDEO", "====== onKeyUp ===== " + keyCode);

        // Release uses a shorter chain than press: only this panel, floatAdView, adView3 and the
        // listener are asked, so a popup that consumed the press never sees the release.
        if (galleryManager2 != null && galleryManager2.onKeyUp(keyCode, event)) {
            return true;
        }

        if (floatAdView != null && ((View) floatAdView).onKeyUp(keyCode, event)) {
            return true;
        }

        if (adView3 != null && ((View) adView3).onKeyUp(keyCode, event)) {
            return true;
        }

        if (mKeyListener != null) {
            boolean result = mKeyListener.onKey(null, keyCode, event);
            if (result) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    isLannoRiaShown = true;
                    hasPendingReset = true;
                }
                return result;
            }
        }

        // A back release that reaches here is tracked as a physical-back click and is still passed
        // to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            trackChapterCommentClick("物理返回", "返回");
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * While this stays true the first guard in onLoadFeeHtml never fires; setting it false limits
     * fee pages to the chapter at book.getCurrentChapterIndex().
     */
    private boolean feeHtmlEnabled = true;

    /**
     * @param levelId 章节ID
     */
    @Override
    public JNIHtmlItem onLoadFeeHtml(int levelId) {
        LOG.I("GZGZ_FEE", "onLoadFeeHtml:" + levelId);
        // Each guard below returns null, which means no fee page for levelId.
        if (!feeHtmlEnabled && book.getCurrentChapterIndex() != levelId) {
            return null;
        }
        if (!isChapterDownloading()) {
            return null;
        }
        if (book.isFineBook()) {
            // 精品不加购买页
            return null;
        }
        // Asks the book whether this level needs a fee.
        if (!((ValviVioBook) book).isChapterNeedFee(levelId)) {
            return null;
        }
        if (CartoonFeeManager.isFeeExempt(book.getBookItem().mBookID)) {
            return null;
        }
        // Read mode 3 never gets a built fee page.
        if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
            return null;
        }
        // Dereferenced without a null check, so lannoRiaBean must be set before this callback
        // runs.
        boolean isChapFee = lannoRiaBean.isPayPerChapter();

        // Both branches end in the same presenter call; only the non-per-chapter branch first
        // checks feeUnit. Example: not per-chapter and lannoRiaBean.feeUnit 10 returns null;
        // feeUnit 5 with mPresenter.mFeeUnit 10 also returns null; any other case builds the page.
        if (isChapFee) {
            JNIHtmlItem result = mPresenter.loadFeeHtml(String.valueOf(book.getBookItem().mBookID), levelId);
            LOG.I("GZGZ_FEE", "mPresenter 返回的FeeHtml是否null " + (result == null));

            return result;
        } else {
            if (lannoRiaBean != null && lannoRiaBean.feeUnit == 10) {
                // 付费书全本购买，直接弹服务端订单，返回null进入服务端逻辑
                LOG.I("GZGZ_FEE", "mFeeInfo.mFeeUnit=10,付费书全本购买直接弹服务端订单");
                return null;
            } else if (mPresenter != null && mPresenter.mFeeUnit == 10) {
                // 付费书全本购买，直接弹服务端订单，返回null进入服务端逻辑
                LOG.I("GZGZ_FEE", "mPresenter.mFeeUnit=10,付费书全本购买直接弹服务端订单");
                return null;
            }

            JNIHtmlItem result = mPresenter.loadFeeHtml(String.valueOf(book.getBookItem().mBookID), levelId);
            LOG.I("GZGZ_FEE", "mPresenter 返回的FeeHtml是否null " + (result == null));

            return result;
        }
    }

    @Override
    public String onLoadInformationIdeaCountEvent(int position, float pageOffset, int bookCount, float drawBookCount) {
        int IdeaCount = 0;//章节想法数量
        // The count comes from getRealChapterId(), not from the position arguments; any exception
        // or missing idea manager leaves it at 0, so the engine gets "0".
        try {
            if (book != null && book instanceof BaseBook && ((BaseBook) book).getIdeaManager() != null) {
                IdeaCount = ((BaseBook) book).getIdeaManager().getChapterIdeaCount(getRealChapterId());
            }
        } catch (Exception e) {
        }

        return String.valueOf(IdeaCount);
    }

    @Override
    public JNIAdItem onLoadPageAdItem(int sourceId, int position, int advId, int advertId, RectF rectf, RectF failRectF, int type, boolean mcj) {
        // 章节末尾广告
        if (JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value == type
                && position == -1 && advId == 0) {
            // Only a page-end request with position -1 and advId 0 gets an item, which carries
            // adId 1 and echoes the requested type; every other request returns null.
            JNIAdItemLifeCycle result = new JNIAdItemLifeCycle();
            result.adId = 1;
            result.adType = type;
            return result;
        }
        return null;
    }

    /**
     * 页间广告
     *
     * @return 广告，当返回为null时，代表无广告
     */
    @Override
    public JNIAdItem[] onLoadPagePatchAdItem(int sourceId, int chapterPos, int paragraph, int offset, boolean mcj, boolean isLastChapter, boolean isPageUp) {
        // The whole body runs under this try; any exception is reported through CrashReporter and
        // the method returns null.
        try {
            // With the bottom hidden, ads are returned only in the chapter-detail case (chapterPos
            // 0, or -1 for a serial fine book, paragraph 0, book info present, not paging up)
            // while in TTS mode; both paths clear the touching state.
            if (isBottomHidden() && !(isInTtsMode()
                    && layoutCore != null
                    && (chapterPos == 0 || (chapterPos == -1 && layoutCore.getBookInfo() != null && layoutCore.getBookInfo().mIsSerialFineBook))
                    && paragraph == 0
                    && hasBookInfo()
                    && !isPageUp)) {
                setTouching(false);
                return null;
            }

            setTouching(false);
            // When the AB switch is off, the last page of the last chapter, or of an mcj chapter,
            // gets no page ads.
            if (!ABTestUtil.isShowPagePatchReadEnd() && (isLastChapter || mcj) && isLastPageIndex(chapterPos)) {
                return null;
            }

            JNIAdItem[] result = null;

            // The booleans mcj and isPageUp go into the bundle as ints through
            // AdUtil.booleanToInt.
            Bundle params = buildReadPageAdBundle(chapterPos, paragraph, offset, AdUtil.booleanToInt(mcj), AdUtil.booleanToInt(isPageUp));

            loadReadPageAdIfNeeded(params);
            // Unlock extras use the next chapter, chapterPos + 1, and are added only when paging
            // up inside an mcj chapter past paragraph 0.
            if (mcj && isPageUp && paragraph != 0) {
                params = ChapUnlockManager.getInstance().putUnlockExtras(params, getBookIdText(), layoutCore.getCatalogCount(), chapterPos + 1);
            }

            Bundle bundle = AdUtil.isShowReadPageAd(adView3, params);
            if (AdUtil.isShowReadPageAd(bundle)) {
                int[] jniAdItemIdArray = AdUtil.getJNIAdItemIdArray(bundle);
                int[] adViewIdArray = AdUtil.getJNIAdItemAdViewIdArray(bundle);
                if (jniAdItemIdArray != null) {
                    // The result length follows the id array; missing view ids default to 0.
                    // Example: ids {a, b, c} with view ids {x} give data sources x, 0, 0.
                    result = new JNIAdItem[jniAdItemIdArray.length];

                    for (int i = 0; i < jniAdItemIdArray.length; ++i) {
                        int rid = jniAdItemIdArray[i];
                        int adViewId = 0;
                        if (adViewIdArray != null && i < adViewIdArray.length) {
                            adViewId = adViewIdArray[i];
                        }

                        JNIAdItem item = new JNIAdItemLifeCycle();
                        item.adId = rid;
                        item.adDataSourceType = adViewId;
                        item.adType = JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value;
                        result[i] = item;

                        // An item with rid 1011 also hands isPageUp to
                        // AdUtil.setChapterEndAddChapterRecBook.
                        if (rid == 1011) {
                            AdUtil.setChapterEndAddChapterRecBook(isPageUp);
                        }
                    }
                }
            }

            // The same chapter-detail test as the bottom-hidden guard; here it decides whether a
            // detail item is appended.
            if (layoutCore != null
                    && (chapterPos == 0 || (chapterPos == -1 && layoutCore.getBookInfo() != null && layoutCore.getBookInfo().mIsSerialFineBook))
                    && paragraph == 0
                    && hasBookInfo()
                    && !isPageUp) {
                // 章节详情页广告
                boolean pn = layoutCore.isCatalogFirstThreadSafety(chapterPos, sourceId);
                // For a serial fine book, a first catalog entry whose current chapter name is
                // "版权信息" returns null, which also drops any page ads collected above.
                if (pn && layoutCore.getBookInfo() != null && layoutCore.getBookInfo().mIsSerialFineBook) {
                    String name = layoutCore.getChapterNameCur();
                    if (name != null && name.equals("版权信息")) {
                        return null;
                    }
                }

                // Grows the array by one through Arrays.copyOf and puts the detail item last; two
                // page ads give length 3 with the detail item at index 2.
                if (pn) {
                    if (result == null) {
                        result = new JNIAdItem[1];
                    } else {
                        result = Arrays.copyOf(result, result.length + 1);
                    }
                    JNIAdItem adItem = createDetailAdItemLifeCycle();
                    result[result.length - 1] = adItem;
                }
            }

            // The end-of-chapter recommendation is appended after everything else, only for paging
            // up inside an mcj chapter that is not on the last page, and only when the manager
            // wants one for chapterPos + 1.
            if (mcj && isPageUp && paragraph != 0 && !isLastPageIndex(chapterPos) && recommendManager != null) {
                ChapterRecommendBean rb = recommendManager.getRecommendBean();
                if (rb != null && rb.getHasBook() && recommendManager.isNeedChapterRecommend(chapterPos + 1)) {
                    if (result == null) {
                        result = new JNIAdItem[1];
                    } else {
                        result = Arrays.copyOf(result, result.length + 1);
                    }
                    JNIAdItem adItem = createEndChapterRecommendItem();
                    result[result.length - 1] = adItem;
                }
            }

            // A null result tells the engine that no ads go between these pages.
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(getHandler(), e);
        }

        return null;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        // Menus are dismissed before onMultiWindowChanged() runs; the dialogs below stay open and
        // are only told the new mode.
        if (galleryManager2 != null && galleryManager2.isShowing()) {
            galleryManager2.dismiss();
        }

        if (bookBrowserHelper != null && bookBrowserHelper.isShowing()) {
            bookBrowserHelper.dismiss();
        }

        onMultiWindowChanged();

        if (alertDialog2 != null && alertDialog2.isShowing()) {
            alertDialog2.setMultiWindowMode(isInMultiWindowMode);
        }

        if (chapterEditDialog != null && chapterEditDialog.isShowing()) {
            chapterEditDialog.onMultiWindowChanged(isInMultiWindowMode);
        }
    }

}
