/*
 * Handles the DRM side of opening and paging a book in the reader fragment, plus chapter loading,
 * auto-read exit, highlight taps and the read-end ad. requestDrmToken submits a DrmTokenTask to
 * NormeZaQueue and sends the result on to chapter-finish, book-open or error handling.
 * downloadDrmTimeStamp fetches a server time that checkDrmTimeStamp loads into the native core,
 * falling back to the phone clock. The fields bookOpened, drmChapterId, drmTokenFailed,
 * drmTimeStampChecked and isDialogCancelled are shared between these paths. Outcomes are signalled
 * by posting messages 405, 406 and 410 to the fragment's handler, and failures go to
 * ChapFeeController or ReportManager depending on whether the book is already open.
 */
package com.torbedor.iReader.read.ui;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import androidx.collection.ArrayMap;
import com.dj.qinxian.R;
import com.dj.qinxian.drm.ChapFeeController;
import com.dj.qinxian.drm.DrmTokenUtil;
import com.dj.qinxian.feeListener.ObservableSource;
import com.dj.qinxian.feeListener.StatusObserver;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.core.drm.IDRMTimeStampListener;
import com.torbedor.iReader.core.ebk3.Ebk3Controller;
import com.torbedor.iReader.core.valviVio.bean.DrmResultInfo;
import com.torbedor.iReader.core.valviVio.task.DrmTokenTask;
import com.torbedor.iReader.core.valviVio.task.PayToFreeHelper;
import com.torbedor.iReader.core.valviVio.task.NormeZaQueue;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.ui.manager.RetentionPopManager;
import com.torbedor.iReader.task.gold.view.BaseAnimProgressInterface;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.report.ReportManager;
import com.torbedor.report.report.ReportField;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {

    /**
     * Does nothing when no divide-page callback has been set.
     */
    private void startDividePage() {
        if (dividePageCallback != null) {
            dividePageCallback.onStart();
        }
    }

    /**
     * Returns false for null, empty and the literal "0". Any other string, such as "1690", counts
     * as valid.
     */
    private boolean isValidTimeStamp(String str) {
        return !TextUtils.isEmpty(str) && !"0".equals(str);
    }

    /**
     * The force flag is only passed on to DrmTokenTask. Every outcome ends with the progress
     * dialog hidden, and most outcomes also post a handler message, so callers wait for that
     * message rather than a return value.
     */
    final void requestDrmToken(final int bookId, final int chapterId, boolean force) {
        // The dialog is shown only for a book that is already open. The cancel flag is reset for
        // each request, so a cancel is tracked per request and later stops failure reporting.
        if (bookOpened) {
            isDialogCancelled = false;
            showProgressDialog(getResources().getString(R.string.opening_tip), new PayToFreeHelper.OpenProgressDialogListener() {
                @Override
                public void onCancel(Object arg) {
                    isDialogCancelled = true;
                    super.onCancel(arg);
                }
            }, null);
        }
        // The book id is written into the book item before the network check, so it is recorded
        // even when the request stops here.
        book.getBookItem().mBookID = bookId;
        // A net type of -1 takes the offline path: tip 6 and message 405, with no task submitted
        // and no report.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            hideProgressDialog();
            showErrorTip(6);
            getHandler().sendEmptyMessage(405);
        } else {
            // for serialized books a retry of the same chapter counts as a failure
            boolean tokenRequestFailed = isChapterDownloading() ? drmChapterId == chapterId : drmTokenFailed;
            // For a non-serialized book, drmTokenFailed is set after a successful token, so any
            // later request for that book comes straight here.
            if (tokenRequestFailed) {
                hideProgressDialog();
                showErrorTip(8);
                getHandler().sendEmptyMessage(405);
                if (DrmTokenUtil.isDrmBook(bookPath2)) {
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("book_id", String.valueOf(bookId));
                    map.put("bookPath", bookPath2);
                    // Serialized chapters take the core's last error and open-time failures take
                    // the open error; either can be null, and then no code or message is added.
                    ZLError error = null;
                    if (isChapterDownloading()) {
                        map.put("serialized_epub_mark", String.valueOf(1));
                        map.put("chapter_id", String.valueOf(chapterId));
                        error = layoutCore.getLastError();
                    } else {
                        error = layoutCore.getOpenError();
                    }

                    if (error != null) {
                        map.put("scene_reason_code", String.valueOf(error.code));
                        String errorInfo = error.toString();
                        // Chapter reports hold both errors and the last debugInfo, for example
                        // "getLastError=… ; getOpenError= ; onJNIEventDRMTokenInner,chapterId=12";
                        // a null open error becomes an empty string.
                        if (isChapterDownloading()) {
                            errorInfo = "getLastError=" + errorInfo + " ; getOpenError=" + (layoutCore.getOpenError() == null ? "" : layoutCore.getOpenError().toString()) + " ; " + debugInfo;
                        }
                        map.put("error_msg", errorInfo);
                    }
                    map.put("scene_reason", String.valueOf(3));
                    // isOpenBook is "1" before the book is open, and that case goes to the
                    // OPEN_BOOK report instead of ChapFeeController.
                    map.put("isOpenBook", bookOpened ? "0" : "1");
                    if (bookOpened) {
                        ChapFeeController.getInstance().reportEvent(map);
                    } else {
                        ReportManager.report(ReportField.OPEN_BOOK, map);
                    }
                }
            } else {
                ChapFeeController.getInstance().logMessage("chapFee,onJNIEventDRMTokenInner,bookId=" + bookId + ",chapter=" + chapterId);
                DrmTokenTask drmTask = new DrmTokenTask(bookId, chapterId, force);
                // The observer hides the dialog first, so the dialog closes whatever the result
                // is.
                NormeZaQueue.getInstance().submit(drmTask, new StatusObserver() {
                    @Override
                    public void update(ObservableSource observable, boolean result, Object data) {
                        hideProgressDialog();
                        if (result) {
                            try {
                                // A serialized success records the chapter as the last token
                                // chapter. If the book is open, the chapter download is finished;
                                // if not, the open is completed at that chapter.
                                if (isChapterDownloading()) {
                                    drmChapterId = chapterId;
                                    if (bookOpened) {
                                        debugInfo = "onJNIEventDRMTokenInner,chapterId=" + chapterId;
                                        onDownloadChapterFinish(bookId, chapterId, true);
                                    } else {
                                        handleBookOpenSuccess(chapterId);
                                    }
                                } else {
                                    // For a non-serialized book a success only sets the flag and
                                    // posts 410.
                                    drmTokenFailed = true;
                                    getHandler().sendEmptyMessage(410);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                getHandler().sendEmptyMessage(405);
                            }
                        } else if (data instanceof DrmResultInfo) {
                            DrmResultInfo resultInfo = (DrmResultInfo) data;
                            int errorCode = resultInfo.code;
                            // Code 20708 goes to handleDrmError with no report. Every other code
                            // ends the open with that code and message and posts 405.
                            if (20708 == errorCode) {
                                handleDrmError(resultInfo);
                            } else {
                                finishWithOpenFailNoMessage(errorCode, resultInfo.msg);
                                getHandler().sendEmptyMessage(405);
                                // No report is sent when the user cancelled the dialog, when the
                                // path is not a DRM book, or for the four excluded codes.
                                if (!isDialogCancelled && DrmTokenUtil.isDrmBook(bookPath2)
                                        && errorCode != -9527
                                        && errorCode != 20706
                                        && errorCode != 20707
                                        && errorCode != 20704
                                ) {
                                    ArrayMap<String, String> map = new ArrayMap<>();
                                    map.put("book_id", getBookIdString());
                                    if (isChapterDownloading()) {
                                        map.put("serialized_epub_mark", String.valueOf(1));
                                        map.put("chapter_id", String.valueOf(chapterId));
                                    }

                                    map.put("bookPath", bookPath2);
                                    map.put("scene_reason_code", String.valueOf(resultInfo.code));
                                    map.put("error_msg", resultInfo.msg);
                                    map.put("scene_reason", String.valueOf(2));
                                    map.put("isOpenBook", bookOpened ? "0" : "1");
                                    if (bookOpened) {
                                        ChapFeeController.getInstance().reportEvent(map);
                                    } else {
                                        ReportManager.report(ReportField.OPEN_BOOK, map);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * code starts at -1, so a null or empty timestamp skips setMemTime and goes straight to the
     * phone clock. A non-zero setMemTime result also falls through to the phone clock.
     */
    private boolean checkDrmTimeStamp(String timeStamp, String act) {
        int code = -1;
        String errorInfo = "";
        if (!STR.isEmptyNull(timeStamp)) {
            code = core.setMemTime(timeStamp);
            if (code != 0) {
                errorInfo += "setMemTime=" + code + ",timeStamp=" + timeStamp;
            }
        }
        // fall back to the phone's clock when the server time could not be set
        if (code != 0) {
            // Seconds since the epoch: 12345678 ms becomes 12345.
            long curTime = System.currentTimeMillis() / 1000;
            code = core.setPhoneCurtTime(curTime);
            if (code != 0) {
                errorInfo += " ; setPhoneCurtTime=" + code + ",curTime=" + curTime;
            }
        }
        // Only a zero result from the last attempt counts as success. Failure text from a failed
        // first attempt is kept but is only used when both attempts fail.
        boolean result = code == 0;
        if (result) {
            // A serialized book that is not yet open gets its page layout refreshed. A serialized
            // book that is open gets nothing, and a non-serialized book posts 410.
            if (isChapterDownloading()) {
                if (!bookOpened) {
                    refreshPageLayout();
                }
            } else {
                getHandler().sendEmptyMessage(410);
            }
        } else {
            showErrorTip(7);
            getHandler().sendEmptyMessage(406);
            // The report adds the time stored under DRM_CORE_PREFIX_EpubServiceTime and the act
            // tag, so the caller path (onComplete, onError or offline) can be told apart.
            errorInfo += " ; SPtime=" + SPHelper.getInstance().getString("DRM_CORE_PREFIX_EpubServiceTime", "") + " ; " + act;
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("book_id", getBookIdString());
            map.put("bookPath", bookPath2);
            map.put("error_msg", errorInfo);
            map.put("scene_reason", String.valueOf(8));
            map.put("isOpenBook", bookOpened ? "0" : "1");
            if (bookOpened) {
                ChapFeeController.getInstance().reportEvent(map);
            } else {
                ReportManager.report(ReportField.OPEN_BOOK, map);
            }
        }
        return result;
    }

    /**
     * Offline, the server is never asked and the phone clock is used directly. Online, a server
     * fetch runs only while drmTimeStampChecked is false.
     */
    private void downloadDrmTimeStamp() {
        LOG.E("LOG", "down DRM TimeStamp");
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            checkDrmTimeStamp(null, "NET_TYPE_INVALID=true");
        } else {
            // drmTimeStampChecked becomes true only after a successful onComplete, so a later call
            // shows tip 7 and posts 406 without fetching again.
            if (drmTimeStampChecked) {
                showErrorTip(7);
                getHandler().sendEmptyMessage(406);
            } else {
                DRMHelper drmHelper = new DRMHelper();
                drmHelper.setDRMTimeStampListener(new IDRMTimeStampListener() {
                    @Override
                    public void onComplete(String timeStamp) {
                        // Both callbacks move to the main thread, because checkDrmTimeStamp shows
                        // tips, posts messages and refreshes the layout.
                        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only this path stores the result. onError never changes the
                                // flag, so a fetch can be tried again after an error.
                                drmTimeStampChecked = checkDrmTimeStamp(timeStamp, "onComplete");
                            }
                        });
                    }

                    @Override
                    public void onError(String errorInfo) {
                        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty error string is dropped: there is no phone-clock
                                // fallback, no tip and no message for it.
                                if (!TextUtils.isEmpty(errorInfo)) {
                                    String errorInfoNew;
                                    // Long errors are cut to 500 characters, so an 800-character
                                    // message keeps its first 500.
                                    if (errorInfo.length() > 500) {
                                        errorInfoNew = errorInfo.substring(0, 500);
                                    } else {
                                        errorInfoNew = errorInfo;
                                    }

                                    checkDrmTimeStamp(null, "onError=" + errorInfoNew);
                                }
                            }
                        });
                    }
                });
                drmHelper.getTimeStamp();
            }
        }
    }


    /**
     * Last chapter whose token succeeded for a serialized book; asking again for the same chapter
     * is treated as a failure.
     */
    private int drmChapterId;
    /**
     * True only after a server timestamp was loaded successfully.
     */
    private boolean drmTimeStampChecked;
    /**
     * Set after a successful non-serialized token; while true, requestDrmToken never submits
     * another task for that book.
     */
    private boolean drmTokenFailed;


    public MainView mainView;
    public LayoutCore layoutCore;

    /**
     * Selects whether a dialog is shown, which success handler runs and which report channel is
     * used.
     */
    boolean bookOpened;
    private boolean stateFlag;
    /**
     * Chapter waiting for a download started by openChapter or openChapterForTts.
     */
    private int pendingChapId;
    public com.torbedor.iReader.read.Book.AbsBook book;
    public String bookPath2;
    /**
     * Last token event, appended to serialized failure reports.
     */
    String debugInfo;

    /**
     * Set by the dialog's cancel so that a failure arriving after a cancel is not reported.
     */
    private boolean isDialogCancelled;

    private JNIDividePageCallback dividePageCallback;
    private View.OnKeyListener keyListener;

    private final RetentionPopManager retentionPopManager;

    private IAdView readEndAdView;

    private Rect highlightRect2;

    private BookHighLight bookHighLight;

    private String bookKey2;

    private com.torbedor.iReader.ui.view.bookCityWindow.StringDataListener bookCityWindow;

    private BaseAnimProgressInterface animProgress;


    private com.torbedor.iReader.read.ui.chap.ChapterController chapterController;

    FragmentHelper bookEventHelper;

    Activity_BookBrowser_TXT activity;

    /**
     * Clears the scrolling flag and screen-on state before dismissing control 900000001 and
     * releasing the screen.
     */
    private void quitAutoRead() {
        layoutCore.mIsAutoScrolling = false;
        activity.mForceScreenOn = false;
        activity.restScreenOn();
        APP.showToast(R.string.auto_read_quit);
        mControl.dissmiss(900000001);
        activity.offScreenOn();
        try {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("tg", "" + 0);
            // Reports the speed as 101 minus the setting, so a speed of 40 is sent as 61.
            // Exceptions are swallowed so analytics cannot stop the exit.
            map.put("val", "" + (101 - ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed));

            BEvent.event("bkmu08", map);
        } catch (Exception e) {
        }
        // The navigation bar is closed after 300 ms rather than at once.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        }, 300);
        onReadVisibleHook(true);

        // TTS is stopped only when the TTS player is not active, which leaves an active listening
        // session running.
        if (layoutCore != null && !TtsPlayerHelper.isTtsActive())
            layoutCore.stopTTS();
    }

    /**
     * Differs from requestChapterDrmForce only in the force flag given to DrmTokenTask.
     */
    private void requestChapterDrm(int bookId, int chapterId) {
        requestDrmToken(bookId, chapterId, false);
    }

    private void requestChapterDrmForce(int bookId, int chapterId) {
        requestDrmToken(bookId, chapterId, true);
    }

    private void showLongPressTip() {
        // The counter is shown at most three times. A stored 2 becomes 3, shows the tip and is
        // saved. A stored 3 becomes 4, shows nothing and is not saved, so it stays at 3.
        int mTipNum = SPHelperTemp.getInstance().getInt("SCROLL_LONG", 0) + 1;
        if (mTipNum <= 3) {
            APP.showToast(R.string.tip_no_longpress_on_scroll);
            SPHelperTemp.getInstance().setInt("SCROLL_LONG", mTipNum);
        }
    }

    /**
     * Serialized books hand the chapter to onValviVioTurnChap. Other books look for the
     * chapter file under the path for that book and chapter.
     */
    private void openChapter(int bookId, int chapterId) {
        LOG.E("LOG", "CHapID:" + chapterId);
        if (isChapterDownloading()) {
            onValviVioTurnChap(bookId, chapterId);
        } else {
            String oldPath = PATH.getChapPathName(bookId, chapterId);
            String chapFile = FILE.isExist(oldPath) ? oldPath : null;
            if (null == chapFile) {// 没有章节文件
                if (Device.getNetType() == -1) {// 无网络
                    APP.showToast(R.string.chapter_accept_fail);
                    // Offline with no file, auto-scroll stops and the core is told the load
                    // failed, so it does not wait for a chapter.
                    layoutCore.onStopAutoScroll();
                    layoutCore.notifyDownLoadChapFinish(false);
                } else {// 网络
                    // Records the pending chapter and sets the Ebk3 state and path before showing
                    // a dialog keyed by the chapter key, so that ReadCancelListener can cancel the
                    // download.
                    pendingChapId = chapterId;
                    Ebk3Controller.getInstance().setChapterState(bookId, 1);
                    Ebk3Controller.getInstance().setChapterPath(oldPath);
                    String chapKey = Ebk3Controller.getInstance().buildChapterKey(bookId, chapterId, 0);
                    showProgressDialog(APP.getString(R.string.tip_book_chap_loading),
                            new ReadCancelListener(), chapKey);
                }
            } else {
                ZLError error = new ZLError();
                // appendChap fills error on failure, and the boolean result is passed to the core
                // either way.
                boolean b = layoutCore.appendChap(chapFile, book.getBookItem().mType, error);

                layoutCore.notifyDownLoadChapFinish(b);

                // Failures are reported for DRM books unless the error code is 205. A ".error"
                // copy of the chapter file is named in place of the normal path when one exists.
                if (DrmTokenUtil.isDrmBook(bookPath2)
                        && !b
                        && error.code != 205
                ) {
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("book_id", getBookIdString());
                    map.put("bookPath", bookPath2);
                    String errChapter = FILE.isExist(oldPath + ".error") ? (oldPath + ".error") : null;
                    map.put("chapPath", errChapter != null ? errChapter : oldPath);
                    map.put("scene_reason_code", String.valueOf(error.code));
                    map.put("error_msg", "on onJNIEventDownChapByScroll::" + error.toString());
                    map.put("scene_reason", String.valueOf(4));
                    ReportManager.report(ReportField.OPEN_BOOK, map);
                }
            }
        }
    }

    /**
     * Matches openChapter except that, offline, it only shows a toast: auto-scroll is not stopped
     * and the core is not told the load failed. The report tag names TTS.
     */
    private void openChapterForTts(int bookId, int chapterId) {
        LOG.E("LOG", "CHapID:" + chapterId);
        if (isChapterDownloading()) {
            onValviVioTurnChap(bookId, chapterId);
        } else {
            String oldPath = PATH.getChapPathName(bookId, chapterId);
            String chapFile = FILE.isExist(oldPath) ? oldPath : null;
            if (null == chapFile) {// 没有章节文件
                if (Device.getNetType() == -1) {// 无网络
                    APP.showToast(R.string.chapter_accept_fail);
                } else {// 网络
                    pendingChapId = chapterId;
                    Ebk3Controller.getInstance().setChapterState(bookId, 1);
                    Ebk3Controller.getInstance().setChapterPath(oldPath);
                    String chapKey = Ebk3Controller.getInstance().buildChapterKey(bookId, chapterId, 0);
                    showProgressDialog(APP.getString(R.string.tip_book_chap_loading), new ReadCancelListener(), chapKey);
                }
            } else {
                ZLError error = new ZLError();
                boolean b = layoutCore.appendChap(chapFile, book.getBookItem().mType, error);

                layoutCore.notifyDownLoadChapFinish(b);

                if (DrmTokenUtil.isDrmBook(bookPath2)
                        && !b
                        && error.code != 205
                ) {
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("book_id", getBookIdString());
                    map.put("bookPath", bookPath2);
                    String errChapter = FILE.isExist(oldPath + ".error") ? (oldPath + ".error") : null;
                    map.put("chapPath", errChapter != null ? errChapter : oldPath);
                    map.put("scene_reason_code", String.valueOf(error.code));
                    map.put("error_msg", "on onJNIEventDownChapByTTS::" + error.toString());
                    map.put("scene_reason", String.valueOf(4));
                    ReportManager.report(ReportField.OPEN_BOOK, map);
                }
            }
        }
    }

    /**
     * Stores the highlight found for the key even when no menu is shown. A null result ends the
     * method, and the menu appears only when highlightRect2 is set, with its top-left and
     * bottom-right corners as the two points.
     */
    private void handleHighLightClick(int keyID) {
        LOG.I("LOG", "----------onJNIEventHighLightClick-----------");
        bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(keyID);
        if (bookHighLight == null) return;

        if (highlightRect2 != null) {
            TwoPointF point = new TwoPointF();
            point.mPoint1 = new PointF(highlightRect2.left, highlightRect2.top);
            point.mPoint2 = new PointF(highlightRect2.right, highlightRect2.bottom);
            showHighlightMenu(point, true, true);
        }
    }

    private void loadReadPageAd() {
        // showReadEndAd runs first, and readEndAdView is checked only afterwards. A null view
        // means the bundle is built but no ad is loaded.
        showReadEndAd();
        Bundle params = buildDefaultAdBundle();
        if (null != readEndAdView) {
            AdUtil.isLoadReadPageAd(readEndAdView, params);
            readEndAdView.loadAd();
        }
    }
}
