/*
 * Reading-screen fragment logic that opens the reading-style window and the reading-progress
 * window over the layout engine, launches the chapter-comment page, and refreshes ad views when
 * ad-free time is active. Both windows are shown through mControl under the same id 900000001, and
 * their listeners call back into configChanger, which applies style, theme, layout, font size and
 * language, or into layoutCore, which moves the reading position. The fields book, layoutCore,
 * configChanger, searcher and highLighter are shared by these paths. showProgressWindow also
 * replaces navigationCallback and dividePageCallback so that engine callbacks reach the progress
 * window that is open.
 */
package com.torbedor.iReader.read.ui;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import androidx.collection.ArrayMap;
import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.task.NewUsrGiftData;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ListenerFont;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowReadFont;
import com.torbedor.iReader.ui.window.WindowReadProgress;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.ui.extension.view.listener.ConfigItemFilter;
import com.torbedor.iReader.ui.extension.view.listener.ScrollListener;
import com.torbedor.iReader.read.Config.OrderedItem;

/**
 * Serves as the reading fragment: it implements the engine event, token-loader and EPUB
 * font-switch observer callbacks as well as ReadBrowserCallback, and delegates to a
 * BookBrowserPresenter through BaseFragment.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback,
        JNITokenLoader,
        ReadBrowserCallback
         {

    private NewUsrGiftData giftData;

    /**
     * Created lazily and only once, by initReadHandler.
     */
    private ReadHandler readHandler;
    //调整过亮度时，阅读风格弹窗关闭后上报
    boolean fromSwitch = false;
    boolean isFirstPage = true;
    private boolean isOnLayouting = false;
    //当前界面窗口层
    private WindowBase currentWindow;
    //当前书籍
    public AbsBook book;
    /**
     * Receives every style, theme, layout, font-size, orientation and language change made in the
     * style window, and its render config supplies the current font size and background values.
     */
    public ConfigChanger configChanger;
    /**
     * Engine used for all navigation: page, percent, chapter and position jumps, plus the language
     * mode and two-page state read when windows are built.
     */
    public LayoutCore layoutCore;
    /**
     * Updated only after a layout-direction switch succeeds, and copied into highLighter at the
     * same time.
     */
    private boolean isVertical;
    /**
     * When the style window closes, it is asked to dismiss guide type 19, which showFontWindow
     * requests right after opening.
     */
    private GuideHelper guideManager;

    /**
     * Reset whenever the layout direction or the language changes.
     */
    private Searcher searcher;
    //划线
    HighLighter highLighter;
    //跳页监听
    private JNINavigationCallback navigationCallback;
    //分页计数监听
    private JNIDividePageCallback dividePageCallback;
    private ChapterController chapterController;
    /**
     * Sent as book_type in the brightness click event, and empty unless it is assigned elsewhere.
     */
    public String bookType = "";


    //设置阅读风格
    private void showFontWindow() {
        // The window receives all three config lists through setSummaryMap, so it is not opened at
        // all if any of the lists is empty.
        if (ConfigMgr.getInstance().getLayouts().size() == 0 || ConfigMgr.getInstance().getThemes().size() == 0 || ConfigMgr.getInstance().getStyles().size() == 0) {
            return;
        }
        // verMode is 0 for a book that is not a vertical type, 1 for a vertical-type book with
        // vertical layout, and 2 for a vertical-type book with horizontal layout.
        int verMode = 0;
        if (book.isVerticalType()) {
            if (book.isHorizontalLayout()) {
                verMode = 2;
            } else {
                verMode = 1;
            }
        }
        WindowReadFont fontWindow = new WindowReadFont(getActivity(), book, layoutCore.getLanguageMode(), verMode);
        // The result of isReadEndFlagSet is given to the window as its VIP state, and tryLoadFont
        // passes it to the font plugin as well.
        boolean isVip = isReadEndFlagSet();
        fontWindow.setBookVip(isVip);
        // Kept until the window's onClosed callback clears it, so it names the window that is open
        // at any moment.
        currentWindow = fontWindow;
        String font = configChanger.getRenderConfig().getFontFamily();
        if (font != null) {
            font.equals("");
        }
        fontWindow.isImmersive = isImmersiveMode();
        // The listener is seeded with the current font size from the render config, so the size
        // control starts at the value in use.
        fontWindow.setListener(configChanger.getRenderConfig().getFontSize(), new ListenerFont() {

            @Override
            public boolean changeHVLayout(boolean newHV) {
                // A book whose layout type is not 0 refuses the switch: a toast is shown, false is
                // returned, and no config, highlighter or searcher state changes.
                if (book != null && book.getLayoutType() != 0) {
                    APP.showToast(R.string.book_forbiden_layout_type_change);
                    return false;
                }
                ArrayMap<String, String> params = new ArrayMap<>();
                // tg is "0" when switching to the newHV state and "1" otherwise; the same encoding
                // is used for the language event.
                params.put("tg", newHV ? "0" : "1");
                BEvent.event("verTyp", params);
                // The config is changed first, then isVertical and the highlighter are brought in
                // line, so the engine and the highlighter agree on the direction.
                configChanger.changeHVLayout(newHV);
                isVertical = newHV;

                if (highLighter != null) {
                    highLighter.setIsVertical(isVertical);
                }
                // With effect mode 3 only, the engine is given the effect mode again and the turn
                // effect is reloaded after the direction change.
                if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
                    layoutCore.setConfigEffectMode(ConfigMgr.getInstance().getReadConfig().mBookEffectMode);
                    layoutCore.reloadTurnEffect();
                }
                if (searcher != null) {
                    searcher.reset();
                }
                return true;
            }

            @Override
            public boolean changeLanguage(boolean newLanguage) {
                // Books that do not allow copying cannot change language; they get a toast and
                // return false before any event is logged.
                if (book != null && !book.canCopy()) {
                    APP.showToast(R.string.book_forbiden_fjc);
                    return false;
                }
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("bid", String.valueOf(book.getBookItem().mBookID));
                params.put("tg", newLanguage ? "0" : "1");
                BEvent.event("bkmu060302", params);
                configChanger.changeLauguage(newLanguage);
                if (searcher != null) {
                    searcher.reset();
                }
                return true;
            }

            @Override
            public void gotoSettings() {
                // The window is dismissed by its own id before the settings screen opens.
                mControl.dissmiss(fontWindow.getId());
                openReadSettings();
            }

            @Override
            public void tryLoadFont() {
                mControl.dissmiss(900000001);
                // The font plugin starts 300 ms after the window is dismissed, with the same VIP
                // flag that was given to the window.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BEvent.event("more_fonts", 2);
                        Plugin.startFont(getActivity(), null, 18, isReadEndFlagSet());
                    }
                }, 300L);
            }

            @Override
            public void onChangeFont(String fontname) {
            }

            /**
             * 规定类型变更大小
             * @param value
             */
            @Override
            public void onChangeFontSize(int value) {
                // The size is applied first, and the chosen value is then logged as val.
                configChanger.sizeTo(value);
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("val", String.valueOf(value));
                BEvent.event("bkmu0501", params);
            }
        });

        // Passes the read config's current theme, layout and style so the window can mark the
        // entries in use.
        fontWindow.setUserSet(
                ConfigMgr.getInstance().getReadConfig().mUseTheme,
                ConfigMgr.getInstance().getReadConfig().mUseLayout,
                ConfigMgr.getInstance().getReadConfig().mUseStyle);
        fontWindow.setSummaryMap(
                ConfigMgr.getInstance().getThemes(),
                ConfigMgr.getInstance().getStyles(),
                ConfigMgr.getInstance().getLayouts());

        // acctionType 2 handles style entries through styleTo and layoutTo, while 1 handles theme
        // entries through themeTo; a null item returns false, and any other type does nothing and
        // returns true.
        fontWindow.setListenerStyleItem(new ConfigItemFilter() {
            @Override
            public boolean accept(final OrderedItem item, int acctionType) {
                if (item == null) return false;
                switch (acctionType) {
                    case 2:
                        // The entry named theme_user opens the custom spacing window and logs a
                        // "distance" click instead of applying a style.
                        if (item.thumbPath.equalsIgnoreCase("theme_user")) {
                            showCustomDistanceWindow(item);
                            EventMapData data = new EventMapData();
                            data.page_type = "reading";
                            data.page_name = "书籍阅读页";
                            data.page_key = getBookIdText();
                            data.cli_res_type = "distance";
                            Util.clickEvent(data);
                        } else {
                            configChanger.styleTo(item.thumbPath);
                            // Each style has a paired layout, which is applied right after the
                            // style with offset 0 and the current page-loading state.
                            final OrderedItem layout = fontWindow.getStyle2Layout(item.thumbPath);
                            configChanger.layoutTo(layout.thumbPath, 0, isPageLoading());
                            ArrayMap<String, String> params = new ArrayMap<>();
                            params.put("val", item.thumbPath);
                            BEvent.event("bkmu0604", params);
                        }
                        break;
                    case 1:
                        // Selecting an entry that is already selected, other than theme_user,
                        // first tries loadChapterDelayed(-1); on false the window is dismissed and
                        // false is returned without a theme change.
                        if (item.selected && !item.thumbPath.equalsIgnoreCase("theme_user")) {
                            if (!loadChapterDelayed(-1)) {
                                mControl.dissmiss(900000001);
                                return false;
                            }
                        }
                        // The theme work runs inside showBitmapTransition, not immediately, so the
                        // change happens as part of that transition.
                        Runnable run = new Runnable() {
                            @Override
                            public void run() {
                                if (item.thumbPath.equalsIgnoreCase("theme_user")) {
                                    // 选中用户主题，开始自定义背景
                                    showCustomBackgroundTheme();
                                    EventMapData data = new EventMapData();
                                    data.page_type = "reading";
                                    data.page_name = "书籍阅读页";
                                    data.page_key = getBookIdText();
                                    data.cli_res_type = "background";
                                    Util.clickEvent(data);
                                } else {
                                    configChanger.themeTo(item.thumbPath, isPageLoading());
                                    ArrayMap<String, String> params = new ArrayMap<>();
                                    // Themes whose name starts with theme_bg_yejian also turn on
                                    // night mode; any other theme is recorded with
                                    // changeReadStyleRec and turns night mode off.
                                    if (item.thumbPath.startsWith("theme_bg_yejian")) {
                                        //夜间主题同时切换到夜间模式
                                        ConfigMgr.getInstance().getReadConfig().changeReadNight(item.thumbPath);
                                        ConfigMgr.getInstance().getGeneralConfig().changeNight(true);
                                    } else {
                                        ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
                                        ConfigMgr.getInstance().getGeneralConfig().changeNight(false);
                                    }
                                    params.put("val", item.thumbPath);
                                    BEvent.event("bkmu0601", params);
                                }
                                // Both branches end by reapplying the background color or image
                                // from the render config and calling refreshFeeHtml(-2), so the
                                // page matches the new theme.
                                setBackgroundStyle(configChanger.getRenderConfig().getBgColor(),
                                        configChanger.getRenderConfig().isUseBgImgPath2(),
                                        configChanger.getRenderConfig().getBgImgPath());
                                refreshFeeHtml(-2);
                            }
                        };
                        showBitmapTransition(run);
                        break;
                }
                return true;
            }
        });

        // Called before the window is shown, so the window is set up before it becomes visible.
        onReadFontChanged(fontWindow);
        fontWindow.setListenerWindowStatus(new ListenerWindowStatus() {
            //弹窗打开了，状态回调
            @Override
            public void onOpened(int windowType) {
            }

            //弹窗关闭了，状态回调
            @Override
            public void onClosed(int windowType) {
                // 调整过亮度时上报
                if (fromSwitch) {
                    // The flag is cleared before the report is sent, so one brightness adjustment
                    // produces one event however often the window closes.
                    fromSwitch = false;
                    ArrayMap<String, String> parmas = new ArrayMap<>();
                    parmas.put("bar", "mutil");
                    parmas.put("page_type", "reading");
                    parmas.put("cli_res_type", "change_brightness");
                    parmas.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                    parmas.put("book_type", bookType);
                    BEvent.clickEvent(parmas, true, null);
                }
                SystemBarUtil.closeNavigationBar(getActivity());
                if (guideManager != null && guideManager.getShowingGuideType() == 19) {
                    guideManager.dismissGuide();
                }
                // Cleared last, after reporting, bar handling and guide dismissal, so
                // currentWindow is null once a close has been handled.
                currentWindow = null;
            }
        });
        // Shown first; the orientation menu then takes the window's read type, and guide 19 is
        // requested over the open window.
        mControl.show(900000001, fontWindow);
        setupScreenOrientationMenu(fontWindow.getWindowReadType());
        showGuideOld19("guideOld19");
    }

    //打开章评详情页
    private void openChapterComment(int chapterId, int requestDelay) {
        // Logs the click, builds a bundle for the plugin TopicDetailFragment page, turns off TTS
        // page turning, and then starts the page.
        reportCommentEvent("阅读页", "click_chaptercomment_action");
        String url = DynamicPageLauncher.getPluginPagePrefix("pluginwebdiff_djgroup")
                + "/TopicDetailFragment";
        Bundle bundle = new Bundle();
        bundle.putBoolean("fullScreen", false);
        bundle.putBoolean("allowDrag", true);
        // The 80 dp top gap is converted to pixels for this activity's density before it is passed
        // on.
        bundle.putInt("topSpace", Util.dipToPixel(getActivity(), 80));
        bundle.putInt("topicType", 3);     //topicType=3 代表的是章评
        bundle.putInt("requestDelay", requestDelay);     //请求延时
        bundle.putString("bookId", getBookIdText());
        bundle.putInt("chapterId", chapterId);
        bundle.putBoolean("newActivity", true);
        bundle.putInt("inAnim", 0);
        bundle.putInt("outAnim", 0);
        // Orientation and multi-window state are read at launch time, so the page opens to match
        // the current screen.
        bundle.putBoolean("isPortrait", APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        bundle.putBoolean("isInMultiWindowMode", APP.isInMultiWindowMode);
        bundle.putBoolean("isShowFinishAnim", false);
        // TTS page turning is turned off before the page starts, not after.
        setTtsPageTurnEnabled(false);
        DynamicPageLauncher.startPluginPage(getActivity(), url, bundle, 12294);
    }

    //显示阅读进度弹窗
    final void showProgressWindow() {
        // true selects page-number seeking and false selects percent seeking; this flag also
        // decides whether a divide-page callback is installed.
        final boolean pageStylePosition = ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage;
        WindowReadProgress progress = new WindowReadProgress(getActivity().getApplicationContext());
        // The last argument is 2 when the engine shows two pages at once and 1 otherwise.
        progress.init(layoutCore, pageStylePosition, 0, layoutCore.isTwoPage() ? 2 : 1);
        // Captured once when the window opens; every seek first stores it with book.setBookPath,
        // and Reset later reads it back with getBookPath to return to this spot.
        final String position = layoutCore.getPosition();
        progress.setListenerChangeSeek(new ScrollListener() {

            @Override
            public void onScroll(View view, float value) {
                book.setBookPath(position);
                if (pageStylePosition) {
                    layoutCore.onGotoPage((int) value);
                } else {
                    // In percent mode the seek value is scaled by 10000, so a value of 2500 jumps
                    // to 0.25, a quarter of the book.
                    layoutCore.onGotoPercent(value / 10000.0F);
                }
                // 阅读进度调整
                BEvent.event("bkmu1002", (int) value);
            }
        });
        progress.setListenerSeekBtnClick(new ListenerSeekBtnClick() {

            @Override
            public void onClick(int value, int max, boolean nextChangeChapter, boolean preChangeChapter) {
                book.setBookPath(position);
                // For type-10 books, next-chapter is checked first and jumps a whole chapter,
                // while previous-chapter only goes back one page; other books check previous
                // first, and both flags only step one page.
                if (book.getBookItem().mType == 10) {
                    if (nextChangeChapter)
                        layoutCore.onNextChap();
                    else if (preChangeChapter)
                        layoutCore.onPrevPage(0, 0);
                    else {
                        // In page mode the target is value + max, for example value 40 and max 1
                        // go to page 41; in percent mode only the sign of max matters, giving one
                        // page forward or back, and 0 does nothing.
                        if (pageStylePosition)//跳页方式设置
                            layoutCore.onGotoPage(value + max);
                        else {//进度
                            if (max > 0) {
                                layoutCore.onNextPage(0, 0);
                            } else if (max < 0) {
                                layoutCore.onPrevPage(0, 0);
                            }
                        }
                    }
                } else {
                    if (preChangeChapter)
                        layoutCore.onPrevPage(0, 0);
                    else if (nextChangeChapter)
                        layoutCore.onNextPage(0, 0);
                    else {
                        if (pageStylePosition)//跳页方式设置
                            layoutCore.onGotoPage(value + max);
                        else {//进度
                            if (max > 0) {
                                layoutCore.onNextPage(0, 0);
                            } else if (max < 0) {
                                layoutCore.onPrevPage(0, 0);
                            }
                        }
                    }
                }
            }

        });
        progress.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Each button is told apart by its String tag (Reset, Pre or Next); a tag that is
                // not a String would throw on the cast.
                if (((String) v.getTag()).equalsIgnoreCase("Reset")) {
                    String bookPath = book.getBookPath();
                    if (bookPath != null)
                        layoutCore.onGotoPosition(bookPath);
                } else if (((String) v.getTag()).equalsIgnoreCase("Pre")) {
                    BEvent.event("bkmu1001", String.valueOf(0));
                    book.setBookPath(position);
                    // At the first or last chapter a toast is shown instead of moving, but the
                    // saved position is still updated.
                    if (!layoutCore.hasPrevChap()) {
                        APP.showToast(R.string.read_pre_Chap_frist);
                    } else {
                        layoutCore.onPrevChap();
                    }
                } else if (((String) v.getTag()).equalsIgnoreCase("Next")) {
                    book.setBookPath(position);
                    BEvent.event("bkmu1001", String.valueOf(1));
                    if (!layoutCore.hasNextChap()) {
                        APP.showToast(R.string.read_next_Chap_last);
                    } else {
                        layoutCore.onNextChap();
                    }
                }
                // The click is passed to the analytics helper after the button's own handling is
                // done.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        if (pageStylePosition) {
            // Created only in page mode; each change is forwarded to the progress window, and
            // onEnd sends 99, the same value sent on a successful navigation.
            dividePageCallback = new JNIDividePageCallback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onEnd() {
                    progress.onChangeDivideStatus(99);
                }

                @Override
                public void onChange(int current) {
                    progress.onChangeDivideStatus(current);
                }
            };
        } else {
            dividePageCallback = null;
        }
        // Replaced each time the window opens, so navigation results reach only the latest
        // progress window.
        navigationCallback = new JNINavigationCallback() {

            @Override
            public void onNavigationSuccess() {
                progress.onChangeDivideStatus(99);
            }
        };
        // Uses the same window id as the style window.
        mControl.show(900000001, progress);
    }

    //检查免广告时长，有效时刷新广告相关界面
    private void checkNoAdTime(final String from) {
        // Work is posted to the application handler and does nothing if the fragment has no
        // activity when it runs.
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                try {
                    Bundle bundle = AdUtil.getNoAdTimeInfo();
                    long noAdTime = 0;
                    long ignoreTime = 0;
                    // A null bundle leaves both times at 0, so nothing is refreshed.
                    if (bundle != null) {
                        noAdTime = bundle.getLong("param_no_ad_time_all", 0);
                        ignoreTime = bundle.getLong("param_no_ad_time_page", 0);
                    }
                    // Any full ad-free time clears ads from the engine and hides every ad view;
                    // otherwise a page-only time just refreshes the ad pages, and any exception is
                    // logged and dropped.
                    if (noAdTime > 0) {
                        clearAdsInCore(layoutCore);
                        applySystemBarMode();
                        hideNoAdTips();
                        hideBottomAd();
                        applyAdBannerHeight();
                        refreshAdsPage();
                    } else if (ignoreTime > 0) {
                        refreshAdsPage();
                    }
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
        });
    }

    private void initReadHandler() {
        // Idempotent: an existing handler is kept, so repeated calls do not replace it.
        if(readHandler==null){
            readHandler = new ReadHandler();
        }
    }
}
