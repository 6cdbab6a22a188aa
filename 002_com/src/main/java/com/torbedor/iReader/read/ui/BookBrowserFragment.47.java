/*
 * Tears down the book reader fragment when it is destroyed. It stops timers, countdowns and
 * handlers, and reports reading time and task progress through local broadcasts and reporters. It
 * releases TTS for the book's file only when no other reader shows that file, and clears per-book
 * caches and singleton listeners. It then destroys each ad view and footer helper, closes the
 * native layout engine and finally empties the page views. Most steps are guarded by null checks
 * because any helper may never have been created for the current book.
 */
package com.torbedor.iReader.read.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dj.qinxian.share.ShareManager;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.PointOutFloatLayout;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.core.fee.CartoonFeeManager;
import com.torbedor.iReader.core.valviVio.task.PayToFreeHelper;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.idea.ChapterPresenter;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.module.idriver.ad.AdHelper;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.ChapFooter.ChapFooterController;
import com.torbedor.iReader.read.Book.ChapFooter.ChapFooterPageView;
import com.torbedor.iReader.read.Book.ChapFooter.ChapFooterState;
import com.torbedor.iReader.read.Book.ChapFooter.ImproveActiveUsrJNIADItem;
import com.torbedor.iReader.read.Book.ChapFooter.WelfareFooter;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.read.ui.bean.FeeInfo;
import com.torbedor.iReader.read.ui.manager.NoAdChapterManager;
import com.torbedor.iReader.task.PageDurationEvent;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.TaskReporter;
import com.torbedor.iReader.task.gold.task.GoldHelper;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.task.gold.task.GoldTaskTimer;
import com.torbedor.iReader.task.gold.view.BaseAnimProgressInterface;
import com.torbedor.iReader.task.gold.view.FreeAdNotificationLayout;
import com.torbedor.iReader.task.read.ReadTaskProgressProxy;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowManager;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import java.lang.ref.WeakReference;

