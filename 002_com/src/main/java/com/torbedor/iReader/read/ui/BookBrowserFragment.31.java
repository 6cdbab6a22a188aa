/*
 * Part of the reading-screen fragment that drives a LayoutCore engine for an AbsBook.
 * checkCloudPosition compares the position held in a CloudBookInfo with both the engine's current
 * position and the book's stored position, and moves the reader to the cloud position when both
 * local positions compare below it. Several builders turn reading state into the Bundle handed to
 * AdUtil: the chapter index, durations from pageDurationTracker, and presenter progress and
 * ad-limit lookups. getOrderViewForAd reuses or rebuilds a ReadVipOrderView and themes it from
 * configChanger's render settings. The remaining helpers report clicks through BEvent and package
 * task data, and they expect layoutCore, pageDurationTracker, configChanger and mPresenter to be
 * set before they run.
 */
package com.torbedor.iReader.read.ui;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import com.dj.qinxian.R;
import com.dj.qinxian.tts.TtsPageLauncher;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.cloud3.vo.CloudBookInfo;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.OrderedItem;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.TtsNew.ui.view.ReadPercentSynchroView;
import com.torbedor.iReader.read.task.NewUsrGiftData;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.read.ui.manager.NoAdChapterManager;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.read.ReadTaskProgressProxy;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.DialogClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYShowListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import java.lang.ref.WeakReference;
import java.util.Map;

