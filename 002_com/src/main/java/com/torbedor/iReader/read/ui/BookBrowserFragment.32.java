/*
 * Drives part of a reading page. It prepares paid-chapter order views through a per-chapter cache
 * of weak references, works out the current chapter or catalog id from the layout engine or from
 * the saved book item, and shows a bottom exit dialog that either leaves directly or adds the book
 * to the shelf and then leaves. Most methods share the fields `book`, `layoutCore` and
 * `configChanger`. The flags `bookOpened`, `addedToShelf` and `dialogDismissed` link the exit,
 * tracking and chapter-lookup paths.
 */
package com.torbedor.iReader.read.ui;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import com.dj.qinxian.R;
import com.dj.qinxian.privilege.AppVipHelper;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.bookshelf.ui.DrawableFactory;
import com.torbedor.iReader.bookshelf.ui.view.IdeaGuideView;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.TaskEventHelper;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
        implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader,
        BookBrowserView {

    /**
     * Picks the source in getCurCatalogId: when true the engine is asked for the chapter id,
     * otherwise the book item's saved chapter index is used.
     */
    boolean bookOpened;
    /**
     * Set to true both by the dialog's back icon and by the dismiss listener, so it ends up true
     * whichever way the exit dialog closes.
     */
    private boolean dialogDismissed;        // dismiss 完成

    // Book
    public com.torbedor.iReader.read.Book.AbsBook book;
    // Reading layout
    public LayoutCore layoutCore;
    // Reader config
    public ConfigChanger configChanger;

    /**
     * Refreshed 200 ms after the exit dialog is shown.
     */
    private ReadStateCache hintWindow;
    /**
     * Compared with an order item's adDataSourceType; an order view is reported as exposed only
     * when the two match.
     */
    private int currentChapterIndex2;
    private com.torbedor.iReader.read.ui.chap.ChapterController chapterController;

    /**
     * Keyed by adDataSourceType and created lazily in findCachedOrderView; weak references let
     * unused views be collected, after which the entry simply yields null.
     */
    private SparseArray<WeakReference<OrderView>> orderViewCache;

    ChapterRecBookManager.RecordBookInfo recordBookInfo;

    private PendingTaskManager galleryManager2;

    private IdeaGuideView ideaGuideView;
    private IdeaGuideView ideaGuideHint;

    private ReadDuration readTimer;
    private ReadDuration altReadTimer;
    /**
     * Handed out and reset to 0 by takePendingRecordTime.
     */
    private long pendingRecordTime;

    /**
     * Set by the add-to-shelf button; while false, exitReaderDirectly reports the book as not
     * joined to the shelf.
     */
    boolean addedToShelf; // 是否加架了

    // Reading audio layout
    private BookBrowserAudioLayout audioLayout;

    /**
     * Page progress scaled to 360 rather than 100, e.g. page index 4 of 10 pages gives
     * (4+1)*360/10 = 180.
     */
    private int goldPercent;

    /**
     * Reuses the cached view for this chapter key only if it is still alive, is a ReadOrderView
     * and has the current mode; otherwise a new one is built. It then binds the order, reports
     * exposure for the current chapter, applies the reader theme and detaches the view so the
     * caller can add it to a new parent.
     */
    private ReadOrderView obtainOrderView(JNIAdItem checkChapIndex, ReadOrder order) {
        ReadOrderView orderView = null;
        View view = findCachedOrderView(checkChapIndex.adDataSourceType);
        if (view != null && view instanceof ReadOrderView) {
            orderView = (ReadOrderView) view;
        }
        final int type = getReadOrderViewType();
        if (orderView == null) {
            orderView = createReadOrderView(type);
            if (PluginRely.isDebuggable()) {
                LOG.D("GZGZ_FEE", "获取orderView: 新建view： " + checkChapIndex.adDataSourceType + "--当前章节是：" + currentChapterIndex2);
            }
        } else {
            // A mode change (for example a new page orientation type) makes the cached view
            // unusable, so its cache entry is dropped and a fresh view is created.
            if (orderView.getMode() != type) {
                orderViewCache.remove(checkChapIndex.adDataSourceType);
                orderView = createReadOrderView(type);
                if (PluginRely.isDebuggable()) {
                    LOG.D("GZGZ_FEE", "获取orderView: 方向变化 新建view ： " + checkChapIndex.adDataSourceType + "--当前章节是：" + currentChapterIndex2);
                }
            } else {
                if (PluginRely.isDebuggable()) {
                    LOG.D("GZGZ_FEE", "获取orderView: 复用view ： " + checkChapIndex.adDataSourceType + "--当前章节是：" + currentChapterIndex2);
                }
            }
        }
        orderView.setReadOrder(order);

        //GZGZ_AD 内容页订单曝光
        if (currentChapterIndex2 == checkChapIndex.adDataSourceType) {
            orderView.onExpose(getBookId4(), currentChapterIndex2);
        }

        // The theme tag is built from the background colour, the image flag and the image path, so
        // the order view matches the page behind it.
        int bgColor = configChanger.getRenderConfig().getBgColor();
        boolean useBgImgPath2 = configChanger.getRenderConfig().isUseBgImgPath2();
        String bgImgPath = configChanger.getRenderConfig().getBgImgPath();
        String backgroundTag = getBackgroundTag(bgColor, useBgImgPath2, bgImgPath);

        orderView.updateTheme(backgroundTag);

        // A reused view may still sit in an earlier page container, and Android throws if a view
        // with a parent is added elsewhere, so it is removed first.
        ViewParent orderViewParent = orderView.getParent();
        if (orderViewParent instanceof ViewGroup) {
            ((ViewGroup) orderViewParent).removeView(orderView);
        }
        return orderView;
    }

    /**
     * Returns null when there is no entry or its referent was collected; the cache map itself is
     * created here on first use.
     */
    private View findCachedOrderView(int key) {
        if (orderViewCache == null) {
            orderViewCache = new SparseArray<>();
        }
        WeakReference<OrderView> reference = orderViewCache.get(key);
        if (reference != null) {
            OrderView cached = reference.get();
            if (cached != null) {
                return cached.getView();
            }
        }
        return null;
    }

    /**
     * Finishes both timers first, then returns the stored time and zeroes it, so a second call
     * with nothing added in between returns 0.
     */
    private long takePendingRecordTime() {
        if (readTimer != null) {
            readTimer.finish(false);
        }
        if (altReadTimer != null) {
            altReadTimer.finish(false);
        }
        long value = pendingRecordTime;
        pendingRecordTime = 0;
        return value;
    }


    /**
     * Chapter number over catalog count as a percent, e.g. chapter 3 of 12 gives 25.0; returns -1
     * when the core is missing, pagination is unfinished, or either count is not positive.
     */
    private float getCatalogProgressPercent() {

        if (layoutCore != null && layoutCore.isDividePageFinished()) {
            int curChapIndex = getChapterNumber();
            int totalChap = layoutCore.getCatalogCount();

            if (curChapIndex > 0 && totalChap > 0) {
                return (curChapIndex * 100.f / totalChap);
            }
        }

        return -1.F;
    }

    /**
     * Builds a diagnostic string; the checks run in order, so a patch page reports "patch_" plus
     * its target start position instead of the normal position.
     */
    private String describeCoreState() {
        if (layoutCore == null) {
            return "core is null";
        }
        if (!layoutCore.isBookOpened()) {
            return "isBookOpened false";
        }
        if (layoutCore.isPatchPageCur()) {
            return "patch_" + layoutCore.getAdPatchTargetStartPosition();
        }
        return layoutCore.getPosition();
    }


    /**
     * Returns false only when the quick-click guard fires; otherwise it returns true even if
     * dismiss() threw, after logging and reporting the exception as a custom crash.
     */
    private boolean dismissDialogSafely(AlertDialog dialog) {
        if (Util.inQuickClick()) {
            return false;
        }
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            return true;
        } catch (Exception e) {
            LOG.e(e);
            PluginRely.throwCustomCrash("DJ_CRASH_RecommendDialog", e);
        }
        return true;
    }

    /**
     * Tracks the click with a one-based chapter number (index+1). The unlock flag is true only
     * when the AB switch is on and the order's charging info asks for the VIP button style.
     */
    final void reportVipReadOrder(ReadOrder order) {
        int index = book.getChapterIndex();
        SensorsTrackHelper.trackUnlockVipClick(getBookIdText(), index+1);
        if (ABTestUtil.needPayBookToVipBook()) {
            reportUnlockEvent("vip_read_mobao", order != null && order.chargingInfo != null && order.chargingInfo.showVipBtnStyle());
        } else {
            reportUnlockEvent("vip_read_mobao", false);
        }
    }

    /**
     * Only adId is set on the new item; every other field keeps its default.
     */
    private JNIAdItemLifeCycle createEndChapterRecommendItem() {
        LOG.I("EndChapterRecommendedManager", "引擎要章尾推荐页getChapterEndRecommendJNIAdItem," + getBookName());
        final JNIAdItemLifeCycle JNIAdItem = new JNIAdItemLifeCycle();
        JNIAdItem.adId = 1037;
        return JNIAdItem;
    }

    /**
     * When the book is open the engine supplies the id. Otherwise the saved mCurChapIndex is used,
     * and if that is 0 the chapter is derived from the read position plus one, so position chapter
     * index 4 gives 5; a negative result leaves 0. The numbered log tags mark which branch ran.
     */
    private int getCurCatalogId(boolean isLog) {
        int catId = 0;
        if (bookOpened) {
            catId = getCurChapterItemId(isLog);
            if (isLog) {
                LOG.I("BookBrowserFragment", "getCurCatalogId_1:" + catId);
            }
        } else {
            catId = book.getBookItem().mCurChapIndex;
            if (catId == 0) {
                int positionChapIndex = core.getPositionChapIndex(book.getReadPosition());
                if (positionChapIndex >= 0) {
                    catId = positionChapIndex + 1;
                    if (isLog) {
                        LOG.I("BookBrowserFragment", "getCurCatalogId_4:" + catId);
                    }
                } else {
                    if (isLog) {
                        LOG.I("BookBrowserFragment", "getCurCatalogId_3:" + catId);
                    }
                }
            } else {
                if (isLog) {
                    LOG.I("BookBrowserFragment", "getCurCatalogId_2:" + catId);
                }
            }

        }
        return catId;
    }


    /**
     * Returns -1 both when there are no arguments and when the key is absent.
     */
    private int getLaunchArgument() {
        Bundle bundle = getArguments();
        if (bundle == null)
            return -1;
        return bundle.getInt(Activity_BookBrowser_TXT.LAUNCH_ARG, -1);
    }

    final BookItem getCurrentBookItem() {
        return book == null ? null : book.getBookItem();
    }

    /**
     * Builds a full-width bottom dialog with three controls: exit without shelving, add to shelf
     * and exit, or just close.
     */
    private void showExitConfirmDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        View inflate = View.inflate(getActivity(), R.layout.exit_read_confirm_addshelf_layout, null);
        NightShadowLinearLayout mainContentView = (NightShadowLinearLayout) inflate;
        mainContentView.setCorners(Util.dipToPixel(APP.getResources(), 10), 3);
        builder.setView(mainContentView);

        AlertDialog exitReadConfirmAddshelf = builder.create();

        TextView goShelf = inflate.findViewById(R.id.Id_left_btn);
        goShelf.setBackground(DrawableFactory.createCornerDrawable(Util.dipToPixel2(20), 0x0D333333));
        goShelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps inside the quick-click window are ignored, so the exit and delete
                // steps run once.
                if (Util.inQuickClick()) {
                    return;
                }
                if (exitReadConfirmAddshelf != null) {
                    exitReadConfirmAddshelf.dismiss();
                }
                trackPopupClick("直接退出");
                closeBookAndDeleteCache();
            }
        });
        TextView addBookshelf = inflate.findViewById(R.id.Id_right_btn);
        addBookshelf.setBackground(DrawableFactory.createCornerDrawable(Util.dipToPixel2(20), getResources().getColor(R.color.color_read_history_bg)));
        addBookshelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.inQuickClick()) {
                    return;
                }
                if (exitReadConfirmAddshelf != null) {
                    exitReadConfirmAddshelf.dismiss();
                }
                trackPopupClick("加入书架");
                ArrayMap<String, String> argsMap = new ArrayMap<>();
                argsMap.put("page_type", "reading");
                argsMap.put("page_key", String.valueOf(book.getBookItem().mBookID));
                argsMap.put("cli_res_type", "confirm");
                argsMap.put("block_type", "window");
                argsMap.put("block_name", "加入书架弹窗");
                BEvent.clickEvent(argsMap, true, null);
                TaskEventHelper.onReadFinished();
                SensorsTrackHelper.trackJoinBookshelf(getBookIdentifier(), true, "阅读页退出弹窗");
                // Set before leaving so later exit code sees the book as shelved and does not
                // report it as not joined.
                addedToShelf = true;

                // Subscribes only for a valid book that still has a pending chapter.
                if (!isBookInvalid() && hasPendingChapter()) {
                    PluginRely.subscribeBook(getBookId4());
                }
                ChapterRecBookManager.getInstance().fixAddShelf(getBookId4(), true);              // 退出界面 - 添加书架 退出
                PluginRely.showToast("已成功加入书架");
                exitReader2();

            }
        });
        ImageView mBack = inflate.findViewById(R.id.exit_read_confirm_addshelf_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon only closes the dialog and tracks the click; the reader stays
                // open.
                if (exitReadConfirmAddshelf != null) {
                    dialogDismissed = true;
                    exitReadConfirmAddshelf.dismiss();
                }
                trackPopupClick("关闭");
            }
        });
        exitReadConfirmAddshelf.setCanceledOnTouchOutside(true);
        // Runs for every way the dialog closes, including outside touches, so the navigation bar
        // and the global dialog flag are always restored.
        exitReadConfirmAddshelf.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogDismissed = true;
                SystemBarUtil.closeNavigationBar(getActivity());
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });

        // The focus helper is applied before show(); hiding the navigation bar and clearing the
        // focus flag happen after it, once the window is on screen.
        Window dialogWindow = exitReadConfirmAddshelf.getWindow();
        SystemBarUtil.dialogWindowFocusNotAle(dialogWindow);
        exitReadConfirmAddshelf.show();
        SystemBarUtil.dialogWindowHideNavigationBar(dialogWindow);
        SystemBarUtil.dialogWindowClearFocusNotAle(dialogWindow);


        // Position and size are set after show() to pin the dialog to the bottom at full width
        // with its height fitted to content.
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);
        dialogWindow.setWindowAnimations(R.style.animation_default_dialog_buttom);
        // Stays true until the dismiss listener clears it.
        GlobalFieldRely.isShowingGlobalDialog = true;

        // The hint window is refreshed after a short delay rather than at once.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hintWindow != null) {
                    hintWindow.refresh();
                }
            }
        }, 200);
        trackPopupShow();

    }

    // Exits the reader without adding the book to the shelf
    private void exitReaderDirectly() {
        HashMap<String, ReadOrder> orderCache = BookBrowserPresenter.orderCache;
        if (orderCache != null) {
            orderCache.clear();
        }
        if (book != null && book.isCreated()) {
            TaskEventHelper.onReadFinished();
            if (!addedToShelf) {
                SensorsTrackHelper.trackJoinBookshelf(getBookIdentifier(), false, null);
            }
        }
        exitReader2();
    }

    /**
     * Returns 0 when either the core or its book property is missing.
     */
    private int getCurrentBookId() {
        return layoutCore == null || layoutCore.getBookProperty() == null ? 0 : layoutCore.getBookProperty().getBookId();
    }

    /**
     * Takes the larger of total pages and the read flag, e.g. 120 pages with flag 150 gives 150; a
     * null book counts as 0 pages.
     */
    private int getMaxReadProgressIndex() {
        int total = book != null ? book.getTotalPages() : 0;
        int position = getReadFlag();
        return Math.max(total, position);
    }

    /**
     * Creates the layout on first use and detaches it from any parent so the caller can attach it
     * again. It returns null only if initialisation leaves it unset.
     */
    private View detachAudioLayout() {
        if (audioLayout == null) {
            initAudioLayout();
        }
        if (audioLayout != null) {
            ViewParent parent = audioLayout.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(audioLayout);
            }
        }
        return audioLayout;
    }


    /**
     * Adds nothing when the book or its item is missing; the id is passed as a string.
     */
    private void putBookIntoIdeaBundle(Bundle bundle) {
        if (book != null && book.getBookItem() != null) {
            IdeaDialog.putBookInfo(bundle, String.valueOf(book.getBookItem().mBookID), book.getBookItem().mName);
        }
    }

    /**
     * Each guide is touched only if showing, and is marked dismissible before dismiss() is called.
     */
    private void hideIdeaGuides() {
        if (ideaGuideHint != null && ideaGuideHint.isShowing()) {
            ideaGuideHint.setDismissible(true);
            ideaGuideHint.dismiss();
        }

        if (ideaGuideView != null && ideaGuideView.isShowing()) {
            ideaGuideView.setDismissible(true);
            ideaGuideView.dismiss();
        }
    }




    /**
     * Initialisation must come before getInstance() so refresh() has an instance to act on.
     */
    private void resetRecommendSession() {
        AppVipHelper.initialize();
        AppVipHelper.getInstance().refresh();
    }



    /**
     * Returns early on an empty list. Any ad item with adId 1023 on the current page sets the page
     * info to the "插页" label.
     */
    private void reportInsertedAdExposure() {
        JNIAdItem[] list = layoutCore.getCurtPageAdList();
        if (Util.isEmpty(list)) {
            return;
        }
        for (JNIAdItem adItemLifeCycle : list) {
            if (adItemLifeCycle.adId == 1023) {
                SensorsTrackHelper.setPageInfo(getPageType(), "插页");
            }
        }
    }

    /**
     * The cached field is returned only when it belongs to the current book id. Otherwise the
     * manager's record is looked up and returned without being stored in the field.
     */
    private ChapterRecBookManager.RecordBookInfo getRecordBookInfo() {

        int mCurrentBookId = getBookId4();
        if (recordBookInfo == null || recordBookInfo.getRecordBookId() != mCurrentBookId) {
            ChapterRecBookManager instance = ChapterRecBookManager.getInstance();
            return instance.findRecordInfoById(mCurrentBookId);

        }
        return recordBookInfo;
    }

    /**
     * A negative index or non-positive total is ignored and the previous goldPercent is kept.
     */
    private void updateGoldPercent(int pageIndex, int pageTotal) {
        if (pageIndex >= 0 && pageTotal > 0) {
            goldPercent = (int) ((pageIndex + 1) * 360.0f / pageTotal);
            LOG.I("Gold2_Chap", "pageIndex:" + pageIndex);
            LOG.I("Gold2_Chap", "pageCount:" + pageTotal);
            LOG.I("Gold2_Chap", "percent:" + goldPercent);
        }
    }

}
