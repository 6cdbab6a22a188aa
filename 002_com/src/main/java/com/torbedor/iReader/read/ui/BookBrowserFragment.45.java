/*
 * Runs the reader screen that connects the native layout engine to the Android UI. It fetches
 * tokens for the engine when asked, handles the results of screens it launched (reapplying read
 * settings, starting speech playback, refreshing login-dependent footers, continuing a
 * paid-chapter flow) and rearranges popups when the configuration changes. Fields such as
 * isFeeTaskRunning, chapterIndex, bookOpened and canShowTip carry state from the moment another
 * screen is opened until its result is handled here. Creation registers the share listener and
 * starts listening for the book-open event.
 */
package com.torbedor.iReader.read.ui;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import com.dj.qinxian.listen.ListenPrivilegeManager;
import com.dj.qinxian.readtask.ReadGoldStage;
import com.dj.qinxian.readtask.ReadTaskConfigRequest;
import com.dj.qinxian.share.ShareManager;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.core.valviVio.task.PayToFreeHelper;
import com.torbedor.iReader.core.valviVio.task.TokenFetcher;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.ChapFooter.ChapFooterController;
import com.torbedor.iReader.read.Book.ChapFooter.ChapFooterPageView;
import com.torbedor.iReader.read.Book.SerialBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TTSPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.read.ui.bean.ColdBook;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.read.util.ReadGoldHelper;
import com.torbedor.iReader.task.read.ReadTaskProgressProxy;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.ui.window.WindowReadFont;
import java.util.List;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    /**
     * Static, so one flag is shared by every instance; the result handlers set it to true just
     * before asking the book view to render again.
     */
    public static boolean needRedraw;
    /**
     * Used in the 12296 branch without a null check, so it must already be assigned when that
     * result arrives.
     */
    private ReadTaskProgressProxy readTaskProxy;
    private ChapFooterController chapFooterController;
    private ChapFooterPageView thirtyTaskView;
    /**
     * Written only from a runnable posted to the UI thread in loadToken; it holds the text the
     * token fetcher appended while fetching.
     */
    String debugInfo;
    private Dialog dialog;
    /**
     * When false, cancelling out of the 4096 or 8451 flows closes the reader instead of returning
     * to the page.
     */
    boolean bookOpened;
    private ShareCallback shareCallback;
    /**
     * Its pending idea is submitted only when a 28672 result is OK while this dialog is still
     * showing and has its submitted flag set.
     */
    IdeaDialog alertDialog2;
    ReadMenu_Bar readMenuBar;
    private GalleryManager galleryManager;
    /**
     * Together with canShowTip, makes a cancelled 4096 result post message 627 at most once; it is
     * cleared right after posting.
     */
    private boolean readMenuShown;
    private WindowCustomBackgroundTheme backgroundThemeWindow;
    public AbsBook book;
    private WindowBase windowBase;
    private GalleryPopupWindow galleryManager2;
    private ChapterController chapterController;
    private NightShadowBookBrowserFrameLayout frameLayout;
    private BrowserMenuBar bookBrowserHelper;
    private JNINavigationCallback navigationCallback;
    private View.OnKeyListener keyListener;
    public ConfigChanger configChanger;
    public LayoutCore layoutCore;
    private boolean catalogLoaded;
    private IAdView adView3;
    /**
     * Set after a 12293 result whenever the book is in the shelf, even if the menu bar was not
     * showing to reflect it.
     */
    boolean addedToShelf;
    Activity_BookBrowser_TXT activity;
    public BookView bookView;
    private boolean isVolumePress;
    boolean isBookLoaded = false;
    /**
     * Reset to true at the end of every 4096 result that does not return early.
     */
    private boolean canShowTip = true;
    int chapterIndex2 = -1;
    /**
     * Marks a paid-chapter flow in progress; the 8451 and 4096 branches read it, and every path
     * except an OK 8451 result clears it.
     */
    boolean isFeeTaskRunning = false;
    /**
     * -1 means no chapter; the 4096 OK path passes the current value to the order task before it
     * is reset.
     */
    int chapterIndex = -1;
    private List<Integer> adIdList;
    /**
     * Cleared just before finish() on a 8465 result.
     */
    boolean finishOnBack;
    private ColdBook coldBook;
    private ActionObservable.ActionReceiver actionReceiver;

    @Override
    public byte[] loadToken(int i, int i2) {
        // Collects the fetcher's diagnostic text; the same text goes to debugInfo and to the
        // tracking call.
        StringBuilder sb = new StringBuilder();
        byte[] fetchToken = TokenFetcher.fetchToken(i, i2, sb);
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                debugInfo = sb.toString();
            }
        });
        // A null token is tracked with length 0, so every call is recorded whether or not a token
        // came back.
        if (fetchToken != null)
            SensorsTrackHelper.trackLoadToken(i, i2, fetchToken.length, sb.toString());
        else
            SensorsTrackHelper.trackLoadToken(i, i2, 0, sb.toString());
        return fetchToken;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Reapplies the read config, clears listeners and forces a redraw. If the background
            // theme window exists, it resets its theme and syncs the font window's selected theme
            // to the custom summary. Content is reloaded last.
            case 9:
                applyReadConfig(layoutCore);
                setupEmptyListeners();
                needRedraw = true;
                this.bookView.requestRender();
                if (this.backgroundThemeWindow != null) {
                    this.backgroundThemeWindow.resetCurrentTheme();
                    // getWindow can return null when that window is not registered, so the result
                    // is checked before use.
                    WindowReadFont windowReadFont = (WindowReadFont) this.mControl.getWindow(900000001);
                    if (windowReadFont != null) {
                        windowReadFont.changeThemeSelected(this.backgroundThemeWindow.getCustomSummary());
                    }
                }
                loadBookContent();
                break;
            // Requests 17 and 18 share one branch; the engine receives the config change before
            // the view is asked to render and lay out again.
            case 17:
            case 18:
                applyReadConfig(layoutCore);
                if (this.book != null && this.book.isDrawing()) {
                    // The boolean language setting is passed to the engine as 1 or 0, and only
                    // while the book is drawing.
                    this.layoutCore.setConfigLanguage(ConfigMgr.getInstance().getReadConfig().mLanguage ? 1 : 0);
                }
                this.layoutCore.applyConfigChange();

                hideNavigationBarIfNeeded();

                setupEmptyListeners();
                needRedraw = true;
                this.bookView.requestRender();
                this.bookView.requestLayout();
                loadBookContent();
                break;
            case 36866:
                // -1 is Activity.RESULT_OK; any other result leaves the notification untouched.
                if (-1 == resultCode) {
                    requestUpdateNotify();
                }
                break;
            case 28672:
                // Page turning by speech is re-enabled whatever the result code is.
                setTtsPageTurnEnabled(true);
                if (resultCode == -1 && alertDialog2 != null && alertDialog2.isShowing() && alertDialog2.submitted) {
                    alertDialog2.submitIdea();

                }
                break;
            case 12294:
                setTtsPageTurnEnabled(true);
                break;
            case 8468:
                // Acts only while the fragment is alive and has a book. If the privilege check
                // allows playback, speech starts; otherwise the player is released and the
                // privilege is requested.
                if (!isFinishing() && getActivity() != null && this.book != null) {
                    if (ListenPrivilegeManager.getInstance().canPlay(false))
                        startTts();
                    else {
                        TtsPlayerHelper.release();
                        ListenPrivilegeManager.getInstance().requestPrivilege();
                    }
                }
                break;
            case 8465:
                finishOnBack = false;
                finish();
                break;
            case 8455:
                refreshBookInfo();
                refreshCatalog();
                break;
            case 12293:
                // The extra is read twice; a missing position skips the jump, but the shelf status
                // is still updated.
                if (data != null && data.getStringExtra(TTSPlayerPresenter.EXTRA_POSITION) != null) {
                    layoutCore.onGotoPosition(data.getStringExtra(TTSPlayerPresenter.EXTRA_POSITION));
                }
                if (isInBookshelfForTts()) {
                    // The menu bar's add-to-shelf button is updated only when window 900000000 is
                    // showing.
                    if (mControl != null && readMenuBar != null && mControl.isShowing(900000000))
                        readMenuBar.updateAddShelfStatus(true);

                    addedToShelf = true;
                }
                break;
            case 12296:
                // After a login change, refreshes user assets and gold status, then starts two
                // async updates. Each callback checks again that the presenter is still attached,
                // because the view may have gone by the time it runs.
                onLoginStateChanged();
                refreshUserAssets();
                if (readTaskProxy.isReadTaskManagerValid()) {
                    readTaskProxy.getGoldStatus();
                }
                if (thirtyTaskView != null) {
                    ReadTaskManager.getInstance().requestThirtyTaskData(false, new Runnable() {
                        @Override
                        public void run() {
                            if (mPresenter != null && mPresenter.isViewAttached()) {
                                ThirtyTaskData taskData = ReadTaskManager.getInstance().getThirtyTaskData();
                                // The thirty-task footer is redrawn only for valid data that
                                // differs from what it shows, then moved to the current chapter
                                // and page.
                                if (thirtyTaskView != null && taskData != null && taskData.isValid()
                                        && thirtyTaskView.needUpdate(taskData)) {
                                    thirtyTaskView.setData(taskData.amount, taskData.monthAmount, taskData.url,
                                            taskData.getStatus(), taskData.getProgress());
                                    thirtyTaskView.refresh();
                                    thirtyTaskView.updatePosition(getCurrentChapterIndex(), getCurrentPageIndex());
                                }
                            }
                        }
                    });
                }
                if (chapFooterController != null) {
                    ReadGoldTask task = ReadTaskManager.getInstance().getGoldTask("reading_task");
                    if (task != null) {
                        // A failed config request is ignored and leaves the footer as it was.
                        new ReadTaskConfigRequest().request(task.getInCrId(), new ReadTaskConfigRequest.Callback() {
                            @Override
                            public void onSuccess(List<ConfigItem> list) {
                                if (mPresenter != null && mPresenter.isViewAttached()) {
                                    // The task is looked up again because it may have been removed
                                    // while the request was in flight.
                                    ReadGoldTask goldTask = ReadTaskManager.getInstance().getGoldTask("reading_task");
                                    if (goldTask == null) {
                                        return;
                                    }
                                    goldTask.setConfigs(list);
                                    long readDuration = getReadDuration();
                                    AbsBook currentBook = book;
                                    if (currentBook instanceof SerialBook
                                            && ((SerialBook) currentBook).getReadGoldHelper() != null) {
                                        ReadGoldHelper goldHelper = ((SerialBook) book).getReadGoldHelper();
                                        // The stage comes from the current read duration. Nothing
                                        // changes unless the footer already shows a stage and the
                                        // book is a SerialBook with a gold helper.
                                        ReadGoldStage stage = goldHelper.getStage(readDuration, true);
                                        if (chapFooterController != null) {
                                            ReadGoldStage shownStage = chapFooterController.getStage();
                                            if (shownStage != null) {
                                                // With no stage for this duration, the shown stage
                                                // is set again with flag true. Otherwise the new
                                                // stage is set with false, and refreshReadGold runs
                                                // only when isChanged reports a difference.
                                                if (stage == null) {
                                                    chapFooterController.setStage(shownStage, true);
                                                    chapFooterController.refresh();
                                                } else {
                                                    boolean changed = shownStage.isChanged(stage);
                                                    chapFooterController.setStage(stage, false);
                                                    chapFooterController.refresh();
                                                    if (changed) {
                                                        refreshReadGold();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFail(int code, String msg) {
                            }
                        });
                    }
                }
                break;
            case 12297:
                onLoginStateChanged();
                break;
            case 8451:
                layoutCore.onStopAutoScroll();
                // The ad view always receives the login outcome as OK or not.
                AdUtil.transactLoginResult(adView3, -1 == resultCode);
                // During a fee flow, an OK result posts message 413 and leaves isFeeTaskRunning
                // set. Any other result clears the flow and closes the reader if the book is not
                // in the shelf or was never opened. Either way the method returns without updating
                // the system bars.
                if (isFeeTaskRunning) {
                    if (-1 == resultCode) {
                        getHandler().sendEmptyMessage(413);
                    } else {
                        isFeeTaskRunning = false;
                        chapterIndex = -1;
                        if (!isInBookshelf() || !bookOpened)
                            this.finish();
                    }
                    return;
                }
                break;
            case 4096:
                // On cancel, auto-scroll stops, the one-shot tip is posted and window 900000004 is
                // closed. Then the fee flow (or an unopened book) decides whether the reader
                // closes.
                if (resultCode == 0) {
                    layoutCore.onStopAutoScroll();
                    if (readMenuShown && canShowTip) {
                        getHandler().sendEmptyMessage(627);
                        readMenuShown = false;
                    }

                    if (this.mControl.isShowing(900000004))
                        this.mControl.dissmiss(900000004);

                    if (isFeeTaskRunning) {
                        isFeeTaskRunning = false;
                        chapterIndex = -1;
                        if (!isInBookshelf() || !bookOpened)
                            this.finish();
                        // This early return skips the canShowTip reset and the system bar update
                        // below.
                        return;
                    }
                    if (!bookOpened) {
                        finish();
                    }
                } else if (resultCode == -1) {
                    // On OK, the whole book is downloaded only when the extra asks for it.
                    if (data != null && data.getBooleanExtra("downloadWholeBook", false)) {
                        requestChapPackDownload();
                    }

                    if (isFeeTaskRunning && !isInBookshelf()) {
                        PluginRely.mRefreshBookDetail = true;
                    }
                    // Uses isFeeTaskRunning and chapterIndex before the shared reset below clears
                    // them.
                    tryStartValviVioOrderTask(isFeeTaskRunning, chapterIndex);

                    if (data != null && data.getBooleanExtra("from_login", false)) {
                        // A return from login immediately buys chapters with argument 0.
                        buyChapters(0);
                    }

                    if (chapterController != null) {
                        PayToFreeHelper.getInstance().refresh(getChapterNumber(), getChapterCallback());
                    }
                }
                // Runs for OK results and for codes other than 0 and -1 alike.
                isFeeTaskRunning = false;
                chapterIndex = -1;
                canShowTip = true;
                break;
            default:
                break;
        }
        // Reached by every branch that does not return early, including unknown request codes.
        updateSystemBarVisibility();

    }

    @Override
    public boolean onBackPress() {
        if (ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
            exitReader();
        } else {
            finish();
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Outside multi-window the gallery stops. Inside it, only the first showing popup of the
        // two is dismissed, because of the else-if chain.
        if (!activity.isInMultiWindow()) {
            stopGallery();
        } else if (galleryManager2 != null && galleryManager2.isShowing()) {
            galleryManager2.dismiss();
        } else if (bookBrowserHelper != null && bookBrowserHelper.isShowing()) {
            bookBrowserHelper.dismiss();
        }
        // Listeners are cleared at once and reinstalled 500 ms later. Message 910038 follows after
        // 100 ms, and the navigation bar is hidden after 300 ms on the application handler.
        setupEmptyListeners();
        getHandler().sendEmptyMessageDelayed(910038, 100L);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initTouchListener();
                initKeyListener();
            }
        }, 500L);
        if (galleryManager2 != null)
            galleryManager2.updateLayout(0);

        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideNavigationBarIfNeeded();
            }
        }, 300L);
        // Checks the global APP flag rather than activity.isInMultiWindow, which the branch above
        // uses.
        if (APP.isInMultiWindowMode && chapterController != null) {
            chapterController.onConfigurationChanged(newConfig);
        }
        super.onConfigurationChanged(newConfig);

        // The read config is reapplied after the superclass has handled the new configuration.
        applyReadConfig(layoutCore);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareCallback = new ShareCallback(this);
        // Registers a callback holding this fragment with the share manager.
        ShareManager.getInstance().addListener(shareCallback);
        listenBookOpenFinish();
        // Runs the login check with false as soon as the fragment is created.
        refreshAfterLoginCheck(false);
    }
}
