/*
 * Implements the reading page: it handles commands from fee and lock pages, tracks VIP purchases
 * and reading clicks, decides when ad-free gifts, bubbles, guides and the half-screen welfare
 * window appear, feeds the chapter catalog into the layout engine, saves paragraph ideas and
 * leaves the reader. Most methods share mCurBook and mLayoutCore, so both must be set before
 * catalog loading, idea saving or lock-ad updates run. bookId2 joined with a chapter index forms
 * the key into the presenter's static readOrderMap, which the fee commands read. Flags such as
 * isIntroPage, chapterEndFlag, epubConverted, adDialogFlag and the one-shot switches in
 * exemptAdTimeInfo carry state between calls.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.collection.ArrayMap;
import com.dj.qinxian.cloudbook.CloudBookHelper;
import com.dj.qinxian.db2.ParagraphIdeaDao;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperBook;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.EBK3ChapterItem;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.core.fee.CartoonFeeManager;
import com.torbedor.iReader.core.valviVio.bean.FeePreInfo;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.core.valviVio.bean.VipOrderExt;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.IdeaSaveCallback;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.CommonProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.TtsNew.bean.ExemptAdTimeInfo;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import java.util.List;
import org.json.JSONObject;

/**
 * Acts as the layout engine's event callback and token loader, an EPUB font-switch observer and a
 * read-browser callback, so both native and global events arrive on this fragment.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
    implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    /**
     * Ad view whose extras are pushed again whenever the ad-free state is refreshed.
     */
    private IAdView adView3;
    /**
     * End-of-book ad view, refreshed with the same extras as adView3.
     */
    private IAdView readEndAdView;
    /**
     * Source page label; one value suppresses the daily history toast.
     */
    public String fromPage;
    private ChapterController chapterController;
    /**
     * Book id as text; used as the prefix of readOrderMap keys and parsed as an int for the
     * half-screen fee check.
     */
    String bookId2;
    private boolean halfWelfareGuideShown;
    private ViewGroup coinEntryLayout;
    private String coinEntryUrl;
    private FrameLayout adBannerLayout;
    private GuideHelper guideManager;
    private WindowBase mCurWindow;
    /**
     * Ad-free gift state whose pop-up flags are cleared once consumed, so each gift pop-up is
     * shown a single time.
     */
    private ExemptAdTimeInfo exemptAdTimeInfo;
    /**
     * Chooses a bubble (true) or a dialog (false) for the ad-free gift notice.
     */
    private boolean adDialogFlag;
    private NightShadowBookBrowserFrameLayout frameLayout;
    public LayoutCore mLayoutCore;
    public AbsBook mCurBook;
    private boolean chapterLoaded;
    private boolean catalogLoaded;
    private boolean epubConverted;
    private boolean chapterEndFlag;
    /**
     * Last computed lock-ad state; showReadEndAd runs only when this value changes.
     */
    private boolean isIntroPage;
    private AdProxy adProxy;

    private boolean handleApiCommand(String command, int chapterIndex) {
        if (command.equals("auto_buy_check_on")) {
            // The key is plain string concatenation: bookId2 "123" with chapter 5 gives "1235".
            String key2 = bookId2 + chapterIndex;
            ReadOrder info = BookBrowserPresenter.readOrderMap.get(key2);
            if (info != null && info.mFeePreInfo != null) {
                // The "on" command writes 2 and the "off" command writes 1, then the fee HTML is
                // rebuilt; when no cached order with fee info exists nothing changes but the
                // command still counts as handled.
                FeePreInfo.setUserAutoBuySwitch(2);
                refreshFeeHtml(chapterIndex);
            }
            return true;
        } else if (command.equals("auto_buy_check_off")) {
            String key2 = bookId2 + chapterIndex;
            ReadOrder info = BookBrowserPresenter.readOrderMap.get(key2);
            if (info != null && info.mFeePreInfo != null) {
                FeePreInfo.setUserAutoBuySwitch(1);
                refreshFeeHtml(chapterIndex);
            }
            return true;
        } else if (command.startsWith("api_command")) {
            String[] ret = command.split("@@");
            if (ret.length > 1 && !TextUtils.isEmpty(ret[1])) {
                // The command only counts as handled when a non-empty target follows "@@".
                fetchUrlWithProgress(ret[1], chapterIndex, false, false);
                return true;
            }
        } else if (command.startsWith("api_pop")) {
        } else if (command.startsWith("half_h5")) {
            // 开半屏H5
            String[] ret = command.split("@@");
            if (ret.length > 1 && !TextUtils.isEmpty(ret[1])) {
                String feeUrl = ret[1];
                // bookid stays 0 if bookId2 is not numeric or is null, because the parse exception
                // is caught and logged.
                int bookid = 0;
                try {
                    bookid = Integer.parseInt(bookId2);
                } catch (Exception e) {
                    LOG.e(e);
                }
                String key2 = bookId2 + chapterIndex;
                ReadOrder readOrder = BookBrowserPresenter.readOrderMap.get(key2);
                // save_assets=1 is appended as an extra query parameter when the cartoon fee
                // manager asks for it, or else when the cached order's auto-buy switch is on.
                if (CartoonFeeManager.needSaveAssets(bookid)) {
                    feeUrl = feeUrl + "&save_assets=1";
                } else if (readOrder != null && readOrder.mFeePreInfo != null) {
                    FeePreInfo info = readOrder.mFeePreInfo;
                    if (info.getAutoBuySwitch()) {
                        feeUrl = feeUrl + "&save_assets=1";
                    }
                }

                Intent intent = new Intent(getActivity(), ActivityFee.class);
                intent.putExtra("FullScreen", false);
                intent.putExtra("feeUrl", feeUrl);
                intent.putExtra("start_from", 1);
                // Opened as a non-full-screen fee activity for result with request code 4096,
                // marked as started from the reader.
                startActivityForResult(intent, 4096);
                // The slide-in-from-bottom animation makes the activity enter like a half-screen
                // panel.
                Util.overridePendingTransition(getActivity(), com.dj.qinxian.R.anim.slide_in_bottom_500, 0);
            }
            return true;
        } else if (command.startsWith("full_h5")) {
            // 开全屏H5
            String[] ret = command.split("@@");
            if (ret.length > 1 && !TextUtils.isEmpty(ret[1])) {
                String feeUrl = ret[1];
                DynamicPageLauncher.startOnlinePage(
                    true,
                    getActivity(),
                    feeUrl,
                    null,
                    -1,
                    true);
            }
            return true;
        } else if (command.startsWith("video_ad")) {
            // Both a token and a logged-in state are required; otherwise the login flow runs first
            // and plays the reward video from its callback.
            if (Account.getInstance().hasToken() && Account.getInstance().isLogin()) {
                showRewardVideo();
            } else {
                AccountHelper.loginWithCallback(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        showRewardVideo();
                    }
                });
            }
            return true;
        } else if (command.startsWith("get_mb")) {
            // Declared final so the login callback can still read the parameter after the user
            // signs in.
            final String[] params = command.split("@@");
            if (params.length > 1 && !TextUtils.isEmpty(params[1])) {
                if (PluginRely.isLoginSuccess()) {
                    loadReadOrder(chapterIndex, params[1]);
                } else {
                    AccountHelper.loginWithCallback(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            loadReadOrder(chapterIndex, params[1]);
                        }
                    });
                }
            }
            // The click is tracked every time, even when no parameter was given or login is still
            // pending.
            SensorsTrackHelper.trackItemEvent("reading_page_mobao_click", getBookIdText(), "book");
            return true;
        }
        return false;
    }

    /**
     * 上报 购买VIP 事件
     */
    final void reportVipPurchase(VipOrderExt vipOrder, String buttonName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("forward_source", "book");// 来源页面
            jsonObject.put("buy_method", "自购"); // 购买方式

            jsonObject.put("vip_price", vipOrder.basePrice); // 售价
            jsonObject.put("actual_payment_amount", vipOrder.price); // 实付金额
            jsonObject.put("preferential_amount", vipOrder.basePrice - vipOrder.price);// 优惠金额
            jsonObject.put("vip_combo", vipOrder.name); // VIP套餐
            jsonObject.put("vip_number", vipOrder.getVipNum());// VIP数量
            jsonObject.put("vip_count_type", "0"); // VIP计数类型
            jsonObject.put("is_automatic_renewal", false); // 是否自动续费
            jsonObject.put("item_id", getBookIdentifier());// 商品ID
            jsonObject.put("item_type", "book");
            jsonObject.put("source_detail", "lock_ad_Small");
            jsonObject.put("renewal_price", 0);
            jsonObject.put("button", buttonName);

            SensorsTrackHelper.track2("buy_vip", jsonObject);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the lock ad only when moving from page index 0 or -1 to -1 while some ad item has adId
     * 1008; every other transition yields false. For example old 0, new -1 with a 1008 item sets
     * isIntroPage true and calls showReadEndAd once; a later call from -1 to 3 flips it back to
     * false and calls it again.
     */
    private void updateLockAdState(JNIAdItem[] jniAdItems, int oldPageIndex, int newPageIndex) {
        boolean show = false;
        if (oldPageIndex == 0 || oldPageIndex == -1) {
            if (newPageIndex == -1 && jniAdItems != null) {
                for (JNIAdItem jniAdItem : jniAdItems) {
                    if (jniAdItem.adId == 1008) {
                        show = true;
                        break;
                    }
                }
            }
        }

        if (isIntroPage != show) {
            isIntroPage = show;
            showReadEndAd();
        }
    }

    /**
     * Sends a reading-page click with the book name and id; it does nothing when no book item is
     * loaded.
     */
    private void reportReadingClick(String responseType) {
        if (mCurBook == null || mCurBook.getBookItem() == null) {
            return;
        }
        ArrayMap<String, String> extraMap = new ArrayMap<>();
        extraMap.put("page_type", "reading");
        extraMap.put("page_name", mCurBook.getBookItem().mName);
        extraMap.put("page_key", String.valueOf(mCurBook.getBookItem().mBookID));
        extraMap.put("cli_res_type", responseType);
        BEvent.clickEvent(extraMap, true, null);
    }
    boolean pendingNotifyRefresh = true;

    /**
     * 是否有弹窗正在展示
     *
     * @return
     */
    private boolean isDialogShowing() {

        if (chapterEndFlag || GlobalFieldRely.isShowingGlobalDialog) {
            return true;
        }

        CommonProxy commonProxy = ProxyFactory.createProxy(CommonProxy.class);
        if (commonProxy != null) {
            Bundle bundle1 = new Bundle();
            bundle1.putString("transact_command", "get_is_show_dialog");
            Bundle bundle2 = commonProxy.transact(bundle1, null);
            if (bundle2 != null && bundle2.getBoolean("get_is_show_dialog", false)) {
                return true;
            }
        }

        return false;
    }

    /*刷新无广告数，气泡等*/
    private void refreshExemptAdPopup() {
        if (adView3 != null) {
            putAdExtras(adView3);
        }
        if (readEndAdView != null) {
            putAdExtras(readEndAdView);
        }
        if (!isLoading()) {
            showExemptAdEntry(View.VISIBLE);
            ExemptAdTimeInfo exemptAdTimeInfo = this.exemptAdTimeInfo;
            if (exemptAdTimeInfo != null) {
                if (ExemptAdTimeInfo.isShowFixedEntrance(
                    "检查是否显示免广告弹窗",
                    exemptAdTimeInfo
                )) {
                    int numTime = 0;
                    String key;
                    if (exemptAdTimeInfo.needPopWindow) {
                        // The flag is cleared before use so the same gift is never announced
                        // twice.
                        exemptAdTimeInfo.needPopWindow = false;
                        numTime = exemptAdTimeInfo.giftTimeNum;
                        exemptAdTimeInfo.changeSendStatus();
                        key = "DIALOG_TYPE_EXEMPT_AD";
                    } else if (exemptAdTimeInfo.needShowMisTouchGiftTimeWindow) {
                        exemptAdTimeInfo.needShowMisTouchGiftTimeWindow = false;
                        numTime = exemptAdTimeInfo.misTouchGiftTimeNum;
                        // The mis-touch pop-up is recorded only when it actually grants time, but
                        // its flag is cleared either way.
                        if (numTime != 0) {
                            AdUtil.recordMisTouchGiftTimePopInfo();
                        }
                        key = "DIALOG_TYPE_EXEMPT_AD_MIS_TOUCH";
                    } else {
                        // With neither flag set, numTime stays 0, so this empty key is never used.
                        key = "";
                    }
                    if (numTime != 0) {
                        AdUtil.setNoAdTime(adProxy, numTime, "赠送");
                        // 弹气泡
                        if (adDialogFlag) {
                            showExemptAdBubble(numTime);
                        } else {
                            AdUtil.showNoAdTimeDialog(adDialogFlag, key, getBookIdText(), "已赠送无广告阅读福利");
                        }
                    } else {
                        checkFreeAdBubble();
                    }
                } else {
                    checkFreeAdBubble();
                }
            } else {
                checkFreeAdBubble();
            }
        } else {
            showExemptAdEntry(View.GONE);
        }
    }

    /**
     * Shows the history toast at most once per calendar day, comparing the current server or phone
     * time with the stored timestamp. It is skipped when opened from the history label, and also
     * when chapters are downloaded while the EPUB is not yet converted. After the toast a fresh
     * timestamp is stored.
     */
    private void showHistoryTips() {
        if ("浏览历史".equalsIgnoreCase(fromPage)) {
            return;
        }
        long curTime = Util.getServerTimeOrPhoneTime();
        long topTime = SPHelperBook.getInstance().getLong("key_show_history_tips_timestamp", 0L);
        if (DATE.isSameDayOfMillis(curTime, topTime)) {
            return;
        }
        if (hasChapterDownload() && !epubConverted) {
            return;
        }
        APP.showToast(APP.getString(com.dj.qinxian.R.string.browser_read_history_toast_tips));
        SPHelperBook.getInstance().setLong("key_show_history_tips_timestamp", Util.getServerTimeOrPhoneTime());
    }

    /**
     * 显示想法菜单的引导
     *
     * @param ideaMenu
     */
    private void showIdeaGuide(ReadMenu_Bar ideaMenu) {
        // The page check runs again inside the posted runnable, because the current page can
        // change before the post runs. The guide helper is created once and reused.
        if (!mLayoutCore.isCurtPageSupportWriteIdea()) {
            return;
        }
        if (mCurBook == null || mCurBook.getBookItem() == null || mCurBook.getBookItem().mBookID <= 0) {
            return;
        }
        frameLayout.post(new Runnable() {
            @Override
            public void run() {
                if (!mLayoutCore.isCurtPageSupportWriteIdea()) {
                    return;
                }
                if (!GuideUtil.shouldShowGuide("guide_idea_menu_bottom", 1001)) {
                    return;
                }
                if (guideManager == null) {
                    guideManager = new GuideHelper();
                }
                guideManager.showGuide(getActivity(), frameLayout,
                    "guide_idea_menu_bottom");
            }
        });
    }

    /**
     * Acts only while loading: the lock-page state becomes the inverse of AdUtil.isLockPage for
     * the given ad item and show-view ids.
     */
    private void updateLockPageAd(IAdView view, int adItemId, int showViewId) {
        if (mLayoutCore == null) {
            return;
        }
        if (isLoading()) {
            Bundle bundle = new Bundle();
            bundle.putInt("param_jni_ad_item_id", adItemId);
            bundle.putInt("param_jni_ad_item_show_view_id", showViewId);
            updateLockPageState(!AdUtil.isLockPage(view, bundle));
        }
    }

    /**
     * 金币入口可见时自动弹出半屏福利窗口（仅一次）
     */
    private void autoShowHalfWelfareWindow() {
        // Needs a coin-entry URL and a visible coin layout; the window then opens under the
        // passive trigger label.
        if (TextUtils.isEmpty(coinEntryUrl)) {
            return;
        }
        if (coinEntryLayout != null && coinEntryLayout.getVisibility() == View.VISIBLE) {
            if (!GuideUtil.canShowGuide("auto_half_welfare_window")) {
                return;
            }
            showHalfWelfareWindow("阅读器右上角金币触点被动");
            if (GuideUtil.canShowGuide("guide_half_welfare_window")) {
                halfWelfareGuideShown = true;
            }
            // Stores true under the same key that canShowGuide checked above, which the auto
            // pop-up relies on to stay single-use.
            SPHelperTemp.getInstance().setBoolean("auto_half_welfare_window", true);
        }
    }

    /**
     * 加载目录到排版引擎
     */
    private boolean loadCatalog2() {
        if (mLayoutCore == null) {
            return false;
        }
        List list = mCurBook.loadChapters(false);
        if (list != null) {
            int size = list.size();
            if (size <= 0) {
                return false;
            }
            // Clearing first keeps repeated loads from adding the same chapters twice.
            mLayoutCore.clearCatalogList();
            mLayoutCore.addCatalogStart(mCurBook.getSubType(), mCurBook.getVersion());
            for (int n = 0; n < size; n++) {
                ChapterItem item = (ChapterItem) list.get(n);
                if (item != null && item instanceof EBK3ChapterItem) {
                    EBK3ChapterItem ebk3ChapterItem = (EBK3ChapterItem) item;
                    mLayoutCore.addCatalogItem(ebk3ChapterItem.mName, ebk3ChapterItem.mWordCount,
                        ebk3ChapterItem.getChapIndex(), ebk3ChapterItem.getEditVersion(), ebk3ChapterItem.isDeleted());
                }
            }
            mLayoutCore.addCatalogOver();
            return true;
        } else {
            return false;
        }
    }

    boolean brightnessChanged = false;
    IdeaManager mIdeaManager;

    /**
     * Ignores empty text. Otherwise it inserts a highlight row, links a paragraph idea to it,
     * hands both to the idea manager, stores the idea locally, then clears the selection and
     * closes the dialog. noteType is 1 for private notes and 2 otherwise; chapterId is taken from
     * exemptAdIndex.
     */
    final void saveParagraphIdea(String c, String positionS, String PositionE, int exemptAdIndex, String curChapter,
        double paragraphId, int offset, String escape, boolean isPrivate) {
        if (TextUtils.isEmpty(c)) {
            return;
        }
        BEvent.event("ps_note01");
        BookHighLight bookNote = new BookHighLight();
        bookNote.bookId = mCurBook.getBookItem().mID;
        bookNote.positionS = positionS;
        bookNote.positionE = PositionE;
        bookNote.summary = escape;
        bookNote.remark = c;
        bookNote.color = MineRely.getHighLightColor();
        bookNote.unique = MineRely.getHighLight_Uni(CloudBookHelper.getBookIdentifier(mCurBook.getBookItem()),
            bookNote.positionS, bookNote.positionE);
        // Inserted first because the returned id becomes the idea's notesId and gates every later
        // step.
        bookNote.id = DBAdapter.getInstance().insertHighLight(bookNote);

        ParagraphIdeaBean paragraphIdeaBean = new ParagraphIdeaBean();
        bookNote.mIdea = paragraphIdeaBean;
        paragraphIdeaBean.chapterId = exemptAdIndex;
        paragraphIdeaBean.paragraphId = paragraphId;
        paragraphIdeaBean.paragraphOffset = offset;
        paragraphIdeaBean.notesId = bookNote.id;
        paragraphIdeaBean.chapterName = curChapter;
        paragraphIdeaBean.noteType = isPrivate ? 1 : 2;
        if (null != mIdeaManager) {
            // A -1 id skips all idea-manager work, including the public highlight sync and the
            // success callback.
            if (bookNote.id != -1) {
                mIdeaManager.addPercentIdea(bookNote);
                if (!bookNote.isPrivate()) {
                    mIdeaManager.saveHighLight(bookNote, true);
                }
                // Copied into finals for the callback; the long id is narrowed to int.
                final int noteId = (int) bookNote.id;
                final int finalExemptAdIndex = exemptAdIndex;
                mIdeaManager.saveIdea(bookNote, new IdeaSaveCallback() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        showIdeaPostSuccess(true, noteId, finalExemptAdIndex);
                    }
                });
            }
        }
        // This check is stricter than the one above, so an id of 0 reaches the idea manager but
        // gets no local idea row.
        if (bookNote.id > 0) {
            ParagraphIdeaDao.getInstance().insert(bookNote.mIdea);
        }
        // Runs whether or not saving succeeded, so the selection is always cleared.
        resetBookHighLight();
        mControl.dissmiss(900000002);
        onReadBookHook(isPrivate);
    }

    /**
     * 退出阅读页面
     */
    private void exitReading() {
        // The bookshelf is opened first when it is not already started, so finishing the reader
        // does not leave the app without a screen.
        if (!APP.isStartBookShelf) {
            Intent down = new Intent(getActivity(), ActivityBookShelf.class);
            down.putExtra("fromActivityWeb", true);
            startActivity(down);
        }
        removeRecordBook();
        releaseViews();
        // Debug builds log the caller's stack trace to show where the exit came from.
        if (PluginRely.isDebuggable()) {
            LOG.D("common_reyun_test", "阅读页调用 activityFinish: " + Log.getStackTraceString(new Throwable()));
        }
        getActivity().finish();
    }
}
