/*
 * Runs the reading screen for one book: it links the layout core, highlighter and config to the
 * book views and reacts to chapter, order, fee and auto-scroll events. Chapter opening goes
 * through the presenter, and unlock results come back as handler or app-wide messages keyed by
 * chapter index. Cached read orders live in a static map on the presenter and are shared by all
 * pages. On exit, the shelf check can remove the book's database record and then either close the
 * book or ask for confirmation. A catalog is pushed into the layout core in a fixed sequence:
 * clear, start, items and data, then over.
 */
package com.torbedor.iReader.read.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.collection.ArrayMap;
import com.dj.qinxian.R;
import com.dj.qinxian.feeListener.ObservableSource;
import com.dj.qinxian.feeListener.StatusObserver;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.NormeZaChapterItem;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.View.box.NightShadowRelativeLayout;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.ChapFooter.AuthorAcknowledgementsJNIAdItem;
import com.torbedor.iReader.read.Book.ChapFooter.ChapFooterController;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.ui.manager.GiftRewardsManager;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.iReader.task.gold.view.HorizontalProgressBar;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.task.read.NewUserReadUtil;
import com.torbedor.iReader.task.read.ReadTaskProgressProxy;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.StringDataListener;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.net.HttpChannel;
import java.util.HashMap;
import java.util.List;

