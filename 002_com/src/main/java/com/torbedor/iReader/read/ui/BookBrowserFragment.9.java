/*
 * Hosts the dialogs and overlay windows of the book reading screen: a VIP-expiry prompt, an online
 * TTS tip, an error-report list, a retain prompt, and search. Several of these set the shared
 * GlobalFieldRely.isShowingGlobalDialog flag, and some hide the navigation bar again when they
 * close. Search runs in two stages. Picking a result in the full search window highlights the
 * keywords, jumps to the match and opens a compact quick-search bar, which can page through
 * results or reopen the full window. While the full window is open, both read-duration timers and
 * the gold task timers are paused, and closing it starts them again. A countdown callback drives a
 * free-ad notification bubble, but only once adDialogFlag is true.
 */
package com.torbedor.iReader.read.ui;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import com.dj.qinxian.R;
import com.dj.qinxian.vip.VipExpiredTitleManager;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.ad.video.RewardVideoHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.read.ui.manager.RetainDialogManager;
import com.torbedor.iReader.read.ui.manager.TtsFreeTimeDialogManager;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.task.gold.view.FreeAdNotificationLayout;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowReadQuick;
import com.torbedor.iReader.ui.window.WindowReadSearch;
import java.util.HashMap;
import java.util.Map;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback,
        JNITokenLoader, ReadBrowserCallback {
    /**
     * The VIP-expiry dialog is kept in a field so the shared click listener can dismiss it from
     * the exit button.
     */
    private AlertDialog alertDialog;
    private AlertDialog secondaryDialog;
    private CommonWindow commonWindow;
    public LayoutCore layoutCore;
    public AbsBook book;
    Activity_BookBrowser_TXT activity;
    /**
     * Both read-duration timers are paused when the search window opens; on close,
     * startReadDuration is called instead of resuming them directly.
     */
    private ReadDuration altReadTimer;
    private ReadDuration readTimer;
    /**
     * Optional gold timer; every use in this class checks it for null first.
     */
    private com.torbedor.iReader.task.gold.task.GoldTaskTimer goldTask2;
    FeeListener bookEventHelper;
    private ChapterController chapterController;
    private Searcher searcher;
    /**
     * Gate for updateFreeAdCountdown: while it is false, every countdown tick is ignored after the
     * debug log.
     */
    private boolean adDialogFlag;
    private FreeAdNotificationLayout freeAdNotification;
    /**
     * Supplies the video-entrance text for the VIP-expiry dialog.
     */
    private TtsFreeTimeDialogManager dialogManager = new TtsFreeTimeDialogManager();
    private IAdView adView3;
    /**
     * When set, its summary is the text attached to an error report, and it is reset when the
     * report dialog closes.
     */
    private BookHighLight bookHighLight;
    private String bookKey;
    private String extraTag;
    /**
     * Overwritten by setPendingTitles, which sets it to true exactly when the extra tag is null or
     * empty.
     */
    boolean firstLoad = true;
    private String bookFilePath;
    private GoldTask goldTaskTracker;
    /**
     * Only read here for the log line written when the search window closes.
     */
    private long lastStartTime;

    /**
     * Builds and shows a VIP-expiry dialog that cannot be cancelled and has open, optional video
     * and exit buttons, then reports the impression and notifies AdUtil with adView3.
     */
    private void showVipExpiredDialog() {
        // An empty text means no video offer; the emptiness check further down decides whether the
        // video button is filled in and made visible.
        String dialogText = "";
        if (TtsFreeTimeDialogManager.isVideoEntranceAvailable("VIDEOFREE", "VIDEOVIPEXPIRE") && isReadEndVisible()) {
            dialogText = dialogManager.getVideoText("VIDEOFREE", "VIDEOVIPEXPIRE");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert6);
        View view = View.inflate(getActivity(), R.layout.vip_expride_dialog, null);
        final TextView openView = view.findViewById(R.id.vip_expired_open);
        final TextView videoView = view.findViewById(R.id.vip_expired_video);
        final View exitView = view.findViewById(R.id.vip_expired_exit);

        // The manager's title replaces the open button's layout text only when it is non-empty.
        String expiredTitle = VipExpiredTitleManager.getInstance().getTitle();
        if (!TextUtils.isEmpty(expiredTitle)) {
            openView.setText(expiredTitle);
        }
        // Making the video button visible also reports a video-entrance event, so the entrance is
        // logged only when it is actually offered.
        if (!TextUtils.isEmpty(dialogText)) {
            videoView.setText(dialogText);
            ADEvent.adEvent2VideoEntrance("VIDEOVIPEXPIRE");
            videoView.setVisibility(View.VISIBLE);
        }
        builder.setView(view);

        alertDialog = builder.create();

        // One listener serves all three buttons by comparing the clicked view. The video button
        // requests a rewarded ad, exit applies read-mode settings under a progress dialog and then
        // dismisses, and open starts the VIP purchase with the source tag vipend_ad.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (videoView == v) {
                    trackMembershipPopup(true, "\u770b\u6fc0\u52b1\u89c6\u9891");
                    requestAdData("VIDEOFREE", "VIDEOVIPEXPIRE");
                } else if (exitView == v) {
                    trackMembershipPopup(true, "\u5173\u95ed");
                    APP.showProgressDialog("");
                    applyReadModeSettings();
                    alertDialog.dismiss();
                    APP.hideProgressDialog();
                } else if (openView == v) {
                    trackMembershipPopup(true, "\u5f00\u901a\u4f1a\u5458");
                    // Without a handler the purchase is skipped, but the click is still tracked
                    // before the early return, so each branch reports exactly one click.
                    if (getHandler() == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    openVipPurchase("vipend_ad");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        openView.setOnClickListener(onClickListener);
        videoView.setOnClickListener(onClickListener);
        exitView.setOnClickListener(onClickListener);

        // Back presses and outside taps cannot close it; among its buttons, only exit calls
        // dismiss.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
        // The impression is reported with false and an empty label, while clicks report true with
        // the button label.
        trackMembershipPopup(false, "");

        // The flag is raised after show and lowered in the dismiss listener, so it follows the
        // dialog's lifetime.
        GlobalFieldRely.isShowingGlobalDialog = true;
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        // Narrow the dialog when the reader is not in portrait
        if (activity != null && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            Window window = alertDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                // Width is 45 percent of the display width; for example, a 2000-pixel-wide display
                // gives (int)(2000 × 0.45) = 900 pixels.
                attributes.width = (int) (DeviceInfor.DisplayWidth(getActivity()) * 0.45);
                window.setAttributes(attributes);
            }
        }
        AdUtil.OnShowVipExpiredDialog(adView3, "VIP_EXPIRED");
    }

    /**
     * Shows the online TTS tip through the activity's alert controller and raises the global
     * dialog flag. Nothing happens if the activity is gone or finishing, and this method never
     * clears the flag.
     */
    private void showTtsOnlineTipsDialog() {
        ActivityBase activityBase = (ActivityBase) getActivity();
        if (activityBase == null || activityBase.isFinishing()) {
            return;
        }
        activityBase.getAlertDialogController().showDialog(activityBase, APP.getString(R.string.tts_online_tips), APP.getString(R.string.ask_tital), "", "", APP.getString(R.string.dialog_i_know), true, false);
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    /**
     * Handles free-ad countdown ticks in milliseconds. A value of 0 hides the bubble. A value up
     * to 10000, such as 8000, reports a read-content event and shows the countdown with the
     * free-video tag. A value such as 15000 changes nothing.
     */
    private void updateFreeAdCountdown(long countTime) {
        if (PluginRely.isDebuggable()) {
            LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", " \u5012\u8ba1\u65f6\u63d0\u793a\u6c14\u6ce1 " + countTime + " ms ");
        }
        if (!adDialogFlag) {
            return;
        }
        if (countTime == 0) {
            if (freeAdNotification != null) {
                freeAdNotification.hide();
            }
        } else if (countTime <= 10000L) {
            trackReadContent("\u7eed\u65f6\u957f");
            if (freeAdNotification != null) {
                freeAdNotification.showCountdown(RewardVideoHelper.getFreeVideoTag(), countTime);
            }
        }
    }

    /**
     * Stores the book key and extra tag. firstLoad is derived from extra alone: null or "" gives
     * true, and any other text gives false.
     */
    final void setPendingTitles(String extra, String key, boolean firstLoad) {
        this.bookKey = key;
        this.extraTag = extra;
        this.firstLoad = TextUtils.isEmpty(extra);
    }

    /**
     * Opens the full search window over the reader; it returns at once when no searcher exists.
     */
    final void showSearchWindow() {
        if (searcher == null) return;

        final WindowReadSearch searchWindow = new WindowReadSearch(getActivity(), searcher);
        // The immersive and portrait flags are copied onto the window before it is shown, and
        // portrait also requires a non-null host activity.
        searchWindow.isImmersive = isImmersiveMode();
        searchWindow.mIsScreenPortrait = activity != null && APP.isScreenPortrait;
        searchWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int id) {
                // Only its own window id triggers the searcher exit and keyboard hide. Exceptions
                // there are caught, so the navigation bar hide and the timer restarts below still
                // run.
                if (id == searchWindow.getId()) {
                    try {
                        if (searcher != null) {
                            searcher.exit();
                        }
                        searchWindow.hideInput();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                SystemBarUtil.closeNavigationBar(getActivity());
                LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]",
                        " showSearchUI call startNormalReadDuration lastStartTime " + lastStartTime);
                startReadDuration();
                if (goldTask2 != null) {
                    goldTask2.resume();
                }
                goldTaskTracker.resume();
            }

            // Opening pauses both reading timers and both gold timers, so time spent in search is
            // not added to them.
            @Override public void onOpened(int id) {
                readTimer.pause();
                altReadTimer.pause();
                if (goldTask2 != null) {
                    goldTask2.pause();
                }
                goldTaskTracker.pause();
            }
        });

        mControl.show(800000000, searchWindow);

        // In immersive mode the content is padded by the navigation bar height; otherwise the
        // padding is zero.
        int bottomMargin = searchWindow.isImmersive ? DeviceInfor.getNavigationBarHeight(getActivity()) : 0;
        searchWindow.setContentPadding(bottomMargin);
        searchWindow.loadSearchRecord();

        searchWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The keyboard, searcher and window are all closed before the jump, so the reader
                // page is in front when it moves.
                searchWindow.hideInput();
                SystemBarUtil.closeNavigationBar(getActivity());
                if (searcher != null)
                    searcher.exit();
                mControl.dissmiss(searchWindow.getId());

                // A null item leaves the reader where it is. Otherwise the selection index is
                // recorded, keyword highlighting starts, and the view jumps to the result's start
                // position before the quick bar opens.
                SearchItem item = (SearchItem) searchWindow.mSearchBaseAdapter.getItem(i);
                if (item != null) {
                    searcher.setSelectPosition(i);
                    layoutCore.enterSearchHighlight(searcher.getSearchKeywords());
                    layoutCore.onGotoPosition(item.mSearchPositionS);
                    showQuickSearchWindow();
                }
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
            }
        });
    }

    /**
     * Shows the compact search bar after a result is chosen. Closing it ends keyword highlighting
     * and redraws the current page.
     */
    private void showQuickSearchWindow() {
        final WindowReadQuick quickWindow = new WindowReadQuick(getActivity().getApplicationContext());
        quickWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onClosed(int id) {
                if (quickWindow.getId() == id) {
                    layoutCore.exitSearchHighlight();
                    layoutCore.onRefreshPage(false);
                }
            }

            @Override
            public void onOpened(int id) {
            }
        });
        quickWindow.setSearchRectListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A null view simply closes the bar; the click is still tracked before returning.
                if (v == null) {
                    quickWindow.close();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                int id = v.getId();
                // The quick button swaps back to the full search window, while next and previous
                // are ignored when there is no searcher.
                if (R.id.search_quick == id) {
                    quickWindow.close();
                    showSearchWindow();
                } else if (R.id.search_next == id && searcher != null) {
                    searcher.gotoNextPage();
                } else if (R.id.search_prev == id && searcher != null) {
                    searcher.gotoPrevPage();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mControl.show(900000002, quickWindow);
        // Posted to the handler so the navigation bar is hidden after the window show has been
        // handled.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });
    }

    /**
     * Shows retain dialog type 2 and acts on the returned action code. 0 hides the navigation bar,
     * 2 finishes the screen, and 3 clears the shared order cache and downloads the next chapter. A
     * null bundle or any other code does nothing.
     */
    private void handleReaderAction() {
       RetainDialogManager.getInstance().showRetainDialog(2, getActivity(), new Callback() {
            @Override
            public void onReply(Bundle data, Object... obj) {
                if (data != null) {
                    int action = data.getInt("action");
                    switch (action) {
                        case 0:
                            SystemBarUtil.closeNavigationBar(getActivity());
                            break;
                        case 2:
                            finish();
                            break;
                        case 3:
                            // Runs on the handler. The static order cache is cleared before the
                            // download starts, and the target is the current index plus one, for
                            // example chapter 6 when reading chapter 5.
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    HashMap<String, ReadOrder> orderCache = BookBrowserPresenter.orderCache;
                                    if (orderCache != null) {
                                        orderCache.clear();
                                    }
                                    downloadChapter(book.getChapterIndex() + 1, false);
                                }
                            });
                            break;
                    }
                }
            }
        });
    }

    /**
     * Lists six error categories keyed 0 to 5 and sends the tapped position together with the
     * related text as feedback.
     */
    private void showErrorReportDialog() {
        Map<Integer, String> listItems = new ArrayMap<Integer, String>();
        listItems.put(0, APP.getString(R.string.book_error_font));
        listItems.put(1, APP.getString(R.string.book_error_content));
        listItems.put(2, APP.getString(R.string.book_error_chapSort));
        listItems.put(3, APP.getString(R.string.book_error_ad));
        listItems.put(4, APP.getString(R.string.book_error_contentTitle));
        listItems.put(5, APP.getString(R.string.book_error_other));
        // Stored in a field so the item listener can update the selected row.
        mListDialogHelper = new ListDialogHelper(getActivity(), listItems);
        OnZYItemClickListener listener = new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog zyDialog, AdapterView<?> adapterView, View view, int position, long id) {
                mListDialogHelper.updateView(position);
                // The stored highlight's summary is used when present; otherwise the layout core
                // supplies highlight text with arguments -1 and 0.
                if (bookHighLight != null) {
                    sendErrorFeedback(position, bookHighLight.summary);
                } else {
                    sendErrorFeedback(position, layoutCore.getHighlightContentContainLineBreak(-1, 0));
                }
            }
        };
        // Closing the dialog resets the stored highlight and may hide the navigation bar, whether
        // or not a report was sent.
        mListDialogHelper.buildDialogSys(getActivity(), listener, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                resetBookHighLight();
                hideNavigationBarIfNeeded();
            }
        }).show();
    }
}
