/*
 * Hosts the reading screen for one opened book. initBookData takes layoutCore, book and path from
 * openState, and every later call depends on those fields. The class also opens the style window
 * and the share-image dialog, starts reward videos, and positions the top info bar. It decides
 * whether the exempt-ad entry shows, pushes pending ad banner heights into layoutCore, and fills
 * the request parameters for the two ad views. The flags adDialogFlag, exemptAdEnterView and the
 * volatile banner flags are shared state read by several of these methods, so changing one flag
 * affects layout, visibility and core configuration together.
 */
package com.torbedor.iReader.read.ui;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.OrderedItem;
import com.torbedor.iReader.read.Core.Class.CoreClassHelper;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.TtsNew.bean.ExemptAdTimeInfo;
import com.torbedor.iReader.read.TtsNew.ui.view.ExemptAdTimeEnterView;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSReturnToTTSView;
import com.torbedor.iReader.read.ui.bean.AdExtraData;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.read.ui.manager.TtsFreeTimeDialogManager;
import com.torbedor.iReader.read.util.ReadEventTracker;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.listener.ConfigItemFilter;
import com.torbedor.iReader.ui.extension.view.listener.TextCallback;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.NewUserTwoRMBView;
import com.torbedor.iReader.ui.window.WindowAdjustStyle;
import com.torbedor.iReader.ui.window.WindowBase;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    /**
     * Log tag used by applyAdBannerHeight when it writes the bottom ad bar height into layoutCore.
     */
    public static String AD_READ_END_VIEW_MAIN = "ad_read_end_view_main";
    /**
     * When true, initBookData first deletes the file at bookPath2, removes the MainView child and
     * closes the old layoutCore before it takes the new book from openState.
     */
    boolean bookOpened;
    /**
     * Filled by finishWithOpenFail with the last open failure code and message.
     */
    private CoreClassHelper failInfo = new CoreClassHelper();
    private ChapterController chapterController;

    public ConfigChanger configChanger;
    public LayoutCore layoutCore;
    public BookView bookView;

    private TtsFreeTimeDialogManager ttsDialogManager = new TtsFreeTimeDialogManager();
    private AdExtraData bdRequestParam;
    /**
     * Also serves as a guard: shareTextAsImage returns early while this dialog is showing, and its
     * dismiss listener resets it to null.
     */
    private Dialog chapterEndDialog;//分享图片的弹框
    /**
     * Holds the most recent popup window; showStyleWindow stores its WindowAdjustStyle here before
     * showing it.
     */
    private WindowBase window;
    /**
     * Set to true by finishWithOpenFail whenever opening the book fails.
     */
    private boolean bookCityOpened;
    private LayoutInflater layoutInflater;
    private BookBrowserHelper bookBrowserHelper;
    private BookOpenState openState;
    private AlertDialog alertDialog;

    //广告相关
    private int adPageIndex;
    /**
     * The height most recently written to layoutCore by applyAdBannerHeight: 0 after a hide, the
     * adPageIndex value after a show.
     */
    private volatile int appliedAdBarHeight;
    /**
     * Pending requests that applyAdBannerHeight consumes and clears. Hide is handled before show,
     * so if both are set the bar ends at adPageIndex rather than 0.
     */
    private volatile boolean showAdBannerPending;
    private volatile boolean hideAdBannerPending;
    /**
     * Recomputed on every applyAdBannerHeight call, and decides whether a config refresh is
     * posted.
     */
    private boolean adBarChanged;


    public String bookPath2;
    String bookId2;
    /**
     * Second half of a two-step reset; resetAdBarFlags clears this one before it clears
     * hasPendingReset.
     */
    private boolean hasPendingReset2;
    private ExemptAdTimeInfo exemptAdTimeInfo;
    //对书籍内容进行分页的类
    private JNIDividePageCallback dividePageCallback;

    /**
     * When true, the top info bar gets LinearLayout params with a fixed height, and the exempt-ad
     * entry is always hidden.
     */
    private boolean adDialogFlag;
    private boolean hasPendingReset;
    private boolean bookDataReady;
    /**
     * Selects result code 0 instead of 4 when opening the book fails.
     */
    private boolean useCanceledResult;
    public com.torbedor.iReader.read.Book.AbsBook book;
    private String filePath;

    private TTSReturnToTTSView ttsReturnView;

    private NewUserTwoRMBView newUserView;
    private ExemptAdTimeEnterView exemptAdEnterView;
    private LinearLayout topInfoBar;
    private IAdView adView3;
    private com.torbedor.iReader.read.ui.bean.FeeInfo lannoRiaBean;
    private IAdView readEndAdView;

    private void showStyleWindow() {
        // Before the window opens, posts an app message when the forced guide named guideOld19 is
        // due.
        if (GuideUtil.shouldShowForcedGuide("guideOld19")) {
            Message msg = Message.obtain();
            msg.what = 910034;
            APP.sendMessage(msg);
        }
        SensorsTrackHelper.trackReadingItemOperation(getBookIdText(), "book", "阅读设置", "调整行间距");
        ReadEventTracker.clickReadingWithName(getBookIdText(), "spacing", getReadStyleName());
        final WindowAdjustStyle styleAdjust = new WindowAdjustStyle(getActivity().getApplicationContext());
        window = styleAdjust;
        styleAdjust.isImmersive = isImmersiveMode();
        styleAdjust.initStyleInfo(!isLandscape(), ConfigMgr.getInstance().getReadConfig().mUseStyle, ConfigMgr.getInstance().getStyles(), ConfigMgr.getInstance().getLayouts());
        styleAdjust.setListenerStyleItem(new ConfigItemFilter() {
            @Override
            public boolean filter(OrderedItem item, int pos) {
                // Only position 2 applies a change. It switches to the chosen style and to the
                // layout paired with that style, but skips the theme_user item; every non-null
                // item is reported as accepted.
                if (item == null) return false;
                if (pos == 2) {
                    if (!item.thumbPath.equalsIgnoreCase("theme_user")) {
                        configChanger.styleTo(item.thumbPath);
                        OrderedItem layoutItem = styleAdjust.getStyle2Layout(item.thumbPath);
                        configChanger.layoutTo(layoutItem.thumbPath, 0, isPageLoading());
                        ArrayMap<String, String> arr = new ArrayMap<>();
                        arr.put("val", item.thumbPath);
                        BEvent.event("bkmu0604", arr);
                    }
                }
                return true;
            }
        });

        styleAdjust.setListenerClose(new TextCallback() {
            @Override
            public void onText(String text) {
                if (text != null)
                    SensorsTrackHelper.trackCloseWindow(getBookIdText(), text);
            }
        });
        // The window stays referenced in the window field after it is shown, so later code can
        // reach it.
        mControl.show(900000002, styleAdjust);
    }

    // 显示广告
    private void showReadPageAd(IAdView ad, int adId, boolean isUp, int index) {
        Bundle param = buildDefaultAdBundle();
        param.putInt("param_jni_ad_item_id", adId);
        param.putInt("param_jni_ad_item_show_view_id", index);
        param.putBoolean("is_insert_ad_item_in_curt_page", isUp);
        AdUtil.showReadPageAd(ad, param);
    }

    private void requestAdData(final String adPosid, final String pangolinPosId) {
        // Does nothing unless reward video is enabled and the entrance is available. The result is
        // reported under pangolinPosId when it is non-empty, otherwise under adPosid; for example
        // adPosid "a" with an empty pangolinPosId calls onVideoCallback("a").
        if (isRewardVideoEnabled() && TtsFreeTimeDialogManager.isVideoEntranceAvailable(adPosid, pangolinPosId)) {
            ttsDialogManager.showRewardVideo(adPosid, pangolinPosId, getBookIdText(), new Callback() {
                @Override
                public void onReply(Bundle msgBundle, Object... args) {
                    onVideoCallback(TextUtils.isEmpty(pangolinPosId) ? adPosid : pangolinPosId, msgBundle);
                }
            });
        }
    }

    // 将选中的文字生成分享图片
    private void shareTextAsImage(String text) {
        // The guards run in order: a share dialog already showing, empty text, then no network
        // (net type -1), which also shows a toast. Only after all three pass is a dialog built.
        Dialog dialog = this.chapterEndDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            APP.showToast(com.dj.qinxian.R.string.share_note_network_disconnect_tips);
            return;
        }
        BookItem item = book.getBookItem();
        Bundle bundle = new Bundle();
        bundle.putString("bookId", getBookIdText());
        bundle.putString("bookName", item.mName);
        bundle.putString("bookAuthor", STR.isEmptyNull(item.mAuthor) ? "" : item.mAuthor);
        // Prefers the locally cached cover file. If it is absent, a download URL built from the
        // numeric book id is used.
        bundle.putString("bookCover",
                FILE.isExist(PATH.getBookCoverPath(item.mFile)) ? PATH.getBookCoverPath(item.mFile)
                : URL.appendURLParam(URL.URL_COVER_DOWNLOAD + getBookIdNumber()));
        bundle.putString("chapId", String.valueOf(getChapterNumber()));
        bundle.putString("chapName", getCurChapterName());
        bundle.putString("txt", text);
        bundle.putLong("time", System.currentTimeMillis());
        // The share URL for the book and chapter gets launchType=qr appended, so scans can be told
        // apart.
        bundle.putString("qrcode", URL.getShareBookUrl(getBookIdText(), String.valueOf(getChapterNumber())) + "&launchType=qr");
        (this.chapterEndDialog = MineRely.shareImage(getActivity(), "book_txt", bundle))
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SystemBarUtil.closeNavigationBar(getActivity());
                chapterEndDialog = null;
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });
        // Set only after the dialog exists; the dismiss listener sets it back to false and also
        // closes the navigation bar.
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    private void refreshAdViews() {
        // Runs only while the presenter is attached and read ads should show. It reapplies read
        // config, system bar and navigation bar state, then reloads the chapter.
        if (mPresenter != null && mPresenter.isViewAttached() && shouldShowReadAd(false)) {
            applyReadConfig(layoutCore);
            applySystemBarMode();
            hideNavigationBarIfNeeded();
            reloadChapterAfterSwitch();
        }
    }

    /**
     * Works in opposite directions: the TTS return view takes the given visibility, while the
     * exempt-ad entry is asked for the reverse. GONE requests the entry and refreshes its text,
     * VISIBLE hides it, and INVISIBLE leaves the entry untouched.
     */
    private void setExemptAdVisibility(int visibility) {
        if (ttsReturnView != null) {
            ttsReturnView.setVisibility(visibility);
        }
        if (exemptAdEnterView != null) {
            if (View.GONE == visibility) {
                showExemptAdEntry(View.VISIBLE);
                exemptAdEnterView.setEnterText(AdUtil.getExemptAdTimeEnterText());
            }
            if (visibility == View.VISIBLE) {
                showExemptAdEntry(View.GONE);
            }
        }
    }

    /**
     * 更新顶部信息栏布局
     * <p>
     * 当 adDialogFlag 为 true 时，创建 LinearLayout 布局参数，
     * 高度为配置中的顶部信息栏高度，并在异形屏下调整顶部边距；
     * 否则，创建 FrameLayout 布局参数，高度为包裹内容，并在异形屏下调整顶部边距。
     * 两种情况都右对齐、右边距为8dp，最终将布局参数应用到顶部信息栏上。
     */
    private void updateTopInfoBarLayout() {
        if (topInfoBar == null) {
            return;
        }
        RenderConfig renderConfig = ConfigMgr.getInstance().getReadConfig().buildRenderConfig();
        ViewGroup.MarginLayoutParams params;
        if (adDialogFlag) {
            // With adDialogFlag the bar height is fixed to the render config's top info bar
            // height; the else branch uses wrap content.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, renderConfig.getTopInfoBarHeight());
            // The top margin applies only on a notched screen with the system bar hidden, in
            // portrait or in a non-bottom multi-window pane. It is 6dp smaller while newUserView
            // is visible.
            if (DiffShapeScreenUtil.mIsDiffScreen && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && (APP.isScreenPortrait || (APP.isInMultiWindowMode && !APP.isInMultiWindowBottom))) {
                linearParams.topMargin = Util.getHWStatusBarHeight() - (newUserView != null && newUserView.getVisibility() == View.VISIBLE ? Util.dipToPixel2(6) : 0);
            }
            linearParams.rightMargin = Util.dipToPixel2(8);
            linearParams.gravity = Gravity.RIGHT;
            params = linearParams;
        } else {
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (DiffShapeScreenUtil.mIsDiffScreen && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && (APP.isScreenPortrait || (APP.isInMultiWindowMode && !APP.isInMultiWindowBottom))) {
                frameParams.topMargin = Util.getHWStatusBarHeight();
            }
            frameParams.rightMargin = Util.dipToPixel2(8);
            frameParams.gravity = Gravity.RIGHT;
            params = frameParams;
        }
        // Clipping is turned off so child views can draw past the bar's bounds.
        topInfoBar.setClipChildren(false);
        topInfoBar.setLayoutParams(params);
    }

    //打开异常
    private void finishWithOpenFail(int failCode, String message, String adImaUrl) {
        int resultCode = useCanceledResult ? 0 : 4;
        Intent intent = new Intent();
        intent.putExtra("OpenFailCode", failCode);
        intent.putExtra("OpenFailMessage", message);
        setResult(resultCode, intent);
        failInfo.failCode = failCode;
        failInfo.failMessage = message;
        bookCityOpened = true;
        showOpenErrorTip(adImaUrl);
        reportOpenBookError(failCode, message, adImaUrl);
    }

    //打开异常
    private void finishWithOpenFailNoMessage(int failCode, String message) {
        // Passes an empty ad image URL to the full failure path.
        finishWithOpenFail(failCode, message, "");
    }

    private void initBookData() {
        // The previous book's file, view and core are released before the fields are overwritten,
        // because after that they no longer reference the old book.
        if (bookOpened) {
            FILE.deleteFileSafe(bookPath2);
            if (this.bookView.getChildAt(0) instanceof MainView) {
                bookView.removeView(bookView.getChildAt(0));
            }
            layoutCore.close();
        }
        bookDataReady = true;
        // Copies the opened core, book and path from openState. bookId2 is the string form of the
        // book item's numeric id.
        layoutCore = openState.layoutCore;
        book = openState.book;
        bookPath2 = openState.bookPath;
        bookId2 = String.valueOf(book.getBookItem().mBookID);
        // Routes openState messages into this fragment's handleMessage before openBook2 starts the
        // opening.
        openState.setMessageListener(new BookOpenState.MessageListener() {
            @Override
            public void onMessage(Message message) {
                handleMessage(message);
            }
        });
        openBook2();
    }

    final void openBookPosition(String cp, String chapUuid, boolean isFromIdea2) {
        // Delegates with -1 as the final argument to requestCharging.
        requestCharging(cp, chapUuid, isFromIdea2, -1);
    }

    /**
     * 展示免广告时长入口
     */
    private void showExemptAdEntry(int pos) {
        // The requested visibility is forced to GONE while loading, while the TTS return view is
        // visible, for VIP users, when the fixed entrance is not allowed, or when adDialogFlag is
        // set.
        if (!isLoading()) {
            if (ttsReturnView != null && ttsReturnView.getVisibility() == View.VISIBLE) {
                pos = View.GONE;
            } else if (com.torbedor.iReader.read.ui.manager.ExemptAdTimeManager.getInstance().isVip()) {
                pos = View.GONE;
            } else {
                boolean isDisplay = ExemptAdTimeInfo.isShowFixedEntrance("免广告时长入口显示状态:", exemptAdTimeInfo);
                if (!isDisplay) {
                    pos = View.GONE;
                }

                if (adDialogFlag) {
                    pos = View.GONE;
                }
            }
        } else {
            pos = View.GONE;
        }

        // Only a final VISIBLE result sends the exposure tracking event; a JSON failure is printed
        // and then ignored.
        if (pos == View.VISIBLE) {
            try {
                JSONObject mJSONObject = new JSONObject();
                mJSONObject.put("page", "阅读页");
                mJSONObject.put("block", "Page");
                mJSONObject.put("position", "阅读页免广告按钮");
                mJSONObject.put("content", "阅读页免广告按钮");
                mJSONObject.put("item_id", getBookIdText());
                mJSONObject.put("button", AdUtil.getExemptAdTimeEnterText());
                MineRely.sensorsTrack("get_Item", mJSONObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The entry text is refreshed on every call, even when the view ends up hidden.
        if (exemptAdEnterView != null) {
            exemptAdEnterView.setEnterText(AdUtil.getExemptAdTimeEnterText());
            exemptAdEnterView.setVisibility(pos);
        }
    }

    // 先清除第二个标志，两者都已清除时才清除第一个标志
    private void resetAdBarFlags() {
        // Example: with both flags true, the first call clears only hasPendingReset2 and the
        // second clears hasPendingReset. If hasPendingReset is false, the call does nothing.
        if (hasPendingReset) {
            if (hasPendingReset2) {
                hasPendingReset2 = false;
            } else {
                hasPendingReset = false;
            }
        }
    }

    private void setKeyTouchEnabled(boolean enabled) {
        // Does nothing before a core exists, for instance before initBookData runs.
        core coreView = layoutCore;
        if (coreView == null) {
            return;
        }
        coreView.setConfigEnableKeyTouchEvent(enabled);
    }

    /**
     * 应用广告栏高度配置。
     * 该方法处理广告栏的显示和隐藏逻辑，并更新布局核心的配置。
     */
    private void applyAdBannerHeight() {
        adBarChanged = false;

        if (hideAdBannerPending) {
            // Each flag is cleared even when layoutCore is null, so a request made with no core
            // present is dropped rather than retried.
            hideAdBannerPending = false;

            if (layoutCore != null) {
                LOG.I(AD_READ_END_VIEW_MAIN, "HideAdBanner " + "设置底通高度为 0");
                layoutCore.setConfigAdBarH(0);
                appliedAdBarHeight = 0;
                adBarChanged = true;
            }
        }

        if (showAdBannerPending) {
            showAdBannerPending = false;

            if (layoutCore != null) {
                LOG.I(AD_READ_END_VIEW_MAIN, "ShowAdBanner " + "设置底通高度：" + adPageIndex);
                layoutCore.setConfigAdBarH(adPageIndex);
                appliedAdBarHeight = adPageIndex;
                adBarChanged = true;
            }
        }

        // The config change is posted to the handler only when a height changed and there is a
        // handler. It is also skipped during auto scroll and when the effect mode is 3.
        Handler handler = getHandler();
        if (handler != null && adBarChanged) {
            if (!layoutCore.mIsAutoScrolling && layoutCore.getcurrentEffectMode() != 3) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutCore.applyConfigChange();
                    }
                });
            }
        }
    }

    private void trackChapterEnter(int chapId) {
        // Read statistics plus the chapter id are sent with status enter; any exception is
        // ignored.
        try {
            JSONObject trackData = new JSONObject();
            fillReadStats(trackData);
            trackData.put("main_chapter", chapId);
            trackData.put("status", "enter");
            MineRely.sensorsTrack("v3_read_novel", trackData);
        } catch (Exception ignored) {
        }
    }

    /**
     * 更新BD广告请求参数信息
     * 该方法会根据当前书籍和章节的信息，填充并更新广告请求所需的各种参数，
     * 包括页面标题、内容ID、性别、书架书籍等信息。
     */
    private void updateBdRequestParams() {
        // One AdExtraData object is reused across calls. When lannoRiaBean is null, the sex,
        // category and label from an earlier call stay in place.
        if (bdRequestParam == null) {
            bdRequestParam = new AdExtraData();
        }

        // Example: book "B" at chapter name "C" with chapter number 5 and id 12 gives title "B/C"
        // and content id "12/5". A chapter number of -1 leaves just "12".
        String pageTitle = getBookName();
        if (!TextUtils.isEmpty(getCurChapterName())) pageTitle += "/" + getCurChapterName();

        String contentId = getBookIdText();
        if (getChapterNumber() != -1) contentId += "/" + getChapterNumber();
        bdRequestParam.setPageTitle(pageTitle);
        bdRequestParam.setPageContentId(contentId);

        if (lannoRiaBean != null) {
            bdRequestParam.setSex(lannoRiaBean.getSex());
            bdRequestParam.setPageContentCategory(lannoRiaBean.getPageCategory());
            bdRequestParam.setPageContentLabel(lannoRiaBean.getPageLabel());
        }

        StringBuilder fav_idbuilder = new StringBuilder();
        StringBuilder fav_numbuilder = new StringBuilder();
        CopyOnWriteArrayList<BookShelfItem> bsis = BookshelfSyncManager.getInstance().getAllBooks();
        // Takes at most the first five shelf books and joins ids and names with "/" and no
        // trailing separator. Three books give "a/b/c"; an empty shelf gives empty strings.
        int size = Math.min(5, bsis.size());
        for (int i = 0; i < size; i++) {
            BookShelfItem bsi = bsis.get(i);
            fav_idbuilder.append(bsi.mBookId);
            fav_numbuilder.append(bsi.mBookName);

            if (i < (size - 1)) {
                fav_idbuilder.append("/");
                fav_numbuilder.append("/");
            }
        }

        bdRequestParam.setFavBook(fav_idbuilder.toString());
        bdRequestParam.setFavBookName(fav_numbuilder.toString());
        bdRequestParam.setAuthorName(getBookAuthor());
        bdRequestParam.setNovelSerialStatus(isBookInvalid());

        // Both the banner ad view and the read-end ad view receive the same parameter object.
        AdUtil.setBDRequestParam(adView3, bdRequestParam);
        AdUtil.setBDRequestParam(readEndAdView, bdRequestParam);
    }
}