import kotlin.Triple;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, ReadBrowserCallback {


    /**
     * Layout engine for the open book; checkCloudPosition returns early while it is null, and the
     * ad bundle builder and every position jump go through it.
     */
    public LayoutCore layoutCore;
    public AbsBook book;
    private boolean adReady;
    private boolean stateFlag;
    /**
     * Compared with an ad's adDataSourceType in getOrderViewForAd; only when the two are equal is
     * the order view exposed.
     */
    private int catalogIndex;
    /**
     * Passed unchanged as the reading-progress argument of every ad bundle.
     */
    public float readProgress;
    /**
     * Passed to AdUtil together with the other reading state each time an ad bundle is built.
     */
    private boolean chapterChanged;

    private ReadTaskProgressProxy readTaskProxy;
    /**
     * Supplies today's total read time, this book's read time today, and the reported duration
     * used to work out the book's total read time in the ad bundle.
     */
    private ReadDuration pageDurationTracker;
    private ChapterController chapterListView;
    /**
     * Any non-zero value makes checkCloudPosition skip the jump to the cloud position; the log
     * text there describes it as a chosen-chapter jump.
     */
    private int bookType;
    /**
     * While a chapter download is in progress, the cloud check returns early until this is true.
     */
    private boolean isCatalogLoaded;
    /**
     * Listeners keyed by an ad's adDataSourceType; an entry is removed when its order view has to
     * be rebuilt for a new mode, and the weak references let the listeners be collected while
     * still in the map.
     */
    private SparseArray<WeakReference<PageAdListener>> pageAdListeners;


    /**
     * Set to true once the early guards pass; every later call returns at the check that reads it,
     * so the position comparison runs at most once while it stays true.
     */
    private boolean cloudSyncChecking;
    /**
     * Cloud-side reading state whose readPosition is the jump target; the progress dialog's
     * dismiss listener sets it back to null.
     */
    private CloudBookInfo cloudBookInfo;

    public ConfigChanger configChanger;

    /**
     * Runs a chain of early returns before any jump: no engine or cloud info, a check already
     * under way, a chapter download without a loaded catalogue, or a book that
     * ChapterRecBookManager reports as opened by it.
     */
    private void checkCloudPosition() {
        if (layoutCore == null || cloudBookInfo == null) {
            return;
        }
        if (cloudSyncChecking) {
            return;
        }
        if (isChapterDownloading() && !isCatalogLoaded) {
            return;
        }
        if (ChapterRecBookManager.getInstance().isBookIdByOpen(getBookIdentifier())) {
            return;
        }
        // Marked before the temp-chapter test, so a cloud position inside a temporary chapter
        // still uses up the check.
        cloudSyncChecking = true;
        if (layoutCore.isTempChapterPosition(cloudBookInfo.readPosition)) {
            return;
        }
        // Both the cloud position and the engine position must be non-empty, otherwise nothing
        // happens.
        if (!STR.isEmpty(cloudBookInfo.readPosition) && !STR.isEmpty(layoutCore.getPosition())) {
            if (layoutCore.isPositionInCurPage(cloudBookInfo.readPosition)) {
                //定位点在当前页不需要提示
                return;
            }
            // The engine comparison is taken here but only acted on after the stored-position test
            // below.
            int com = core.comparePosition(layoutCore.getPosition(), cloudBookInfo.readPosition);
            LOG.D("handleAlertCloudSys", "mCore.getPosition():" + layoutCore.getPosition());
            LOG.D("handleAlertCloudSys", "book.position = " + getReadPosition());
            LOG.D("handleAlertCloudSys", " mCRestoreRsp.mReadpostion:" + cloudBookInfo.readPosition);
            // Example: if the stored book position compares to the cloud position with a result of
            // 0 or more, the method stops and the reader stays put, whatever the engine comparison
            // gave.
            if (!TextUtils.isEmpty(getReadPosition())) {
                if (core.comparePosition(getReadPosition(), cloudBookInfo.readPosition) >= 0) {
                    LOG.D("handleAlertCloudSys", "compare >= 0");
                    return;
                } else {
                    LOG.D("handleAlertCloudSys", "compare < 0");
                }
            }
            // The same rule applies to the engine position; only when both comparisons are
            // negative does the method go on to move the reader.
            if (com >= 0) {
                LOG.D("handleAlertCloudSys", "com >= 0");
                return;
            }
            if (cloudBookInfo != null) {
                if (bookType != 0) {
                    LOG.D("handleAlertCloudSys", "有指定章节跳转，跳过云同步跳转，mGotoChapter:" + bookType);
                    return;
                }
                if (layoutCore != null) {
                    // A patch page at the current spot is removed and the page refreshed before
                    // onGotoPosition is called.
                    if (layoutCore.isPatchPageCur()) {
                        layoutCore.removeCurtPatchPage();
                        layoutCore.onRefreshPage(true);
                    }
                    String position = cloudBookInfo.readPosition;
                    LOG.I("onGotoPosition", "onGotoPosition_6:" + position);
                    layoutCore.onGotoPosition(position);
                }
                // After the jump the highlight is reset and mControl.dissmiss is called with
                // 900000003, then the method returns without building any dialog.
                resetBookHighLight();
                if (mControl != null) {
                    mControl.dissmiss(900000003);
                }
                return;
            }
            // The progress dialog is built only when no global dialog is flagged as showing; the
            // flag is set once this dialog is shown and cleared on dismiss.
            if (GlobalFieldRely.isShowingGlobalDialog) {
                return;
            }
            Context context = getView().getContext();
            final ReadPercentSynchroView view = new ReadPercentSynchroView(context);
            String chapterName = layoutCore.getChapterNameByPosition(cloudBookInfo.readPosition);
            if (PluginRely.isDebuggable()) {
                LOG.D("handleAlertCloudSys", "handleAlertCloudSys: rsp.mReadpostion:" + cloudBookInfo.readPosition + " chapName:" + chapterName);
            }
            if (STR.isEmpty(chapterName)) {
                chapterName = APP.getString(R.string.chap_name_none);
            }
            String desc = String.format(APP.getString(R.string.read_percent_synchro_desc), chapterName);
            String percentTitle = "上次进度提醒";
            // When the cloud position lies in the chapter being read, the chapter-based
            // description is replaced with a same-chapter message.
            if (chapterName.equals(getCurChapterName())) {
                desc = "检测到你上次阅读进度为本章节其他位置，可选择阅读或听书跳转至该进度";
            }
            view.setTexts(desc, "开始听书", "开始阅读");
            view.setTitle(percentTitle);
            final Dialog dialog = ZYDialog.newDialog(context).setTheme(R.style.tts_bottom_Dialog).setWindowFormat(PixelFormat.TRANSLUCENT).
                    setAnimationId(R.style.animation_default_dialog_buttom).
                    setGravity(Gravity.BOTTOM).setTransparent(true).setDimAmount(0.45F).setWindowWidth(WindowManager.LayoutParams.MATCH_PARENT).
                    setOnZYShowListener(new OnZYShowListener() {
                        @Override
                        public void onBeforeShow(ZYDialog dialog) {
                            // The page ad wall is torn down just before the dialog appears.
                            tryDestroyPageAdWall();
                        }

                        @Override
                        public void onAfterShow(ZYDialog dialog) {

                        }
                    }).
                    create();
            view.setListener(new DialogClickListener() {

                @Override
                public void onClickClose(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    SensorsTrackHelper.trackWindowClick("阅读页进度弹框", "阅读页进度弹框", "关闭");
                }

                // Listen button: closes the dialog and jumps to the cloud position. After 700 ms
                // it either seeks the running TTS to that position and opens the TTS page, when
                // TTS is already playing this book, or starts TTS afresh.
                @Override
                public void onClickLeftBtn(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (cloudBookInfo != null) {
                        if (layoutCore != null) {
                            if (layoutCore.isPatchPageCur()) {
                                layoutCore.removeCurtPatchPage();
                                layoutCore.onRefreshPage(true);
                            }
                            layoutCore.onGotoPosition(cloudBookInfo.readPosition);
                        }
                        if (getHandler() != null) {
                            // Copied into a final local because the dismiss listener can set
                            // cloudBookInfo to null before the delayed runnable runs.
                            final String gotoPosition = cloudBookInfo.readPosition;
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (TtsPlayerHelper.isSameBook(getBookFilePath(), getBookId())) {
                                        if (!TextUtils.isEmpty(gotoPosition)) {
                                            TtsPlayerHelper.seekToPosition(gotoPosition);
                                        }
                                        TtsPageLauncher.open(false, getBookId());
                                    } else {
                                        tryStartTts();
                                    }
                                }
                            }, 700);
                        }

                        resetBookHighLight();
                        if (mControl != null) {
                            mControl.dissmiss(900000003);
                        }

                    }
                    SensorsTrackHelper.trackWindowClick("阅读页进度弹框", "阅读页进度弹框", "开始听书");
                }

                // Read button: same dismissal, patch-page removal and jump as the listen button,
                // without starting TTS, then tracks the click.
                @Override
                public void onClickRightBtn(View v) {

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    if (cloudBookInfo != null) {
                        if (layoutCore != null) {
                            if (layoutCore.isPatchPageCur()) {
                                layoutCore.removeCurtPatchPage();
                                layoutCore.onRefreshPage(true);
                            }
                            layoutCore.onGotoPosition(cloudBookInfo.readPosition);
                        }

                        resetBookHighLight();
                        if (mControl != null) {
                            mControl.dissmiss(900000003);
                        }

                    }
                    SensorsTrackHelper.trackWindowClick("阅读页进度弹框", "阅读页进度弹框", "开始阅读");
                }
            });

            // Dismissing by any route clears the global-dialog flag and drops cloudBookInfo, so
            // later checkCloudPosition calls return at the first guard until new cloud info is
            // set.
            dialog.setOnDismissListener(dialogInterface -> {
                GlobalFieldRely.isShowingGlobalDialog = false;
                cloudBookInfo = null;
            });

            dialog.setContentView(view);
            // The mid-page draw ad is destroyed and window focus adjusted before show(); the
            // navigation bar is hidden and focus restored after it.
            Window window = dialog.getWindow();
            SystemBarUtil.dialogWindowFocusNotAle(window);
            tryDestroyMidDrawAd();
            dialog.show();
            SystemBarUtil.dialogWindowHideNavigationBar(window);
            SystemBarUtil.dialogWindowClearFocusNotAle(window);
            SensorsTrackHelper.trackPopupWindow("阅读页进度弹框", "阅读页进度弹框");
            GlobalFieldRely.isShowingGlobalDialog = true;
        }
    }

    /**
     * 上报 阅读页 按钮
     *
     * @param buttonType
     */
    private void reportReadButtonClick(String buttonType) {
        // Reports nothing without a book item, since the page name and key come from it.
        if(book == null || book.getBookItem() == null){
            return;
        }
        ArrayMap<String, String> attr = new ArrayMap<>();
        attr.put("page_type", "reading");
        attr.put("page_name",book.getBookItem().mName);
        attr.put("page_key", String.valueOf(book.getBookItem().mBookID));
        attr.put("cli_res_type", "gold");
        // The button type goes into a separate map whose toString form is stored under "ext".
        SimpleArrayMap<String, String> ext = new ArrayMap<>();
        ext.put("button_type", buttonType);
        attr.put("ext", ext.toString());
        BEvent.clickEvent(attr, false, null);
    }


    @TargetApi(11)
    private float getTranslation(View view, boolean horizontal) {
        float result;
        if (horizontal) {
            result = view.getTranslationX();
        } else {
            result = view.getTranslationY();
        }
        return result;
    }


    /*
     * 获取阅读方式名称
     */
    private String getReadStyleName() {
        // Finds the style whose thumbPath equals the config's mUseStyle and maps its label to one
        // of three menu names; the label is read with the def string as its fallback.
        Map<String, OrderedItem> styles = ConfigMgr.getInstance().getStyles();
        String mUseStyle = ConfigMgr.getInstance().getReadConfig().mUseStyle;
        if (styles != null) {
            for (Map.Entry<String, OrderedItem> entry : styles.entrySet()) {
                OrderedItem item = entry.getValue();
                String name = APP.getString(item.label, APP.getString(R.string.def));
                if (item.thumbPath.equals(mUseStyle)) {
                    if (name.equals(APP.getString(R.string.publish))) {
                        return APP.getString(R.string.read_menu_style_normal);
                    }
                    if (name.equals(APP.getString(R.string.fresh))) {
                        return APP.getString(R.string.read_menu_style_loose);
                    }
                    if (name.equals(APP.getString(R.string.def))) {
                        return APP.getString(R.string.read_menu_style_compressed);
                    }
                }
            }
        }
        // Empty when styles is null, no style matches, or the matching label is none of the three
        // known names.
        return "";
    }

    /**
     * Night mode wins over everything; otherwise the second background image path if it is in use,
     * else the colour in hex. For example, 0xFFF5F0E6 gives "fff5f0e6", because toHexString prints
     * negative ints as eight unsigned digits.
     */
    private String getBackgroundTag(int bgColor, boolean isUseBgImg2, String bgImgPath2) {
        String result;
        if (PluginRely.getEnableNight()) {
            result = "night";
        } else if (isUseBgImg2) {
            result = bgImgPath2;
        } else {
            result = Integer.toHexString(bgColor);
        }
        return result;
    }



    private NewUsrGiftData createNewUsrGiftData() {
        // Filled with fixed values for the showing position, cash amount and chapter number 1.
        NewUsrGiftData newUsrGiftData = new NewUsrGiftData();//新手红包弹窗相关数据
        newUsrGiftData.setShowPosition("reading");// 设置现在展示的红包位置
        newUsrGiftData.setMaxCash(4.3f);
        newUsrGiftData.setMaxCash(181.6f);
        newUsrGiftData.setChapterNum(1);
        return newUsrGiftData;
    }

    /**
     * 获取阅读页广告数据
     *
     * @param curChapter 当前章节序号
     */
    private Bundle buildReadPageAdBundle(int curChapter, int curPercent, int curOffset, int pageFlag, int pageNumber) {
        boolean isGuideShow = isGuideShowing();
        boolean isInPageLoading = isPageLoading();
        boolean isInLatestPage = isReadEndVisible();
        boolean isInFailPage = isReadEndFlagSet();
        String bookPath = getBookIdentifier();
        String bookName = getBookName();
        boolean isScrollReading = layoutCore.mIsAutoScrolling;
        boolean isSoundButtonShow = ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey;
        long bookTodayReadTime = pageDurationTracker.getTodayReadDuration();
        long curTodayReadTime = pageDurationTracker.getCurBookTodayReadDuration();
        boolean isAdLimit = NoAdChapterManager.getInstance().isNoAdChapter(curChapter + 1);
        boolean isFreeWithStoreInfo = mPresenter.isFreeWithStoreInfo(getBookIdString(), curChapter + 1);
        // Total read time for the book, computed from the book id and the duration already
        // reported by pageDurationTracker.
        Long bookTotalTime = ReadTaskManager.getInstance().getBookReadTotalTime(getBookId(), pageDurationTracker.getReportedDuration());
        float progress = mPresenter.getChapterProgress(curChapter + 1);
        boolean isAdOpen = isAdOpenedFlag();
        Bundle bundle = AdUtil.getReadPageAdBundle(isInPageLoading, isInLatestPage, isInFailPage, bookPath, bookName, curChapter, curPercent, curOffset, pageFlag, pageNumber, isScrollReading, isSoundButtonShow, isGuideShow, bookTodayReadTime, curTodayReadTime, isAdLimit, chapterChanged, isFreeWithStoreInfo, bookTotalTime, readProgress, progress, isAdOpen);
        return bundle;
    }

    /**
     * Reuses the cached view for ad.adDataSourceType when it is a ReadVipOrderView in the current
     * order mode. Otherwise it builds a new one, first dropping that key's listener if only the
     * mode changed.
     */
    private ReadVipOrderView getOrderViewForAd(JNIAdItem ad, ReadOrder readOrder) {
        ReadVipOrderView orderView = null;
        View tempView = findCachedOrderView(ad.adDataSourceType);

        if (tempView instanceof ReadVipOrderView) {
            orderView = (ReadVipOrderView) tempView;
        }

        int curOrderMode = getReadOrderViewType();
        if (orderView == null) {
            orderView = createVipOrderView(curOrderMode);
            if (PluginRely.isDebuggable()) {
                LOG.D("GZGZ_FEE", "获取orderView: 新建view： " + ad.adDataSourceType + "--当前章节是：" + catalogIndex);
            }
        } else if (orderView.getMode() != curOrderMode) {
            // 方向变化，重新创建
            pageAdListeners.remove(ad.adDataSourceType);
            orderView = createVipOrderView(curOrderMode);
            if (PluginRely.isDebuggable()) {
                LOG.D("GZGZ_FEE", "获取orderView: 方向变化 新建view ： " + ad.adDataSourceType + "--当前章节是：" + catalogIndex);
            }
        } else {
            if (PluginRely.isDebuggable()) {
                LOG.D("GZGZ_FEE", "获取orderView: 复用view ： " + ad.adDataSourceType + "--当前章节是：" + catalogIndex);
            }
        }

        // Order data and theme are applied on every call, whether the view is reused or new.
        orderView.setReadOrder(readOrder);
        // Exposure is reported only for the ad whose data source type equals catalogIndex, for
        // example ad 5 while catalogIndex is 5.
        if (catalogIndex == ad.adDataSourceType) {
            orderView.onExpose(getBookId(), catalogIndex);
        }
        int curBgTag = configChanger.getRenderConfig().getBgColor();
        boolean isUserBgImg2 = configChanger.getRenderConfig().isUseBgImgPath2();
        String bgImgPath = configChanger.getRenderConfig().getBgImgPath();
        orderView.updateTheme(getBackgroundTag(curBgTag, isUserBgImg2, bgImgPath));

        // Detached from any previous parent so the caller can add it to a new container;
        // ViewGroup.addView throws if the child still has a parent.
        ViewParent viewParent = orderView.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(orderView);
        }

        return orderView;
    }

    /**
     * 获取阅读任务关键数据三元组
     */
    private Triple<String, String, String> buildTaskContentTriple() {
        // The triple is ordered as event source, book id string, then book name.
        final String eventSource = readTaskProxy.getReadTaskContentEvent();
        String bookId = getBookIdString();
        String bookName = getBookName();
        Triple<String, String, String> taskRequestData = new Triple<>(eventSource, bookId, bookName);
        return taskRequestData;
    }
    /**
     * Only the chapter is known here; -100 is passed for the percent, offset, page flag and page
     * number.
     */
    private Bundle buildPageAdBundleForIndex(int curPageIndex) {
        return buildReadPageAdBundle(curPageIndex, -100, -100, -100, -100);
    }

    /**
     * Passes -100 for every argument, so the chapter lookups inside run with -100 + 1 = -99.
     */
    private Bundle buildDefaultAdBundle() {
        return buildReadPageAdBundle(-100, -100, -100, -100, -100);
    }
}
