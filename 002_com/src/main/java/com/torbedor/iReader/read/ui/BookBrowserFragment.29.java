/*
 * Creates, themes and attaches the ad views for each reading-page ad slot, and handles the actions
 * on a text selection or saved highlight: color, delete, copy, share and idea note. Each ad loader
 * asks adProxy for a view by slot name once and caches it in its own field. It then applies the
 * current read theme, wires video replies to onVideoCallback and calls putAdExtras. The highlight
 * actions share bookHighLight. When it is non-null they act on that saved highlight, and when it
 * is null they act on the live selection held by layoutCore and book; most of them finish with
 * resetBookHighLight.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import androidx.collection.ArrayMap;
import com.dj.qinxian.R;
import com.dj.qinxian.cloudbook.CloudBookHelper;
import com.dj.qinxian.cloudbook.HighlightDataManager;
import com.dj.qinxian.privilege.AppVipHelper;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.PointOutFloatLayout;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.bean.FeeInfo;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.read.ui.manager.GiftRewardsManager;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    /**
     * Log tag used by loadReadEndAd; it is a public static field and is not final.
     */
    public static String AD_READ_END_VIEW_MAIN = "ad_read_end_view_main";
    ReadMenu_Bar readMenuBar;
    public String fromPage;
    IdeaManager ideaManager;
    GiftRewardsManager giftRewardsManager;
    private AdProxy adProxy;
    private AdMonitoringLayout adMonitoringLayout;
    private FrameLayout adBannerLayout;
    private FrameLayout bottomBarContainer;
    private PointOutFloatLayout pointOutLayout;
    private ChapterController chapterController;
    private IAdView pageAd;
    private IAdView authorAdView;
    private IAdView lannoRiaView;
    private IAdView readEndAdView;
    private IAdView adView2;
    /**
     * Set by loadReadEndAd from the "param_read_end_height" value of AdUtil.getReadEndParam.
     */
    private int adPageIndex;
    public LayoutCore layoutCore;
    public AbsBook book;
    HighLighter highLighter;
    /**
     * Saved highlight the current action targets; null means the action applies to the fresh
     * selection from layoutCore instead.
     */
    private BookHighLight bookHighLight;
    private String bookFilePath;
    /**
     * Starts at -1; hideNoAdTips does nothing unless this is exactly 0.
     */
    private int readyState = -1;
    private FrameLayout readEndAdContainer;
    SystemBarTintManager systemBarTintManager;

    /**
     * Runs at most once per created view because of the pageAd guard. adProxy is dereferenced
     * without a null check or an initAdProxy call here, so it must already be set before this
     * runs.
     */
    private void loadCustomReadPageAd() {
        if (pageAd != null) {
            return;
        }
        pageAd = adProxy.getAdView(getActivity(), getHandler(), "CUSTOM_READ_PAGE");
        // On a null view the field stays null, so a later call asks the proxy again.
        if (pageAd == null) {
            return;
        } else {
            AdUtil.addChildAdView(pageAd, "READER_SCREEN");
            AdUtil.addChildAdView(pageAd, "VIP_EXPIRED");
            AdUtil.addChildAdView(pageAd, "PAGES");
            AdUtil.addChildAdView(pageAd, "read_page_cpt_rec_book");
            AdUtil.addChildAdView(pageAd, "CHAPTERHEAD");
            AdUtil.addChildAdView(pageAd, "READ_DEPTH_TASK_PANEL");
            AdUtil.addChildAdView(pageAd, "READER_PUSH_BOOK_PAGE");
            AdUtil.addChildAdView(pageAd, "READ_WELFARE_DIALOG_STYLE2");
            AdUtil.addChildAdView(pageAd, "VIDEO_VIP_CLICK_PAGE");
            // The COMPONENT_GUIDE child is registered only when hasChapterDownload returns false;
            // all other children are always added.
            if (!hasChapterDownload()) {
                AdUtil.addChildAdView(pageAd, "COMPONENT_GUIDE");
            }
            AdUtil.addChildAdView(pageAd, "VIDEO_PAGEWARD");
        }
        // Theme name, render config and theme mode all come from the current read config, so the
        // ad is drawn to match the page.
        AdUtil.onThemeChangeAd(pageAd, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName,
                ConfigMgr.getInstance().getReadConfig().buildRenderConfig(),
                    ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeMode);
        AdUtil.setVideoCallback(pageAd, new com.torbedor.iReader.module.idriver.Callback() {
            @Override
            public void onReply(Bundle bundle, Object... objects) {
                onVideoCallback("VIDEOFREE", bundle);
            }
        });
        // Configures the "read_page_cpt_rec_book" child registered above with fee info built from
        // the book identifier.
        AdUtil.setChapterEndRecBookConfig(pageAd,"read_page_cpt_rec_book", FeeInfo.fromBookId(getBookIdentifier()));
        putAdExtras(pageAd);
        // If adMonitoringLayout is still null here, the ad is never attached to it later, because
        // pageAd is now set and further calls return at the first guard.
        if (adMonitoringLayout != null) {
            adMonitoringLayout.attachPageAdView(pageAd);
        }
    }

    /**
     * Same once-only pattern as loadCustomReadPageAd for the PAGE_OPEN slot, but with no child
     * views and no monitoring attachment.
     */
    private void loadPageOpenAd() {
        if (authorAdView != null) {
            return;
        }
        authorAdView = adProxy.getAdView(getActivity(), getHandler(), "PAGE_OPEN");
        if (authorAdView == null) {
            return;
        }
        AdUtil.onThemeChangeAd(authorAdView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName,
                ConfigMgr.getInstance().getReadConfig().buildRenderConfig(),
                ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeMode);
        AdUtil.setVideoCallback(authorAdView, new com.torbedor.iReader.module.idriver.Callback() {
            @Override
            public void onReply(Bundle bundle, Object... objects) {
                onVideoCallback("VIDEOFREE", bundle);
            }
        });
        putAdExtras(authorAdView);
    }

    /**
     * Acts only when no saved highlight is targeted. The stored HighlightColor preference, or its
     * default, is passed to book.getPageOffset, and a negative result is treated as an existing
     * note and shown as a toast. The feature task is added before the result is checked, so it is
     * counted either way.
     */
    private void saveHighlightNote() {
        if (bookHighLight == null) {
            int color = SPHelper.getInstance().getInt("HighlightColor", -36352);
            long result = book.getPageOffset(null, color);
            TaskMgr.getInstance().addFeatureTask(16);
            if (result < 0L) {
                APP.showToast(R.string.add_bookNote_isExist);
            } else {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("color", String.valueOf(color));
                map.put("tg", "pan");
                BEvent.event("ps_color", map);
            }
            resetBookHighLight();
        }
    }

    /**
     * Unlike the other loaders this one calls initAdProxy itself and needs a non-null MainView,
     * because the ad is placed into that view's bottom-bar container.
     */
    private void loadReadEndAd(MainView view) {
        if (readEndAdView != null) {
            return;
        }
        if (view == null) {
            return;
        }
        initAdProxy();
        readEndAdView = adProxy.getAdView(getActivity(), getHandler(), "READEND");
        if (readEndAdView == null) {
            return;
        }
        AdUtil.onThemeChangeAd(readEndAdView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName,
                ConfigMgr.getInstance().getReadConfig().buildRenderConfig(),
                    ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeMode);

        AdUtil.setVideoCallback(readEndAdView, new com.torbedor.iReader.module.idriver.Callback() {
            @Override
            public void onReply(Bundle bundle, Object... objects) {
                onVideoCallback("VIDEOFREE", bundle);
            }
        });
        Bundle readEndParam = AdUtil.getReadEndParam();
        AdUtil.printParam(readEndParam);
        // Keeps the initial read-end height reported by AdUtil; the log line records the same
        // value.
        adPageIndex = readEndParam.getInt("param_read_end_height");
        LOG.I(AD_READ_END_VIEW_MAIN, "initAdBanner 获取初始化底通高度为：" + adPageIndex);

        // The container is cached on first use, so later calls with a different MainView still
        // reuse the first view's container.
        if(readEndAdContainer == null){
            readEndAdContainer = (FrameLayout) view.getBottomBarAdContainer();
        }
        // Clearing first ensures the container holds only this ad view.
        readEndAdContainer.removeAllViews();
        readEndAdContainer.addView((View) readEndAdView);

        putAdExtras(readEndAdView);
        // The ad is shown before it is handed to the monitoring layout, which is attached only if
        // it exists.
        showReadEndAd();
        if (adMonitoringLayout != null) {
            adMonitoringLayout.attachReadEndAdView(readEndAdView);
        }
    }

    /**
     * Once-only loader for the CHAPTER_END_REWARD slot; unlike the others it installs no video
     * callback.
     */
    private void loadChapterEndRewardAd() {
        if (lannoRiaView != null) {
            return;
        }
        lannoRiaView = adProxy.getAdView(getActivity(), getHandler(), "CHAPTER_END_REWARD");
        if (lannoRiaView == null) {
            return;
        }
        AdUtil.onThemeChangeAd(lannoRiaView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName,
                ConfigMgr.getInstance().getReadConfig().buildRenderConfig(),
                    ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeMode);
        putAdExtras(lannoRiaView);
    }

    /**
     * Unlike the other loaders this one does not return early when the view exists. Each call
     * re-applies the theme and extras to the cached adView2, so it can be called again after a
     * theme change.
     */
    private void loadCvrTaskAd() {
        if (adView2 == null) {
            adView2 = adProxy.getAdView(getActivity(), getHandler(), "CVR_TAST_READ");
        }
        if (adView2 == null) {
            return;
        }
        AdUtil.onThemeChangeAd(adView2, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName,
                ConfigMgr.getInstance().getReadConfig().buildRenderConfig(),
                    ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeMode);
        putAdExtras(adView2);
    }

    /**
     * Leaves the window alone while the read menu is showing. Otherwise mEnableShowSysBar chooses
     * fullscreen or non-fullscreen, clearing the opposite flag first so the two window flags are
     * never both set.
     */
    private void applySystemBarMode() {
        boolean isMenuShowing = mControl != null && mControl.hasShowMenu();
        if (isMenuShowing) {
            return;
        }
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The tint manager is created lazily once and then reused by updateStatusBarTint.
            if (systemBarTintManager == null) {
                systemBarTintManager = SystemBarUtil.getSystemBar(getActivity(), true);
            }
            updateStatusBarTint();
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            SystemBarUtil.setSystemBarNoFull(getActivity());
        }
    }

    /**
     * Returns when shouldShowMoreGuide is true or when the red-dot hint on the more button is not
     * visible. Only otherwise does it hide the hint and mark the MORE guide scene complete.
     */
    final void completeMoreMenuGuide() {
        if (shouldShowMoreGuide()) {
            return;
        }
        if (!readMenuBar.isShowMoreHint()) {
            LOG.D("GiftRewardsManager", "未显示顶部菜单-->更多按钮红点提示");
            return;
        }
        LOG.D("GiftRewardsManager", "完成顶部菜单-->更多按钮红点提示引导");
        readMenuBar.showMoreHint(false);
        giftRewardsManager.completeGuide(GiftRewardsManager.GuideScene.MORE, true);
    }

    /**
     * The highlight is reset and the text shared before the analytics event is built. A
     * JSONException only skips the tracking call, and the share has already happened.
     */
    private void trackShareClick(String text, String bookId, int pageIndex) {
        resetBookHighLight();
        shareBookText(text);
        try {
            JSONObject json = new JSONObject();
            json.put("from_page", fromPage);
            json.put("page", getFragmentScreenName());
            json.put("block", "item");
            json.put("position", "阅读页-文字编辑条");
            json.put("content", "分享");
            json.put("item_id", getBookIdText());
            MineRely.sensorsTrack("click_Item", json);
        } catch (JSONException ex) {
        }
    }

    /**
     * With a saved highlight, it is removed from the book and, when the book has a cloud
     * identifier, its unique id is sent to HighlightDataManager for deletion with type 2.
     * bookHighLight is then cleared. With no saved highlight only the current selection is
     * cleared.
     */
    private void toggleHighlight() {
        if (bookHighLight != null) {
            book.deleteIdea(bookHighLight);
            if (bookHighLight != null) {
                String bookIdt = CloudBookHelper.getBookIdentifier(book.getBookItem());
                if (!STR.isEmpty(bookIdt)) {
                    String pageIdt = bookHighLight.getUnique();
                    ArrayList<String> mHDataIds = new ArrayList<String>();
                    mHDataIds.add(pageIdt);
                    HighlightDataManager.getInstance().deleteHighlights(2, bookIdt, mHDataIds);
                }
                bookHighLight = null;
            }
        } else {
            book.clearSelection();
        }
        resetBookHighLight();
    }

    /**
     * Collects position, text and chapter data either from the saved highlight or from
     * layoutCore's current selection, then opens the idea dialog through a login-gated task.
     */
    private void openIdeaEditor() {
        String startPos = "";
        String endPos = "";
        String text = "";
        int chapterId = 0;
        double chapterPos = 0;
        int pdfPageIndex = 0;
        String chaperName = "";
        if (bookHighLight != null) {
            startPos = bookHighLight.positionS;
            endPos = bookHighLight.positionE;
            text = bookHighLight.summary;
            chapterId = bookHighLight.getChapterId();
            chaperName = bookHighLight.getChapterName();
            chapterPos = bookHighLight.getParagraphId();
            pdfPageIndex = bookHighLight.getParagraphOffset();
        } else {
            startPos = layoutCore.getHighlightPosition(true);
            endPos = layoutCore.getHighlightPosition(false);
            text = layoutCore.getHighlightContentContainLineBreak(-1, 0);
            // One is added to the chapter index that layoutCore returns.
            chapterId = layoutCore.getHighlightParagraphChapterIndex() + 1;
            // When the current chapter has no name, the idea_from_chapter string is formatted with
            // the index plus one, e.g. index 4 is shown as 5.
            chaperName = TextUtils.isEmpty(layoutCore.getChapterNameCur()) ? String.format(APP.getString(R.string.idea_from_chapter), layoutCore.getChapIndexCur() + 1) : layoutCore.getChapterNameCur();
            chapterPos = layoutCore.getHighlightParagraphID();
            pdfPageIndex = layoutCore.getHighlightParagraphSrcOff();
        }
        String jstext = text;
        // Text is converted only when mLanguage is on and the text is non-empty; an empty
        // selection passes through unchanged.
        if (ConfigMgr.getInstance().getReadConfig().mLanguage && !TextUtils.isEmpty(text)) {
            jstext = core.convertStrFanJian(text, 1);
        }
        // All selection values are read above before leaving highlight mode, so the dialog
        // receives the selection as it was.
        exitHighlightMode(true);
        boolean isPrivate = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
        // The fifth argument is true only when the book item exists and its mBookID is positive.
        Bundle data = IdeaDialog.newArguments(jstext, APP.getString(R.string.idea_dialog_edit_hint), "", isPrivate, book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0, false);
        putBookIntoIdeaBundle(data);
        // ShowPurchaseDialogTask runs only through AccountHelper.runIfLoggedIn, with the captured
        // positions and the prepared bundle.
        AccountHelper.runIfLoggedIn(getActivity(), new ShowPurchaseDialogTask(BookBrowserFragment.this, startPos, endPos, chapterId, chaperName, chapterPos, pdfPageIndex, data));
    }

    /**
     * Copies the saved highlight's summary or the live selection to the clipboard, converted when
     * mLanguage is on.
     */
    private void copyHighlightText() {
        String selectHighlight;
        if (bookHighLight != null) {
            selectHighlight = bookHighLight.summary;
        } else {
            selectHighlight = layoutCore.getHighlightContentContainLineBreak(-1, 0);
        }
        String jstext = selectHighlight;
        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
            jstext = core.convertStrFanJian(selectHighlight, 1);
        }
        // Any failure from the clipboard service is caught and printed, so resetBookHighLight
        // below still runs.
        try {
            ClipboardManager cm = (ClipboardManager) getActivity().getApplicationContext().getSystemService(getActivity().CLIPBOARD_SERVICE);
            cm.setText(jstext);
            APP.showToast(getResources().getString(R.string.content_copy));
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        resetBookHighLight();
    }

    /**
     * Returns true immediately for a "book_menu_slide" source while the VIP dialog is showing.
     * Otherwise, if shouldShowReadAd(false) is false, the VIP dialog is posted 300 ms later. The
     * result is shouldShowReadAd or the read-end flag, so the dialog can be posted even when true
     * is returned.
     */
    private boolean tryCloseMenu(final int action, final String source) {
        if (TextUtils.equals("book_menu_slide", source) &&
                AppVipHelper.getInstance().isDialogShowing()) {
            return true;
        }
        boolean b = false;
        if (!(b = shouldShowReadAd(false))) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    if (!TextUtils.isEmpty(source)) {
                        // The source is added to the bundle only when it is non-empty.
                        bundle.putString("event_source_detail", source);
                    }
                    AppVipHelper.getInstance().showDialog(0,false, action, bundle);
                }
            }, 300);
        }
        return b || isReadEndFlagSet();
    }

    /**
     * The color is saved to preferences first, so later fresh selections pick it up as their
     * default.
     */
    private void applyHighlightColor(int color, boolean fromLocalIdea) {
        SPHelper.getInstance().setInt("HighlightColor", color);
        if (highLighter != null) {
            highLighter.setSelectColor(color);
        }
        if (bookHighLight != null) {
            // For a saved highlight, book, layoutCore and ideaManager are all updated, and then
            // the page is redrawn.
            book.updateHighLight(bookHighLight, color);
            layoutCore.editHighlightItem(bookHighLight.id, bookHighLight.getType(), bookHighLight.getType());
            ideaManager.refreshHighLight(bookHighLight);
            layoutCore.onRefreshPage(true);
        } else {
            // With no saved highlight, the selection is added as a new note in the chosen color; a
            // negative offset means it already exists.
            if (book.getPageOffset(null, color) < 0) {
                APP.showToast(R.string.add_bookNote_isExist);
            }
            resetBookHighLight();
        }

        // Only color changes made from a local idea are reported and counted as feature task 16.
        if (fromLocalIdea) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("color", String.valueOf(color));
            BEvent.event("ps_color", map);
            TaskMgr.getInstance().addFeatureTask(16);
        }
    }

    /**
     * Thin wrapper that forwards both arguments unchanged to applyHighlightColor.
     */
    private void setHighlightColor(int color, boolean fromLocalIdea) {
        applyHighlightColor(color, fromLocalIdea);
    }

    /**
     * Does nothing before pointOutLayout exists; otherwise it is hidden while loading and visible
     * at all other times.
     */
    private void updatePointOutLayoutVisibility() {
        if (pointOutLayout == null) {
            return;
        }
        if (isLoading()) {
            pointOutLayout.setVisibility(View.GONE);
            return;
        }
        pointOutLayout.setVisibility(View.VISIBLE);
    }

    // Hides the no-ad tips bar and gives its height back to the bottom margin.
    private void hideNoAdTips() {
        if (readyState != 0) {
            return;
        }
        // Acts only while the tips banner is visible and the bottom bar container exists.
        if (adBannerLayout != null && adBannerLayout.getVisibility() == View.VISIBLE && bottomBarContainer != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomBarContainer.getLayoutParams();
            int readerDefAdHeight = params.bottomMargin;
            int noAdTipsHeight = (int)getResources().getDimension(R.dimen.no_ad_tips_height);
            // When the read-end ad is visible, only the tips height is removed from the current
            // margin, e.g. 200 minus a 40 tip height leaves 160. Otherwise the margin drops to 0.
            if (readEndAdContainer != null && readEndAdContainer.getVisibility() == View.VISIBLE) {
                params.bottomMargin = readerDefAdHeight - noAdTipsHeight;
            } else {
                params.bottomMargin = 0;
            }
            adBannerLayout.setVisibility(View.GONE);
            adBannerLayout.removeAllViews();
            // The new margin is passed to the read task callback so it can match the layout.
            getReadTaskCallback().updateBottomMargin(params.bottomMargin);
        }
    }
}
