/*
 * Runs the popups and overlays of a reading screen that holds the open book and its layout engine.
 * When the reader leaves, it can show a bottom recommendation sheet, and for eligible users a
 * new-user reading-reward dialog. After long reading it can show a prompt to turn on
 * notifications, and it keeps a floating return-to-read-aloud view placed next to the current
 * page. Page turns go to the presenter, and a chapter comment dialog can be opened. Each dialog
 * sets GlobalFieldRely.isShowingGlobalDialog to true once shown and back to false on dismiss, so
 * other popups can check it first.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.dj.qinxian.R;
import com.dj.qinxian.comment.CommentResult;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.View.box.PointOutFloatLayout;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.bookshelf.manager.NotificationRemindManager;
import com.torbedor.iReader.bookshelf.ui.DrawableFactory;
import com.torbedor.iReader.idea.ChapterCommentDialog;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSDoubleClickTipsView;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSReturnToTTSView;
import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.ui.bean.RecommendBookBean;
import com.torbedor.iReader.read.ui.bean.RecommendBookInfo;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.ui.view.quitread.RecommendBookView;
import com.torbedor.iReader.ui.view.quitread.RecommendCallbacks;

/**
 * Reading fragment that takes layout-engine events and callbacks and passes page turns to its
 * BookBrowserPresenter.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback,
        JNITokenLoader,
        BookBrowserCallback
{
    /**
     * Log tag used when tracing the bottom margin of the return-to-read-aloud view; it is public,
     * static and not final.
     */
    public static String AD_READ_END_VIEW_MAIN = "ad_read_end_view_main";
    /**
     * Makes handleChapterRecordBook act at most once for this fragment instance.
     */
    private boolean recordBookHandled;
    private PointOutFloatLayout pointOutLayout;
    private RecommendBookBean recommendBook;
    /**
     * Used as is, in pixels, for the bottom margin of the return-to-read-aloud view when
     * isSecondPageType() is true.
     */
    private int adPageIndex;
    private TextView textView;
    private ChapterCommentDialog chapterEditDialog;
    /**
     * Sent as the source argument of trackTtsBusiness each time the return-to-read-aloud view is
     * shown.
     */
    private String popupSource;
    TTSDoubleClickTipsView ttsDoubleClickTips;
    private TTSReturnToTTSView ttsReturnView;
    private ReadDuration readTimer;
    private WindowBase windowBase;
    private WindowCustomBackgroundTheme backgroundThemeWindow;
    public ReadBook book;
    private ChapterController chapterController;
    public MainView mainView;
    public LayoutCore layoutCore;
    /**
     * Set to true whenever the exit recommendation dialog is dismissed, whatever closed it, and
     * also just before finish() on its left button.
     */
    private boolean dialogDismissed;
    private boolean stateFlag;

    /**
     * 退出dialog推荐内容展示
     */
    private void showExitRecommendDialog() {
        // If recommendation data is missing or empty, the reader exits at once with no dialog, and
        // the hook gets a note saying so.
        if (recommendBook == null || Util.isEmpty(recommendBook.recommendList)) {
            onReadTitleHook("推荐书籍数据为空，不显示,继续退出");
            finish();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        final NightShadowLinearLayout view = (NightShadowLinearLayout) View.inflate(getActivity(), R.layout.exit_recommend_book_dialog_layout, null);
        // Radius is 10dp converted to pixels; the second argument is passed through unchanged.
        view.setCorners(Util.dipToPixel(APP.getResources(), 10), 3);
        ImageView back = view.findViewById(R.id.exit_recommend_book_dialog_back);
        TextView tvTitle = view.findViewById(R.id.Id_recommend_book_title);
        FrameLayout recommendBookView = view.findViewById(R.id.Id_horizontal_layout);
        RecommendBookView bookView = new RecommendBookView(getActivity());
        recommendBookView.addView(bookView);
        TextView tvLeftExit = view.findViewById(R.id.Id_left_btn);
        TextView tvRightExchange = view.findViewById(R.id.Id_right_btn);
        // The left button gets a 20dp rounded background in a fixed colour; the right button uses
        // a colour from the resource file.
        tvLeftExit.setBackground(DrawableFactory.createCornerDrawable(Util.dipToPixel2(20), 221459251));
        tvRightExchange.setBackground(DrawableFactory.createCornerDrawable(Util.dipToPixel2(20), getResources().getColor(R.color.color_read_history_bg)));
        builder.setView(view);
        // A non-null task means the user is eligible at this position key; it decides the per-book
        // coin label, the title text, the server report and the reward label in tracking.
        ReadGoldTask recommendTask = ReadTaskManager.getInstance().getNewBookTaskIfEligible("pos_intercept_recommend");
        // Comma-joined ids of the recommended books, sent only in the task report below.
        StringBuilder bookIdStrs = new StringBuilder();//上报使用
        if (recommendTask != null) {
            for (RecommendBookInfo recommendBookInfo : recommendBook.recommendList) {
                recommendBookInfo.setCoinNum(recommendTask.getOneBookCoin());
                // The comma is added only once the builder already has text, so ids 12 and 34 give
                // "12,34" with no leading comma.
                if (!TextUtils.isEmpty(bookIdStrs)) {
                    bookIdStrs.append(",");
                }
                bookIdStrs.append(recommendBookInfo.getBookId());
            }
            tvTitle.setText("看看这些书，试读拿金币");
        } else {
            tvTitle.setText("口味不符？你还可以试试这些书！");
        }
        // Built before the listeners are set so that the anonymous classes can capture this final
        // reference.
        final AlertDialog exitRecommendDialog = builder.create();
        bookView.setRecommendList(recommendBook.recommendList);
        bookView.setOnItemClickListener(new RecommendCallbacks.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Quick repeated taps are ignored, so one fast double tap opens only one book.
                if (Util.inQuickClick()) {
                    return;
                }
                // The dialog is dismissed before the book opens, which runs the dismiss listener
                // and clears the global dialog flag.
                if (exitRecommendDialog != null) {
                    exitRecommendDialog.dismiss();
                }
                // Positions at or past the end of the list open nothing, but the dialog has
                // already been dismissed.
                if (position < recommendBook.recommendList.size()) {
                    RecommendBookInfo bookInfo = recommendBook.recommendList.get(position);
                    SensorsTrackHelper.trackRewardClick("reading_exposure_click", getBookIdText(), bookInfo.getId(), recommendTask != null ? "新书阅读时长任务奖励" : "");
                    BookOpener.openUrl(bookInfo.getUrl(), null);
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The back icon only closes the sheet; the reader stays open because finish() is
                // not called here.
                dismissDialogSafely(exitRecommendDialog);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        tvLeftExit.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The reader closes only if dismissDialogSafely reports success; otherwise the
                // click is just tracked.
                if (dismissDialogSafely(exitRecommendDialog)) {
                    dialogDismissed = true;
                    finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        tvRightExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The right button only dismisses the sheet and keeps the user reading.
                dismissDialogSafely(exitRecommendDialog);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        exitRecommendDialog.setCanceledOnTouchOutside(true);
        // Consuming the back key means the sheet can only be closed by its buttons or by a touch
        // outside it.
        exitRecommendDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {//此处拦截返回键
                    return true;
                }
                return false;
            }
        });
        exitRecommendDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs however the sheet closes: it sets dialogDismissed, hides the navigation bar
                // again and frees the global dialog flag for other popups.
                dialogDismissed = true;
                SystemBarUtil.closeNavigationBar(getActivity());

                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });

        // Reporting and showing are wrapped so that any exception is logged and sent as a custom
        // crash instead of ending the screen; in that case finish() is not called.
        try {
            if (recommendTask != null) {
                // The server report is sent only when a task applies, carrying its id, its type
                // and the joined book ids.
                ReadTaskManager.getInstance().reportRecommendBook("pos_intercept_recommend", String.valueOf(recommendTask.getInCrId()), recommendTask.getType(), bookIdStrs.toString());
            }
            SensorsTrackHelper.trackRewardClick("reading_exposure_show", getBookIdText(), null, recommendTask != null ? "新书阅读时长任务奖励" : "");
            // One exposure event is sent per recommended book that has a non-empty id, tagged with
            // the current chapter and book.
            if (!Util.isEmpty(bookView.getRecommendList())) {
                //推荐书籍信息
                for (RecommendBookInfo bookInfo : bookView.getRecommendList()) {
                    if (bookInfo != null && !TextUtils.isEmpty(bookInfo.getId())) {
                        SensorsTrackHelper.trackReadingExposure(getRealChapterId(), getBookIdText(), bookInfo.getId());
                    }
                }
            }
            Window dialogWindow = exitRecommendDialog.getWindow();
            // The window helpers run in a fixed order around show(): the focus helper before it,
            // then navigation-bar hiding and the focus-clearing helper after it.
            SystemBarUtil.dialogWindowFocusNotAle(dialogWindow);
            exitRecommendDialog.show();
            SystemBarUtil.dialogWindowHideNavigationBar(dialogWindow);
            SystemBarUtil.dialogWindowClearFocusNotAle(dialogWindow);
            // Attributes are applied after show(), placing the dialog as a full-width sheet at the
            // bottom with content height.
            WindowManager.LayoutParams wl = dialogWindow.getAttributes();
            wl.gravity = Gravity.BOTTOM;
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(wl);
            dialogWindow.setWindowAnimations(R.style.animation_default_dialog_buttom);//出现动画
            // Records when the exit dialog was last shown, under this key.
            ReadTaskManager.getInstance().saveTimestamp("show_exit_read_dialog_date");
            // The global flag is set only after show() and the setup above have finished without
            // an exception.
            GlobalFieldRely.isShowingGlobalDialog = true;
        } catch (Exception e) {
            LOG.e(e);
            PluginRely.throwCustomCrash("DJ_CRASH_RecommendDialog", e);
        }
    }

    boolean brightnessChanged = false;
    boolean isLoadFinished = false;

    /**
     * 新用户读书任务弹窗
     */
    private AlertDialog alertDialog3;
    /**
     * Posted one second after the reward dialog is shown and removed in its dismiss listener;
     * countdownRemaining is the number shown at first.
     */
    private Runnable countdownRunnable;
    private int countdownRemaining;

    // 展示新用户读书任务
    private void showNewcomerBenefitsDialog(Context context, ConfigItem configItem) {
        // Does nothing while another dialog is showing, so two popups never stack.
        if (isDialogShowing()) {//有弹窗在显示就不显示红包弹窗
            return;
        }
        // Users covered by the seven-day ad restriction never see this dialog; the reason is
        // logged only in debuggable builds.
        if (AdUtil.needForbiddenAdInSevenDays()) {
            if (PluginRely.isDebuggable()) {
                LOG.I("ReadTask","不显示新用户读书任务：新用户7日内去阅读任务插页内容实验");
            }
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        View view = View.inflate(context, R.layout.read_time_newcomer_benefits_dialog, null);
        //倒计时
        TextView countdown_textView = view.findViewById(R.id.countdown_textView);
        TextView detailRewardText = view.findViewById(R.id.red_envelope_delailed_title);
        TextView rewardNum = view.findViewById(R.id.red_envelope_reward_num);
        ImageView close = view.findViewById(R.id.close_btn);
        countdown_textView.setText(String.valueOf(countdownRemaining));
        // getTime() is divided by 60 for the minutes text using integer division, so 900 shows
        // "15" and 90 shows "1".
        detailRewardText.setText("累计阅读" + String.valueOf(configItem.getTime() / 60) + "分钟即可获得");
        rewardNum.setText(String.valueOf(configItem.getCoin()));
        // The close icon follows night mode at the moment the dialog is built.
        close.setImageResource(PluginRely.getEnableNight() ? R.drawable.icon_read_chapter_hongbao_dialog_close_night : R.drawable.icon_read_chapter_hongbao_dialog_close);
        builder.setView(view);
        alertDialog3 = builder.create();
        //点击其它地方可以关闭
        alertDialog3.setCanceledOnTouchOutside(true);
        alertDialog3.setCancelable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (alertDialog3 != null) {
                    alertDialog3.dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        alertDialog3.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Removes any pending countdown tick so it cannot run after the dialog is gone,
                // then frees the global dialog flag.
                getHandler().removeCallbacks(countdownRunnable);
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        alertDialog3.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed while this dialog shows, the same as on the exit sheet.
                if (keyCode == KeyEvent.KEYCODE_BACK) {//此处拦截返回键
                    return true;
                }
                return false;
            }
        });
        alertDialog3.show();
        //发起倒数
        getHandler().postDelayed(countdownRunnable, 1000);
        // Records the show time under this key, then marks a global dialog as showing and tracks
        // the popup.
        ReadTaskManager.getInstance().saveTimestamp("key_new_user_reading_tip_dialog");
        GlobalFieldRely.isShowingGlobalDialog = true;
        trackNewUserPopup();
    }

    /**
     * 阅读满15分钟后展示开启推送的引导
     */
    private void showPushLeadIfNeeded() {
        // Once the float exists, later calls only refresh its visibility and never check the show
        // conditions again.
        if (pointOutLayout != null) {
            updatePointOutLayoutVisibility();
            return;
        }
        // Shows only if all of these hold: at least 15 minutes of reported reading (900000 ms),
        // notifications off, at least 24 hours since the last show (86400000 ms), fewer than 3
        // shows in total, and portrait orientation.
        if (readTimer.getReportedDuration() >= 15 * 60 * 1000L) {
            //检查是否已开启通知
            if(!NotificationRemindManager.isNotificationEnabled(getContext())){
                //检查是否在24小时内展示过
                long lastShowTime = SPHelper.getInstance().getLong("ReadPagePushLeadShowTime", 0);
                // A missing stored time reads as 0, so the first check passes; if it was last
                // shown at time t, the next chance is at t + 86400000.
                if (System.currentTimeMillis() >= lastShowTime + 24 * 60 * 60 * 1000L) {
                    //检查总共展示次数
                    int count = SPHelper.getInstance().getInt("ReadPagePushLeadShowCount", 0);
                    if (count < 3) {
                        //符合条件，展示
                        if (APP.isScreenPortrait) {
                            showPushLeadFloat();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows, hides or moves the floating return-to-read-aloud view; each early exit below hides it
     * while it is attached.
     */
    private void updateReturnToTtsView(boolean sync) {
        // 数据加载中 隐藏
        if (isLoading() && isViewAttached2(ttsReturnView)) {
            setExemptAdVisibility(View.GONE);
            return;
        }
        // With sync true, this can only hide the view, and only when it is not already GONE; it
        // never shows it.
        if (sync && isViewAttached2(ttsReturnView)) {
            if (ttsReturnView.getVisibility() != View.GONE) {
                updateTtsTipInfobar(false);
                setExemptAdVisibility(View.GONE);
            }
            return;
        }
        //正在展示tts二击提示事，不展示返回tts浮层
        if (isViewAttached2(ttsDoubleClickTips) && ttsDoubleClickTips.getVisibility() == View.VISIBLE && isViewAttached2(ttsReturnView)) {
            updateTtsTipInfobar(false);
            setExemptAdVisibility(View.GONE);
            return;
        }

        // Every one of these objects must exist and the view must be attached, or the view is
        // hidden and nothing else is done.
        if (layoutCore == null || ttsReturnView == null || ttsReturnView.getParent() == null || TtsPlayerHelper.getPlayer() == null || book == null) {
            if (isViewAttached2(ttsReturnView)) {
                updateTtsTipInfobar(false);
                setExemptAdVisibility(View.GONE);
            }
            return;
        }
        // The view applies only when read-aloud is playing this same book, matched by file path
        // and book id.
        boolean isPlayingBook = TtsPlayerHelper.isPlayingBook(getBookFilePath(), getBookId4());
        if (!isPlayingBook) {
            if (isViewAttached2(ttsReturnView)) {
                updateTtsTipInfobar(false);
                setExemptAdVisibility(View.GONE);
            }
            return;
        }
        // Shows only when both the start and the end position of the read-aloud segment are off
        // the current page; if either one is on it, the view is hidden.
        boolean shouldShow = !layoutCore.isPositionInCurPage(TtsPlayerHelper.getStartPosition())
                && !layoutCore.isPositionInCurPage(TtsPlayerHelper.getEndPosition());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ttsReturnView.getLayoutParams();
        int curtBottomMargin = params.bottomMargin;
        // The target margin is adPageIndex on the second page type and 6dp otherwise.
        int newBottomMargin = isSecondPageType() ? adPageIndex : Util.dipToPixel2(6);
        LOG.I(AD_READ_END_VIEW_MAIN, "showOrHideReturnToTtsView：isReadEndShow：" + isSecondPageType() + ", curtBottomMargin：" + curtBottomMargin + ", newBottomMargin: " + newBottomMargin);

        // Reapplied when the view is hidden or its margin differs, so a margin change while
        // visible also sends a new popup tracking event.
        if (shouldShow && (ttsReturnView.getVisibility() != View.VISIBLE || curtBottomMargin != newBottomMargin)) {
            updateTtsTipInfobar(true);
            int finalBottomMargin = isSecondPageType() ? adPageIndex : Util.dipToPixel2(6);
            setViewBottomMargin(ttsReturnView, finalBottomMargin);
            setExemptAdVisibility(View.VISIBLE);
            trackTtsBusiness("popup_Ball", popupSource);
        } else if (!shouldShow && ttsReturnView.getVisibility() != View.GONE) {
            updateTtsTipInfobar(false);
            setExemptAdVisibility(View.GONE);
        }
    }

    final void showToast(int resId) {
        // Passes the resource id on with a null second argument; no toast is shown here itself.
        finishWithOpenFailNoMessage(resId, null);
    }

    private void turnPage(int dir, int animType, int baseX) {
        // Collects the current page state that the presenter needs to handle a turn.
        boolean isLast = layoutCore.isChapTailPageCur();
        boolean isAd = layoutCore.isPatchPageCur();
        // Read-aloud may follow the page turn unless auto-scroll is running or the effect mode is
        // 3.
        boolean canTurnTts = !layoutCore.mIsAutoScrolling && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3;

        mPresenter.onTurnPage(dir, isLast, isAd, animType, baseX, canTurnTts);
    }

    private void showChapterEditDialog(int chapId) {
        // Ids are turned into strings by concatenating with "", so a chapter id of 5 is stored as
        // "5".
        Bundle bundle = new Bundle();
        bundle.putString("bookID", "" + getBookId4());
        bundle.putString("chapterId", "" + chapId);
        bundle.putString("Hint", APP.getString(R.string.chapter_dialog_edit_hint));
        chapterEditDialog = new ChapterCommentDialog(getActivity(), new com.torbedor.iReader.idea.ChapterCommentDialog.SubmitCallback() {
            @Override
            public void onResult(CommentResult commentResult) {
            }
        }, bundle);
        // setTtsPageTurnEnabled(true) runs whenever the comment dialog closes.
        chapterEditDialog.setDismissListener(new com.torbedor.iReader.idea.ChapterCommentDialog.DismissCallback() {
            @Override
            public void onDismiss() {
                setTtsPageTurnEnabled(true);
            }
        });

        chapterEditDialog.show();
    }

    private void handleChapterRecordBook(){
        Integer recordBookId = com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager.getInstance().getRecordBookId();
        // A null or 0 id is skipped; the null check comes first, so the unboxing in the 0
        // comparison cannot throw.
        if (recordBookId != null && recordBookId != 0 && !recordBookHandled) {
            getFragmentHelper().recordBook();
            // After recording, the stored back-record info is cleared and the flag set, so this
            // book is recorded only once.
            com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager.getInstance().setCurrentBackRecordBookInfo(null);
            recordBookHandled = true;
        }
    }
}
