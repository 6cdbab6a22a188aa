/*
 * Drives the reading screen's settings and overlays around the native layout engine. The
 * custom-spacing window turns seek-bar positions into spacing and padding values through
 * configChanger, and keeps the font window's style selection in step. Status-bar light mode and
 * tint follow the night and system-bar settings. Theme changes are pushed to whichever gold-task
 * and TTS views exist. Unlock results go through a lazily created ResourceFetcher that may show a
 * reward dialog before onUnlockSuccess. The TTS free-time dialog and the TTS tip in the infobar
 * are driven from here as well.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.airbnb.lottie.LottieAnimationView;
import com.dj.qinxian.R;
import com.google.gson.Gson;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.LayoutStyle;
import com.torbedor.iReader.read.Config.OrderedItem;
import com.torbedor.iReader.read.Config.ReadStyle;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSReturnToTTSView;
import com.torbedor.iReader.read.chap.ValviVioChapterListXML;
import com.torbedor.iReader.read.ui.Fetcher.ResourceFetcher;
import com.torbedor.iReader.read.ui.manager.UnlockMoreManager;
import com.torbedor.iReader.read.ui.manager.TtsFreeTimeDialogManager;
import com.torbedor.iReader.task.gold.view.BaseAnimProgressInterface;
import com.torbedor.iReader.task.gold.view.HorizontalProgressBar;
import com.torbedor.iReader.task.gold.view.ReadTTSButtonLayout;
import com.torbedor.iReader.task.gold.view.TopMenuView;
import com.torbedor.iReader.task.read.ReadTaskProgressProxy;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.WindowReadCustomDistance;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, ReadBrowserCallback {


    private ReadTaskProgressProxy readTaskProxy;
    private TopMenuView topMenuView;
    private TopMenuView secondTopMenuView;

    private LottieAnimationView coinAnimationView;
    private BaseAnimProgressInterface animProgress;
    private ReadTTSButtonLayout ttsButtonLayout;
    private HorizontalProgressBar goldProgressBar;
    private TTSReturnToTTSView ttsReturnView;

    private Searcher searcher;
    private AbsWindow activeWindow;
    private com.torbedor.iReader.read.ui.chap.ChapterController chapterController;
    private NightShadowBookBrowserFrameLayout frameLayout;
    private View.OnKeyListener keyListener;

    private String bookKey;
    private com.torbedor.iReader.read.ui.bean.FeeInfo lannoRiaBean;
    private boolean isLoaded;


    private boolean isChapterLoaded;
    private Time readTime = new Time();


    /**
     * Opens the custom spacing window, makes it activeWindow until it closes, and sets each seek
     * bar's range and start position from the saved read style and layout style.
     */
    private void showCustomDistanceWindow(final OrderedItem customSummary) {
        // The guide message is posted only while the forced guide is still due, and before the
        // window is built.
        if (GuideUtil.shouldShowForcedGuide("guideOld19")) {
            Message msg = Message.obtain();
            msg.what = 910034;
            APP.sendMessage(msg);
        }
        final WindowReadCustomDistance windowCustomDistance = new WindowReadCustomDistance(
                getActivity().getApplicationContext());
        // Set before the window is shown so the close listener below can clear it again.
        activeWindow = windowCustomDistance;
        windowCustomDistance.isImmersive = isImmersiveMode();
        windowCustomDistance.setCustomSummary(customSummary);
        windowCustomDistance.setListenerSeek(new ListenerSeek() {
            @Override
            public void adjust(View v, int progress, int max) {
                // Every drag first reapplies the summary's style and layout, then overrides the
                // single value the moved bar controls, so the custom summary stays the base for
                // each change.
                OrderedItem cs = windowCustomDistance.getCustomSummary();
                if (cs != null) {
                    configChanger.styleTo(cs.thumbPath);
                    configChanger.layoutTo(cs.thumbPath, 0, isPageLoading());
                }
                if (windowCustomDistance.mDuanLine_SeekBar == v) {// 段间距
                    // Spacing bars run in tenths: progress 15 gives a spacing of 1.5f.
                    configChanger.sectSpaceTo(progress / 10.0f);
                } else if (windowCustomDistance.mLineLine_SeekBar == v) {// 行间距
                    configChanger.lineSpaceTo(progress / 10.0f);
                } else if (windowCustomDistance.mUDLine_SeekBar == v) {// 上下边距UD
                    // Padding bars run in hundredths of an inch: progress 25 gives 0.25 inch,
                    // which Util.inToPixel converts to pixels for the current screen.
                    int p1 = Util.inToPixel(getActivity()
                            .getApplicationContext(), (float) progress / 100f);
                    configChanger.paddingTBTo(p1, isPageLoading());
                } else if (windowCustomDistance.mLRLine_SeekBar == v) {// 左右边距LR
                    int p1 = Util.inToPixel(getActivity()
                            .getApplicationContext(), (float) progress / 100f);
                    configChanger.paddingLRTo(p1, isPageLoading());
                }
                // The window fetched under 900000001 is cast to WindowReadFont; when it exists,
                // its selected style is moved to the custom summary so both windows agree.
                WindowReadFont font = (WindowReadFont) mControl
                        .getWindow(900000001);
                if (font != null) {
                    // 联动自定义样式
                    font.changeStyleSelected(cs);
                }
                BEvent.event("bkmu0605");// 用户拖拽进度条时打点
            }

            @Override
            public void onSeek(View v, int progress, int max) {
            }
        });
        windowCustomDistance
                .setListenerWindowStatus(new ListenerWindowStatus() {
                    // 自定义间距显示隐藏 事件处理
                    @Override
                    public void onClosed(int type) {
                        activeWindow = null;
                    }

                    @Override
                    public void onOpened(int type) {

                    }
                });
        windowCustomDistance.setOnResetListener(new Runnable() {
            // 恢复默认间距
            @Override
            public void run() {
                // Reset applies the summary's style, then the layout that the font window pairs
                // with that style, before sending the "recovery" click event.
                OrderedItem cs = windowCustomDistance.getCustomSummary();
                if (cs != null) {
                    configChanger.styleTo(cs.thumbPath);
                    WindowReadFont font = (WindowReadFont) mControl
                            .getWindow(900000001);
                    cs = font.getStyle2Layout(cs.thumbPath);
                    configChanger.layoutTo(cs.thumbPath, 0, isPageLoading());
                }
                EventMapData mapData = new EventMapData();
                mapData.page_type = "reading";
                mapData.page_name = "书籍阅读页";
                mapData.page_key = getBookIdString();
                mapData.cli_res_type = "recovery";
                mapData.block_type = "distance";
                mapData.block_name = "自定义间距";
                Util.clickEvent(mapData);
            }
        });
        // Shown before the bars are filled, so the window exists while its ranges and positions
        // are set below.
        mControl.show(900000002,
                windowCustomDistance);
        // Style and layout are loaded separately because spacing lives in ReadStyle and padding in
        // LayoutStyle.
        int idx = ConfigMgr.getInstance().getReadConfig()
                .mUseStyle;
        ReadStyle rs = ReadStyle.load(idx);
        idx = ConfigMgr.getInstance().getReadConfig()
                .mUseLayout;
        LayoutStyle ls = LayoutStyle.load(idx, 0);
        int p1, p2, p3, p4;

        // Start positions use the same scales as adjust() and are rounded to the nearest integer:
        // a tbScale of 0.254 gives 25.4, and rint makes 25. Each maximum is its scale limit times
        // the same factor, truncated by the int cast.
        float ff = ls.tbScale * 100.0f;
        p1 = (int) Math.rint(ff);
        ff = ls.lrScale * 100.0f;
        p2 = (int) Math.rint(ff);

        // Line and section spacing use the tenths scale: a lineSpace of 1.35 gives 13.5, which
        // rint turns into 14 (it rounds half to even).
        ff = rs.lineSpace * 10.0f;
        float ff2 = rs.sectSpace * 10.0f;
        p3 = (int) Math.rint(ff);
        p4 = (int) Math.rint(ff2);
        // 设置进度条
        windowCustomDistance.setLRDistance(
                (int) (LayoutStyle.maxLRScale * 100.0f), 0, 1, p2);
        windowCustomDistance.setUDDistance(
                (int) (LayoutStyle.maxTBScale * 100.0f), 0, 1, p1);
        windowCustomDistance.setLineDistance((int) (ReadStyle.maxLineSpace * 10.0f),
                0, 1, p3);

        windowCustomDistance.setDuanDistance(
                (int) (ReadStyle.maxSectSpace * 10.0f), 0, 1, p4);
        // Marked initialised only after all four bars have a range and a position.
        windowCustomDistance.setInited(true);
    }

    /**
     * Light status-bar mode is used only when night mode is off and the system bar is hidden; in
     * every other case it is turned off.
     */
    final void updateStatusBarLightMode() {
        if (!PluginRely.getEnableNight() && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            getCoverFragmentManager().setStatusLightMode(this, true);
        } else {
            getCoverFragmentManager().setStatusLightMode(this, false);
        }
    }



    /**
     * Only pending message 451 is dropped; message 454 has its own cancel method.
     */
    private void clearPendingUpdate() {

        cancelPendingMessage451();

    }

    /**
     * Removes every queued message 454 from the fragment's handler.
     */
    private void cancelPendingMessage454() {

        getHandler().removeMessages(454);
    }


    /**
     * Created on the first unlock fetch and reused by later calls.
     */
    ResourceFetcher readerFetcher;

    /**
     * Asks the fetcher for unlock info with the given free data, close status and coupon, then
     * reacts to success. Nothing happens on failure.
     */
    final void fetchUnlockDialog(final int bookId, final String freeData, final int dialogCloseStatus, final int selectedCoupon) {
        if (readerFetcher == null) {
            readerFetcher = new ResourceFetcher();
        }
        readerFetcher.fetchUnlockInfo(freeData, dialogCloseStatus, selectedCoupon, new ResourceFetcher.FetchListener() {
            private void requestUnlockStatus(final int bookId) {
                if (bookId <= 0) {
                    LOG.D("BookBrowserFragment", "书籍ID无效，跳过解锁弹窗资源请求");
                    return;
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LOG.D("BookBrowserFragment", "解锁弹窗触发时请求锁资源状态，书籍ID: " + bookId);

                            HttpChannel ch = new HttpChannel();
                            String url = URL.URL_CHAP_UNLOCK_STATUS + "?bid=" + bookId + "&style=free" + "&pluginVersion=0";
                            url = URL.appendURLParam(url);

                            LOG.D("BookBrowserFragment", "解锁弹窗请求的URL: " + url);

                            final String[] responseHolder = new String[1];
                            final boolean[] completed = {false};

                            ch.setOnHttpEventListener(new OnHttpEventListener() {
                                @Override
                                public void onHttpEvent(AbsHttpChannel channel, int what, Object arg2) {
                                    if (what == 5) {
                                        try {
                                            responseHolder[0] = (String) arg2;
                                            LOG.D("BookBrowserFragment", "解锁弹窗锁资源请求成功: " + responseHolder[0]);

                                            // 解析响应数据
                                            Gson gson = new Gson();
                                            ValviVioChapterListXML.UnlockResponse response = gson.fromJson(responseHolder[0], ValviVioChapterListXML.UnlockResponse.class);

                                            if (response != null && response.isValid()) {
                                                // 更新锁数据
                                                ValviVioChapterListXML.setUnlockResponse(bookId, response);
                                                LOG.D("BookBrowserFragment", "解锁弹窗锁资源数据更新成功: " + response.toString());

                                                if (getActivity() != null) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                        }
                                                    });
                                                }
                                            } else {
                                                LOG.D("BookBrowserFragment", "解锁弹窗锁资源数据解析失败");
                                            }
                                        } catch (Exception e) {
                                            LOG.D("BookBrowserFragment", "解锁弹窗解析锁资源数据异常: " + e.getMessage());
                                        } finally {
                                            completed[0] = true;
                                            synchronized (completed) {
                                                completed.notify();
                                            }
                                        }
                                    } else if (what == 0) {
                                        LOG.D("BookBrowserFragment", "解锁弹窗锁资源请求失败");
                                        completed[0] = true;
                                        synchronized (completed) {
                                            completed.notify();
                                        }
                                    }
                                }
                            });

                            // 发起请求
                            ch.getUrlString(url);

                            // 等待请求完成，最多等待5秒
                            synchronized (completed) {
                                try {
                                    completed.wait(5000); // 等待5秒
                                } catch (InterruptedException e) {
                                    LOG.D("BookBrowserFragment", "解锁弹窗锁资源请求等待被中断");
                                }
                            }

                        } catch (Exception e) {
                            LOG.D("BookBrowserFragment", "解锁弹窗请求锁资源异常: " + e.getMessage());
                        }
                    }
                }).start();
            }

            // The reward dialog appears only if the close status is not 30, at least one unlock
            // was counted, the manager allows it, and the activity is neither finishing nor
            // destroyed.
            @Override
            public void onSuccess() {
                if (dialogCloseStatus != 30) {
                    int unlockCount = UnlockOrderView.getUnlockCount();
                    if (unlockCount > 0) {
                        if (UnlockMoreManager.getInstance().canShowRewardDialog()) {
                            Activity activity = getActivity();
                            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                                // 打印书籍ID信息
                                LOG.D("BookBrowserFragment", "解锁弹窗触发 - 书籍ID: " + getBookId());
                                // The unlock count is read again here rather than reusing
                                // unlockCount.
                                UnlockMoreManager.getInstance().show(activity, UnlockOrderView.getUnlockCount());
                            }
                        }
                    }
                }
                // Runs for every success, whether or not the reward dialog was shown.
                onUnlockSuccess(dialogCloseStatus, bookId);

            }

            // Failure is ignored: no dialog and no unlock callback.
            @Override
            public void onFail() {

            }
        });
    }

    private boolean isReady;

    /**
     * Passes its three arguments on, in order, as bookId, freeData and dialogCloseStatus, with -1
     * as the selected coupon.
     */
    final void fetchUnlockDialog(final int minute, final String logInfo, final int chapterRemainForFetch) {
        fetchUnlockDialog(minute, logInfo, chapterRemainForFetch, -1);
    }

    private boolean isPrepared;
    private TtsFreeTimeDialogManager freeTimeDialogManager = new TtsFreeTimeDialogManager();

    /**
     * Shows the TTS free-time dialog with the chapter's fee unit, and returns its reply through
     * onVideoCallback. Always returns true.
     */
    private boolean showPluginDialog(final String showDialogPosId, final String okBtnText, boolean isSupplementDialog) {
        // The flag has to be set before showDialog so the dialog can see whether the read-end view
        // is visible.
        freeTimeDialogManager.setDialogFlag(isReadEndVisible());
        // With no lannoRiaBean the fee unit is 0.
        freeTimeDialogManager.showDialog(lannoRiaBean == null ? 0 : lannoRiaBean.feeUnit,
                showDialogPosId,
                okBtnText,
                getActivity(),
                getBookIdString(),
                new Callback() {
                    @Override
                    public void onReply(Bundle result, Object... objects) {
                        // The reply is keyed by okBtnText when it has text, and by showDialogPosId
                        // otherwise.
                        String pos = TextUtils.isEmpty(okBtnText) ? showDialogPosId : okBtnText;
                        onVideoCallback(pos, result);
                    }
                },
                4,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Closing the dialog hides the navigation bar again for the reading
                        // screen.
                        SystemBarUtil.closeNavigationBar(getActivity());
                    }
                });

        return true;
    }
    /**
     * Drops every queued message 451; clearPendingUpdate depends on this.
     */
    private void cancelPendingMessage451() {
        getHandler().removeMessages(451);
    }

    //边顶状态栏颜色设置
    SystemBarTintManager systemBarTintManager;

    /**
     * Tints the status bar with the top toolbar's background colour so both match.
     */
    private void updateStatusBarTint() {
        if (systemBarTintManager != null) {
            systemBarTintManager.setStatusBarTintColor(ReadMenuAdapter.getTopToolBarBgColor());
        }
    }

    /**
     * Sends a theme name to each task and TTS view that exists, skipping null views one by one, so
     * it can run before all of them are built.
     */
    private void updateTheme(String theme) {
        if (readTaskProxy.isReadTaskManagerValid()) {
            readTaskProxy.updateTheme(theme);
        }

        if (animProgress != null) {
            animProgress.updateTheme(theme);
        }
        if (goldProgressBar != null) {
            goldProgressBar.setTheme(theme);
        }
        if (ttsButtonLayout != null) {
            ttsButtonLayout.setText(theme);
        }

        if (secondTopMenuView != null) {
            secondTopMenuView.setTheme(theme);
        }
        if (topMenuView != null) {
            topMenuView.setTheme(theme);
        }
        // The coin animation uses the night resource when night mode is on and the day resource
        // otherwise.
        if (coinAnimationView != null) {
            coinAnimationView.setAnimation(PluginRely.getEnableNight() ? R.raw.speed_coin_night : R.raw.speed_coin);
        }
    }

    /**
     * Reports an "update_notice" click on the reading page, with ext type "open" when isOpen is
     * true and "close" otherwise.
     */
    public static void reportUpdateNoticeEvent(String page_key, String pageName, boolean isOpen) {
        EventMapData mapData = new EventMapData();
        mapData.page_type = "reading";
        mapData.page_name = pageName;
        mapData.page_key = page_key;
        mapData.cli_res_type = "update_notice";
        SimpleArrayMap params = new ArrayMap<>();
        params.put("type", isOpen ? "open" : "close");
        mapData.ext = params;
        Util.clickEvent(mapData);
    }

    /**
     * Adds or removes the TTS-tip replace text in the native infobar, then redraws the infobar.
     * Does nothing while ttsReturnView is null.
     */
    private void updateTtsTipInfobar(boolean isShow) {
        if (ttsReturnView == null) {
            return;
        }
        // Both branches check the current text first, so repeated calls with the same flag do not
        // add or remove it twice.
        if (isShow) {
            String text = JNIPaintInfobar.getReplaceText(JNIPaintInfobar.KEY_SHOWING_TTS_TIP);
            if (TextUtils.isEmpty(text)) {
                JNIPaintInfobar.updateReplaceText(JNIPaintInfobar.KEY_SHOWING_TTS_TIP, JNIPaintInfobar.TTS_TIP_IS_SHOW);
            }
        } else {
            String text = JNIPaintInfobar.getReplaceText(JNIPaintInfobar.KEY_SHOWING_TTS_TIP);
            if (!TextUtils.isEmpty(text)) {
                JNIPaintInfobar.removeReplaceText(JNIPaintInfobar.KEY_SHOWING_TTS_TIP);
            }
        }
        // The redraw runs on every call that gets past the null check, even when the text did not
        // change.
        layoutCore.onRefreshInfobar();
    }

    /**
     * Native layout engine; updateTtsTipInfobar asks it to redraw the infobar.
     */
    public LayoutCore layoutCore;
    /**
     * Applies style, layout, spacing and padding changes; the custom spacing window's drag and
     * reset handlers both go through it.
     */
    public ConfigChanger configChanger;
}