/**
 * Reader fragment holding the native layout engine (layoutCore, mainView, mHL), the book model and
 * the ad, gold, TTS and task helpers. It implements the JNI callbacks and the EPUB font-switch
 * observer, which is why onDestroy unregisters it from GlobalObserver.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    private ReadTaskProgressProxy readTaskProxy;
    private ReadHandler readHandler;
    private ChapFooterState mChapFooterState;
    private ImproveActiveUsrJNIADItem mImproveActiveUsr;
    private ChapFooterController mChapFooterController;
    private WelfareFooter mGoldTabController;
    private ChapFooterPageView mBottomTaskView;
    private PointOutFloatLayout pointOutLayout;
    private BaseAnimProgressInterface goldProgressBar;
    private ViewGroup goldProgressView;
    private TtsPanelWindow adPresenter2;
    private BookBrowserAudioLayout ttsFooter2;
    private FreeAdNotificationLayout freeAdNotificationLayout;
    private ShareCallback EpubFontSwitchListener;
    /**
     * When true and freeAdNotificationLayout exists, onDestroy stops that layout's countdown and
     * releases it.
     */
    private boolean adDialogFlag;
    /**
     * When set, onDestroy reports a read exit for bookId2 to the presenter.
     */
    boolean chapEndPending;
    private ReaderWindow readWindow3;
    private Dialog currentDialog;
    /**
     * Sent as param_usr_gold_count in the exit broadcast, which only goes out once readDuration
     * reaches five minutes.
     */
    private int goldCoinCount;
    /**
     * Accumulated reading time in milliseconds. onDestroy divides it by 60000 and reports whole
     * minutes, so 299999 ms sends no broadcast at all.
     */
    private long readDuration;
    private IAdView mReloadAdFirstView;
    private AdProxy adProxy;
    private IAdView adView2;
    private IAdView mChapterPageAd;
    private IAdView mFloatPageAd;
    private PageDurationEvent pageDurationEvent;
    private IAdView mOpenBookAd;
    private IAdView mOpenAppAd;
    private AdMonitoringLayout mAdFirstView;
    private FrameLayout mAdEndView;
    private GoldTaskTimer goldTaskTimer;
    private GoldTask readTrackTicker;
    private ReadDuration readCountTracker;
    private ChapterPresenter chapterPresenter;
    ConfigChangeListener chapterFeeHandler;
    private String bookKey2;
    private boolean isBookLoaded2;
    private WindowCustomBackgroundTheme backgroundThemeWindow;
    private ChapterController chapterController;
    public AbsBook book;
    private ReaderHintWindow readerHintWindow2;
    private com.torbedor.iReader.read.ui.chap.ChapManager chapManager;
    private GestureDetector gestureDetector;
    private AlertDialog alertDialog3;
    private Searcher searcher2;
    public MainView mainView;
    HighLighter mHL;
    public LayoutCore layoutCore;
    private String bookTag;
    String bookId2;
    private IAdView mSingleAd;
    Activity_BookBrowser_TXT activity;
    IdeaManager ideaManager;
    private boolean bookCityOpened;
    public BookView bookView;
    boolean brightnessChanged = false;
    private boolean adShowing2 = false;
    /**
     * Starts at -1 and is passed to ideaManager.destroy during teardown.
     */
    int chapterIndex2 = -1;
    /**
     * TTS state listener that onDestroy removes from TtsPlayerHelper.
     */
    private final TtsStateCallback idleCallback;
    /**
     * Posted on the fragment's handler. onDestroy removes it so it cannot run after teardown.
     */
    private Runnable countdownRunnable;
    /**
     * Unregistered from ActionManager in onDestroy inside a try that ignores any exception.
     */
    private ActionObservable.ActionReceiver actionReceiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageDurationEvent != null) {
            pageDurationEvent.onDestroy();
        }
        AdUtil.dismissCurDialog();

        if (adDialogFlag && freeAdNotificationLayout != null) {
            freeAdNotificationLayout.stopCountDown();
            freeAdNotificationLayout.release();
        }
        if (chapEndPending) {
            mPresenter.onReadExit(bookId2);
        }
        setReadSceneMode(false, true);
        // Dismisses any showing window through mControl with a fixed id; mControl itself is
        // cleared further down.
        if (isWindowShowing()) {
            mControl.dissmiss(900000000);
        }
        // Detaches the font-switch callback from the share manager singleton so it no longer calls
        // back into this fragment.
        ShareManager.getInstance().removeCallback(EpubFontSwitchListener);
        removeRecordBook();
        releaseViews();

        if (PluginRely.isDebuggable()) {
            LOG.D("gold_recon", "阅读页关闭，本次开书累计时长：" + readDuration / (60 * 1000) + "分钟");
        }
        // A session of at least five minutes (300000 ms) sends a local broadcast with the gold
        // count and the duration in whole minutes. For example, 450000 ms becomes 7.5 and is
        // truncated to 7.
        if (readDuration >= 5 * 60 * 1000) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.setAction("action_exitread_request_gold_info");
            bundle.putInt("param_usr_gold_count", goldCoinCount);
            bundle.putInt("param_usr_read_duration", (int) (readDuration / (60 * 1000)));
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
        }

        // The thirty-task popup is considered only when isToufangSource() is false. An unfinished
        // task is tagged with this book's id and broadcast, while a missing or finished task is
        // tracked as a failed display.
        ThirtyTaskData data = ReadTaskManager.getInstance().getThirtyTaskForPopup();
        if (!isToufangSource()) {
            if (data != null && !data.isFinished()) {
                Intent intent = new Intent();
                intent.setAction("dj.action.showthirtytask.dialog");
                data.eventBookId = getBookIdentifier();
                intent.putExtra("param_parcelable_data", data);
                LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
            } else {
                SensorsTrackHelper.trackThirtyTaskPopup("展示失败", "", "非投放书");
            }
        }

        if (book != null && book.getBookItem() != null && book.getBookItem().mFile != null) {
            // Reset TTS unless another reader instance is still showing this same book.
            boolean needResetTts = false;
            // The file paths are compared ignoring case, and TTS is kept only when the static
            // activity reference points at a different activity whose fragment shows the same
            // path. TTS is also reset when that reference is null or points at this activity.
            WeakReference<Activity_BookBrowser_TXT> currentRef = Activity_BookBrowser_TXT.sInstanceRef;
            if (currentRef != null && currentRef.get().getBookBrowserFragment() != null
                    && Activity_BookBrowser_TXT.sInstanceRef.get() != getActivity()) {
                String curBookPath = Activity_BookBrowser_TXT.sInstanceRef.get().getBookBrowserFragment().getBookFilePath();
                if (!getBookFilePath().equalsIgnoreCase(curBookPath)) {
                    needResetTts = true;
                }
            } else {
                needResetTts = true;
            }
            if (needResetTts) {
                TtsPlayerHelper.releaseForFile(book.getBookItem().mFile);
            }
        }

        TtsPlayerHelper.removeStateListener(idleCallback);

        // Reports the tracker's read time under the current user name. String.valueOf turns a null
        // bookId2 into the text "null".
        if (readCountTracker != null) {
            TaskReporter.getInstance().reportReadDuration(PluginRely.getUserName(), String.valueOf(bookId2), readCountTracker.getReadTime());
        }

        // Per-book fee info, chapter recommendations, the session cache and no-ad chapter state
        // are cleared so the next book starts fresh. setShowPageOpenAd(true) turns the page open
        // ad back on.
        FeeInfo.clear(getBookIdentifier());

        ChapterRecBookManager.getInstance().onDestroyInOpenBook(getBookIdentifier());
        ReadSessionCache.clear();
        AdHelper.setShowPageOpenAd(true);
        NoAdChapterManager.getInstance().reset();
        BookCityWindowManager.getInstance().setDataListener(null);

        // Singleton listeners are nulled or unregistered here so those singletons stop calling
        // into this fragment.
        ReaderStateHolder.getInstance().clear();
        PayToFreeHelper.getInstance().setListener(getBookIdText(), null);
        GlobalObserver.getInstance().unRegisterEpubFontSwitchObserver(this);
        getReadTaskCallback().dismissAll();
        getFragmentHelper().release();

        // The highlighter is recycled and the native engine closed. layoutCore keeps its reference
        // after close, and its ad item callback is cleared further down.
        if (mHL != null) {
            mHL.recycle();
        }
        if (layoutCore != null) {
            layoutCore.close();
        }

        // Cancels the pending countdown; with no handler or no runnable there is nothing to
        // cancel.
        if (getHandler() != null && countdownRunnable != null) {
            getHandler().removeCallbacks(countdownRunnable);
        }

        // Each dialog and window is dismissed and its reference dropped, so a repeated teardown
        // skips it.
        if (alertDialog3 != null) {
            alertDialog3.dismiss();
            alertDialog3 = null;
        }

        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }

        if (readWindow3 != null) {
            readWindow3.dismiss();
            readWindow3 = null;
        }

        if (pointOutLayout != null) {
            pointOutLayout = null;
        }

        if (mControl != null) {
            mControl.clear();
        }

        releaseRetentionPop();

        // Returns screen brightness from the reader's own setting to the system setting.
        activity.setBrightnessToSystem();
        // The idea manager is destroyed with the current chapter index, which is -1 if none was
        // set, before being nulled. The book's idea reference is then cleared so the book no
        // longer points at it.
        if (ideaManager != null) {
            ideaManager.destroy(chapterIndex2);
        }
        if (chapterPresenter != null) {
            chapterPresenter.onDestroy();
        }
        ideaManager = null;
        chapterFeeHandler = null;
        if (book != null) {
            book.setIdeaRef(null);
        }

        // Any exception from unregistering is ignored so the rest of the teardown still runs.
        try {
            ActionManager.unregisterBroadcastReceiver(actionReceiver);
        } catch (Exception e) {
        }
        CartoonFeeManager.getInstance().clear();
        // Every ad view is destroyed behind its own null check; only mSingleAd is also nulled.
        if (mOpenBookAd != null) {
            mOpenBookAd.onDestroy();
        }
        if (mFloatPageAd != null) {
            mFloatPageAd.onDestroy();
        }
        if (mSingleAd != null) {
           mSingleAd.onDestroy();
           mSingleAd = null;
        }
        if (mOpenAppAd != null) {
            mOpenAppAd.onDestroy();
        }
        if (mChapterPageAd != null) {
            mChapterPageAd.onDestroy();
        }
        if (mReloadAdFirstView != null) {
            mReloadAdFirstView.onDestroy();
        }
        if (adView2 != null) {
            adView2.onDestroy();
        }
        // Footer state, footer controller, bottom task page, active-user item and gold tab are
        // each released only if created.
        if (mChapFooterState != null) {
            mChapFooterState.release();
        }

        if (mChapFooterController != null) {
            mChapFooterController.destroy();
        }

        if (mBottomTaskView != null) {
            mBottomTaskView.recycle();
        }

        if (mImproveActiveUsr != null) {
            mImproveActiveUsr.onDestroy();
        }

        if (mGoldTabController != null) {
            mGoldTabController.release();
        }

        // Both gold timers clear their progress before resetting, so no partial progress carries
        // over.
        if (goldTaskTimer != null) {
            goldTaskTimer.resetProgress();
            goldTaskTimer.reset();
        }

        if (readTrackTicker != null) {
            readTrackTicker.resetProgress();
            readTrackTicker.reset();
        }

        // The progress bar and its container are dropped together. pushTask(null) clears the task
        // held by GoldHelper.
        if (goldProgressBar != null) {
            goldProgressBar.onDestroy();
            goldProgressBar = null;
            goldProgressView = null;
        }
        GoldHelper.getInstance().pushTask(null);

        if (ttsFooter2 != null) {
            ttsFooter2.release();
        }
        // The TTS panel stays open when the activity reports TTS continuing; otherwise it is
        // dismissed.
        if (!activity.isTtsContinue()) {
            if (adPresenter2 != null) {
                adPresenter2.dismissPanel();
            }
        }
        if (layoutCore != null) {
            layoutCore.setAdItemCallback(null);
        }
        // For a BaseBook with a chapter loader, pending chapter loading is cancelled before the
        // book's resources are released. Other books skip both steps.
        if (book != null && book instanceof BaseBook && ((BaseBook) book).getChapterLoader() != null) {
            ((BaseBook) book).getChapterLoader().cancel();
            ((BaseBook) book).releaseResources();
        }
        // Sends a fixed message code to the app handler, then passes the ad proxy and this
        // activity's hash code to AdUtil's reader teardown.
        APP.getCurrHandler().sendEmptyMessage(920038);
        AdUtil.onDestroyActivityBookBrowser(adProxy, getActivity().hashCode());

        // readTaskProxy is released only when it reports a valid task manager.
        if (readTaskProxy.isReadTaskManagerValid()) {
            readTaskProxy.release();
        }
        // A null token makes removeCallbacksAndMessages drop every pending callback and message on
        // the read handler.
        if (readHandler != null) {
            readHandler.removeCallbacksAndMessages(null);
        }
        GuideAddToBookShelfStrategy.INSTANCE.destroy();

        // The first-page ad container is detached from its parent before its children are removed,
        // so it is out of the layout before its reference is nulled.
        if (mAdFirstView != null) {
            ViewParent parent = mAdFirstView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mAdFirstView);
            }
            mAdFirstView.removeAllViews();
            mAdFirstView = null;
        }
        if (mAdEndView != null) {
            mAdEndView.removeAllViews();
            mAdEndView = null;
        }
        // The native main view and the book view are emptied and nulled last, after every helper
        // above has been released.
        if (mainView != null) {
            removePageViews(mainView);
            mainView = null;
        }
        if (bookView != null) {
            bookView.removeAllViews();
            bookView = null;
        }
    }

}
