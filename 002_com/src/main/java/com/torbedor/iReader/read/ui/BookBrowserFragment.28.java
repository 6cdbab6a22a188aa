/*
 * Runs the book reading screen: it builds the native layout core, puts its main view inside an
 * OpenGL book view and forwards surface size changes and frame draws to that core. initBookView
 * depends on contentFrame and book already being set. A broadcast receiver keeps the clock and
 * battery level up to date, records reading time each minute, and sends an unlock request when a
 * privilege broadcast arrives. pageWidth and pageHeight start at -1 so that the first real size
 * counts as a change, and the static pendingRedraw flag lets other code ask for a re-layout on the
 * next GL frame. Smaller helpers load the dictionary plugin, create the challenge badge, start the
 * bottom recommendation countdown and place the audio layout.
 */
package com.torbedor.iReader.read.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.account.ui.ReadTimeManager;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.PluginLoader;
import com.torbedor.iReader.plugin.PluginCallback;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.ui.bean.TimeChallengeBean;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.recommend.util.CountdownTimer;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.TimeChallengeView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Passes itself to LayoutCore in initBookView as both the event callback and the token loader, so
 * core events come back into this class.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {

    /**
     * Static, so every instance shares it. When it is true, the next GL frame reapplies the read
     * config and sends the last stored page size again before drawing, then clears the flag. Both
     * size callbacks also clear it, because they have just done the same work.
     */
    public static boolean pendingRedraw = false;
    /**
     * Holds -1 until the first surface size arrives, so any real width counts as a change. For
     * example, a 1080x2160 surface replaces -1x-1 and leads to onSurfaceChange(1080, 2160).
     */
    private int pageWidth = -1;

    private int pageHeight = -1;
    public AbsBook book;
    private boolean isFromShelf;
    @SuppressWarnings("deprecation")
    private Time readTime2 = new Time();
    /**
     * Created at most once, in registerTimeBatteryReceiver. The null check there also stops the
     * receiver from being registered twice.
     */
    private BroadcastReceiver systemReceiver;
    private View.OnKeyListener keyListener;
    /**
     * The newer dictionary plugin. When it reports ready it is loaded, and dictPlugin2 stays null.
     */
    private PluginLoader dictPlugin;
    /**
     * The older dictionary plugin. It is only created when the newer one is not ready.
     */
    private PluginCallback dictPlugin2;
    private ReadEndBottomRecommendManager readEndRecommendManager;
    boolean isLoadFinished = false;
    private BookBrowserAudioLayout audioLayout;
    private boolean adLoaded2;
    private String bookTitle;
    FeeListener bookEventHelper;
    private ChapterController chapterController;
    private FrameLayout contentFrame;
    /**
     * Null until initBookView builds it. While it is null, the receiver sends time and battery
     * values to the static UICore setters instead.
     */
    public LayoutCore layoutCore;
    public MainView mainView;
    public BookView bookView;
    private Searcher searcher;
    private RetentionPop chapDownloadManager;
    /**
     * 加载词典插件
     */
    private void initDictPlugin() {
        // 1. 加载新版插件
        dictPlugin = (PluginLoader) PluginFactory.createPlugin("plugin_dict2");
        // 2. 切换为新版插件
        if (isDictPluginReady()) {
            // The newer plugin takes priority, so the older plugin is never created on this path.
            dictPlugin.load();
        } else {
            // 3. 加载旧版插件
            dictPlugin2 = (PluginCallback) PluginFactory.createPlugin("plugin_dict");
            // 4. 判断旧版插件是否已下载
            if (isDictPluginInstalled()) {
                // 5. 初始化旧版插件
                DictWrapper.initDict(PluginUtil.getPlugDir("plugin_dict"), true);
                // Besides DictWrapper's init, the core receives the dictionary file path itself,
                // formed by appending the file name to the plugin directory.
                core.setDictPath(PluginUtil.getPlugDir("plugin_dict") + "dict.utf8.xdb");
            }
        }
    }

    private TimeChallengeView timeChallengeView;

    /**
     * 初始化时长挑战赛View
     */
    private void initChallengeView() {
        // The view is built only once; later calls keep the existing view and its listener.
        if (timeChallengeView == null) {
            timeChallengeView = new TimeChallengeView(getContext());
            // 设置点击事件
            timeChallengeView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Rapid repeated taps are ignored. As on every exit from this handler, the
                    // click is still reported to tracking before returning.
                    if (Util.inQuickClick()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    if (mPresenter != null && timeChallengeView != null) {
                        //没网状况，轻提示，不点击
                        if (Device.getNetType() == -1) {
                            PluginRely.showToast(R.string.net_error_tips_new);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // The bean is fetched fresh on every click. The view's own bean is used
                        // only for the tracking call below.
                        TimeChallengeBean challengeBean = getReadBookBean();
                        //处理点击跳转
                        if (challengeBean != null && !TextUtils.isEmpty(challengeBean.getActUrl())
                                && challengeBean.getActUrl().startsWith("http")) {
                            // Only URLs starting with "http" (which covers https) are opened. A
                            // null bean, an empty URL or any other scheme only logs a message.
                            LOG.D("TimeChallengeView", "跳转时长挑战赛活动页面：" + challengeBean.getActUrl());
                            DynamicPageLauncher.launch(true, getActivity(), challengeBean.getActUrl(), null, 12297, true);
                            mPresenter.trackChallengeClick(timeChallengeView.getChallengeBean());
                        } else {
                            if (challengeBean == null) {
                                LOG.D("TimeChallengeView", "时长挑战赛数据为空，不响应点击");
                            } else {
                                LOG.D("TimeChallengeView", "时长挑战赛跳转 url 异常，不响应点击，url：" + challengeBean.getActUrl());
                            }
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    private void registerTimeBatteryReceiver() {
        // The receiver is created and registered only on the first call.
        if (systemReceiver == null) {
            systemReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Time ticks arrive once a minute. Each one refreshes the clock as hours and
                    // minutes (for example 14:05), records reading time and refreshes the chapter
                    // controller.
                    if (Intent.ACTION_TIME_TICK.equals(action)) {
                        readTime2.setToNow();
                        // Before initBookView has built the core, the static UICore setter takes
                        // the time instead of the core.
                        if (layoutCore == null) {
                            UICore.setInformationTimeStatic(readTime2.format("%H:%M"));
                        } else {
                            layoutCore.setInformationTimeParam(readTime2.format("%H:%M"));
                        }

                        //记录阅读时长的日志
                        if (book != null) {
                            BookItem bookItem = book.getBookItem();
                            if (bookItem != null) {
                                // Recording needs both the book and its item. Each minute tick
                                // passes 1 along with the item's name, file and id.
                                ReadTimeManager.getInstance().recordReading(bookItem.mName, bookItem.mFile, bookItem.mBookID, 1);
                            }
                        }

                        if (chapterController != null) {
                            chapterController.refresh();
                        }
                        LOG.I("read_bottom_info", "时间刷新：" + readTime2.format("%H:%M:%S"));
                    } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                        // Battery updates are skipped entirely unless shouldShowRewardTip() is
                        // true, so the last level shown stays in place.
                        if (!shouldShowRewardTip()) {
                            return;
                        }
                        readTime2.setToNow();
                        LOG.I("read_bottom_info", "电量刷新：" + readTime2.format("%H:%M:%S"));
                        // The defaults of 0 and 100 give 0 when the extras are missing. Otherwise
                        // the level is sent as a fraction, e.g. level 45 with scale 100 sends
                        // 0.45.
                        int level = intent.getIntExtra("level", 0);
                        int scale = intent.getIntExtra("scale", 100);
                        if (layoutCore == null) {
                            UICore.setInformationPowerStatic((float) level / (float) scale);
                        } else {
                            layoutCore.setInformationPowerParam((float) level / (float) scale);
                        }
                    } else if ("com.torbedor.iReader.dj.privilegeBroadCast".equals(action)
                            || "com.torbedor.iReader.dj.unlockprivilegeBroadCast".equals(action)) {
                        // 安全检查book对象
                        if (book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0) {
                            // 当前章节索引 + 1 作为章节ID
                            int currentChapterId = book.getChapterIndex() + 1;
                            // The chapter index is zero-based, so index 0 becomes chapter id 1.
                            // The check rejects an index of -1, which would give 0.
                            if (currentChapterId > 0) {
                                LOG.D("BookBrowserFragment", "触发后端数据请求，书籍ID:" + book.getBookItem().mBookID + ", 章节ID:" + currentChapterId);
                                onUnlockSuccess(20, currentChapterId);
                            } else {
                                LOG.D("BookBrowserFragment", "章节ID无效，跳过请求");
                            }
                        } else {
                            // If the book is not ready, one retry runs after 1000 ms on the
                            // fragment handler. The retry repeats the same checks, gives up
                            // silently if they still fail, and is not repeated. Without a handler,
                            // no retry happens.
                            LOG.D("BookBrowserFragment", "mBook未初始化或无效，延迟触发请求");
                            // 延迟一秒后重试
                            if (getHandler() != null) {
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0) {
                                            int currentChapterId = book.getChapterIndex() + 1;
                                            if (currentChapterId > 0) {
                                                LOG.D("BookBrowserFragment", "延迟触发后端数据请求，书籍ID:" + book.getBookItem().mBookID + ", 章节ID:" + currentChapterId);
                                                onUnlockSuccess(20, currentChapterId);
                                            }
                                        }
                                    }
                                }, 1000);
                            }
                        }
                    }
                }
            };
            // The two privilege actions are in-app broadcasts, listened for alongside the system
            // time ticks and battery changes.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            // 专享权益广播
            filter.addAction("com.torbedor.iReader.dj.privilegeBroadCast");
            filter.addAction("com.torbedor.iReader.dj.unlockprivilegeBroadCast");
            try {
                // From Android 13 a receiver must say whether it is exported. NOT_EXPORTED limits
                // delivery to this app and the system.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getActivity().registerReceiver(systemReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    getActivity().registerReceiver(systemReceiver, filter);
                }
            } catch (Throwable e) {
                // A failed registration, such as getActivity() returning null, is only logged.
                // systemReceiver stays set, so later calls do not try to register again.
                LOG.e(e);
            }
        }
    }

    /**
     * 初始化底部推荐倒计时器
     */
    private void initRecommendTimer() {
        //1.不是从推荐入口过来的 不需要走后续流程
        if (!hasPendingUrl()) {
            // Without a pending URL, no countdown manager is created and readEndRecommendManager
            // keeps its previous value.
            LOG.D("ReadEndBottomRecommendManager", "不是从结束页面推荐列表入口进来：" + bookTitle);
            return;
        }

        //2.在推荐入口过来的 倒计时结束隐藏逻辑
        readEndRecommendManager = new ReadEndBottomRecommendManager(600000L, new CountdownTimer.SimpleCountdownListener() {
            @Override
            public void onFinish() {
                LOG.D("ReadEndBottomRecommendManager", "倒计时结束：隐藏底部推荐View");
                // The fragment may already be detached when the timer fires; in that case nothing
                // is touched.
                if (isDetached()) return;
                // A task not yet marked done is finished and tracked as closed. The view is hidden
                // in either case.
                if (readEndRecommendManager != null && !readEndRecommendManager.getTaskStatus()) {
                    readEndRecommendManager.finishTask();
                    trackChangeBookButton("关闭");
                }
                setBottomRecommendVisibility(View.GONE);
            }
        });

        showBottomRecommend();
    }

    private void initBookView() {
        // contentFrame must already be inflated and book must be set before this runs, since both
        // are used without null checks.
        bookView = (BookView) contentFrame.findViewById(R.id.bookview);
        LinearLayout ll = (LinearLayout) contentFrame.findViewById(R.id.ll_test_vkp);
        ll.setVisibility(View.GONE);

        // The core and its MainView are built only once per fragment. Later calls reuse them and
        // only refresh the flags below.
        if (layoutCore == null) {
            layoutCore = new LayoutCore(new JNIHandler() {
                @Override
                public Handler getHandler() {
                    // The core posts its work through the fragment's UI handler.
                    return getUiHandler();
                }

            });
            layoutCore.setEventCallback(this);
            layoutCore.setTokenLoader(this);
            layoutCore.enableDeJian();

            // If createMainView returns null, mainView stays null and nothing is added to the book
            // view.
            MainView view = createMainView(layoutCore);
            if (view != null) {
                bookView.addView(view);
                mainView = view;
            }
            applyReadConfig(layoutCore);
        }
        // Applied on every call, so a reused core picks up the current book's setting.
        layoutCore.setFineBook(book.isFineBook());
        if (searcher == null) {
            searcher = new Searcher(layoutCore);
            initSearchListener();
        }
        // Fine books follow the user's setting for changing the epub font. Other books always use
        // the system font for main text.
        if (book.isFineBook()) {
            layoutCore.setIsMainTextUseSystemFont(ConfigMgr.getInstance().getReadConfig().mEnableEpubChangeFont);
        } else {
            layoutCore.setIsMainTextUseSystemFont(true);
        }

        // Clears any earlier surface callback before the render listener is set.
        bookView.setSurfaceCallback(null);
        bookView.setRenderCallback(new BookView.RenderListener() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
                // Highlight mode is exited on every surface change, even when the size is
                // unchanged.
                exitHighlightMode(false);

                // Zero or unchanged sizes are ignored, so re-layout only happens on a real resize.
                // Rotating from 1080x2160 to 2160x1080, for example, reapplies the config, system
                // bars and fullscreen layout, then passes the new size to the core.
                if (w > 0 && h > 0 && (pageWidth != w || pageHeight != h)) {
                    pageWidth = w;
                    pageHeight = h;
                    applyReadConfig(layoutCore);
                    updateSystemBarVisibility();
                    updateFullscreenLayout();
                    layoutCore.onSurfaceChange(w, h);
                    pendingRedraw = false;
                    isFromShelf = true;
                }

            }

            @Override
            public void surfaceDestroyed() {
                layoutCore.onSurfaceCreate();
            }

            @Override
            public void surfaceCreated() {
            }

        });
        // Skipped when the view is already rendering, since GLSurfaceView allows setRenderer only
        // once per view.
        if (!bookView.isRendering()) {
            bookView.setRenderer(new GLSurfaceView.Renderer() {

                @Override
                public void onDrawFrame(GL10 gl) {
                    // Runs on the GL thread. A redraw requested through the static flag is handled
                    // here, using the last stored size, before the frame is drawn.
                    if (layoutCore != null && pendingRedraw) {
                        applyReadConfig(layoutCore);
                        layoutCore.onSurfaceChange(pageWidth, pageHeight);
                        pendingRedraw = false;
                    }
                    layoutCore.onSurfaceDrawFrame();
                    // Called after every frame, once the core has drawn it.
                    bookView.notifyWaiters();
                }

                @Override
                public void onSurfaceChanged(GL10 gl, int width, int height) {
                    // Uses the same size filter as surfaceChanged, but does not update system bar
                    // visibility from the GL thread.
                    if (width > 0 && height > 0 && (pageWidth != width || pageHeight != height)) {
                        pageWidth = width;
                        pageHeight = height;
                        applyReadConfig(layoutCore);
                        updateFullscreenLayout();
                        layoutCore.onSurfaceChange(width, height);
                        pendingRedraw = false;
                        isFromShelf = true;
                    }
                }


                @Override
                public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                    // Each new GL surface is reported to the core, which needs it before it can
                    // draw frames.
                    layoutCore.onSurfaceCreate();
                }

            });
        }

    }

    private void initAudioLayout() {
        audioLayout = new BookBrowserAudioLayout(getContext());
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 20 dp side margin is converted to pixels and used on both left and right.
        int sideMargin = Util.dipToPixel2(20);
        flp.rightMargin = flp.leftMargin = sideMargin;
        flp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Displays shorter than 900 px place the layout 22% of the height above the bottom, taller
        // ones 30%. For example, 800 px gives 176 px and 1920 px gives 576 px.
        if (PluginRely.getDisplayHeight() < 900) {
            flp.bottomMargin = (int) (PluginRely.getDisplayHeight() * 0.22f);
        } else {
            flp.bottomMargin = (int) (PluginRely.getDisplayHeight() * 0.3f);
        }
        audioLayout.setLayoutParams(flp);
        // Starts invisible but keeps its space. This method does not add it to any parent.
        audioLayout.setVisibility(View.INVISIBLE);
    }
}
