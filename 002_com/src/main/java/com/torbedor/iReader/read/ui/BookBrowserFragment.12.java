/*
 * Runs the reading screen for one book around the layout core. It sends analytics when reading
 * starts, when it stops, when a chapter is read and when the chapter changes. It picks the next
 * step of the chapter-fee and DRM flow, saves the open book for a cold start, and adjusts the menu
 * bar in multi-window mode. It also fires network requests for unlock status, reward orders, exit
 * recommendations, gift config and time challenges. These paths share the fields bookOpened,
 * chapterIndex, chapterCount, pageAddUp and durationMillis. Chapter timing needs durationMillis to
 * be set to the current read duration before a leave report subtracts it.
 */
package com.torbedor.iReader.read.ui;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import com.alibaba.fastjson.JSON;
import com.dj.qinxian.R;
import com.dj.qinxian.chapfee.ChapFeeController;
import com.google.gson.Gson;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.core.fee.CartoonFeeManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.chap.ValviVioChapterListXML;
import com.torbedor.iReader.read.task.ReadTaskHelper;
import com.torbedor.iReader.read.ui.Fetcher.GiftConfigFetcher;
import com.torbedor.iReader.read.ui.Fetcher.RewardOrderFetcher;
import com.torbedor.iReader.read.ui.bean.ColdBook;
import com.torbedor.iReader.read.ui.bean.AuthorThankBean;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.read.ui.manager.GiftRewardsManager;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.NewUserTwoRMBView;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadType;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    Activity_BookBrowser_TXT activity;
    public AbsBook book;
    public LayoutCore layoutCore;
    /**
     * Today's read duration for this book at the moment the current chapter began.
     * reportLeaveNovel subtracts it from the live total to get the time spent in the chapter.
     */
    public long durationMillis;
    public String adReadEndViewTag;
    public String fromPage;
    /**
     * Stays -1 until a chapter index is assigned. handleChapterFee passes it both to the
     * open-success handler and to the DRM token request.
     */
    int chapterIndex = -1;
    SystemBarTintManager systemBarTintManager;//状态栏样式
    ReadMenu_Bar readMenuBar;//阅读器所有操作菜单
    private ColdBook coldBook;
    /**
     * Chapters counted for the quit event, where it is sent as read_chapters and then reset to 0.
     */
    private int chapterCount;
    /**
     * Sent as page_add_up in the quit event and set to 1 once that event is tracked.
     */
    private int pageAddUp = 0;
    private GalleryManager galleryManager;
    private PendingTaskManager galleryManager2;
    /**
     * Sent as is_real_read in the quit event.
     */
    private boolean chapterChanged;
    private boolean autoReturnAfterVideo;
    private ChapterController chapterController;
    private int pendingChapId;
    private AlertDialog alertDialog3;
    private final ReadTaskHelper readTaskHelper;
    String bookId2;
    /**
     * Set once the book has opened. It decides whether chapter-fee handling resumes DRM or
     * finishes opening, whether the cold-open record is written, and whether refresh callbacks
     * reload the page right away.
     */
    boolean bookOpened;
    private ReadDuration readTimer;
    /**
     * When true, the start event records open_type as "启动即读"; otherwise it records "其他".
     */
    private boolean isPageAdSuppressed;
    private String openBookSource;
    private NewUserTwoRMBView newUserView;
    boolean initialFlag = true;
    GiftRewardsManager giftRewardsManager;

    private void showExemptAdTimeTip() {
        // The key ends with the date of the server time, or the phone time when that is missing,
        // so each calendar date gets its own flag.
        String date = AdUtil.getDate(PluginRely.getServerTimeOrPhoneTime());
        SPHelperTemp.getInstance().setBoolean("sp_key_show_exempt_ad_time_tip_" + date, true);
    }

    private void setupScreenOrientationMenu(WindowReadType spinnerAdapter) {
        // In portrait the menu shows the horizontal-screen label, in landscape the vertical one;
        // VIP read mode picks the VIP icon variant.
        boolean isPortrait = activity.isScreenPortrait();
        spinnerAdapter.setAdjustScreenStatus(
                isPortrait,
                isVipReadMode(false) ? R.drawable.menu_screen_icon_h_vip
                        : R.drawable.menu_screen_icon_h,
                APP.getString(isPortrait ? R.string.dialog_menu_read_screen_H
                        : R.string.dialog_menu_read_screen_V));
        // The page-turn selector starts on the page effect mode stored in the read config.
        spinnerAdapter.setPageItemSelector(ConfigMgr.getInstance().getReadConfig().mBookEffectMode);
    }

    // 为广告视图填充当前书籍与章节信息
    private void setAdViewExtras(IAdView view) {
        // A null view gets no extras and no error.
        if (view == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("book_id", getBookIdentifier());
        bundle.putString("book_name", getBookName());
        bundle.putInt("chapter_index", getCurrentChapterIndex());
        bundle.putBoolean("is_freebook", isFreeBook());
        bundle.putLong("read_time", getReadDuration());
        // The extras pass resource ids for this screen's ad container, tag ids and root layout, so
        // the ad view can find them in this layout.
        bundle.putInt("book_view_id", R.id.fl_insert_ad_container);
        bundle.putInt("param_show_view_tag_id", R.id.id_tag_ad_page_show);
        bundle.putInt("param_read_page_full_id", R.id.ad_chapter_start);
        bundle.putInt("param_read_page_root_layout_id", R.id.brower_txt_id);
        view.setExtras(bundle);
    }

    private void reportQuitReading(String code) {
        try {
            // The core position is read before stopPendingTasks runs, so it reflects the page as
            // it was when reading stopped.
            String curPosition = describeCoreState();
            // The returned time is in milliseconds. The first event sends it in whole seconds
            // (65432 ms becomes 65), the second sends it unchanged.
            long readTime = stopPendingTasks();

            JSONObject quitJson = new JSONObject();
            quitJson.put("item_id", getBookIdentifier());
            quitJson.put("item_type", "book");
            quitJson.put("chapters_id", getChapterNumber());
            quitJson.put("is_hide_think", !isIdeaSwitchEnabled());
            quitJson.put("read_progress", getCatalogProgressPercent());
            quitJson.put("read_chapters", chapterCount);
            // Cleared right after being copied into the event, so the next reading session counts
            // chapters from zero.
            chapterCount = 0;
            quitJson.put("is_real_read", chapterChanged);
            quitJson.put("read_time", readTime / 1000);
            quitJson.put("is_last_chapter", isLastChapter());
            quitJson.put("added_to_bookstore", isAddedToShelf());
            quitJson.put("page_add_up", pageAddUp);
            SensorsTrackHelper.track2("quit_reading", quitJson);
            pageAddUp = 1;

            JSONObject json = new JSONObject();
            fillReadStats(json);
            // Copies the listed fields from the first payload, so both quit events report the same
            // progress, shelf and chapter values.
            SensorsTrackHelper.copyJsonFields(json, quitJson, "read_progress", "read_chapters", "added_to_bookstore",
                    "is_real_read", "is_hide_think", "is_last_chapter", "is_real_read", "page_add_up");
            json.put("read_time", readTime);
            json.put("caller_id", code);
            json.put("page_hash_code", hashCode());
            // A null source is sent as an empty string so the field is always present.
            json.put("open_book_source", openBookSource == null ? "" : openBookSource);
            json.put("book_cur_position", curPosition);
            MineRely.sensorsTrack("v3_quit_reading", json);

            LOG.APM_E(LOG.DJ_APM_READ_DURATION, "sensorsEventExitRead，退出阅读：\n " + json.toString());

            // Closes timing for the current chapter with a leave event. Any exception above skips
            // this and the other remaining events, and is only logged.
            reportLeaveNovel(getChapterNumber());
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void reportStartReading(String code) {
        try {
            // Mirrors the quit report with a detailed event and a v3 event, then opens chapter
            // tracking for the current chapter. It does not reset durationMillis.
            String startCurPosition = describeCoreState();
            JSONObject startJson = new JSONObject();
            startJson.put("item_id", getBookIdentifier());
            startJson.put("item_type", "book");
            startJson.put("chapters_id", getChapterNumber());
            startJson.put("is_hide_think", !isIdeaSwitchEnabled());
            startJson.put("page_display_form", getPositionModeText());
            startJson.put("read_progress", getCatalogProgressPercent());
            startJson.put("read_source", fromPage);
            startJson.put("forward_billboard", adReadEndViewTag);
            startJson.put("added_to_bookstore", isAddedToShelf());
            startJson.put("is_business_put_book", isToufangSource());
            // The open type is chosen only by isPageAdSuppressed.
            startJson.put("open_type", isPageAdSuppressed ? "启动即读" : "其他");
            SensorsTrackHelper.track2("start_read_novel", startJson);

            JSONObject json2 = new JSONObject();
            fillReadStats(json2);
            json2.put("is_hide_think", !isIdeaSwitchEnabled());
            json2.put("caller_id", code);
            json2.put("page_hash_code", hashCode());
            json2.put("open_book_source", openBookSource == null ? "" : openBookSource);
            json2.put("book_cur_position", startCurPosition);
            MineRely.sensorsTrack("v3_start_reading", json2);

            LOG.APM_E(LOG.DJ_APM_READ_DURATION, " sensorsEventStartRead，开始阅读 \n " + json2.toString());

            trackChapterEnter(getChapterNumber());
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void reportLeaveNovel(int chapterId) {
        try {
            JSONObject json = new JSONObject();
            fillReadStats(json);
            json.put("main_chapter", chapterId);
            json.put("status", "leave");
            // 离开上一章为止，这个章节的阅读时长作为上一章阅读时长
            json.put("stay_time", readTimer.getCurBookTodayReadDuration() - durationMillis);
            MineRely.sensorsTrack("v3_read_novel", json);
        } catch (Exception e) {
        }
    }

    /**
     * 切换章节
     */
    private void switchChapterReport(int oldChapterId, int newChapterId) {
        // 上报上一章数据
        reportLeaveNovel(oldChapterId);
        // 上报新章节阅读埋点
        trackChapterEnter(newChapterId);
        // 以当前阅读时长作为新章节的计时起点
        durationMillis = readTimer.getCurBookTodayReadDuration();
    }

    /**
     * 上报阅读数据
     */
    private void reportReadNovel() {
        // Sends one read_novel event with the current chapter, progress and shelf state; failures
        // are dropped without logging.
        try {
            JSONObject readJson = new JSONObject();
            readJson.put("item_id", getBookIdentifier());
            readJson.put("item_type", "book");
            readJson.put("chapters_id", getChapterNumber());
            readJson.put("is_hide_think", !isIdeaSwitchEnabled());
            readJson.put("page_display_form", getPositionModeText());
            readJson.put("read_progress", getCatalogProgressPercent());
            readJson.put("added_to_bookstore", isAddedToShelf());
            SensorsTrackHelper.track2("read_novel", readJson);
        } catch (Exception e) {
            // something went wrong, but report will not interrupt normal flow
        }
    }

    private void handleChapterFee() {
        // There are three outcomes. If no chapter download is in progress, message 410 goes to the
        // handler. If a download is running but the book has not opened, opening completes at
        // chapterIndex. Otherwise DRM resumes, the step is logged, and a token is requested for
        // that chapter.
        if (!isChapterDownloading()) {
            getHandler().sendEmptyMessage(410);
        } else if (!bookOpened) {
            handleBookOpenSuccess(chapterIndex);
        } else {
            ChapFeeController.getInstance().resumeDrm();
            ChapFeeController.getInstance().appendLog("chapFee,resumeDrm,bookId=" + getBookId() + ",chapter=" + chapterIndex);
            requestDrmToken(getBookId(), chapterIndex, true);
        }
    }

    private void saveColdOpenBook() {
        // Only a book that has finished opening and has a valid id is saved. The fastjson text of
        // coldBook overwrites the file at the cold-open path, and the text is logged only in
        // debuggable builds.
        if (bookOpened && isBookIdValid(getBookIdString())) {
            coldBook.bookId = book.getBookItem().mBookID;
            coldBook.bookPath = book.getBookItem().mFile;
            coldBook.bookName = book.getBookItem().mName;
            coldBook.readProgress = book.getBookItem().mReadPosition;
            String json = JSON.toJSONString(coldBook);
            if (PluginRely.isDebuggable()) {
                LOG.I("coldOpenBook", "保存的数据:" + json);
            }
            Util.writeString(PATH.getColdOpenBookFilePath(), json);
        }
    }

    private void stopGallery() {
        // Stops the pending-task manager only when it exists and is still running; otherwise
        // nothing happens.
        if (galleryManager2 != null && galleryManager2.isRunning()) {
            galleryManager2.stop();
        }
    }


    private void scheduleRefresh() {
        // Message 200005 is posted to the fragment handler after 250 ms instead of being handled
        // at once.
        getHandler().sendEmptyMessageDelayed(200005, 250L);
    }

    private void onMultiWindowChanged() {
        // Does nothing unless the control object exists and is showing a window.
        if (mControl != null && mControl.hasShowWindow()) {
            mControl.resetByMultiWindow(isImmersiveMode());

            mControl.onMultiWindowModeChanged(APP.isInMultiWindowMode);
            // When the config hides the system bar, the bar is turned on again. The menu bar then
            // gets the fixed head height as padding outside multi-window, or an adjusted padding
            // inside it.
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar
                    && readMenuBar != null) {
                SystemBarUtil.setSystemBarEnabled(systemBarTintManager, true);
                activity.showSystemStatusBar();
                if (!APP.isInMultiWindowMode) {
                    if (readMenuBar != null) {
                        readMenuBar.setBarPadding(IMenu.MENU_HEAD_HEI);
                    }
                } else {
                    adjustMenuBarPadding(readMenuBar);
                }
            }
        }
    }

    private void requestUnlockStatus(final int bookId) {
        // bookId 无效时跳过请求
        if (bookId <= 0) {
            LOG.D("membership_account", "书籍ID无效，跳过解锁后资源请求");
            return;
        }

        // 构建请求URL
        HttpChannel channel = new HttpChannel();
        // The query fixes style=free and pluginVersion=0, then URL.appendURLParam extends the URL
        // before the request is sent.
        String url = URL.URL_CHAP_UNLOCK_STATUS + "?bid=" + bookId + "&style=free&pluginVersion=0";
        url = URL.appendURLParam(url);

        // 设置请求回调
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
                // Event 5 carries the response string and is handled as success, event 0 is logged
                // as failure, and any other event is ignored.
                if (what == 5) {
                    try {
                        // 解析响应数据
                        String responseStr = (String) msg;
                        LOG.D("membership_account", "解锁后锁资源请求成功: " + responseStr);

                        Gson gson = new Gson();
                        ValviVioChapterListXML.UnlockResponse bean =
                                gson.fromJson(responseStr, ValviVioChapterListXML.UnlockResponse.class);

                        // 检查解析结果
                        if (bean != null && bean.isValid()) {
                            // 保存到缓存
                            ValviVioChapterListXML.setUnlockResponse(bookId, bean);

                        } else {
                            LOG.D("membership_account", "解锁后锁资源数据解析失败");
                        }
                    } catch (Exception e) {
                        LOG.D("membership_account", "解锁后解析锁资源数据异常: " + e.getMessage());
                    }
                } else if (what == 0) {
                    LOG.D("membership_account", "解锁后锁资源请求失败");
                }
            }
        });

        // 发送请求
        channel.getUrlString(url);
    }

    private void rewardChapter(String fromWhere, final int chapterId) {
        String key = bookId2 + chapterId;
        ReadOrder readOrder = BookBrowserPresenter.readOrderMap.get(key);
        RewardOrderFetcher textFetcher = new RewardOrderFetcher();
        // The request is built from the caller's source, the book id string, the chapter, a fixed
        // 0, the presenter's reward mode and false.
        textFetcher.fetch(RewardOrderFetcher.buildRequest(fromWhere, getBookIdString(), chapterId, 0,
                ((BookBrowserPresenter) mPresenter).rewardMode, false), new RewardOrderFetcher.Callback() {
            @Override
            public void onSuccess(Object result) {
                // Both outcomes are posted to the application handler, so the UI and core calls
                // run there and not on the fetch callback's thread.
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // If the fragment is no longer attached to an activity, the success result
                        // is dropped with no reload and no toast.
                        if (getActivity() != null) {
                            try {
                                // Auto-order is switched off in three places: the fee manager's
                                // live state, its saved state and the book item. The chapter then
                                // reloads and the core jumps to chapterId - 1.
                                CartoonFeeManager.getInstance()
                                        .setAutoOrder(book.getBookItem().mBookID, false);
                                CartoonFeeManager.saveAutoOrderState(book.getBookItem().mBookID, false);
                                book.getBookItem().mAutoOrder = 0;
                                onReadResumeHook();
                                reloadChapterAfterSwitch();
                                layoutCore.onGotoChap(chapterId - 1);
                            } catch (Exception e) {
                                LOG.e(e);
                            }
                            // Reward mode 20 marks a temporary insert-book state and shows the
                            // chapter-reward toast; every other mode shows the full-book toast.
                            if (((BookBrowserPresenter) mPresenter).rewardMode == 20) {
                                setTmpInsertBook(true);
                                APP.showToast(R.string.reward_sucess_chap);
                            } else {
                                APP.showToast(R.string.reward_sucess_full);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail() {
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        APP.showToast(R.string.reward_fail);
                    }
                });
            }

        });
    }

    private void requestRecommendBook() {
        // There are three early exits, each logged through onReadTitleHook: no book info, no
        // network, or the book already on the shelf. Only when all pass is the recommendation URL
        // fetched, and RecommendBookListener handles the reply.
        if (!hasBookInfo()) {
            onReadTitleHook("bookId没有获取到，故没有请求退出书时推荐书");
            return;
        }
        if (NetUtil.isNetInvalid()) {
            onReadTitleHook("网络不可用，不请求");
            return;
        }
        if (isAddedToShelf()) {
            onReadTitleHook("该书籍已经加入书架了，无需请求");
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new RecommendBookListener(this));
        channel.getUrlString(URL.getBookQuitRecommendURL(getBookIdString()));
    }

    private void refreshAfterLoginCheck(boolean z) {
        // The callback runs after the read-task helper refreshes. A logged-out user with a
        // new-user reward available sees the reward view; any other state removes that view, hides
        // the chapter-end view and refreshes the menu layout.
        readTaskHelper.refresh(() -> {
            if (!PluginRely.isLoginSuccess() && readTaskHelper.isNewUserRewardAvailable()) {
                showNewUserRmb();
                // Chapter patch items are reloaded and the page redrawn only when the book is open
                // and the flag is false; otherwise the view is shown without a page refresh.
                if (bookOpened && !z) {
                    PluginRely.isDebuggable();
                    layoutCore.reloadChapterPatchItem(true);
                    layoutCore.onRefreshPage(true);
                }
            } else {
                if (newUserView != null) {
                    Util.removeView(newUserView);
                    newUserView = null;
                }
                hideChapterEndView();
                refreshMenuLayout();
            }
        });
    }

    private void loadGiftConfig() {
            // 加载礼物墙配置
            giftRewardsManager.getGiftConfigInfo(getBookId(), getRealChapterId(), new GiftConfigFetcher.FetchListener() {
                @Override
                public void onSuccess(@NonNull AuthorThankBean gifts) {
                    showAcknowledgementsAd(gifts);
                }

                @Override
                public void onFail() {
                    // 失败不刷新
                }
            });
    }



    private void listenBookOpenFinish() {
        com.torbedor.iReader.read.ui.Fetcher.TimeChallengeFetcher.getInstance().fetch(new com.torbedor.iReader.read.ui.Fetcher.TimeChallengeFetcher.Listener() {
            @Override
            public void onSuccess() {
                // A book that is already open has its chapter patch items reloaded and the page
                // redrawn at once. A book not yet open picks up the chapter end in its normal
                // opening flow, so this callback has nothing to do.
                if (bookOpened) {
                    LOG.D("TimeChallengeView", "已经开书完成，需要 reload 章节");
                    layoutCore.reloadChapterPatchItem(true);
                    layoutCore.onRefreshPage(true);
                } else {
                    LOG.D("TimeChallengeView", "开书还未成功，则等待开书成功跟随流程加载章尾");
                }
            }

            @Override
            public void onFail() {
            }
        });
    }

}
