/*
 * Runs the side tasks of the reading screen around the layout engine. It decides whether the
 * read-end banner ad is shown, opens the pay page at the first chapter that still needs buying,
 * offers to delete a serialized book's cached chapter files, and re-lays out a chapter after a
 * switch. Most methods read the shared fields book, layoutCore, adProxy and readTimer, so these
 * must be set before the methods run. showReadEndAd is a chain of early-return checks, and every
 * exit ends with applyAdBannerHeight. openFeePage builds an order URL from the current chapter and
 * starts the pay activity with request code 4096.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.graphics.RectF;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;
import com.dj.qinxian.R;
import com.dj.qinxian.vip.VipExpiredTitleManager;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperBook;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.ad.ADConst;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.ValviVioBook;
import com.torbedor.iReader.read.task.ReadTaskHelper;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.TaskUiListener;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.read.ui.manager.NoAdChapterManager;
import com.torbedor.iReader.read.ui.manager.RetainUsersManager;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowManager;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.bookCityWindow.StringDataListener;
import com.torbedor.iReader.ui.view.bookCityWindow.UrlHandler;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowActionHandler;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowCloseListener;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowStateListener;
import com.torbedor.iReader.ui.view.bookCityWindow.WindowWebView;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.WindowControl;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, ReadBrowserCallback {

    /**
     * Log tag for the debug-only messages written by showReadEndAd.
     */
    public static String               AD_READ_END_VIEW_MAIN  = "ad_read_end_view_main";
    public LayoutCore                  layoutCore;
    public AbsBook                     book;
    FeeListener                        bookEventHelper;
    /**
     * Sent as page_key in the click event that openFeePage fires.
     */
    String                             bookId2;

    private String                     openBookSource;

    private ChapterController chapterController;

    /**
     * When true, showReadEndAd hides the banner with reason code 14, before the page-ad rule is
     * checked.
     */
    private boolean batchBuying;

    /**
     * Set to true only on the chapter-download branch of openFeePage.
     */
    private boolean feeOrderStarted;
    private IAdView lannoRiaView;
    private AdProxy adProxy;
    private IAdView bannerAdView;

    private TaskUiListener readTaskManager;

    /**
     * recordPendingCode appends to this list without a null check, so the list must be assigned
     * before that method is called.
     */
    private List<Integer> adIdList;

    /**
     * Returns the stored rect itself, not a copy, so a caller that changes it also changes what
     * this fragment holds.
     */
    public RectF getHighlightRect() {
        return highlightRect;
    }

    /**
     * Null until onAdRectChanged first receives a non-null rect.
     */
    private RectF highlightRect;

    private IAdView adView3;
    private int actionCount;

    @Override
    public void onAdRectChanged(RectF rectF) {
        // A null rect is ignored and the previous value is kept. An equal rect skips the
        // allocation. Storing a copy means later changes the caller makes to its own rect do not
        // reach this field.
        if (rectF != null && !rectF.equals(highlightRect)){
            highlightRect = new RectF(rectF);
        }
    }

    private Time            readTime2     = new Time();
    boolean                 brightnessChanged = false;
    boolean                 isLoadFinished = false;

    private final ReadTaskHelper readTaskHelper;
    private ReadDuration readTimer;
    private int acknowledgementsHeight;

    private CommonWindow commonWindow;
    private boolean chapterLoaded;
    private WindowWebView webView;
    private WindowStateListener cityWindowView;
    private UrlHandler cityWindowPanel;
    private StringDataListener bookCityWindow;
    private WindowActionHandler bookCityHelper;
    /**
     * Guard that limits the delete-content dialog to one showing per fragment instance.
     */
    private boolean chapterEndFlag;

    /**
     * The navigation bar is closed only when none of the four listed window ids is showing. If
     * mControl is null, nothing happens.
     */
    public void hideNavigationBarIfNeeded() {
        if (mControl != null) {
            if (!mControl.isShowing(900000001) && !mControl.isShowing(900000000)
                    && !mControl.isShowing(800000000) && !mControl.isShowing(900000004)) {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        }
    }

    /**
     * Each call builds a new CommonWindow and overwrites the commonWindow and webView fields. The
     * window is added hidden (8 is View.GONE) with match-parent params (-1) and registered under
     * key 4. The close listener removes whatever window the commonWindow field holds at the moment
     * it closes.
     */
    public void showCommonWebWindow(String url) {
        commonWindow = new CommonWindow(getActivity());
        commonWindow.setAnimType(3);
        commonWindow.setStateListener(cityWindowView);
        commonWindow.setCloseListener(new WindowCloseListener() {
            @Override
            public void onClose() {
                BookCityWindowManager.getInstance().removeWindow(4, BookBrowserFragment.this.commonWindow);
            }
        });
        (this.webView = commonWindow.getWebView()).setActionHandler(bookCityHelper);
        WindowWebView view = this.webView;
        view.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(view, url);
        BookCityWindowManager.getInstance().setUrlHandler(cityWindowPanel);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        commonWindow.setVisibility(8);
        getActivity().addContentView(commonWindow, params);
        BookCityWindowManager.getInstance().addWindow(4, commonWindow);
    }

    /**
     * The checks run in a fixed order: asset flag (reason 5), no-ad chapter (6), new-book
     * protection (7), batch buying (14), and then the page-ad rule. The first check that hits logs
     * its reason, hides the bottom ad and returns. Every path reapplies the banner height so the
     * layout matches the ad's visibility.
     */
    protected void showReadEndAd() {
        if(isReadEndFlagSet()) {
            if(PluginRely.isDebuggable()){
                LOG.I(AD_READ_END_VIEW_MAIN, "是资产");
            }
            LOG.APM_I(LOG.DJ_APM_BANNER , "资产");
            AdUtil.setNoLoadAdReason(adProxy, "READEND", 5);
            hideBottomAd();
            applyAdBannerHeight();
            return;
        }

        // The no-ad list is queried with the chapter index plus one; for example, index 4 queries
        // 5.
        if (NoAdChapterManager.getInstance().isNoAdChapter(book.getChapterIndex() + 1)) {
            if(PluginRely.isDebuggable()){
                LOG.I(AD_READ_END_VIEW_MAIN, "免章节广告readend");
            }
            LOG.APM_I(LOG.DJ_APM_BANNER , "免章节广告");
            AdUtil.setNoLoadAdReason(adProxy, "READEND", 6);
            hideBottomAd();
            applyAdBannerHeight();
            return;
        }

        // Passes both the reported read duration and today's duration for this book; false means
        // the banner is hidden.
        boolean isAdWorkByBookShelfAndIsEnoughFreeTime = AdUtil.isShowAdByNewBookProtect(adProxy, "READEND", getBookId(),
                readTimer.getReportedDuration(), readTimer.getCurBookTodayReadDuration());
        if (!isAdWorkByBookShelfAndIsEnoughFreeTime) {
            if(PluginRely.isDebuggable()){
                LOG.I(AD_READ_END_VIEW_MAIN, "新书保护机制，隐藏广告");
            }
            LOG.APM_I(LOG.DJ_APM_BANNER , "新书保护机制");
            AdUtil.setNoLoadAdReason(adProxy, "READEND", 7);
            hideBottomAd();
            applyAdBannerHeight();
            return;
        }

        if (batchBuying) {
            if(PluginRely.isDebuggable()){
                LOG.I(AD_READ_END_VIEW_MAIN,"书籍介绍页，隐藏广告");
            }
            LOG.APM_I(LOG.DJ_APM_BANNER , "书籍介绍页");
            AdUtil.setNoLoadAdReason(adProxy, "READEND", 14);
            hideBottomAd();
            applyAdBannerHeight();
            return;
        }

        // Reached only when every guard above has passed; the result alone decides between showing
        // and hiding.
        boolean isShowAd = AdUtil.isShowPageAd(adProxy, "READEND", getDefaultViewType(), readTimer.getTodayReadDuration());
        if(PluginRely.isDebuggable()){
            LOG.I(AD_READ_END_VIEW_MAIN,"底部 banner是否显示isShowAd="+isShowAd);
        }

        if (isShowAd) {// 是否显示底部的广告
            showAdReadEnd();
        } else {
            hideBottomAd();
        }
        applyAdBannerHeight();
    }

    /**
     * Falls back to 62dp, in pixels, when no banner view exists; otherwise AdUtil picks the
     * height, given that fallback.
     */
    public float getBannerAdHeight(){
        float defaultValue=Util.dipToPixel4(62.0F);
        if (bannerAdView==null){
            return defaultValue;
        }
        return AdUtil.getAdHeight(bannerAdView,defaultValue);
    }

    /**
     * Same pattern as getBannerAdHeight, with a 182.67dp fallback for the read-end ad view.
     */
    public float getReadEndAdHeight(){
        float defaultValue=Util.dipToPixel4(182.67F);
        if (lannoRiaView==null){
            return defaultValue;
        }
        return AdUtil.getAdHeight(lannoRiaView,defaultValue);
    }

    /**
     * Both must hold: the new-user task is enabled and the end view may still be shown today.
     */
    public boolean canShowNewUserRmbEndView() {
        return readTaskHelper.isNewUserTaskEnabled() && Util.isNewUserRMBChapterEndViewCanShowToday();
    }

    public int getAcknowledgementsHeight(){
        return acknowledgementsHeight;
    }

    /**
     * Forwards the payment outcome to adView3, together with the current actionCount.
     */
    public void onPayResult(String orderId, boolean result, String type) {
        AdUtil.transactPayResult(adView3, orderId, result, type, actionCount);
    }

    /**
     * Whatever its name suggests, this only asks the VIP-expired title manager to fetch its title.
     */
    public void resetNewUserTask() {
        VipExpiredTitleManager.getInstance().fetchTitle();
    }

    public void fetchNewUserTask(boolean isNeedReset) {
        // Tasks are fetched only when the book identifier passes isValidTimeStamp; otherwise the
        // identifier and Device.CUSTOMER_ID are logged and nothing is requested. The task codes
        // passed are a fixed list.
        if (isValidTimeStamp(getBookIdentifier())) {
            LOG.D(ADConst.REWARD_NO_AD_TAG,"fetcherReadTask >>  开始请求新人任务弹窗 ！ ");
            ReadTaskManager.getInstance().fetchTasks(readTaskManager, isNeedReset, openBookSource, getBookId(), 1006, 1007, 1021, 1020, 14, 1037);
        } else {
            LOG.D("ReadTaskManager", "fetcherReadTask: bookId无效: " + getBookIdentifier() + "--渠道号："+ Device.CUSTOMER_ID);
        }
    }

    /**
     * Returns early when the dialog was already shown, when the per-book preference flag is absent
     * or false, when the host is not an ActivityBase, or when the book is not a serialized EPUB or
     * is a fine book.
     */
    public void checkDeleteContentDialog() {
        if (chapterEndFlag) {
            return;
        }
        if (!SPHelperBook.getInstance().getBoolean("chapter_content_delete_dialog" + getBookId(), false)) {
            return;
        }
        if (getActivity() == null || !(getActivity() instanceof ActivityBase)) {
            return;
        }
        if (!(book instanceof ValviVioBook) || book.isFineBook()) {
            return;
        }
        // The flag is set before the dialog is built, so later calls return at the first check
        // whatever the user picks.
        chapterEndFlag = true;
        AlertDialogController alert = ((ActivityBase) getActivity()).getAlertDialogController();
        ViewGroup v2 = (ViewGroup) View.inflate(getActivity(), R.layout.delete_content_check, null);
        Util.applyAlertDialogCenterMargin(v2);

        TextView text = (TextView) v2.findViewById(R.id.delete_content_show);
        text.setText(R.string.read_chap_error_delete_content);

        CheckBox checkBox = (CheckBox) v2.findViewById(R.id.delete_source_checkbox);
        // By the time this click runs, the checkbox has already toggled, so isChecked is the new
        // state and "unshow" is reported when it has just become checked.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    reportReadingClick("unshow");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The container toggles the box by hand. isChecked is read before the toggle, so false
        // here means the box is about to become checked.
        v2.findViewById(R.id.checkbox_container).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (!checkBox.isChecked()) {
                    reportReadingClick("unshow");
                }
                checkBox.setChecked(!checkBox.isChecked());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Button 1 is ignored, 11 confirms, and any other value counts as cancel.
        alert.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object objValue) {
                if (which != 1) {
                    if (which == 11) {
                        // The reader is finished first, and then every .zycp file in the book's
                        // serialized directory is deleted.
                        finish();
                        File bookPath = new File(PATH.getValviVioBookDir(getBookId()));
                        if (bookPath.isDirectory()) {
                            File[] zipFiles = bookPath.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    return !TextUtils.isEmpty(filename) && filename.endsWith(".zycp");
                                }
                            });
                            for (File temp : zipFiles) {
                                temp.delete();
                                if (bookPath.isFile() && bookPath.exists()) {
                                    bookPath.delete();
                                }
                            }
                        }
                        // Removing the key after a confirm stops the dialog being offered again
                        // for this book.
                        SPHelperBook.getInstance().removeKey("chapter_content_delete_dialog" + getBookId());
                        reportReadingClick("confirm");
                    } else {
                        // On cancel the key is kept, so the dialog can return, unless the checkbox
                        // was ticked.
                        if (checkBox.isChecked()) {
                            SPHelperBook.getInstance().removeKey("chapter_content_delete_dialog" + getBookId());
                        }
                        reportReadingClick("cancel");
                    }
                }
            }
        });
        alert.showDialogSingle(getActivity(), v2, APP.getString(R.string.ask_tital), APP.getString(R.string.btn_cancel),
                "", APP.getString(R.string.btn_ok), false, true);
        // Marks a global dialog as on screen so other code reading this field can see it.
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    public void showUpdateTtsDialog() {
        APP.showDialog_custom(getString(R.string.ask_tital), getString(R.string.dict_dlg_has_update_message), R.array.alert_btn_tip_update_tts,
                new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int which, Object objValue) {
                        // Only button 11 starts the DICT plugin; every other choice just closes
                        // the dialog.
                        if (which != 1) {
                            if (which == 11) {
                                Plugin.startPluginDICT(getActivity());
                            }
                        }
                    }
                }, true, null);
    }

    public void recordPendingCode(int taskCode) {
        // Codes 1, 1008 and 1006 are skipped; any other code is appended, duplicates included.
        if(taskCode != 1 && taskCode != 1008 && taskCode != 1006){
            adIdList.add(taskCode);
        }
    }

    /**
     * prepareChapter runs at once, while the ad refresh and relayout are posted to the application
     * handler and run after the current message. The posted work is skipped if the fragment has
     * lost its activity, and any exception it throws is dropped.
     */
    public void reloadChapterAfterSwitch(){
        prepareChapter(book.getChapterIndex());
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                try {
                    refreshAdsPage();
                    layoutCore.reloadChapterPatchItem(false);
                    requestBookLayout();
                } catch (Exception e) {}
            }
        });
    }

    public void onUnlockSuccess(int type, int chapterIndex){
        // The static readOrders cache is shared across instances and is cleared, so orders are
        // looked up again after an unlock.
        HashMap<String, ReadOrder> readOrders = BookBrowserPresenter.readOrders;
        if (readOrders != null){
            readOrders.clear();
        }
        // Type 30 does not mark content as unlocked; every other type does.
        if (type != 30){
            RetainUsersManager.getInstance().markContentUnlocked();
        }
        LOG.D("membership_account","进入requestUnlockStatusAfterSuccess函数");
        requestUnlockStatus(getBookId());
        downloadChapter(chapterIndex,false);
    }

    public void openFeePage(int type,boolean isDownload) {
        // A net type of -1 is treated as offline: a toast is shown and no page opens.
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        final int open_type = 1;
        Intent intent = new Intent(getActivity(), ActivityFee.class);
        intent.putExtra("start_from", open_type);// 从阅读器里打开的支付页面
        intent.putExtra("FullScreen", false);
        String feeUrl;
        int bookId = getCurrentBookId();
        // The first branch scans chapter files on disk; the second asks the serialized book which
        // chapters are missing.
        if (!isChapterDownloading()) {
            // 1.拿到当前的章节
            int chapId = core.getPositionChapIndex(layoutCore.getPosition()) + 1;

            String chapDirPath = PATH.getChapDir();
            File chapFile = new File(chapDirPath);
            // If the chapter directory does not exist, a failure toast is shown and the pay page
            // is not opened.
            if (!chapFile.exists()) {
                APP.showToast(APP.getString(R.string.pack_accept_fail));
                return;
            }

            // 如果当前的章节已经被删除，则自动跳转到付费界面缺失的第一章
            for (int i = chapId; i < book.getTotalPages(); i++) {
                String str3 = PATH.getChapPathName(bookId, i);
                LOG.I("LOG", "bookID:" + bookId + " chapID:" + i);
                // chapId advances in step with i past every chapter that is not missing, or is
                // missing but has a file on disk. Example: starting at 3 with chapters 3 and 4
                // present and 5 missing without a file gives chapId 5.
                if (!layoutCore.isMissingChap(i) || (layoutCore.isMissingChap(i) && new File(str3).exists())) {
                    chapId++;
                } else {
                    break;
                }
            }

            // This branch sends chapId plus one as cid, so the example above requests cid 6.
            feeUrl = URL.URL_PACKORDER + "&" + "bid=" + bookId + "&cid=" + (chapId + 1) + "&pk="
                    + "client_bkOrder" + "&pca=ReadMenu" + "&" + "vBuy=" + type;
        } else { // 分章模式下订购

            // 1.判断章节是否已经被删除
            int chapId = book.getChapterIndex() + 1;
            if (layoutCore.isHtmlFeePageCur())// 章节订阅
                chapId = book.getChapterIndex() + 1;
            // isChapterMissing is queried with i minus one. Example: chapter index 2 gives chapId
            // 3; if index 2 is present, chapId becomes 4; if index 3 is missing, the loop stops
            // and cid is 4.
            for (int i = chapId; i < book.getTotalPages(); i++) {
                if (((ValviVioBook) book).isChapterMissing(i - 1)) {
                    break;
                } else {
                    chapId++;
                }
            }

            feeOrderStarted = true;
            String pkName = isDownload ? "client_downchapter" : "client_bkOrder";
            feeUrl = URL.URL_PACKORDER + "&bid=" + bookId + "&cid=" + chapId + "&pk=" + pkName
                    + "&pca=ReadMenu" + "&vBuy="+ type;
        }
        // The data listener is registered before the pay activity starts, so results from its
        // window can reach this fragment.
        BookCityWindowManager.getInstance().setDataListener(this.bookCityWindow);

        intent.putExtra("feeUrl", feeUrl);
        // Result code 4096 identifies this pay request when onActivityResult returns.
        startActivityForResult(intent, 4096);
        Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
        // Reports a buy click from the reading page, keyed by bookId2.
        Map<String, String> param = new ArrayMap<>();
        param.put("page_type", "reading");
        param.put("page_key", bookId2);
        param.put("cli_res_type", "buy");
        BEvent.clickEvent(param, true, null);
    }

    public void recordChapterRecBook(){
        // Only positive book ids are recorded, with the book item and current read position
        // attached.
        if(getBookId()>0){
            ChapterRecBookManager.RecordBookInfo info = new ChapterRecBookManager.RecordBookInfo(getBookId(),getBookName(),null);
            info.setBookItem(book.getBookItem());
            info.setCurrentReadPosition(book.getPosition());
            ChapterRecBookManager.getInstance().recordInfo(info);
        }
    }


}
