/*
 * A reading-screen fragment that works with the native layout engine to put purchase and unlock
 * views into pages, react to DRM failures and start chapter-pack downloads. When a page reports an
 * ad slot, a ReadOrder is looked up from a key built from htmlFeeOrderKey and the slot's source
 * type. A matching order view is then attached to the page and remembered weakly in
 * orderViewCache, so a later call for the same slot can reuse it. DRM failures either start an
 * automatic chapter order or show a dialog. Several fields are shared across these paths, chiefly
 * currentChapterIndex2, autoVipChapter, bookOpened, batchBuying and drmStatusPending.
 */
package com.torbedor.iReader.read.ui;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import com.dj.qinxian.R;
import com.dj.qinxian.feeListener.ObservableSource;
import com.dj.qinxian.feeListener.StatusObserver;
import com.dj.qinxian.trace.TraceLogger;
import com.dj.qinxian.privilege.AppVipHelper;
import com.torbedor.iReader.Entrance.EntranceNavigator;
import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.fee.CartoonFeeManager;
import com.torbedor.iReader.core.valviVio.TaskKeyHelper;
import com.torbedor.iReader.core.valviVio.bean.ChapPackFeeInfo;
import com.torbedor.iReader.core.valviVio.bean.ChargingInfo;
import com.torbedor.iReader.core.valviVio.bean.DrmResultInfo;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.core.valviVio.task.PayToFreeHelper;
import com.torbedor.iReader.core.valviVio.task.NormeZaQueue;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.task.gold.view.BaseAnimProgressInterface;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowView;
import java.lang.ref.WeakReference;
import java.util.Map;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    private BaseAnimProgressInterface goldAnimProgress;
    private JNINavigationCallback navigationCallback;
    private View.OnKeyListener keyListener;
    public ConfigChanger configChanger;
    public LayoutCore layoutCore;

    public com.torbedor.iReader.read.Book.AbsBook book;
    /**
     * Decides what the DRM auto-order observer does after a successful order: if the book is not
     * open yet it only refreshes the layout, otherwise it asks for a new token.
     */
    boolean bookOpened;
    String debugInfo;
    private boolean batchBuying;
    private boolean isLoaded;
    /**
     * Compared with autoVipChapter to limit the VIP prompt to once per chapter, and with a slot's
     * source type to decide whether an unlock view reports that it was shown.
     */
    private int currentChapterIndex2;
    private BrowserDelegate browserDelegate;
    ReadPageController pageController;
    private OrderActionListener adPresenter;
    private FeeClickListener clickFeeListener;
    private AlertDialog alertDialog3;
    /**
     * Prefix of the keys into BookBrowserPresenter.readOrderMap; each slot appends its source type
     * plus one to it.
     */
    String htmlFeeOrderKey;
    /**
     * Cleared on every DRM dialog and set only when the DRM status is 3, the single-button case.
     */
    boolean drmStatusPending;

    private com.torbedor.iReader.read.ui.chap.ChapterController chapterController;

    /**
     * Last chapter for which the VIP order report ran; it stops repeated reports when the same
     * chapter's start page is laid out again.
     */
    private int autoVipChapter;
    private BookCityWindowView bookCityWindow;
    /**
     * Keyed by adDataSourceType and overwritten on each insert; weak references let detached views
     * be collected instead of being held by the cache.
     */
    private SparseArray<WeakReference<OrderViewProvider>> orderViewCache;


    private void showAdOrderView(PageView pageView, final JNIAdItem adItem) {
        // Example: with source type 2 the key is htmlFeeOrderKey followed by "3"; when no order is
        // stored under it, nothing is added to the page.
        String htmlFeeOrderKey = this.htmlFeeOrderKey + (adItem.adDataSourceType + 1);
        ReadOrder readOrder = BookBrowserPresenter.readOrderMap.get(htmlFeeOrderKey);
        if (readOrder != null) {
            boolean faAdAbTest = ABTestUtil.needPayBookToVipBook();
            ChargingInfo chargingInfo = readOrder.chargingInfo;
            boolean showVipBtnStyle = false;
            if (chargingInfo != null) {
                showVipBtnStyle = chargingInfo.showVipBtnStyle();
            }
            OrderViewProvider orderView;
            // The VIP-style view is used only when the A/B switch is on and the charging info asks
            // for the VIP button; a missing chargingInfo always gives the plain order view.
            if (faAdAbTest && showVipBtnStyle) {//vipab
                orderView = getOrderViewForAd(adItem, readOrder);
            } else {
                orderView = obtainOrderView(adItem, readOrder);
            }
            if (isSecondPageType()) {
                applyBottomPadding(orderView.getView());
            }
            int adPageIndex = pageView.pageIndex.ordinal();
            if (adPageIndex == 0) {//起始页插入才进行弹窗检查，对比abtest
                if (faAdAbTest && showVipBtnStyle) {//vipab
                    boolean isAutoOpen = APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityFee;
                    boolean isNeedVip = !AppVipHelper.getInstance().isVip(true, true);
                    // All four must hold: the user is not VIP, the current page is an HTML fee
                    // page, the fee activity is not already in front, and this chapter has not
                    // been handled yet.
                    if (isNeedVip && layoutCore.isHtmlFeePageCur() && !isAutoOpen && autoVipChapter != currentChapterIndex2) {
                        LOG.I("handleHtmlOrder", "autoOpenVip");
                        // Recorded before the report so that later layouts of the same chapter
                        // skip it.
                        autoVipChapter = currentChapterIndex2;
                        reportVipReadOrder(readOrder);
                    }
                }
            }
            pageView.addView(orderView.getView());
            // The entry is replaced even when the view was reused, so the cache always points at
            // the view now on the page.
            orderViewCache.put(adItem.adDataSourceType, new WeakReference<>(orderView));
        }
    }

    /**
     * Returns true when a read ad was shown or the read-end flag is set; only when no ad is shown
     * does it queue a chapter unlock check 300 ms later for chapterIndex.
     */
    private boolean loadChapterDelayed(final int chapterIndex) {
        boolean shownAD = shouldShowReadAd(false);
        if (!shownAD) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppVipHelper.getInstance().checkChapterUnlock(0, false, chapterIndex);
                }
            }, 300);
        }
        return shownAD || isReadEndFlagSet();
    }

    private void handleDrmError(final DrmResultInfo info) {
        APP.hideProgressDialog();
        // While a chapter is downloading and the book is set to auto-order, the order is placed
        // silently and no dialog is shown; the early return below keeps the two paths apart.
        if (isChapterDownloading() && CartoonFeeManager.isAutoOrder(info.bookId)) {
            StatusObserver statusObserver = new StatusObserver() {
                @Override
                public void update(ObservableSource o, boolean isInsert, Object data) {
                    APP.hideProgressDialog();
                    // isInsert is the success flag; on failure auto scroll stops and the layout
                    // core is told the chapter download failed.
                    if (isInsert) {
                        if (!bookOpened) {
                            refreshPageLayout();
                        } else if (book != null && book.getBookItem() != null) {
                            requestDrmToken(book.getBookItem().mBookID, info.chapterId, true);
                        } else {
                            debugInfo = "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder";
                            onDownloadChapterFinish(info.bookId, info.chapterId, false);
                            refreshFeeHtml(info.chapterId);
                        }
                    } else {
                        layoutCore.onStopAutoScroll();
                        layoutCore.notifyDownLoadChapFinish(false);
                    }
                }
            };
            TraceLogger.getInstance().log("chapFee,handleDrmErrorNeedBuy,isAutoOrder,bookId=" + info.bookId + ",chapter=" + info.chapterId);
            // Whether the chapter is already covered by an order is worked out first and passed
            // with the read-end flag to the auto-order request.
            boolean isOrder = checkChapterFee(info.chapterId, getCurrentBookItem(), false);
            PayToFreeHelper.getInstance().autoOrderChapter(info.bookId, info.chapterId, statusObserver, isReadEndAllowed(), isOrder);
            return;
        }

        // Falls back to the generic invalid-user DRM message when the server message is null or
        // empty.
        String message = STR.isEmptyNull(info.msg) ? getString(R.string.tip_openbook_fail_drm_usr_invalid) : info.msg;
        // The host activity must be an ActivityBase, or this cast throws ClassCastException.
        ActivityBase activityBase = (ActivityBase) getActivity();
        activityBase.getAlertDialogController().setListenerResult(new DrmErrorDialogListener(this, info));
        String strleft = getString(R.string.btn_cancel);
        String strcenter = "";
        String strright = getString(R.string.drm_error_dialog_positive);
        drmStatusPending = false;

        // Status 1 adds a neutral button beside cancel and positive; status 3 keeps only a single
        // positive button; any other status keeps cancel and positive.
        if (1 == info.mStatus) {
            strcenter = getString(R.string.drm_error_dialog_neutral);
        } else if (3 == info.mStatus) {
            strright = getString(R.string.drm_error_dialog_single_btn);
            drmStatusPending = true;
            strleft = "";
            strcenter = "";
        } else {
            if (!bookOpened) {
                book.getBookItem().isMagazine();
            }
        }
        // Exposure event for the DRM dialog; the message type is sent as the resource ID.
        Map<String, String> extra = new ArrayMap<String, String>();
        extra.put("page_type", "reading");
        extra.put("page_key", getBookIdString());
        extra.put("page_name", getBookName());
        extra.put("cli_res_type", "expose");
        extra.put("cli_res_id", String.valueOf(info.msgType));
        extra.put("cli_res_name", "drm弹窗");
        BEvent.showEvent(extra, true, null);
        activityBase.getAlertDialogController().showDialog(activityBase, message,
            getString(R.string.ask_tital), strleft, strcenter, strright, true, false);
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    //获取Unlock View
    private UnlockOrderView getUnlockOrderView(final JNIAdItem adItem, ReadOrder readOrder) {
        // A cached view is reused only when it is an UnlockOrderView; a view of any other type in
        // that slot is ignored and a new one is built.
        View orderView = findCachedOrderView(adItem.adDataSourceType);
        UnlockOrderView unlockOrderView = null;
        if (orderView instanceof UnlockOrderView) {
            unlockOrderView = (UnlockOrderView) orderView;
        }
        if (unlockOrderView == null) {
            unlockOrderView = new UnlockOrderView(getContext());
            // Listeners and the button callback are attached only when the view is created; a
            // reused view keeps the ones it was given then.
            unlockOrderView.setFeeClickListener(clickFeeListener);
            unlockOrderView.setOrderActionListener(adPresenter);
            unlockOrderView.setOnButtonClickRunnable(new Runnable() {
                @Override
                public void run() {
                    LOG.D("[REWARD_MID_DRAW_VIDEO]", "点击付费页面的功能按钮，尝试销毁中插！！！");
                    tryDestroyMidDrawAd();
                    tryDestroyPageAdWall();
                }
            });
            if (PluginRely.isDebuggable()) {
                LOG.D("GZGZ_FEE", "获取UnlockOrderView: 新建view：" + " " + adItem.adDataSourceType + "--当前章节是：" + currentChapterIndex2);
            }
        } else if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "获取orderView: 复用view ：" + " " + adItem.adDataSourceType + "--当前章节是：" + currentChapterIndex2);
        }
        final UnlockOrderView orderViewRef = unlockOrderView;
        // Set again on every call so that the callback holds the current adItem; onShown fires
        // only when the slot's source type equals the current chapter at show time.
        unlockOrderView.setOnShowRunnable(new Runnable() {
            @Override
            public void run() {
                if (currentChapterIndex2 == adItem.adDataSourceType) {
                    orderViewRef.onShown(getBookId(), currentChapterIndex2);
                }
            }
        });
        unlockOrderView.setReadOrder(readOrder);
        unlockOrderView.updateTheme(getBackgroundTag(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath()));
        applyBottomPadding(unlockOrderView);
        // A View can have only one parent, so a reused view is detached first; otherwise adding it
        // to the new page throws IllegalStateException.
        ViewParent vp = unlockOrderView.getParent();
        if (vp instanceof ViewGroup) {
            ((ViewGroup) vp).removeView(unlockOrderView);
        }
        return unlockOrderView;
    }

    final void openBookBbs() {
        // The work is posted 250 ms later, and book must still be non-null when it runs.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayMap<String, String> arrayMap = new ArrayMap<String, String>();
                arrayMap.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                arrayMap.put("bid", String.valueOf(book.getBookItem().mBookID));
                // The event's chapter field is the layout core's zero-based index plus one, while
                // the URL uses getChapterNumber().
                arrayMap.put("cid", String.valueOf(layoutCore.getChapIndexCur() + 1));
                BEvent.event("bkmu14", arrayMap);
                int chapNum = getChapterNumber();
                String url = URL.URL_BOOK_BBS + book.getBookItem().mBookID + "&cid=" + chapNum + "&pk=client_readMenu";
                EntranceNavigator.openUrl(getActivity(), url, false, false);
            }
        }, 250);
    }

    private void requestChapPackDownload() {
        // Runs only during a batch purchase while a chapter download is in progress and a book is
        // loaded.
        if (!isChapterDownloading() || !batchBuying || book == null) {
            return;
        }
        String orderTaskId = TaskKeyHelper.getOrderKey(getBookIdString());
        // An order or auto-order task already queued for this book means the download will be
        // triggered elsewhere, so none is added here.
        if (NormeZaQueue.getInstance().getTask(orderTaskId) != null) {
            return;
        }
        String autoOrderTaskId = TaskKeyHelper.getAutoOrderKey(getBookIdString());
        if (NormeZaQueue.getInstance().getTask(autoOrderTaskId) != null) {
            return;
        }
        // first chapter from the current one that still needs downloading, or the chapter count if none
        int index;
        // Casting here requires book to be a ValviVioBook, or it throws ClassCastException.
        for (index = book.getCurChapIndex(); index < book.getChapterCount()
                && !((com.torbedor.iReader.read.Book.ValviVioBook) book).needDownloadChapter(index); index++) {
        }
        // Example: current index 4, chapters 4 and 5 already present, 6 missing gives a startIndex
        // of 7; with 10 chapters and none missing it gives 11.
        index++;
        ChapPackFeeInfo info = new ChapPackFeeInfo();
        info.bookId = getBookId();
        info.bookName = getBookName();
        info.startIndex = index;
        if (layoutCore != null && layoutCore.getBookProperty() != null) {
            // Left unset when there is no layout core or book property.
            info.hasToken = layoutCore.getBookProperty().bookHasToken();
        }
        String url = URL.URL_EBK3_KEY_DOWNLOAD + getBookIdString();
        url = URL.appendURLParam(url);
        PayToFreeHelper.getInstance().downloadChapPack(1, url, info, getChapterInfo(), getDownloadProgressListener());
    }

}
