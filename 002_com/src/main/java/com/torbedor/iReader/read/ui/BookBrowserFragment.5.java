/*
 * Runs the reading screen on top of the native layout engine held in layoutCore. It opens the
 * chapter, bookmark and notes list and sends taps on its rows back into layoutCore navigation. It
 * also shows the menu and font dialogs, several prompts (missing fonts, new-user guide, reading
 * gold, free-ad bubble) and a reward video that unlocks a chapter. Popups go through mControl
 * under integer ids, so a show and its dismiss must use the same id. Some prompts are limited to
 * once per day or once ever through SPHelperTemp keys, and chapterController is created lazily and
 * dropped each time its window closes.
 */
package com.torbedor.iReader.read.ui;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import androidx.collection.ArrayMap;
import com.dj.qinxian.R;
import com.dj.qinxian.readhistory.ReadHistoryDBAdapter;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.ad.video.RewardVideoHelper;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.core.ebk3.EBK3ChapDownloadKey;
import com.torbedor.iReader.core.fee.CartoonFeeManager;
import com.torbedor.iReader.core.valviVio.task.PayToFreeHelper;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.ui.chap.BookmarkItemType;
import com.torbedor.iReader.read.ui.chap.ChapCallback;
import com.torbedor.iReader.read.ui.chap.ChapItemType;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.read.ui.chap.NotesAdapter;
import com.torbedor.iReader.task.gold.view.FreeAdNotificationLayout;
import com.torbedor.iReader.task.read.NewUserReadUtil;
import com.torbedor.iReader.task.read.ReadTaskProgressProxy;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowGravity;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    /**
     * Sent as "param_video_bookid" in the reward-video request; the local of the same name inside
     * showChapList's close handler shadows it.
     */
    String bookId2;
    public LayoutCore layoutCore;
    public AbsBook book;
    private GalleryWindow galleryManager2;
    private RetentionPop mRententionPop;
    private ReadOverlayWindow readOverlayWindow;
    private ChapterController chapterController;
    private WindowBase currentWindow;

    /**
     * Guards showMenuWindow: once true, later calls return at once, so a second menu or font
     * dialog is not stacked on the first.
     */
    private boolean menuShowing;
    /**
     * Carries the chapter list's result across openings, because the controller that produced it
     * is discarded on close and a new one is built next time.
     */
    private boolean chapterListResult;
    private int bookType;
    private String sourceName;
    /**
     * When non-empty, shouldShowBookDetail returns false, so an explicit target position always
     * skips the book detail check.
     */
    private String gotoPosition;
    boolean hasBookmark;

    /**
     * 读任务的相关接口
     */
    private ReadTaskProgressProxy readTaskProxy;
    /**
     * 免广告时长
     */
    private FreeAdNotificationLayout freeAdNotification;
    /**
     * checkFreeAdBubble does nothing while this is false.
     */
    private boolean adDialogFlag;
    private NightShadowBookBrowserFrameLayout frameLayout;
    private Time readTime2 = new Time();
    public MotionEvent lastMotionEvent2 = null;
    boolean firstLoad = true;
    boolean isLoadFinished = false;
    private LayoutInflater layoutInflater;
    public ConfigChanger configChanger;
    private Dialog currentDialog;
    private GuideHelper guideManager;
    private FrameLayout contentFrame;
    IdeaManager ideaManager;
    private String extraTag;
    private int pendingChapId;
    private ReadMenuHost.MenuListener menuListener;

    /**
     * Returns early while a chapter download is in progress. An existing controller is reused, but
     * both listeners, the flags and the background are set again on every call before init runs.
     */
    final void showChapList(boolean isInit) {
        if (isChapterDownloading()) return;
        if (chapterController == null) {
            chapterController = new ChapterController(getActivity(), true, isAddedToShelf());
            chapterController.setIdeaManager(ideaManager);
        }
        chapterController.setWindowStatusListener(new ListenerWindowStatus() {

            @Override
            public void onOpened(int id) {

            }

            @Override
            public void onClosed(int id) {
                // The list result is read before the field is nulled; reading it afterwards would
                // throw, and the next showChapList would lose it.
                chapterController.close();
                chapterListResult = chapterController.getChapListResult();

                chapterController = null;
                // For serialized EPUB books the task is reset first with a null callback and then
                // with the fragment's download callback; other books get their EBK3 download
                // callback cleared instead.
                if (isValviVio()) {
                    String bookId2;
                    if (book != null && book.getBookItem() != null) {
                        // Concatenating with an empty string gives the numeric id as text; without
                        // a book item the id falls back to "0".
                        bookId2 = "" + book.getBookItem().mBookID;
                    } else {
                        bookId2 = "0";
                    }
                    PayToFreeHelper.getInstance().resetEpubTask(bookId2, null);
                    PayToFreeHelper.getInstance().resetEpubTask(bookId2, getChapDownloadCallback());
                } else {
                    EBK3ChapDownloadKey.getInstance().setCallback(null);
                }
            }
        });
        chapterController.setChapCallback(new ChapCallback() {
            @Override
            public void onItemDelete(Object data, Object target, int pos) {
                // Chapter rows are matched here but nothing is deleted for them; only bookmarks
                // and notes are removed.
                if (target instanceof ChapItemType) {

                } else if (target instanceof BookmarkItemType) {
                    chapterController.deleteBookmark(getActivity(), data);
                } else if (target instanceof NotesAdapter) {
                    chapterController.deleteNote(getActivity(), data, pos);
                }
            }

            @Override
            public void onItemClick(Object data, Object target, int pos) {
                // The read-end hook runs and the list window is dismissed before layoutCore jumps,
                // whichever row type was tapped.
                onReadEndHook();
                mControl.dissmiss(900000001);
                if (target instanceof ChapItemType) {
                    ChapterItem item = (ChapterItem) data;
                    layoutCore.onGotoChap(item.getId());
                    CartoonFeeManager.getInstance().trackClick("CLI_bkmu0901", "chapList");
                    ArrayMap<String, String> cid = new ArrayMap<>();
                    // The reported cid is one-based: a chapter item with id 0 is sent as "1".
                    cid.put("cid", String.valueOf(item.getId() + 1));
                    BEvent.event("bkmu0901", cid);
                } else if (target instanceof BookmarkItemType) {
                    BookMark mark = (BookMark) data;
                    layoutCore.onGotoPosition(mark.mPositon);
                    BEvent.event("bkmarkList");
                    // Only the bookmark path calls the visibility hook, with false.
                    onReadVisibleHook(false);
                } else if (target instanceof NotesAdapter) {
                    // Highlights jump to their start position; any other note data is cast to
                    // PercentIdeaBean and jumps to its end position, so a different type here
                    // would throw ClassCastException.
                    if (data instanceof BookHighLight) {
                        layoutCore.onGotoPosition(((BookHighLight) data).positionS);
                    } else {
                        layoutCore.onGotoPosition(((PercentIdeaBean) data).positionE);
                    }
                    BEvent.event("notesList");
                    if (data instanceof LocalIdeaBean) {
                        // Tracked only for LocalIdeaBean: an empty remark is reported as a tap on
                        // an underline, a non-empty one as a tap on an idea.
                        SensorsTrackHelper.trackReadingItemOperation(getBookIdText(), "book", "目录操作", TextUtils.isEmpty(((LocalIdeaBean) data).remark) ? "点击某划线" : "点击某想法");
                    }
                }
            }
        });
        chapterController.setReadEndFlag(isReadEndFlagSet());
        chapterController.setChapListResult(chapterListResult);
        chapterController.setBackground(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath());
        // Width and height fall back to 0 when contentFrame is null; the background and list
        // result must be set before init, which receives the render config again.
        chapterController.init(mControl, book, layoutCore, configChanger.getRenderConfig(), (contentFrame != null ? contentFrame.getWidth() : 0), (contentFrame != null ? contentFrame.getHeight() : 0), 0, isBookInvalid());
    }

    /**
     * Shows the exemption tip at most once per calendar day: the first call that day tracks the
     * event, tags the notification with the current video tactic and shows the tip. Later calls
     * only show the no-ad-time dialog, and only while the notification reports an ad showing.
     */
    private void checkFreeAdBubble() {
        if (PluginRely.isDebuggable()) {
            LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", " 初始化提示气泡 投放书？ " + isToufangSource());
        }
        if (!adDialogFlag) {
            return;
        }
        boolean tipShown = isExemptTipShownToday();
        if (PluginRely.isDebuggable()) {
            LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", "自然日是否展示过提示气泡？" + tipShown);
        }
        if (!tipShown) {
            if (PluginRely.isDebuggable()) {
                LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", "提示初始化气泡");
            }
            trackReadContent("免广告");
            if (freeAdNotification != null) {
                freeAdNotification.setAdTag(RewardVideoHelper.fetchVideoPageTactic());
            }
            showExemptAdTimeTip();
        } else {
            if (freeAdNotification != null && freeAdNotification.isAdShowing()) {
                showNoAdTimeDialog();
            }
        }
    }

    /**
     * Shows a bottom bar offering font downloads at most once per day, and only when at least one
     * lost font name is non-empty and no overlay, gallery or retention popup exists.
     */
    private void showLostFontsTip(String[] lostFonts) {
        if (lostFonts == null) return;
        if (readOverlayWindow != null || galleryManager2 != null || mRententionPop != null) {
            return;
        }
        // The key holds the date stored when the tip was last shown; a missing key reads as 0.
        if (Util.isToday(SPHelperTemp.getInstance().getInt("showLostFonts", 0))) return;
        boolean bFound = false;
        int i;
        for (i = 0; i < lostFonts.length; i++) {
            if (!TextUtils.isEmpty(lostFonts[i])) {
                bFound = true;
                break;
            }
        }
        if (!bFound) return;
        // If mControl already shows a window, nothing is shown and the date is not saved, so a
        // later call that day can still show the tip.
        if (!mControl.hasShowWindow()) {
            // The date is saved before the window is shown, so dismissing it without a tap still
            // suppresses it for the rest of the day.
            SPHelperTemp.getInstance().setInt("showLostFonts", Util.getCurrDate());
            WindowGravity readFontNeedDownload = new WindowGravity(getActivity().getApplicationContext());
            LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
            View view = inflater.inflate(R.layout.read_fonts_download, null);
            readFontNeedDownload.setBodyView(view);
            readFontNeedDownload.setBodyGravity(Gravity.BOTTOM);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    mControl.dissmiss(900000004);
                    // The font screen is started 300 ms after the dismissal of the same window id
                    // is requested, not immediately.
                    getHandler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Plugin.startFont(getActivity(), null, 18, isReadEndFlagSet());
                        }
                    }, 300);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            readFontNeedDownload.setButtomBackground(R.drawable.bg_bar_buttom);
            mControl.show(900000004, readFontNeedDownload);
        }
    }

    /**
     * menuType 1 opens MenuDialog and any other value opens FontDialog; the chosen dialog becomes
     * currentDialog.
     */
    private void showMenuWindow(int menuType) {
        if (menuShowing) {
            return;
        }
        menuShowing = true;
        boolean playScrolling = false;
        // Auto-scroll is suspended before the dialog appears, and playScrolling tells the dialog
        // whether it was running.
        if (layoutCore != null && layoutCore.mIsAutoScrolling) {
            playScrolling = true;
            layoutCore.onSuspendAutoScroll();
        }
        if (menuType == 1) {
            MenuDialog dialog = new MenuDialog(getActivity());
            dialog.setup(false, playScrolling);
            dialog.setMenuListener(menuListener);
            currentDialog = dialog;
            dialog.show();
        } else {
            FontDialog fontDialog = new FontDialog(getActivity());
            fontDialog.setup(false, playScrolling);
            fontDialog.setMenuListener(menuListener);
            currentDialog = fontDialog;
            fontDialog.show();
        }
    }

    /**
     * Shows the "guideNew12" guide only on a first layout: startPage 0, width 0 and endPage not
     * -1. For example (0, 5, 0) proceeds while (0, -1, 0) or (1, 5, 0) returns, and it also
     * returns once the flag is stored or while a chapter downloads.
     */
    private void showNewUserGuide(int startPage, int endPage, int width) {
        if (startPage != 0 || width != 0 || endPage == -1 || SPHelperTemp.getInstance().getBoolean("guideNew12", false) || isChapterDownloading()) {
            return;
        }
        if (guideManager == null) {
            guideManager = new GuideHelper();
        }
        guideManager.showGuide(getActivity(), "guideNew12");
        guideManager.setCallback(new GuideHelper.GuideCallback() {
            @Override
            public void onGuideFinished(String spTag) {
                // The first-read task check needs both the matching tag and
                // NewUserReadUtil.isGuideUIOver; a finish for any other tag is ignored.
                if ("guideNew12".equals(spTag) && NewUserReadUtil.isGuideUIOver) {
                    NewUserReadUtil.checkFirstReadTask(getActivity(), readTaskProxy);
                }
            }
        });
    }

    /**
     * Skipped when the activity is gone or finishing, or when another dialog is already showing,
     * so gold dialogs never stack.
     */
    private void showReadGoldDialog(ReadGoldTask task) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (isDialogShowing()) {
            return;
        }
        new ReadGoldDialog(activity, getBookIdText(), task).show();
    }


    /**
     * Asks the ad proxy to play a reward video for the current chapter; nothing happens when no
     * proxy is created.
     */
    private void showRewardVideo() {
        AdProxy adProxy = ((AdProxy) ProxyFactory.createProxy(AdProxy.class));
        if (adProxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "show_video");
            bundle.putString("reward_video_position", getAdTypeName());
            bundle.putString("param_video_tactic_pos", "VIDEOFEE");
            bundle.putString("param_video_bookid", bookId2);
            bundle.putInt("param_fee_unit", ((BookBrowserPresenter) mPresenter).feeUnit);
            // The chapter number is captured when the request is made, so the reward goes to that
            // chapter even if the reader moves on before the video ends.
            int chapId = getChapterNumber();
            adProxy.transact(bundle, new Callback() {
                @Override
                public void onReply(Bundle bundle, Object... objects) {
                    //判断广告是否返回
                    if (RewardVideoHelper.isRewardCallback(bundle)) {
                        boolean isComplete = bundle != null ? bundle.getBoolean("reward_video_result") : false;
                        String adSetId = bundle != null ? bundle.getString("param_video_setting_id") : "";
                        boolean isContinueListen = bundle != null ? bundle.getBoolean("param_reward_again") : false;//判断是否继续观看回调

                        // A reply arriving after the fragment is finishing or detached is dropped
                        // without rewarding.
                        if (isFinishing() || getActivity() == null) {
                            return;
                        }
                        if (book != null && bundle != null && isComplete) {
                            rewardChapter(adSetId, chapId);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns true only for a normal book (bookType 0) with book info, opened in portrait with
     * effect mode other than 3 and without a target position. The patch flag, or a stored read
     * position in history, forces false.
     */
    private boolean shouldShowBookDetail() {
        if (TextUtils.isEmpty(this.gotoPosition) && this.bookType == 0 && hasBookInfo() && !isLandscape() && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3) {
            if (APP.forbiddenShowBookDetailPatch) {
                return false;
            }
            ReadHistoryModel model = ReadHistoryDBAdapter.getInstance().getReadHistoryByBookId(getBookIdText());
            if (model != null && !TextUtils.isEmpty(model.readposition)) {
                return false;
            } else {
                // With no stored read position the answer rests on hasBookmark and the launch
                // argument: hasBookmark true with argument 1 gives true, while argument 2 gives
                // false.
                return this.hasBookmark && getLaunchArgument() != 2;
            }
        }
        return false;
    }

}