/**
 * 阅读页面管理类
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback,
        JNITokenLoader, PluginCallback {
    /**
     * Prefix of the order key: the chapter index is appended as text, so id "88" and chapter 3
     * give "883".
     */
    String bookId2;
    public LayoutCore layoutCore;
    HighLighter highLighter;
    public ConfigChanger configChanger;
    private String bookKey;
    private View dialogView;
    private NightShadowRelativeLayout bgLayout;
    private boolean isFreeChapterChecked;
    GiftRewardsManager giftRewardsManager;
    private StringDataListener bookCityWindow;
    public com.torbedor.iReader.read.Book.AbsBook book;
    private NightShadowBookBrowserFrameLayout frameLayout;
    private com.torbedor.iReader.read.ui.chap.ChapterController chapterController;
    private FrameLayout contentFrame;
    private ChapFooterController chapFooterController;
    private BottomRecommendView bottomRecommendView;
    private HorizontalProgressBar goldProgressBar;
    private GoldTask goldTaskTracker;
    private ReadDuration readTimer;
    private ReadDuration altReadTimer;
    private boolean isCatalogLoaded;
    /**
     * When non-empty, and the current activity is the fee page, unlock results are delivered
     * through this fragment's handler.
     */
    private String pendingChapterId;
    private boolean autoReturnAfterVideo;
    /**
     * Set only when the exit confirmation dialog is shown by the shelf-removal check.
     */
    private boolean fragmentDetached;
    boolean addedToShelf;
    private boolean dialogDismissed;
    boolean adRemovePatch;
    /**
     * First gate of the shelf-removal check on exit; while false, that check does nothing.
     */
    private boolean checkShelfOnExit;
    /**
     * Height of the measured acknowledgements item; it stays at its old value until the posted
     * measurement runs.
     */
    private int acknowledgementsHeight;
    public BookView bookView;
    /**
     * Compared against 10000 to choose between the exit dialog and closing at once.
     */
    private long readDuration;

    /**
     * Returns false when a cached order exists for this chapter and has not expired. Otherwise the
     * caller should stop, because a reload has started.
     */
    final boolean handleExpiredOrder(int chapterIndex, String pageSource) {
        String orderKey = bookId2 + chapterIndex;
        ReadOrder order = BookBrowserPresenter.orders.get(orderKey);
        if (order != null && !order.isExpiredOrder()) {
            return false;
        }

        // A missing order is handled the same way as an expired one.
        APP.showToast("订单失效，已刷新，请重试");
        HashMap<String, ReadOrder> orders = BookBrowserPresenter.orders;
        if (orders != null) {
            // Clears every cached order, for all books and chapters, not only this key.
            orders.clear();
        }
        if (mPresenter.isViewAttached()) {
            // Reopens the chapter before the failed one, floored at 0: index 5 reopens 4, index 0
            // reopens 0. This runs only while the presenter still has its view.
            mPresenter.openChapter(getBookIdText(), Math.max(chapterIndex - 1, 0));
        }
        // The tracking call fires even when the presenter is detached and no reopen happened.
        SensorsTrackHelper.trackReadClick(pageSource, getBookIdText(), chapterIndex, 2, "");
        return true;
    }

    /**
     * Flushes both read timers, schedules the task upload and then records footer progress for the
     * current chapter.
     */
    private void releaseTasks() {
        ReadDuration localReadTimer = this.readTimer;
        if (localReadTimer != null) {
            localReadTimer.onEvent();
        }
        ReadDuration localTimer = this.altReadTimer;
        if (localTimer != null) {
            localTimer.onEvent();
        }
        FrameLayout layout = this.contentFrame;
        if (layout != null) {
            // The upload runs 200 ms later and only if the content frame exists; the footer update
            // below does not wait for it.
            layout.postDelayed(new Runnable() {
                public void run() {
                    MineRely.uploadTasks();
                }
            }, 200L);
        }
        this.chapFooterController.updateProgress(getBookId4(), getChapterNumber());
    }

    private void checkFirstReadTask(ReadTaskProgressProxy proxy) {
        NewUserReadUtil.checkFirstReadTask(getActivity(), proxy);
    }

    /**
     * The fee check runs before the unlock request, and its result is passed through as the last
     * unlock argument.
     */
    final void downloadChapter(final int chapterIndex, boolean autoDownload) {
        boolean feeRequired = checkChapterFee(chapterIndex, this.book.getBookItem(), autoDownload);
        com.torbedor.iReader.core.valviVio.task.PayToFreeHelper.getInstance().unlockChapter(this.book.getBookItem().mBookID, chapterIndex, new StatusObserver() {
            public void update(ObservableSource source, boolean success, Object obj) {
                // The progress dialog is hidden on both success and failure.
                APP.hideProgressDialog();
                if (success) {
                    // The fragment's own handler is used in two cases: when no activity is current
                    // and a handler exists, or when a chapter is pending and the fee activity is
                    // in front. In all other cases the message is broadcast through APP.
                    if ((APP.getCurrActivity() == null && BookBrowserFragment.this.getHandler() != null) || (!TextUtils.isEmpty(BookBrowserFragment.this.pendingChapterId) && (APP.getCurrActivity() instanceof ActivityFee))) {
                        Message message = Message.obtain();
                        message.what = 90073;
                        message.obj = chapterIndex;
                        BookBrowserFragment.this.getHandler().sendMessage(message);
                    } else {
                        APP.sendMessage(90073, Integer.valueOf(chapterIndex));
                    }
                } else {
                    // The failure message carries both the book id and the chapter index, so the
                    // receiver can tell which unlock failed.
                    APP.sendMessage(90072, BookBrowserFragment.this.book.getBookItem().mBookID, chapterIndex);
                }
            }
        }, true, feeRequired);
    }

    /**
     * All four conditions must hold: the book is at its start, auto-scroll is not already running,
     * effect mode is not 3 and screen direction is 0.
     */
    private boolean isAutoScrollAllowed() {
        return isAtBookStart() && !this.layoutCore.mIsAutoScrolling && ConfigMgr.getInstance().getReadConfig().mBookEffectMode != 3 && ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0;
    }

    private void updateBackgroundColor(RenderConfig config) {
        // Does nothing unless the background layout exists and is VISIBLE (0).
        if (this.bgLayout != null && this.bgLayout.getVisibility() == 0) {
            int backgroundColor;
            // A plain color config uses its own color. An image config is mapped to a color in two
            // steps: path to case number, then case number to color.
            if (!config.isUseBgImgPath2()) {
                backgroundColor = config.getBgColor();
            } else {
                String bgImgPath = config.getBgImgPath();
                int c = -1;
                switch (bgImgPath) {
                    case "/assets/vip_female_bg.png":
                        c = 4;
                        break;
                    case "/assets/bg1.jpg":
                        c = 1;
                        break;
                    case "/assets/bg3.jpg":
                        c = 2;
                        break;
                    case "/assets/vip_male_bg.jpg":
                        c = 3;
                        break;
                    case "/assets/paper.jpg":
                        c = 0;
                        break;
                    default:
                        break;
                }
                // Cases 3 and 4 keep the config's own color. Any path not listed falls to the
                // default constant.
                switch (c) {
                    case 0:
                        backgroundColor = -2767970;
                        break;
                    case 1:
                        backgroundColor = -13028555;
                        break;
                    case 2:
                        backgroundColor = -16508116;
                        break;
                    case 3:
                    case 4:
                        backgroundColor = config.getBgColor();
                        break;
                    default:
                        backgroundColor = -197380;
                        break;
                }
            }

            // In night mode the dialog view is shown with a nearly transparent white tint (alpha
            // 0x08); otherwise it is removed from layout with GONE.
            if (PluginRely.getEnableNight()) {
                this.dialogView.setVisibility(View.VISIBLE);
                this.dialogView.setBackgroundColor(0x08FFFFFF);
            } else {
                this.dialogView.setVisibility(View.GONE);
            }
            this.bgLayout.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Covers the page with snapshots of its background and text, runs the callback under that
     * cover, then fades the cover away. If either bitmap is missing, the callback runs at once
     * with no animation.
     */
    private void showBitmapTransition(Runnable callback) {
        Bitmap bgBitmap = layoutCore.getBgBitmap();
        Bitmap fontBitmap = layoutCore.getFontBitmap();
        if (bgBitmap == null || fontBitmap == null) {
            if (callback != null) {
                callback.run();
            }
            return;
        }

        ImageView bgView = new ImageView(getActivity());
        ImageView fontView = new ImageView(getActivity());
        bgView.setScaleType(ImageView.ScaleType.FIT_XY);
        fontView.setScaleType(ImageView.ScaleType.FIT_XY);

        bgView.setImageBitmap(bgBitmap);
        fontView.setImageBitmap(fontBitmap);

        // The background snapshot goes directly above the book view and the text snapshot above
        // that, so the text stays on top.
        int idx = frameLayout.indexOfChild(bookView);
        frameLayout.addView(bgView, idx + 1, new FrameLayout.LayoutParams(-1, -1));
        // The text overlay fills the width but keeps its bitmap's own height, so it is not
        // stretched vertically.
        frameLayout.addView(fontView, idx + 2, new FrameLayout.LayoutParams(-1, fontBitmap.getHeight()));

        // After 100 ms the callback runs first, so changes it makes are hidden until the overlays
        // start to fade.
        getHandler().postDelayed(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.run();
                }
                ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Both overlays share one alpha value, going from 1 to 0 over the 250 ms
                        // animation.
                        bgView.setAlpha(1.0f - ((Float) animation.getAnimatedValue()).floatValue());
                        fontView.setAlpha(1.0f - ((Float) animation.getAnimatedValue()).floatValue());
                    }
                });
                anim.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        // Removal is posted instead of done inside the end callback, so the view
                        // tree is not changed during animator dispatch.
                        getHandler().post(new Runnable() {
                            public void run() {
                                BookSHUtil.removeFromParent(bgView);
                                BookSHUtil.removeFromParent(fontView);
                            }
                        });
                    }
                });
                anim.setDuration(250L);
                anim.start();
            }
        }, 100L);
    }

    /**
     * Adds delta to the stored speed and clamps the result to 1..100. Base 95 with delta +10 gives
     * 100; base 5 with delta -10 gives 1.
     */
    private void adjustAutoScrollSpeed(int delta) {
        int baseSpeed = ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed;
        int newSpeed = baseSpeed + delta;
        int i2 = 100;
        if (newSpeed > 100) {
            newSpeed = 100;
        }
        if (newSpeed < 1) {
            newSpeed = 1;
        }
        this.layoutCore.autoScrollSpeedTo(newSpeed);
        this.layoutCore.setConfigScrollSpeed(newSpeed);
        // The toast shows 100 minus the speed, so speed 100 shows 0 and speed 1 shows 99.
        APP.showToast(APP.getString(R.string.tip_scroll_speed) + (i2 - newSpeed));
    }

    /**
     * Does nothing when the recommend view was never created; status is a View visibility
     * constant.
     */
    private void setBottomRecommendVisibility(int status) {
        if (this.bottomRecommendView == null) {
            return;
        }
        this.bottomRecommendView.setVisibility(status);
    }

    /**
     * Copies the manager's auto-order choice into the book item as 1 or 0. Books the manager does
     * not track keep their current value.
     */
    private void updateAutoOrder() {
        if (this.book != null) {
            BookItem bookItem = this.book.getBookItem();
            if (bookItem != null && AutoOrderManager.getInstance().contains(bookItem.mBookID)) {
                bookItem.mAutoOrder = AutoOrderManager.getInstance().isAutoOrder(bookItem.mBookID) ? 1 : 0;
            }
        }
    }

    /**
     * Closes the highlight menu, clears the highlight drawing and leaves highlight mode in the
     * core, in that order. A refresh is scheduled only when clearSelection is true.
     */
    private void exitHighlightMode(boolean clearSelection) {
        this.mControl.dissmiss(900000003);
        this.highLighter.clearPicture();
        this.layoutCore.exitHighlight();
        if (clearSelection) {
            scheduleRefresh2();
        }
    }

    /**
     * Creates the timing progress first, because the progress bar may not exist yet. A reward of
     * 20 is shown as "+20".
     */
    private void showTaskReward(com.torbedor.iReader.task.gold.task.GoldTimingTask task) {
        initTimingProgress();
        if (this.goldProgressBar != null) {
            this.goldProgressBar.setText(String.format("+%1$s", new Object[]{Integer.valueOf(task.getRewardCount())}));
        }
        this.goldTaskTracker.onTaskReward(task.getTaskId(), task.getTaskType(), task.getRewardCount());
        this.goldTaskTracker.show();
    }

    /**
     * Measures the author-thanks item off screen. Nothing is measured for vertical layout, when
     * acknowledgements are not configured, or when there is no activity, window or ViewGroup
     * decor.
     */
    private void showAcknowledgementsAd(com.torbedor.iReader.read.ui.bean.AuthorThankBean bean) {
        if (com.torbedor.iReader.read.util.ReadConfigUtil.isVerticalLayout()) {
            return;
        }
        if (!giftRewardsManager.isConfigAcknowledgements()) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Window window = activity.getWindow();
        if (window == null) {
            return;
        }

        if (window.getDecorView() instanceof ViewGroup) {
            ViewGroup decorGroup = (ViewGroup) (window.getDecorView());
            AuthorAcknowledgementsJNIAdItem ad = new AuthorAcknowledgementsJNIAdItem();
            View adView = ad.getView(activity);
            // INVISIBLE still takes part in layout, unlike GONE, so the item gets a real height
            // without being seen.
            adView.setVisibility(View.INVISIBLE);
            ad.setInfo(bean.authorAvatar, bean.authorName, bean.authorThankContent);
            // Attach invisibly once to measure the item's height, then detach it again
            decorGroup.addView(adView, new ViewGroup.LayoutParams(-1, -2));
            // The posted task runs after the layout pass, so getHeight returns the measured value
            // rather than 0.
            adView.post(() -> {
                acknowledgementsHeight = adView.getHeight();
                decorGroup.removeView(adView);
            });
        }
    }

    /**
     * Fetches the URL with the standard parameters appended while a loading dialog is shown.
     * Cancelling the dialog cancels the request.
     */
    private void fetchUrlWithProgress(String urlStr, int unused0, boolean unused1, boolean unused2) {
        HttpChannel channel = new HttpChannel();
        APP.showProgressDialog("加载中...", new APP.OnDialogEventListener() {
            public void onCancel(Object dialog) {
                channel.cancel();
            }
        });
        // The three flags are passed to the listener in a different order from the parameter list.
        channel.setOnHttpEventListener(new UrlFetchListener(this, unused1, unused0, unused2));
        channel.getUrlString(URL.appendURLParam(urlStr));
    }

    /**
     * Only suspends when the core exists and is auto-scrolling; otherwise nothing happens.
     */
    private void pauseAutoScroll() {
        LayoutCore core = this.layoutCore;
        if (core != null && core.mIsAutoScrolling) {
            core.onSuspendAutoScroll();
        }
    }

    /**
     * @param doWorkIfHandled if true, also closes the book when no exit dialog is shown
     * @return true when the removal was handled
     */
    private boolean checkAndHandleBookRemoval(boolean doWorkIfHandled) {
        // The check runs only when exit checking is on, the book exists and has been created, and
        // the remove flag is off.
        boolean shouldCheck = checkShelfOnExit && book != null && book.isCreated() && !adRemovePatch;
        if (!shouldCheck) {
            return false;
        }
        if (isFreeChapterChecked) {
            return false;
        }

        AbsBook absBook = book;
        BookItem book1 = absBook == null ? null : absBook.getBookItem();
        // Looks up the stored record by book id and file. A matching row is deleted before the
        // shelf and timestamp checks below.
        BookItem book2 = book1 != null ? DBAdapter.getInstance().queryBookIDWithoutPath(book1.mBookID, book1.mFile) : null;
        if (book2 != null) {
            DBAdapter.getInstance().deleteBook(book2.mID);
        }

        // Returns false, even though a row may already have been deleted, when the book was added
        // to the shelf or the identifier's timestamp is not valid.
        if (addedToShelf || !isValidTimeStamp(getBookIdentifier())) {
            return false;
        }

        // With a reading duration above 10000, the exit dialog is shown once; after it has been
        // dismissed, later calls take the direct-close path.
        if (readDuration > 10000L && !dialogDismissed) {
            fragmentDetached = true;
            showExitConfirmDialog();
        } else {
            autoReturnAfterVideo = true;
            if (doWorkIfHandled) {
                closeBookAndDeleteCache();
            }
        }
        return true;
    }

    /**
     * Logs the event and then opens the read-end plugin page with the book id, name, real chapter
     * id and finished flag.
     */
    private void openReadEndPage(boolean isEnd) {
        // Event logging is wrapped so that a failure in reading the book or position cannot stop
        // the navigation that follows.
        try {
            ArrayMap<String, String> berValue = new ArrayMap<>();
            berValue.put("bid", "" + book.getBookItem().mBookID);
            berValue.put("cid", "" + core.getPositionChapIndex(layoutCore.getPosition()));
            BEvent.event("bkov01", berValue);
        }catch (Exception ignore){
        }
        Bundle bundle = new Bundle();
        bundle.putString("bookId", getBookIdText());
        bundle.putString("bookName", getBookName());
        bundle.putInt("bookChapId", getRealChapterId());
        bundle.putBoolean("finished", isEnd);

        String pageUrl;
        // The first A/B test that matches picks the page, and only the first variant marks the
        // content as not full screen.
        if (ABTestUtil.isReadEndRecommendConfig()) {
            bundle.putBoolean("isFullScreenContent", false);
            pageUrl = "plugin://pluginwebdiff_djbookstore/NewReadEndListFragment2";
        } else if (ABTestUtil.isNewStyleReadEnd()) {
            pageUrl = "plugin://pluginwebdiff_djbookstore/NewReadEndListFragment";
        } else {
            pageUrl = "plugin://pluginwebdiff_djbookstore/ReadEndListFragment";
        }

        DynamicPageLauncher.launch(true, getActivity(), pageUrl, bundle, -1, true);
    }

    /**
     * Returns true only when the chapter list is non-empty and was pushed into the core. When
     * false is returned, the existing catalog is not cleared.
     */
    private boolean loadCatalog() {
        if (this.layoutCore == null) {
            return false;
        }
        if (isChapterDownloading()) {
            List<ChapterItem> chapters = this.book.loadChapters(false);
            if (chapters != null) {
                int count = chapters.size();
                if (count <= 0) {
                    return false;
                }
                this.layoutCore.clearCatalogList();
                this.layoutCore.addCatalogStart(this.book.getSubType(), this.book.getVersion());
                for (int i = 0; i < count; i++) {
                    ChapterItem item = chapters.get(i);
                    // Items that are null or not serial-epub chapters are skipped silently, but
                    // addCatalogOver still runs.
                    if (!(item == null || !(item instanceof NormeZaChapterItem))) {
                        NormeZaChapterItem epubItem = (NormeZaChapterItem) item;
                        this.layoutCore.addCatalogItem(epubItem.mName, epubItem.mWordCount, epubItem.getChapIndex(), epubItem.getEditVersion(), epubItem.isDeleted());
                        // A null file list becomes empty, so split returns one empty entry instead
                        // of throwing.
                        if (epubItem.mChapFiles == null) {
                            epubItem.mChapFiles = "";
                        }
                        // Words and sizes are semicolon lists parsed to int arrays ("120;340"
                        // becomes [120, 340]); an empty string is passed as null.
                        this.layoutCore.addCatalogData(epubItem.getChapIndex(), epubItem.mLevel, epubItem.mChapFiles.split(";"), TextUtils.isEmpty(epubItem.mChapWords) ? null : parseIntArray(epubItem.mChapWords.split(";")), TextUtils.isEmpty(epubItem.mChapSizes) ? null : parseIntArray(epubItem.mChapSizes.split(";")));
                    }
                }
                this.layoutCore.addCatalogOver();
                // Set only after addCatalogOver, so it never marks a catalog that was only partly
                // built.
                this.isCatalogLoaded = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the highlighted text at once if clipboard use was already allowed. Otherwise it asks
     * first and saves the answer.
     */
    private void showClipboardPermissionDialog() {
        if (!SPHelperTemp.getInstance().getBoolean("isAllowClipboard", false)) {
            final AlertDialogController controller = ((Activity_BookBrowser_TXT) getActivity()).getAlertDialogController();
            String hintMsg = getString(R.string.recommend_read_clipbrd);
            controller.setListenerResult(new IDefaultFooterListener() {
                @Override
                public void onEvent(int eventType, Object data) {
                    switch (eventType) {
                        case 12:
                        default:
                            break;
                        // Event 11 saves the permission and then copies. Event 12 and every other
                        // event close without copying or saving, so the prompt appears again next
                        // time.
                        case 11:
                            SPHelperTemp.getInstance().setBoolean("isAllowClipboard", true);
                            copyHighlightText();
                            break;
                    }
                }
            });
            controller.showDialog(getActivity(), hintMsg, "提示", getString(R.string.op_no), getString(R.string.recommend_allow), true, false);
            return;
        }
        copyHighlightText();
    }

}
