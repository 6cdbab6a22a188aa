/*
 * Routes every message posted to this reader fragment's handler to a UI or engine action. The
 * messages come from the layout engine, from chapter and resource downloads, from the fee and
 * order flow, and from ad and TTS modules. handleMessage switches on msg.what and returns true for
 * each code it handles; only the default branch and the add-to-shelf results consult the base
 * class. Many cases share state: pendingChapId ties a download request to its finish or fail
 * message, and bookOpened decides whether a failure ends the fragment or only tells the engine.
 * The fee cases share isFeeTaskRunning and chapterIndex, and they cache orders in the presenter's
 * static readOrderMap.
 */
package com.torbedor.iReader.read.ui;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import com.dj.qinxian.R;
import com.dj.qinxian.fee.ChapFeeController;
import com.dj.qinxian.fee.OpenReportFilter;
import com.dj.qinxian.feeListener.ObservableSource;
import com.dj.qinxian.feeListener.StatusObserver;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.JNIBitmap;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageInts;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CoreResources;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.ebk3.ChapDownloadManager;
import com.torbedor.iReader.core.fee.CartoonFeeManager;
import com.torbedor.iReader.core.valviVio.NormeZaUtil;
import com.torbedor.iReader.core.valviVio.bean.ChargingInfo;
import com.torbedor.iReader.core.valviVio.bean.DownloadInfo;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.core.valviVio.task.PayToFreeHelper;
import com.torbedor.iReader.core.valviVio.task.NormeZaQueue;
import com.torbedor.iReader.core.valviVio.task.NormeZaResTask;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.idea.ChapterPresenter;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.ValviVioBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.CoreClassHelper;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSReturnToTTSView;
import com.torbedor.iReader.read.ui.bean.JumpWithRecordInfo;
import com.torbedor.iReader.read.ui.bean.PayInfoBean;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.read.ui.chapterend.ChapterEndRecommendBookView;
import com.torbedor.iReader.read.ui.manager.LannoRiaManager;
import com.torbedor.iReader.read.ui.manager.RetentionPopManager;
import com.torbedor.iReader.read.util.BookBrowserEventReporter;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.task.gold.view.BaseAnimProgressInterface;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityListener;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowManager;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.report.ReportManager;
import com.torbedor.report.report.ReportField;
import java.util.HashMap;
import java.util.Map;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    /**
     * Bottom-bar ad height reported to snapshot callbacks under "param_read_end_ad_height";
     * volatile, so a read on another thread sees the latest write.
     */
    private volatile int appliedAdBarHeight;
    private ReadPopupHelper popupHelper;
    private BaseAnimProgressInterface animProgress;
    /**
     * While true, a successful purchase result (920001) does not tell the engine the chapter
     * finished, and 920003 shows no progress dialog; 920001 resets it to false.
     */
    private boolean batchBuying;
    /**
     * Once true, download and fee failures only stop auto-scroll and notify the engine; before
     * that, most failure cases report an open failure and finish the fragment.
     */
    boolean bookOpened;
    /**
     * Together with isAdLoading, makes message 1141 reopen the book instead of refreshing the
     * catalog.
     */
    private boolean isLoadFailed;
    private boolean isAdLoading;
    /**
     * Consumed by message 90073, which clears it and posts 210004 after 600 ms to resume the read
     * timer.
     */
    boolean durationRefreshPending;
    /**
     * Set from msg.arg1 by 910058 while a page is loading; message 90037 passes it to
     * removePatchPage and resets it to 0.
     */
    private int pendingPageTurn;      // 推迟翻页
    /**
     * Set to true only after message 90004 reopens the book without throwing.
     */
    private boolean isBookLoaded;
    /**
     * While false, a back action (90200) may send an engine-init failure event if
     * needReportEngineInit allows it.
     */
    boolean engineInitDone;
    private TTSReturnToTTSView ttsReturnView;
    /**
     * Switched off by 200201 and back on by 200202.
     */
    private boolean adRequestAllowed;
    private ChapterEndRecommendBookView chapterEndRecommendView;
    /**
     * Secondary read-duration timer; it is paused and stopped together with readTimer, and every
     * use is guarded against null.
     */
    private ReadDuration altReadTimer;
    /**
     * Primary read-duration timer; 210003 only stops the timers and records duration when this one
     * exists.
     */
    private ReadDuration readTimer;
    /**
     * Given lastChapterIndex by message 210005.
     */
    private ChapterPresenter chapterIndexTracker;
    private boolean pageLocked;
    ReadMenu_Bar readMenuBar;
    /**
     * Book path passed to OpenReportFilter and copied into the open-book failure report.
     */
    public String bookPath2;
    private GalleryManager galleryManager;
    /**
     * Target of the re-fee page opened by 627; that case does nothing while this is empty.
     */
    private String feeUrl;
    private BrowserHelper browserHelper;
    private GuideHelper guideManager;
    public AbsBook book;
    private ChapterController chapterController;
    private JNINavigationCallback navigationCallback;
    private JNIDividePageCallback dividePageCallback;
    FeeListener bookEventHelper;
    private AlertDialog alertDialog;
    private boolean pendingRestore;
    public MainView mainView;
    HighLighter highLighter;
    public ConfigChanger configChanger;
    public LayoutCore layoutCore;
    private String extraPath;
    /**
     * Used to build the expected chapter file suffix in the progress case (121) and as the book id
     * in the engine-init report.
     */
    String bookId2;
    /**
     * Start time of the current page; 210003 adds now minus this value to the read duration.
     */
    private long pageStartTime;
    /**
     * Set from msg.arg2 when the back message (90200) is handled.
     */
    private int backSource;
    /**
     * Once above 2 while the book is not yet open, a further chapter download request (90009) ends
     * the fragment with an open failure instead of downloading.
     */
    private int downChapFailCount;
    private IAdView adView;
    private FrameLayout contentFrame;
    IdeaManager ideaManager;
    public BookView bookView;
    private boolean layoutChanged;
    /**
     * Anchor rectangle handed to the note, link, image, table, video and gallery popups.
     */
    private Rect highlightRect;
    /**
     * -1 means no request is pending. Message 362 sets it before downloading, so the finish (111)
     * and fail (112) messages can match their chapter; 111, 112 and 250 clear it.
     */
    private int pendingChapId; //请求的下载章节ID
    boolean firstLoad = true;
    boolean isLoadFinished = false;
    private CoreClassHelper coreHelper = new CoreClassHelper();
    /**
     * Filled by message 90062 with str1 as key and str2 as value; a repeated key replaces the
     * earlier value.
     */
    private ArrayMap<String, String> extraParams = new ArrayMap<>();
    private int initialMode = 1;
    /**
     * Chapter index that message 210005 reports to chapterIndexTracker.
     */
    int lastChapterIndex = -1;
    boolean feeDialogPending = false;
    /**
     * Set when the token-login request (413) starts; the load-error case (-119) clears it and then
     * may finish the fragment.
     */
    boolean isFeeTaskRunning = false;
    /**
     * Chapter used for the token request in 413, which needs a value of at least 1; -119 resets it
     * to -1.
     */
    int chapterIndex = -1;
    /**
     * Progress case 121 shows progress only while this is above 0 and the downloaded file ends
     * with "<bookId2>/c-<id>.zycp".
     */
    private int downloadChapId = -1;
    /**
     * Copied into the snapshot bundle under "param_read_end_ad_status".
     */
    private int adState = -1;//底部通栏广告的状态
    private final RetentionPopManager retentionPopManager;
    /**
     * Message 910053 sets its value from msg.arg1 and posts it to this fragment's handler.
     */
    public PendingActionRunnable pendingAction;
    private JNIAdItemCallback adItemCallback;
    private BookCityListener bookCityListener;

    /**
     * Runs on the handler's thread. Codes this fragment owns are consumed with true, and several
     * cases return early. Unknown codes go to the base class, whose result is returned.
     */
    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        // Stays true unless the default branch or the add-to-shelf cases (920006/920007) replace
        // it.
        boolean result = true;
        switch (what) {
            // Page load error: always hides the dialog and shows a toast. Only while a fee token
            // task is running does it clear the task state and return early; otherwise the case
            // just breaks.
            case -119: {
                APP.hideProgressDialog();
                APP.showToast(getResources().getString(R.string.chapter_page_load_error));
                if (isFeeTaskRunning) {
                    isFeeTaskRunning = false;
                    chapterIndex = -1;
                    // The fragment survives only when the chapter-download mode is active and the
                    // book is already open; in every other state it finishes.
                    if (!isChapterDownloading() || !bookOpened) {
                        finish();
                    }
                    return true;
                }
            }
            break;
            case -114: {
                // msg.obj must be an Integer; a value of 1 marks the catalog complete in the
                // engine, any other value marks it incomplete.
                book.getBookItem().mBookOverStatus = (Integer) msg.obj;
                layoutCore.setCatalogStatus(((Integer) msg.obj).intValue() == 1);
            }
            break;
            case 111: {
                try {
                    // Chapter-download mode reports success as soon as the file named in msg.obj
                    // exists. In the other mode the chapter is appended to the open layout.
                    if (isChapterDownloading()) {
                        String path = (String) msg.obj;
                        if (!STR.isEmptyNull(path) && FILE.isExist(path)) {
                            layoutCore.notifyDownLoadChapFinish(true);
                        } else if (!bookOpened) {
                            finishWithOpenFail(9, null, "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::");
                            finish();
                        } else {
                            layoutCore.onStopAutoScroll();
                            layoutCore.notifyDownLoadChapFinish(false);
                        }
                    } else {
                        // Finish messages for chapters other than the one requested in 362 are
                        // ignored, which also drops a second message for an id already handled.
                        int chapId = PATH.getChapIDByChapPathName((String) msg.obj);
                        if (chapId != pendingChapId) {
                            break;
                        }
                        // Cleared before the append, so a repeated finish message for the same
                        // chapter falls into the mismatch branch above.
                        pendingChapId = -1;
                        String fileName = PATH.getChapPathName(book.getBookItem().mBookID, chapId);
                        LOG.E("LOG", "append chap:" + fileName);
                        ZLError error = new ZLError();
                        // error is filled in by the engine when the append fails; its code decides
                        // whether a report is sent.
                        boolean appendOk = layoutCore.appendChap(fileName, book.getBookItem().mType, error);

                        layoutCore.notifyDownLoadChapFinish(appendOk);
                        // Reports only failed appends whose error code is not 205, and only when
                        // the filter accepts this book path.
                        if (OpenReportFilter.shouldReport(bookPath2) && !appendOk && error.code != 205) {
                            ArrayMap report = new ArrayMap<>();
                            report.put("book_id", getBookIdString());
                            report.put("bookPath", bookPath2);
                            // When the chapter was saved with a ".error" suffix, that file is the
                            // one reported.
                            if (FILE.isExist(fileName + ".error")) {
                                report.put("chapPath", fileName + ".error");
                            } else {
                                report.put("chapPath", fileName);
                            }
                            report.put("scene_reason_code", String.valueOf(error.code));
                            report.put("error_msg", "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::" + error.toString());
                            report.put("scene_reason", String.valueOf(4));
                            ReportManager.report(ReportField.OPEN_BOOK, report);
                        }
                    }
                    // Runs in both modes after the download result is handled. Any exception in
                    // this case is printed and swallowed, and the dialog is hidden afterwards
                    // either way.
                    refreshFeeHtml(-1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
            }
            break;
            case 112: {
                // Only a failure for the pending chapter shows the toast and clears the request;
                // other chapters trigger message 118 instead. The engine is told of a failed
                // download in both cases.
                if ((PATH.getChapIDByChapPathName((String) msg.obj)) == pendingChapId) {
                    hideProgressDialog();
                    APP.showToast(getResources().getString(R.string.chapter_accept_fail));
                    pendingChapId = -1;
                } else {
                    APP.sendEmptyMessage(118);
                }
                layoutCore.notifyDownLoadChapFinish(false);
            }
            break;
            case 113: {
                showChapList(true);
                hideProgressDialog();
            }
            break;
            case 114: {
                hideProgressDialog();
                APP.showToast((APP.getString(R.string.refresh_tip_error)));
            }
            break;
            // These codes are consumed with no action, so the base class never sees them.
            case 117:
            case 118:
            case 122:
            case 124:
            case 363:
            case 450:
            case 1000:
            case 7007:
            case 7008:
            case 90039:
            case 90040:
            case 90042:
            case 90043:
            case 90044:
            case 90045:
            case 90046:
            case 90047:
            case 90048:
            case 90059:
            case 90065:
            case 200003:
                break;
            case 119:
                hideProgressDialog();
                APP.showToast(APP.getString(R.string.pack_accept_fail));
                break;
            case 121: {
                // Shows download progress for the chapter in downloadChapId. Only files above
                // 150000 bytes qualify, so the divisor fileTotalSize / 100 is at least 1500 and
                // never zero. Example: total 300000 and current 150000 gives 150000 / 3000 = 50%.
                DOWNLOAD_INFO info = (DOWNLOAD_INFO) msg.getData().getSerializable("downloadInfo");
                if (downloadChapId > 0) {
                    String chapPath = bookId2 + "/c-" + downloadChapId + ".zycp";
                    if (info != null && !TextUtils.isEmpty(info.filePathName)
                            && info.filePathName.endsWith(chapPath) && info.fileTotalSize > 150000) {
                        int status = info.downloadStatus;
                        // Only statuses 1 and 4 update the dialog; any other status leaves it
                        // unchanged.
                        if (status != 1 && status != 4) {
                            break;
                        }
                        APP.showProgressDialog("\u6b63\u5728\u8bfb\u53d6\u56fe\u4e66 "
                                + info.fileCurrSize / (info.fileTotalSize / 100) + "% ");
                    }
                }
            }
            break;
            case 123: {
                // A recommendation stored under this book's key is removed and the toast is
                // skipped. The first message after a recommended add is swallowed this way.
                String recommendKey = msg.arg1 + "_read_end_recommend_add_bookshelf";
                if (PluginRely.getRecommendInfo(recommendKey) != null) {
                    PluginRely.removeRecommendInfo(recommendKey);
                    break;
                }
                Bundle data = msg.getData();
                if (data != null) {
                    String bookFileName = data.getString("book_file_name");
                    Integer addedBookId = msg.arg1;
                    // No toast for a book that the ad view reports as a chapter recommendation.
                    if (!AdUtil.isChapterRecBook(adView, addedBookId)) {
                        // Without a display name, the toast uses the file name from the path,
                        // minus its extension.
                        if (TextUtils.isEmpty(bookFileName)) {
                            APP.showToast(FILE.getNameNoPostfix(data.getString("book_file_path"))
                                    + getResources().getString(R.string.download_complete));
                            break;
                        }
                        APP.showToast(bookFileName + getResources().getString(R.string.download_complete));
                    }
                }
            }
            break;
            case 141: {
                // The catalog is refreshed only when it needs it; a Boolean true in msg.obj also
                // marks the catalog as updated in the engine.
                if (isCatalogRefreshNeeded()) {
                    refreshCatalog();
                    Object obj = msg.obj;
                    if (obj instanceof Boolean && (Boolean) obj) {
                        layoutCore.setCatalogUpdated();
                    }
                }
            }
            break;
            case 250: {
                hideProgressDialog();
                APP.showToast(getResources().getString(R.string.chapter_accept_fail));
                pendingChapId = -1;
            }
            break;
            case 300:
                layoutCore.onRefreshPage(true);
                break;
            case 309: {
                if (highLighter != null && book != null) {
                    highLighter.setBookMarks(book.getBookMarkList());
                }
            }
            break;
            case 361: {
                // Starts a download of chapter arg2 in book arg1 with mode 1, without tracking it
                // in pendingChapId.
                ChapDownloadManager.getInstance().downloadChap(msg.arg1, msg.arg2, 1);
            }
            break;
            case 362: {
                // A net type of -1 stops the request with a failure toast before any state
                // changes.
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.chapter_accept_fail);
                    return true;
                }
                int bookId = book.getBookItem().mBookID;
                int chapId = (Integer) msg.obj;
                PATH.getChapPathName(bookId, chapId);
                // Recorded before the download starts, so the finish (111) and fail (112) messages
                // can be matched to this request.
                pendingChapId = chapId;
                // The book is prepared and the chapter's earlier download is reset before the new
                // one starts. The returned key goes to the progress dialog, so its cancel listener
                // can target this download.
                ChapDownloadManager.getInstance().prepareBook(bookId, 1);
                ChapDownloadManager.getInstance().resetChap(PATH.getChapPathName(bookId, chapId));
                String downloadKey = ChapDownloadManager.getInstance().downloadChap(bookId, chapId, 0);
                showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new ChapLoadingCancelListener(), downloadKey);
            }
            break;
            case 405:
            case 406: {
                hideProgressDialog();
                // Finishes the fragment unless the book is already open in chapter-download mode;
                // the dialog is hidden in every case.
                if (isChapterDownloading() && bookOpened) {
                    break;
                }
                finish();
            }
            break;
            case 410:
                book.refreshChapters();
                break;
            case 411:
                layoutCore.reloadChapterPatchItem(false);
                break;
            case 413: {
                // Does nothing once the fragment is finishing or the book has no item. Otherwise
                // both fee flags are set before the request.
                if (isFinishing()) {
                    return true;
                }
                if (book == null || book.getBookItem() == null) {
                    return true;
                }
                isFeeTaskRunning = true;
                feeDialogPending = true;
                final int bookId = book.getBookItem().mBookID;
                // In chapter-download mode a token is requested for chapterIndex; any other mode
                // reopens the book through the epub URL.
                if (isChapterDownloading()) {
                    if (chapterIndex < 1) {
                        return true;
                    }
                    // Cancelling the dialog before the book has opened closes the fragment,
                    // because nothing is left to show.
                    APP.showProgressDialog(APP.getString(R.string.loading_order), new PayToFreeHelper.OpenProgressDialogListener() {
                        @Override
                        public void onCancel(Object pExtra) {
                            super.onCancel(pExtra);
                            if (!bookOpened) {
                                finish();
                            }
                        }
                    }, null);
                    ChapFeeController.getInstance().appendTrace("chapFee,MSG_BOOKOPEN_REQUEST_TOKEN_LOGIN,bookId=" + bookId + ",chapter=" + chapterIndex);
                    // The pre-read login check is computed first and passed into the token request
                    // with the read-end flag.
                    boolean isChapterNeedLoginPreRead = checkChapterFee(chapterIndex, getCurrentBookItem(), false);
                    PayToFreeHelper.getInstance().requestToken(bookId, chapterIndex, new StatusObserver() {
                        @Override
                        public void update(ObservableSource observable, boolean taskFinish, Object data) {
                            // When the token request completes, the dialog is hidden; if the book
                            // never opened, it is reopened so the new token can be used.
                            APP.hideProgressDialog();
                            if (!bookOpened) {
                                reopenBook();
                            }
                        }
                    }, isReadEndAllowed(), isChapterNeedLoginPreRead);
                } else {
                    String url = "iReaderEpub://book?bookid=" + bookId;
                    bookEventHelper.openBook(getActivity(), book, url);
                }
            }
            break;
            case 451: {
                // Opens the rest reminder with the book's name and id when they exist. It then
                // cancels any queued reminder and schedules the next one.
                Intent intent = new Intent();
                intent.setClass(getActivity(), Activity_RestMinder.class);
                if (book != null && book.getBookItem() != null) {
                    intent.putExtra("bname", book.getBookItem().mName);
                    intent.putExtra("bid", book.getBookItem().mBookID);
                }
                startActivity(intent);
                getHandler().removeMessages(451);
                long restMindTime = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
                // The delay is mRestMindTime minutes: 30 gives 30 * 60000 = 1800000 ms. A value of
                // 0 or below leaves no reminder scheduled.
                if (restMindTime > 0L) {
                    getHandler().sendEmptyMessageDelayed(451, restMindTime * 60000L);
                }
            }
            break;
            case 454:
                handleTimingTask();
                break;
            case 600: {
                // The fee page opens only while the fragment is not stopped and the book view is
                // enabled. The view is disabled so a second fee page cannot open on top; otherwise
                // the fee flow is ended.
                BookCityWindowManager.getInstance().removeListener(bookCityListener);
                if (!isStoped() && bookView.isEnabled()) {
                    Intent intent = new Intent(getActivity(), ActivityFee.class);
                    intent.putExtra("start_from", 1);
                    intent.putExtra("FullScreen", false);
                    // Request code 4096 lets the activity result be told apart from the re-fee
                    // page's 4097.
                    startActivityForResult(intent, 4096);
                    bookView.setEnabled(false);
                    Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                } else {
                    CartoonFeeManager.getInstance().finishFee();
                }
                APP.hideProgressDialog();
            }
            break;
            case 607:
                if (msg.arg1 == getBookId()) {
                    onBookUpdated(true);
                }
                break;
            case 627: {
                // Needs a fee URL and a network connection, then follows the same enabled-view
                // rule as 600, using request code 4097.
                if (TextUtils.isEmpty(feeUrl)) {
                    return true;
                }
                if (Device.getNetType() == -1) {
                    return true;
                }
                if (!isStoped() && bookView.isEnabled()) {
                    Intent intent = new Intent(getActivity(), ActivityReFee.class);
                    intent.putExtra("url", feeUrl);
                    startActivityForResult(intent, 4097);
                    bookView.setEnabled(false);
                    Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                } else {
                    CartoonFeeManager.getInstance().finishFee();
                }
                APP.hideProgressDialog();

            }
            break;
            case 1141: {
                // After the catalog loads, the dialog is hidden only for an open book, so a dialog
                // from the opening phase survives until the reopen path hides it.
                if (bookOpened) {
                    hideProgressDialog();
                }
                if (isFinishing()) {
                    return true;
                }
                if (!isLoadFailed && !isAdLoading) {
                    if (bookOpened) {
                        // Casts the book to ValviVioBook, so loadCatalog2Check must only
                        // pass for that type. A complete chapter list stores 1 in mBookOverStatus
                        // and marks the catalog complete in the engine.
                        if (loadCatalog2Check()) {
                            refreshCatalog();
                            int lastChapterFlag = ((ValviVioBook) book).isChapterListCompleted() ? 1 : 0;
                            if (book.getBookItem() != null) {
                                book.getBookItem().mBookOverStatus = lastChapterFlag;
                            }
                            layoutCore.setCatalogStatus(lastChapterFlag != 0);
                            layoutCore.setCatalogUpdated();
                        }
                        checkCloudPosition();
                    }
                } else {
                    // A load that failed or was held by ad loading is retried by reopening the
                    // book.
                    hideProgressDialog();
                    reopenBook();
                }

                // The layout is refreshed after every catalog message; a missing content frame
                // gives a width and height of 0.
                if (chapterController != null) {
                    chapterController.refreshLayout(mControl, book, layoutCore, configChanger.getRenderConfig(),
                            (contentFrame != null ? contentFrame.getWidth() : 0),
                            (contentFrame != null ? contentFrame.getHeight() : 0),
                            0, getFooterHeight());
                }
            }
            break;
            case 2000: {
                Object obj = msg.obj;
                if (obj == null) {
                    return true;
                }
                // msg.obj must be a TwoPointF; without it no menu is shown.
                showHighlightMenu((TwoPointF) obj, false, false);
            }
            break;
            case 2001: {
                int type = msg.arg1;
                // Only line selection mode adds a highlight, using the saved colour (default
                // -36352). BaseBook gets a line highlight and other books a plain one; failures
                // are printed and ignored.
                if (type == HighLighter.SelectMode.line.ordinal()) {
                    int color = SPHelper.getInstance().getInt("HighlightColor", -36352);
                    try{
                        if (book instanceof BaseBook) {
                            ((BaseBook) book).addLineHighlight(null, color, true, false);
                        } else {
                            book.addHighlight(null, color);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    BEvent.event("ps_highlight_line");
                    TaskMgr.getInstance().addFeatureTask(16);
                }
                // Runs for every selection mode, so the selection state is always reset.
                resetBookHighLight();
            }
            break;
            case 2003:
                mControl.dissmiss(900000003);
                break;
            case 2006: {
                // Reloads highlights from the book into a cleared engine list. Highlight mode is
                // left only while the book is open, then ideas and the cloud position are
                // refreshed.
                if (isFinishing() || layoutCore == null) {
                    return true;
                }
                layoutCore.clearHighlightItems();
                book.loadHighLights();
                if (mControl != null && layoutCore.isBookOpened()) {
                    exitHighlightMode(true);
                }
                if (ideaManager != null) {
                    ideaManager.refreshAll();
                }
                checkCloudPosition();
            }
            break;
            case 7009:
                // arg1 equal to 1 selects one page mode, any other value the other.
                applyPageMode(msg.arg1 == 1);
                break;
            case 8000:
                onReadStart();
                break;
            case 8001:
                onReadStop();
                break;
            case 10101:
                // The two text hooks differ only in which of the two flags is set.
                onReadTextHook((String) msg.obj, false, true);
                break;
            case 10102:
                onReadTextHook((String) msg.obj, true, false);
                break;
            case 90001:
                // The read config is updated before it is applied to the view and then to the
                // engine, so both use the new values.
                updateReadConfig();
                applyViewConfig(mainView);
                layoutCore.applyConfigChange();
                break;
            case 90002: {
                showFirstPageTip();
                break;
            }
            case 90003: {
                exitReader(false);
                break;
            }
            case 90004: {
                try {
                    reopenBook();
                    isBookLoaded = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            }
            case 90005: {
                exitReader(true);
                break;
            }
            case 90006:
                onPageChanged();
                break;
            case 90007: {
                navigateNextPage(false);
                break;
            }
            case 90008:
                navigateNextPage(true);
                break;
            case 90009: {
                // downChapFailCount is only read here. Before the book opens, more than two
                // failures end the fragment; otherwise chapter arg2 of book arg1 is requested.
                if (!bookOpened && downChapFailCount > 2) {
                    finishWithOpenFail(9, null, "on case MSG.MSG_JNI_NEED_DOWN_CHAP::");
                    finish();
                } else {
                    onDownChapByTurn(msg.arg1, msg.arg2);
                }
                break;
            }
            case 90010: {
                onScrollChapBegin(msg.arg1, msg.arg2);
                break;
            }
            case 90012:
            case 90013: {
                // The page-turn case always runs; the event is reported only when coordinates come
                // with it and no page is loading.
                handlePageTurn(msg.arg1);
                if (msg.obj != null) {
                    JNIMessageInts ints = (JNIMessageInts) msg.obj;
                    LOG.D("BookBrowserFragment  handleMessage ", ":  BookBrowserEvent \u5f15\u64ce\u6d88\u606f\uff1a \u5524\u9192\u83dc\u5355   x = " + ints.x + ",  y = " + ints.y);
                }
                if (msg.obj != null && !isLoading()) {
                    JNIMessageInts ints = (JNIMessageInts) msg.obj;
                    BookBrowserEventReporter.getInstance().reportEvent(APP.isScreenPortrait ? "\u7ad6\u5c4f" : "\u6a2a\u5c4f", "\u5524\u9192\u83dc\u5355", BookBrowserEventReporter.formatPoint(ints.x, ints.y));
                }
                break;
            }
            case 90014:
                onPageTurnFinish();
                break;
            case 90016:
                if (!isChapterDownloading()) {
                    onChapterLoaded(msg.arg1);
                }
                break;
            case 90017:
                onBookStart();
                break;
            case 90018:
                onBookEnd();
                break;
            case 90019:
                turnChapter(-1);
                break;
            case 90020:
                turnChapter(1);
                break;
            case 90022:
                refreshPageInfo();
                break;
            case 90023:
                onChapterCountChanged(msg.arg1);
                break;
            case 90024: {
                Object obj = msg.obj;
                // The chapter comes from the message's x, or from the engine's current chapter
                // when msg.obj is null, and one is added: index 4 becomes 5.
                int noteChapter = (obj != null ? ((JNIMessageInts) obj).x : layoutCore.getChapIndexCur()) + 1;
                showNotePopup(msg.arg1, msg.arg2, noteChapter, highlightRect);
                break;
            }
            case 90025:
                showLinkPopup((JNIMessageStrs) msg.obj, highlightRect);
                break;
            case 90026:
                openLink((JNIMessageStrs) msg.obj);
                break;
            case 90028:
                showImagePopup((JNIMessageStrs) msg.obj, highlightRect);
                break;
            case 90029:
                showTablePopup((JNIMessageStrs) msg.obj, highlightRect);
                break;
            case 90030:
                showPinchImage((JNIMessageStrs) msg.obj, msg.arg1, highlightRect, false);
                break;
            case 90031:
                showPinchImage((JNIMessageStrs) msg.obj, msg.arg1, highlightRect, true);
                break;
            case 90032:
                showVideoPopup((JNIMessageStrs) msg.obj, highlightRect);
                break;
            case 90034:
                handleHighLightClick(msg.arg1);
                break;
            case 90035:
                promptChapDownload();
                break;
            case 90036: {
                JNIMessageInts ints = (JNIMessageInts) msg.obj;
                showRemarkAt(msg.arg1, msg.arg2, ints.x, ints.y);
                break;
            }
            case 90037: {
                LOG.I("GZGZ_FEE", "MSG_JNI_NAVIGACION_SUCCESS");

                try {
                    // After navigation succeeds, the page controller is released and the effect
                    // hook runs when auto-scroll is not allowed. arg1 equal to 1 is passed as the
                    // direction flag. Any Throwable is printed and the message is still consumed.
                    releasePageController();
                    if (!isAutoScrollAllowed()) {
                        onReadEffectHook();
                    }
                    boolean goBy = msg.arg1 == 1;
                    onChapterNavigated(goBy);
                    if (readMenuBar != null && readMenuBar.isShown()) {
                        // The menu's reset button is enabled only when the current position
                        // differs from the book's stored path.
                        readMenuBar.setResetButtonStatus(!book.getPosition().equals(book.getBookPath()));
                    }
                    // A page turn deferred during loading is applied now. A running drag is
                    // aborted first so the patch page can be removed, then the value is reset so
                    // it runs once.
                    if (pendingPageTurn > 0) {
                        if (layoutCore.isDraggingPage()) {
                            layoutCore.onAbortAnimation();
                        }

                        removePatchPage(pendingPageTurn);
                        pendingPageTurn = 0;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            }
            case 90038: {
                showLongPressTip();
                break;
            }
            case 90041: {
                // The TTS window's timeout is set to 0 before it is dismissed.
                if (mControl.isShowing(900000004)) {
                    AbsWindow window = mControl.getWindow(900000004);
                    if (window instanceof WindowReadTTS) {
                        ((WindowReadTTS) window).setTTSTimeout(0);
                    }
                    mControl.dissmiss(900000004);
                }
            }
            break;
            case 90049: {
                // Closes both the guide and the TTS window when either is showing.
                if (guideManager != null && guideManager.isShowing()) {
                    guideManager.dismiss();
                }
                if (mControl.isShowing(900000004)) {
                    mControl.dissmiss(900000004);
                }
            }
            break;
            case 90050: {
                openChapterForTts(msg.arg1, msg.arg2);
                break;
            }
            case 90052: {
                if (galleryManager != null) {
                    // The three gallery cases differ only in mode (2, 1, 2) and the last flag.
                    // msg.arg2 is passed before msg.arg1.
                    galleryManager.showManually(highlightRect, 2, msg.arg2, msg.arg1, true);
                }
                break;
            }
            case 90053: {
                if (galleryManager != null) {
                    galleryManager.showManually(highlightRect, 1, msg.arg2, msg.arg1, false);
                }
                break;
            }
            case 90054: {
                if (galleryManager != null) {
                    galleryManager.showManually(highlightRect, 2, msg.arg2, msg.arg1, false);
                }
                break;
            }
            // 章后插入广告
            case 90055: {
                handleInsertTailAd((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;
            }
            case 90056: {
                ChapFeeController.getInstance().startTrace();
                // In chapter-download mode the chapter is arg2 + 1; otherwise -9527 is sent in its
                // place. A new fee trace is started before the request is logged.
                ChapFeeController.getInstance().appendTrace("chapFee,MSG_JNI_NEED_DOWN_DRM_TOKEN,bookId=" + msg.arg1 + ",chapter=" + (isChapterDownloading() ? (msg.arg2 + 1) : -9527));
                requestChapterDrm(msg.arg1, isChapterDownloading() ? (msg.arg2 + 1) : -9527);
            }
            break;
            case 90057: {
                hideProgressDialog();
                downloadDrmTimeStamp();
            }
            break;
            case 90058: {
                ChapFeeController.getInstance().startTrace();
                ChapFeeController.getInstance().appendTrace("chapFee,MSG_JNI_DRM_TOKEN_EXPIRE,bookId=" + msg.arg1 + ",chapter=" + (isChapterDownloading() ? (msg.arg2 + 1) : -9527));
                // Same chapter rule as 90056, but the DRM request is forced.
                requestChapterDrmForce(msg.arg1, isChapterDownloading() ? (msg.arg2 + 1) : (-9527));
            }
            break;
            case 90060: {
                // Swipe turns are ignored in effect mode 3 and during auto-scroll. Bottom-to-top
                // goes to the next page, top-to-bottom to the previous one, and other directions
                // do nothing.
                if (layoutCore.getcurrentEffectMode() != 3 && !layoutCore.mIsAutoScrolling) {
                    if (msg.arg1 == UICore.GestureDirection.Gesture_Direction_BT.ordinal()) {
                        layoutCore.onNextPage(0, 0);
                    } else if (msg.arg1 == UICore.GestureDirection.Gesture_Direction_TB.ordinal()) {
                        layoutCore.onPrevPage(0, 0);
                    }
                }
                break;
            }
            case 90062: {
                JNIMessageStrs info = (JNIMessageStrs) msg.obj;
                if (info != null) {
                    extraParams.put(info.str1, info.str2);
                }
                break;
            }
            case 90064: {
                showJniMessage((JNIMessageStrs) msg.obj, highlightRect);
                break;
            }
            case 90066: {
                // The checks run in order and the first match ends the case with true. Only the
                // popup check acts, by dismissing the popup.
                if (isFinishing()) {
                    return true;
                }
                if (Util.inQuickClick()) {
                    return true;
                }
                if (ttsReturnView != null && ttsReturnView.getVisibility() == View.VISIBLE) {
                    return true;
                }
                if (popupHelper != null && popupHelper.isShowing()) {
                    popupHelper.dismiss();
                    return true;
                }
                if (!TextUtils.isEmpty(JNIPaintInfobar.getReplaceText(JNIPaintInfobar.KEY_NEW_BOOK_TASK))) {
                    return true;
                }
            }
            break;
            case 90067: {
                final int dBookId = msg.arg1;
                // Downloads the book's public resources to the version-0 path. The callback then
                // moves the file to its versioned name and reopens the book or tells the engine.
                final String urlPubRes = URL.URL_EPUB_PUB_RES_DOWNLOAD + ("&bookId=" + dBookId);
                final String pathTmp = PATH.getValviVioResPathName(dBookId, 0);
                NormeZaResTask task = new NormeZaResTask(dBookId, urlPubRes, pathTmp);

                NormeZaQueue.getInstance().addTask(task, new StatusObserver() {
                    @Override
                    public void update(ObservableSource observable, boolean taskFinish, Object data) {
                        APP.hideProgressDialog();

                        boolean isReNameOK;
                        String describeOldFiles = "";
                        String pathRename;
                        if (taskFinish) {
                            // If the book has not opened, the temporary file is gone and the
                            // resources are ready, another task already finished the work, so the
                            // book is just reopened.
                            if (!bookOpened && !FILE.isExist(pathTmp) && NormeZaUtil.isResReady(dBookId)) {
                                reopenBook();
                                return;
                            }

                            // The version is read from the downloaded file itself and decides the
                            // final file name.
                            int version = core.getNormeZaPubResVersion(pathTmp);
                            pathRename = PATH.getValviVioResPathName(dBookId, version);
                            // The file description is taken before the rename, so a failure report
                            // shows the state the rename started from.
                            describeOldFiles = describeRenameFiles(pathTmp, pathRename, true);
                            isReNameOK = FILE.rename(pathTmp, pathRename);

                            // A failed rename still counts as success when the target file already
                            // exists.
                            if (!isReNameOK) {
                                isReNameOK = FILE.isExist(pathRename);
                            }
                            if (isReNameOK) {
                                if (!bookOpened) {
                                    // 重新打开
                                    reopenBook();
                                } else {
                                    layoutCore.notifyDownLoadChapFinish(true);
                                }
                            }
                        } else {
                            pathRename = "";
                            // Always false here, so a failed task goes on to the failure handling
                            // below.
                            isReNameOK = taskFinish;
                        }

                        // Before the book opens, the report includes the task data on failure, or
                        // a write test and both file descriptions when the rename failed. After
                        // the book opens, only auto-scroll is stopped and the engine is told.
                        if (!isReNameOK) {
                            if (!bookOpened) {
                                StringBuilder the_describe = new StringBuilder();
                                the_describe.append("on case MSG.MSG_JNI_NEED_DOWN_PUBLIC_RES -- taskFinish=");
                                the_describe.append(taskFinish);
                                if (!taskFinish) {
                                    the_describe.append(" ; data=");
                                    the_describe.append((data == null ? "null" : data.toString()));
                                } else {
                                    the_describe.append(" \uFF1B ");
                                    the_describe.append(Util.testWriteFile()).append(" \uFF1B ");
                                    the_describe.append(describeOldFiles).append(" \uFF1B ");
                                    the_describe.append(describeRenameFiles(pathTmp, pathRename, false));

                                }
                                the_describe.append("::");
                                finishWithOpenFail(9, null, the_describe.toString());
                                finish();
                            } else {
                                layoutCore.onStopAutoScroll();
                                layoutCore.notifyDownLoadChapFinish(false);
                            }

                        }
                    }
                });
            }
            break;
            case 90070:
                refreshPageInfo();
                // After refreshing page info, moves one page forward when the book's chapter index
                // differs from arg1.
                if (book.getChapterIndex() != msg.arg1) {
                    layoutCore.onNextPage(0, 0);
                }
                break;
            case 90071: {
                // Orders for a closed book or for another book are ignored. The chapter's ad flag
                // is stored and the chapter ad refreshed first.
                if (msg.obj != null && book != null && !book.isClosed()) {
                    ReadOrder order = (ReadOrder) msg.obj;
                    DownloadInfo downloadInfo = order.downloadInfo;
                    if (downloadInfo == null || downloadInfo.bookId != book.getBookItem().mBookID) {
                        break;
                    }
                    LannoRiaManager.getInstance().updateShowAd(order.chargingInfo.showAd, downloadInfo.bookId, downloadInfo.chapterId);
                    refreshLannoRia();
                    // The cache key joins the book id and chapter id as text: book 12 and chapter
                    // 3 give "123".
                    String orderKey = String.valueOf(order.downloadInfo.bookId) + order.downloadInfo.chapterId;
                    ReadOrder cachedOrder = BookBrowserPresenter.readOrderMap.get(orderKey);
                    if (cachedOrder != null) {
                        BookBrowserPresenter.readOrderMap.remove(cachedOrder);
                        // A cached pre-read value carries over to the new order unless it is empty
                        // or the error marker.
                        if (!TextUtils.isEmpty(cachedOrder.mPreReadValue)
                                && !"fee_preview_load_error".equals(cachedOrder.mPreReadValue)) {
                            order.mPreReadValue = cachedOrder.mPreReadValue;
                        }
                    }
                    // The new order, stamped with the current time, replaces the cached one.
                    order.timeStamp = System.currentTimeMillis();
                    BookBrowserPresenter.readOrderMap.put(orderKey, order);
                    if (order.downloadInfo != null) {
                        ChargingInfo chargingInfo = order.chargingInfo;
                        // Only paid chapters go on: a price above 0, or feeType 4.
                        if (chargingInfo != null && (chargingInfo.price > 0.0F || chargingInfo.feeType == 4)) {
                            // Read before feeUnit is overwritten, so the first order this
                            // presenter sees is the one that refreshes with -2 instead of a
                            // chapter id.
                            boolean firstFeeUnit = mPresenter.feeUnit == 0;
                            mPresenter.feeUnit = order.downloadInfo.feeUnit;
                            // Pre-read is fetched only when the order has no value yet and gives a
                            // URL; an order that already has a value needs no fetch.
                            if (TextUtils.isEmpty(order.mPreReadValue)) {
                                if (TextUtils.isEmpty(order.downloadInfo.chapterPreReadUrl)) {
                                    mPresenter.needPreRead = false;
                                } else {
                                    mPresenter.needPreRead = true;
                                    LOG.I("GZGZ_FEE", "loadChapPreRead:" + order.downloadInfo.chapterId);
                                    mPresenter.loadChapPreRead(String.valueOf(order.downloadInfo.bookId), order);
                                }
                            } else {
                                mPresenter.needPreRead = true;
                            }
                            if (firstFeeUnit) {
                                refreshFeeHtml(-2);
                                break;
                            }
                            refreshFeeHtml(order.downloadInfo.chapterId);
                        }
                    }
                }
            }
            break;
            case 90072: {
                if (book != null && !book.isClosed()) {
                    // A failed preview load for this book stores the error marker: a new
                    // placeholder order when none is cached, or the marker on a cached order that
                    // has no value. A cached order with a value is left alone.
                    int orderBookId = msg.arg1;
                    if (orderBookId != book.getBookItem().mBookID) {
                        break;
                    }
                    int orderChapId = msg.arg2;
                    String orderKey = String.valueOf(orderBookId) + orderChapId;
                    ReadOrder order = BookBrowserPresenter.readOrderMap.get(orderKey);
                    if (order == null) {
                        ReadOrder errorOrder = new ReadOrder();
                        errorOrder.mPreReadValue = "fee_preview_load_error";
                        errorOrder.timeStamp = System.currentTimeMillis();
                        BookBrowserPresenter.readOrderMap.put(orderKey, errorOrder);
                        refreshFeeHtml(orderChapId);
                    } else if (TextUtils.isEmpty(order.mPreReadValue)) {
                        order.mPreReadValue = "fee_preview_load_error";
                        refreshFeeHtml(orderChapId);
                    }
                }
                // The menu's chapter UI is refreshed whether or not the book matched.
                if (readMenuBar != null && readMenuBar.isShown()) {
                    readMenuBar.refreshChapUI();
                }
            }
            break;
            case 90073: {
                try {
                    // msg.obj must be an Integer chapter id. An exception clears the pending
                    // duration refresh, and the dialog is hidden in every case.
                    if (msg.obj != null && book != null && !book.isClosed()) {
                        refreshFeeHtml((Integer) msg.obj);
                    }
                    if (durationRefreshPending) {
                        durationRefreshPending = false;
                        getHandler().sendEmptyMessageDelayed(210004, 600L);
                    }
                } catch (Exception e) {
                    durationRefreshPending = false;
                } finally {
                    hideProgressDialog();
                }
            }
            break;
            case 90075: {
                try {
                    // Wrapping both sides in commas matches whole ids only: for "3,15,27", chapter
                    // 15 matches ",15," and the chapter is reloaded, while chapter 5 does not
                    // match.
                    String chapIds = (String) msg.obj;
                    int curChapterId = getCurChapterId();
                    if (msg.arg1 == getBookId() && !TextUtils.isEmpty(chapIds)) {
                        if (("," + chapIds + ",").contains("," + curChapterId + ",")) {
                            layoutCore.reloadChapter();
                        }
                    }
                } catch (Exception e) {
                    // a malformed chapter list leaves the page as it is
                }
            }
            break;
            case 90100: {
                // The return-to-TTS view is updated before the visible hook runs.
                updateReturnToTtsView(false);
                onReadVisibleHook(true);
                break;
            }
            case 90102: {
                // When the pause-ad flag is stored, only a toast is shown. Otherwise, while TTS is
                // active, the TTS views are rebuilt and the block named in str1 is shown.
                if (SPHelperTemp.getInstance().getBoolean("PLAYERPATCH_PAUSE_AD", false)) {
                    PluginRely.zyShowToast(APP.getString(R.string.sound_video_ad_interrupt_action_str));
                } else if (TtsPlayerHelper.isTtsActive()) {
                    removeTtsViews();
                    showReturnToTtsView();
                    updateReturnToTtsView(true);
                    String listenVideoBlockId = ((JNIMessageStrs) msg.obj).str1;
                    TtsPlayerHelper.showBlockContent(listenVideoBlockId);
                }
            }
            break;
            case 90103: {
                TtsPlayerHelper.resumePlay();
            }
            break;
            case 90104: {
                String listenVideoBlockId = ((JNIMessageStrs) msg.obj).str1;
                TtsPlayerHelper.showBlockContent(listenVideoBlockId);
            }
            break;
            case 90200: {
                // Quick repeated clicks are ignored. Back type 1 always leaves; other types leave
                // only while no page is loading. Leaving opens the recorded book when one is
                // needed, else finishes.
                if (Util.inQuickClick()) {
                    break;
                }
                int backType = msg.arg1;
                backSource = msg.arg2;
                // Page ad wall and mid-draw ad are destroyed before the back action is handled.
                tryDestroyPageAdWall();
                tryDestroyMidDrawAd();
                if (backType == 1) {
                    trackClick("\u9605\u8bfb\u9875", "\u8fd4\u56de");
                    if (ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
                        openRecordBook();
                    } else {
                        finish();
                    }
                } else if (!isLoading()) {
                    trackClick("\u9605\u8bfb\u9875", "\u8fd4\u56de");
                    if (ChapterRecBookManager.getInstance().isNeedOpenRecordBook()) {
                        openRecordBook();
                    } else {
                        finish();
                    }
                }
                // Reports a failed engine init on back when the engine never finished starting.
                // is_download_book is "true" when GET_CHAPTER_TIME is above 0.
                if (!engineInitDone && needReportEngineInit()) {
                    Map params = new HashMap<>();
                    if (IreaderApplication.GET_CHAPTER_TIME > 0L) {
                        params.put("is_download_book", "true");
                    } else {
                        params.put("is_download_book", "false");
                    }
                    SensorsTrackHelper.reportTaskEvent("task_toufang_engineiniti_req", 6, "fail", "eng5", "" + bookId2, params);
                }
            }
            break;
            case 90201: {
                // The gesture cases report the start point from msg.obj and the end point from
                // arg1 and arg2. Nothing is reported while a page is loading or without a start
                // point.
                if (msg.obj != null && !isLoading()) {
                    JNIMessageInts ints = (JNIMessageInts) msg.obj;
                    BookBrowserEventReporter.getInstance().reportGesture(APP.isScreenPortrait ? "\u7ad6\u5c4f" : "\u6a2a\u5c4f",
                            "\u53d6\u6d88\u7ffb\u9875",
                            BookBrowserEventReporter.formatPoint(ints.x, ints.y),
                            BookBrowserEventReporter.formatPoint(msg.arg1, msg.arg2));
                }
            }
            break;
            case 90202: {
                if (msg.obj != null && !isLoading()) {
                    JNIMessageInts ints = (JNIMessageInts) msg.obj;
                    BookBrowserEventReporter.getInstance().reportGesture(APP.isScreenPortrait ? "\u7ad6\u5c4f" : "\u6a2a\u5c4f", "\u4e0a\u6ed1",
                            BookBrowserEventReporter.formatPoint(ints.x, ints.y),
                            BookBrowserEventReporter.formatPoint(msg.arg1, msg.arg2));
                }
            }
            break;
            case 90203: {
                if (msg.obj != null && !isLoading()) {
                    JNIMessageInts ints = (JNIMessageInts) msg.obj;
                    BookBrowserEventReporter.getInstance().reportGesture(APP.isScreenPortrait ? "\u7ad6\u5c4f" : "\u6a2a\u5c4f", "\u4e0b\u6ed1",
                            BookBrowserEventReporter.formatPoint(ints.x, ints.y),
                            BookBrowserEventReporter.formatPoint(msg.arg1, msg.arg2));
                }
            }
            break;
            case 90204: {
                if (msg.obj != null && !isLoading()) {
                    JNIMessageInts ints = (JNIMessageInts) msg.obj;
                    // Uses the volume-key label when volume keys turn pages, else the swipe label.
                    String gesture = isVolumeKeyTurn() ? "\u97f3\u91cf\u952e\u5411\u53f3\u7ffb\u9875" : "\u53f3\u6ed1";
                    BookBrowserEventReporter.getInstance().reportGesture(APP.isScreenPortrait ? "\u7ad6\u5c4f" : "\u6a2a\u5c4f", gesture,
                            BookBrowserEventReporter.formatPoint(ints.x, ints.y),
                            BookBrowserEventReporter.formatPoint(msg.arg1, msg.arg2));
                }
            }
            break;
            case 90205: {
                if (msg.obj != null && !isLoading()) {
                    JNIMessageInts ints = (JNIMessageInts) msg.obj;
                    String gesture = isVolumeKeyTurn() ? "\u97f3\u91cf\u952e\u5411\u5de6\u7ffb\u9875" : "\u5de6\u6ed1";
                    BookBrowserEventReporter.getInstance().reportGesture(APP.isScreenPortrait ? "\u7ad6\u5c4f" : "\u6a2a\u5c4f", gesture,
                            BookBrowserEventReporter.formatPoint(ints.x, ints.y),
                            BookBrowserEventReporter.formatPoint(msg.arg1, msg.arg2));
                }
            }
            break;
            case 90206:
                // arg1 + 1 is reported as the first value, so 0 is sent as "1".
                onPageRead(String.valueOf(msg.arg1 + 1), String.valueOf(msg.arg2));
                break;
            case 200004:
                // An ad page that is shown also has its ads refreshed through the next case.
                onAdPageShow();
                // fall through
            case 200005:
                refreshAdsPage();
                break;
            case 200201:
                adRequestAllowed = false;
                break;
            case 200202:
                adRequestAllowed = true;
                break;
            case 200301: {
                LOG.D("REWARD_MID_DRAW_VIDEO", " >>>> MSG_AD_NEXT_PAGE <<<< ");
                Bundle data = msg.getData();
                // Uses the page position saved when the snapshot was taken. Same chapter and a
                // page index that moved by at least 1 means the page already turned, so nothing is
                // done: saved 4, now 5 skips; still 4 turns. Any index of -1 disables this check.
                if (data != null) {
                    int chapIndexOld = data.getInt("param_read_current_chapter_index");
                    int pageIndexOld = data.getInt("param_read_current_page_index");
                    LOG.D("REWARD_MID_DRAW_VIDEO",
                            " >>>> MSG_AD_NEXT_PAGE <<<< chapIndexCurOld: " + chapIndexOld + "; pageIndexCurOld: " + pageIndexOld);
                    int chapIndexCur = layoutCore.getChapIndexCur();
                    int pageIndexCur = layoutCore.getPageIndexCur();
                    LOG.D("REWARD_MID_DRAW_VIDEO",
                            " >>>> MSG_AD_NEXT_PAGE <<<< chapIndexCurNew: " + chapIndexCur + "; pageIndexCurNew: "
                            + pageIndexCur);
                    if (chapIndexOld != -1 && pageIndexOld != -1 && chapIndexCur != -1 && pageIndexCur != -1
                            && chapIndexOld == chapIndexCur && Math.abs(pageIndexOld - pageIndexCur) >= 1) {
                        LOG.D("REWARD_MID_DRAW_VIDEO",
                                " >>>> MSG_AD_NEXT_PAGE | pageIndex \u95f4\u9694\u5927\u4e8e1 \u4e0d\u7ffb\u9875<<<< ");
                        break;
                    }
                    // A snapshot taken during a drag aborts the animation instead of turning the
                    // page.
                    if (data.getBoolean("isDraggingPage", false)) {
                        LOG.D("REWARD_MID_DRAW_VIDEO",
                                " >>>> \u7ffb\u9875\u51fa\u73b0\u52a8\u753b\u5f02\u5e38 <<<< ");
                        if (layoutCore != null) {
                            layoutCore.onAbortAnimation();
                        }
                        break;
                    }
                    goNextPage();
                    break;
                }
                // Without snapshot data the page turns at once.
                goNextPage();
            }
            break;
            case 200302: {
                if (layoutCore != null) {
                    // Goes back one page and refreshes the ad pages, only when the engine exists.
                    layoutCore.onPrevPage(0, 0);
                    refreshAdsPage();
                }
            }
            break;
            case 210001: {
                // Pauses both timers without recording any duration.
                if (readTimer != null) {
                    LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]",
                            "\u5f53\u524d\u9875\u4e00\u5206\u949f\u540e\u8c03\u7528\u4e86pause\uff0c\u5f53\u524d\u8ba1\u65f6\u6682\u505c");
                    readTimer.pause();
                }
                if (altReadTimer != null) {
                    altReadTimer.pause();
                }
            }
            break;
            case 210003: {
                // Stops both timers and adds the time since pageStartTime, only when the primary
                // timer exists.
                if (readTimer != null) {
                    readTimer.setRunning(false);
                    if (altReadTimer != null) {
                        altReadTimer.setRunning(false);
                    }
                    addReadDuration(System.currentTimeMillis() - pageStartTime);
                }
            }
            break;
            case 210004:
                resumeReadTimer();
                break;
            case 210005:
                chapterIndexTracker.onChapterChanged(lastChapterIndex);
                break;
            case 210007: {
                if (layoutCore != null) {
                    layoutCore.onRefreshInfobar();
                }
            }
            break;
            case 210008:
                refreshTaskProgress();
                break;
            case 210009: {
                Object obj = msg.obj;
                if (obj instanceof PayInfoBean) {
                    PayInfoBean bean = (PayInfoBean) obj;
                    startPay(bean.cmdUrl, bean.payType, bean.isContinue, bean.positionType);
                }
            }
            break;
            case 210010: {
                LOG.D("REWARD_MID_DRAW_VIDEO", " >>>> MSG_REQUEST_READ_SNAP_SHOT <<<< ");
                // The menu is closed without animation before the bitmaps are fetched.
                if (isMenuShowing() && mControl != null) {
                    mControl.dismissWithoutAnimation(900000000);
                }
                if (layoutCore != null) {
                    final JNIBitmap currentBitmap;
                    // On a patch page the current image is page 1; otherwise it is the current
                    // page bitmap. The next page is page 2, but not when a fee page is current.
                    if (layoutCore.isPatchPageCur()) {
                        currentBitmap = layoutCore.getPageBitmapByPageIndex(1);
                    } else {
                        currentBitmap = layoutCore.getCurtPageBitmap();
                    }
                    final JNIBitmap nextBitmap;
                    if (!layoutCore.isHtmlFeePageCur()) {
                        nextBitmap = layoutCore.getPageBitmapByPageIndex(2);
                    } else {
                        nextBitmap = null;
                    }
                    // handed to the callback so the snapshot bitmaps are freed once they are used
                    Runnable releaseBitmaps = new Runnable() {
                        @Override
                        public void run() {
                            if (currentBitmap != null) {
                                currentBitmap.release();
                            }
                            if (nextBitmap != null) {
                                nextBitmap.release();
                            }
                        }
                    };
                    LOG.D("REWARD_MID_DRAW_VIDEO",
                            currentBitmap != null
                            ? String.format(" >>>> \u9605\u8bfb\u5feb\u7167bp1 <<<< %s", currentBitmap.toString())
                            : " NULL ");
                    LOG.D("REWARD_MID_DRAW_VIDEO",
                            nextBitmap != null
                            ? String.format(" >>>> \u9605\u8bfb\u5feb\u7167bp2 <<<< %s", nextBitmap.toString())
                            : " NULL ");
                    if (msg.obj instanceof com.torbedor.iReader.module.idriver.Callback) {
                        // The bundle records the ad bar and page position, which are compared
                        // later by the next-page case (200301).
                        Bundle bundle = new Bundle();
                        int chapIndexCur = layoutCore.getChapIndexCur();
                        int pageIndexCur = layoutCore.getPageIndexCur();
                        int nextChapterIndex = layoutCore.getNextChapterIndex(chapIndexCur, false);
                        boolean chapterLastPageCur = layoutCore.isChapterLastPageCur(true);
                        boolean draggingPage = layoutCore.isDraggingPage();
                        bundle.putInt("param_read_end_ad_status", adState);
                        bundle.putInt("param_read_end_ad_height", appliedAdBarHeight);
                        bundle.putInt("param_read_current_chapter_index", chapIndexCur);
                        bundle.putInt("param_read_current_page_index", pageIndexCur);
                        bundle.putInt("param_read_next_chapter_index", nextChapterIndex);
                        bundle.putBoolean("param_read_current_chapter_last_page", chapterLastPageCur);
                        bundle.putBoolean("isDraggingPage", draggingPage);
                        // The drag is aborted only after its state is stored, so the receiver sees
                        // that a drag was running.
                        if (draggingPage) {
                            layoutCore.onAbortAnimation();
                        }
                        LOG.D("REWARD_MID_DRAW_VIDEO",
                                " >>>> \u5e95\u90e8\u901a\u680f\u72b6\u6001 <<<< " + adState + " \u9ad8\u5ea6\uff1a"
                                + appliedAdBarHeight);
                        LOG.D("REWARD_MID_DRAW_VIDEO",
                                " chapIndexCur " + chapIndexCur + " pageIndexCur\uff1a" + pageIndexCur
                                + " nextChapterIndex " + nextChapterIndex + " isChapterLastPageCur "
                                + chapterLastPageCur + " isDraggingPage " + draggingPage);
                        ((com.torbedor.iReader.module.idriver.Callback) msg.obj).onReply(bundle,
                                currentBitmap == null ? null : currentBitmap.getBitmap(),
                                nextBitmap == null ? null : nextBitmap.getBitmap(), releaseBitmaps);
                    }
                }
            }
            break;
            case 210011: {
                if (layoutCore != null) {
                    // Replies whether the current page is a patch page; nothing is sent when the
                    // engine or callback is missing.
                    boolean patchPageCur = layoutCore.isPatchPageCur();
                    if (msg.obj instanceof com.torbedor.iReader.module.idriver.Callback) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("param_read_is_patch_page_cur", patchPageCur);
                        ((com.torbedor.iReader.module.idriver.Callback) msg.obj).onReply(bundle);
                    }
                }
            }
            break;
            case 210012: {
                if (msg.obj instanceof com.torbedor.iReader.module.idriver.Callback) {
                    Bundle bundle = new Bundle();
                    // Replies false for dragging when the engine is missing, so the callback
                    // always gets an answer.
                    bundle.putBoolean("isDraggingPage", layoutCore != null && layoutCore.isDraggingPage());
                    ((com.torbedor.iReader.module.idriver.Callback) msg.obj).onReply(bundle);
                }
            }
            break;
            case 910034: {
                // Saves the guide as seen and closes it if guide 19 is the one showing.
                SPHelperTemp.getInstance().setBoolean("guideOld19", true);
                if (guideManager != null && guideManager.getGuideType() == 19) {
                    guideManager.dismiss();
                }
            }
            break;
            case 910045:
                setBottomAdVisible(true);
                break;
            case 910046:
                setBottomAdVisible(false);
                break;
            case 910047:
                showRewardVideo();
                break;
            case 910048:
                hideRewardVideo();
                break;
            case 910049:
                refreshRewardState();
                break;
            case 910050:
                refreshLannoRia();
                break;
            case 910051:
                // Showing or hiding the bottom ad is always followed by a relayout.
                showBottomAd();
                refreshBottomAdLayout();
                break;
            case 910052:
                hideBottomAd();
                refreshBottomAdLayout();
                break;
            case 910053: {
                // The runnable is posted, not run, so it runs after this message returns.
                pendingAction.setValue(msg.arg1);
                getHandler().post(pendingAction);
            }
            break;
            case 910054: {
                // Both jump cases do nothing while jumps are blocked. 910054 jumps to the string
                // form of msg.obj; 910055 needs a JumpWithRecordInfo.
                if (isJumpBlocked()) {
                    break;
                }
                Object obj = msg.obj;
                if (obj != null) {
                    jumpToPosition(String.valueOf(obj));
                }
            }
            break;
            case 910055: {
                if (isJumpBlocked()) {
                    break;
                }
                Object obj = msg.obj;
                if (obj instanceof JumpWithRecordInfo) {
                    jumpWithRecord((JumpWithRecordInfo) obj);
                }
            }
            break;
            case 910056:
                showChapterEndRecommend();
                break;
            case 910057:
                onAdClosed(msg.arg1);
                break;
            case 910058: {
                // A turn is deferred only while a page is loading: the count is stored for 90037
                // and the engine moves one page. Otherwise the request is logged and ignored.
                if (isLoading()) {
                    pendingPageTurn = msg.arg1;
                    layoutCore.onNextPage(0, 0);
                    break;
                }
                LOG.D("CLICK_DESTROY",
                        "\u5f53\u524d\u4e0d\u662f\u5e7f\u544a\u9875\uff0c \u5ffd\u7565\u672c\u6b21\u7ffb\u9875");
            }
            break;
            case 920001: {
                if (msg.arg2 == getBookId()) {
                    // Acts only for this book (arg2). arg1 of 1 reports a finished download unless
                    // a batch purchase is running; the fee page is refreshed and the batch flag
                    // cleared every time.
                    if (!batchBuying && msg.arg1 == 1) {
                        layoutCore.notifyDownLoadChapFinish(true);
                    }
                    refreshFeeHtml(-1);
                    batchBuying = false;
                }
            }
            break;
            case 920002: {
                // A failed load ends the fragment with an error toast; otherwise nothing happens.
                if (isLoadFailed) {
                    APP.showToast(APP.getString(R.string.refresh_tip_error));
                    finish();
                }
            }
            break;
            case 920003:
                // Shows the dealing dialog unless a batch purchase is running, then goes on to the
                // same handling as 920004.
                if (!batchBuying) {
                    APP.showProgressDialog(CoreResources.STR_DEALING_TIP, new PayToFreeHelper.OpenProgressDialogListener());
                }
                // fall through
            case 920004: {
                // Without an open book there is nothing to refresh, so the fragment finishes.
                if (!bookOpened) {
                    finish();
                    break;
                }
                if (readMenuBar != null && readMenuBar.isShown()) {
                    readMenuBar.refreshChapUI();
                }
            }
            break;
            case 920005: {
                // Before the book opens, the fail message is cut to 3000 characters in the report,
                // so a 5000-character message keeps its first 3000. After it opens, auto-scroll
                // stops and the engine is told of the failure.
                if (!bookOpened) {
                    String s_msg;
                    if (msg.obj == null) {
                        s_msg = "";
                    } else {
                        s_msg = String.valueOf(msg.obj);
                    }
                    finishWithOpenFail(9, null, "on case MSG.MSG_SERIALIZED_EPUB_CHAPFEE_FEETASK_FAIL::"
                            + (s_msg.length() > 3000 ? s_msg.substring(0, 3000) : s_msg));
                    finish();
                } else {
                    layoutCore.onStopAutoScroll();
                    layoutCore.notifyDownLoadChapFinish(false);
                }
                if (readMenuBar != null && readMenuBar.isShown()) {
                    readMenuBar.refreshChapUI();
                }
            }
            break;
            case 920006:
            case 920007: {
                if (chapterEndRecommendView != null) {
                    // 920006 reports success and 920007 failure. The base handler runs only when
                    // AdUtil does not consume the result.
                    chapterEndRecommendView.onAddBookResult(msg.arg1, what == 920006);
                }
                result = AdUtil.onBookAddedShelf(adView, msg.arg1, msg.what == 920006) || super.handleMessage(msg);
            }
            break;
            case 920008:
                // Clears the global-dialog flag before showing the next one, so the next dialog is
                // not blocked.
                GlobalFieldRely.isShowingGlobalDialog = false;
                showNextGlobalDialog();
                break;
            case 920017:
                refreshFeeState();
                break;
            case 920018:
                handleChapPackFee(msg);
                break;
            case 920036:
                showNextGlobalDialog();
                break;
            case 920038: {
                // Installs the ad item callback once the engine exists.
                if (layoutCore != null) {
                    layoutCore.setAdItemCallback(adItemCallback);
                }
            }
            break;
            default:
                // Codes not listed here go to the base fragment, whose result is returned.
                result = super.handleMessage(msg);
                break;
        }
        return result;
    }

}
