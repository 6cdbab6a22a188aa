/*
 * Part of the reading-screen fragment: it routes touches on the book view among the menu, the
 * gallery, a two-finger engine gesture and a gesture detector, and it builds ad and order views
 * for the layout engine. Touch handling keeps state across calls. Copies of a second-finger press
 * (downEvent, lastTouchEvent) and of a single-finger down (pendingSingleDownEvent) are saved and
 * later replayed to the menu or gallery when one of them takes over a gesture, and adShowing2
 * keeps later moves going to the gallery. handleChapPackFee checks a chapter-range reply against
 * the book's missing chapters to decide between reopening the fee page and requesting the pack
 * fee.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.JNIAdItemLifeCycle;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.valviVio.bean.ChapPackFeeInfo;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Book.ValviVioBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.task.dialog.ReadingExemptAdTimeDialogNew;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback,
        JNITokenLoader, ReadBrowserCallback {
    private FrameLayout adBannerLayout;
    private ShareCallback shareCallback;
    private ReadingExemptAdTimeDialogNew exemptAdTimeDialog;
    private int catalogIndex;
    private AdProxy adProxy;
    private IAdView floatAdView;
    private GalleryManager galleryManager;
    public AbsBook book;
    private com.torbedor.iReader.read.ui.chap.ChapterController chapterController;
    private BrowserMenuBar bookBrowserHelper;
    private GestureDetector gestureDetector;
    private View.OnKeyListener keyListener;
    public ConfigChanger configChanger;
    public LayoutCore layoutCore;
    /**
     * Preferred by getBookIdentifier over the book ID whenever it passes isValidTimeStamp.
     */
    String htmlFeeOrderKey;
    public BookView bookView;
    private boolean browserFlag;
    boolean fromSwitch = false;
    /**
     * Copy of a second-finger press that the engine accepted; it is sent to the menu before the
     * menu's next multi-touch event, then recycled and cleared.
     */
    private MotionEvent downEvent = null;
    /**
     * Same saved press as downEvent, kept separately so the gallery can replay it before its next
     * multi-touch event.
     */
    public MotionEvent lastTouchEvent = null;
    /**
     * Copy of the latest single-finger ACTION_DOWN, so a gallery that claims the gesture on a
     * later event still receives the gesture's start.
     */
    private MotionEvent pendingSingleDownEvent = null;
    /**
     * True while the gallery holds a single-finger gesture it has handled; cleared on that
     * gesture's up, cancel or outside event, or when the gallery does not claim an event.
     */
    private boolean adShowing2 = false;
    private OrderUnlockListener clickFeeListener;
    private OrderActionListener adPresenter;

    /**
     * Each call builds a new view and gives it the adPresenter value current at that moment.
     */
    private ReadVipOrderView createVipOrderView(int type) {
        ReadVipOrderView view = new ReadVipOrderView(this.getContext(), type);
        view.setActionListener(this.adPresenter);
        return view;
    }

    private void initKeyListener() {
        this.keyListener = new KeyListener();
    }

    private void initTouchListener() {
        // The detector is always created, but the touch listener is installed only when both book
        // and bookView are non-null.
        this.gestureDetector = new TouchDetector(new GestureListener());
        if (this.book != null && this.bookView != null) {
            this.bookView.setLongClickable(true);
            this.bookView.setOnTouchListener(new android.view.View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Masking with 255 keeps only the action code and drops the pointer-index
                    // bits, so 5 and 6 here mean a secondary pointer going down or up.
                    int action = event.getAction() & 255;
                    int pointerCount = event.getPointerCount();
                    boolean handled = false;
                    boolean keepGalleryTouch = true;
                    if (pointerCount > 1) {
                        // While the menu or a panel is up, all multi-touch goes to the menu; a
                        // saved press is handed over first so the menu sees the gesture from its
                        // start.
                        if (BookBrowserFragment.this.bookBrowserHelper != null && (BookBrowserFragment.this.bookBrowserHelper.isMenuVisible() || BookBrowserFragment.this.bookBrowserHelper.isPanelShowing())) {
                            if (BookBrowserFragment.this.downEvent != null) {
                                BookBrowserFragment.this.bookBrowserHelper.onMenuTouch(view, BookBrowserFragment.this.downEvent);
                                BookBrowserFragment.this.downEvent.recycle();
                                BookBrowserFragment.this.downEvent = null;
                            }
                            boolean menuHandled = BookBrowserFragment.this.bookBrowserHelper.onMenuTouch(view, event);
                            // Codes 3, 0, 1 and 6 are cancel, down, up and pointer up; each one
                            // ends the menu's touch tracking.
                            if (action == 3 || action == 0 || action == 1 || action == 6) {
                                BookBrowserFragment.this.bookBrowserHelper.setTouchActive(false);
                            }
                            return menuHandled;
                        }

                        // Without the menu, multi-touch goes to the gallery view whenever one
                        // exists, again replaying any saved press first.
                        if (BookBrowserFragment.this.galleryManager != null && BookBrowserFragment.this.galleryManager.getGalleryView() != null) {
                            if (BookBrowserFragment.this.lastTouchEvent != null) {
                                BookBrowserFragment.this.galleryManager.getGalleryView().onTouchEvent(BookBrowserFragment.this.lastTouchEvent);
                                BookBrowserFragment.this.lastTouchEvent.recycle();
                                BookBrowserFragment.this.lastTouchEvent = null;
                            }
                            return BookBrowserFragment.this.galleryManager.getGalleryView().onTouchEvent(event);
                        }
                        // Only a second finger landing, with exactly two pointers, is offered to
                        // the engine along with both touch points. When the engine accepts it, the
                        // detector gets a cancel so it drops the single-finger gesture that was in
                        // progress.
                        if (action == 5 && pointerCount == 2 && BookBrowserFragment.this.layoutCore.onTwoFingerPress((int) event.getX(0), (int) event.getY(0), (int) event.getX(1), (int) event.getY(1))) {
                            if (action == 5) {
                                // This rewrites the caller's event to a cancel. The copies made
                                // below are set back to 5, so they replay as a pointer-down.
                                event.setAction(3);
                                BookBrowserFragment.this.gestureDetector.onTouchEvent(event);
                            }
                            BookBrowserFragment.this.downEvent = MotionEvent.obtain(event);
                            BookBrowserFragment.this.downEvent.setAction(5);
                            BookBrowserFragment.this.lastTouchEvent = MotionEvent.obtain(event);
                            BookBrowserFragment.this.lastTouchEvent.setAction(5);
                            return true;
                        }
                    }
                    if (pointerCount == 1) {
                        // The gallery takes the event when it reports the touch as its own, or
                        // when it already holds the gesture (adShowing2) and the event is not a
                        // new down.
                        if (BookBrowserFragment.this.galleryManager != null && (event.getAction() != MotionEvent.ACTION_DOWN && BookBrowserFragment.this.adShowing2 || BookBrowserFragment.this.galleryManager.isGalleryTouch(event))) {
                            if (BookBrowserFragment.this.pendingSingleDownEvent != null) {
                                BookBrowserFragment.this.galleryManager.dispatchTouch(BookBrowserFragment.this.pendingSingleDownEvent);
                                BookBrowserFragment.this.pendingSingleDownEvent.recycle();
                                BookBrowserFragment.this.pendingSingleDownEvent = null;
                            }
                            boolean galleryHandled = BookBrowserFragment.this.galleryManager.dispatchTouch(event);
                            if (galleryHandled) {
                                // An up, cancel or outside event ends the held gesture, so the
                                // next down is judged afresh.
                                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                    keepGalleryTouch = false;
                                }
                                BookBrowserFragment.this.adShowing2 = keepGalleryTouch;
                                return galleryHandled;
                            }
                        } else {
                            BookBrowserFragment.this.adShowing2 = false;
                        }
                        // Every single-finger down is saved, replacing the previous copy, whether
                        // or not the gallery claims it.
                        if (action == MotionEvent.ACTION_DOWN && pointerCount == 1) {
                            BookBrowserFragment.this.pendingSingleDownEvent = MotionEvent.obtain(event);
                            BookBrowserFragment.this.pendingSingleDownEvent.setAction(MotionEvent.ACTION_DOWN);
                        }
                    }
                    // While a reward view is showing, nothing reaches the detector and the event
                    // is reported as unhandled.
                    if (!isRewardViewShowing()) {
                        handled = BookBrowserFragment.this.gestureDetector.onTouchEvent(event);
                    }
                    return handled;
                }
            });
        }
    }

    /**
     * Builds the float ad only once: it returns early while floatAdView is set, and tries again on
     * the next call if the proxy returned null. The view gets the current theme's background
     * color, render config and background image, and its video callbacks are forwarded to
     * onVideoCallback as VIDEOFREE.
     */
    private void loadWelfareDialogAd() {
        if (floatAdView != null) {
            return;
        }
        floatAdView = adProxy.getAdView(this.getActivity(), this.getHandler(), "READ_WELFARE_DIALOG");
        if (floatAdView != null) {
            AdUtil.onThemeChangeAd(floatAdView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.bgColor,
                    ConfigMgr.getInstance().getReadConfig().buildRenderConfig(),
                    ConfigMgr.getInstance().getReadConfig().mRead_Theme.bgImgPath);
            AdUtil.setVideoCallback(floatAdView, new com.torbedor.iReader.module.idriver.Callback() {
                @Override
                public void onReply(Bundle outBundle, Object... outCallBacks) {
                    onVideoCallback("VIDEOFREE", outBundle);
                }
            });

            putAdExtras(floatAdView);
        }
    }

    private void handleChapPackFee(final Message msg) {
        // Replies that arrive while no chapter download is running are ignored.
        if(!isChapterDownloading()){
            return;
        }
        if (msg.obj == null || !(msg.obj instanceof ChapPackFeeInfo)) {
            return;
        }
        ChapPackFeeInfo feeInfo = (ChapPackFeeInfo) msg.obj;
        // hasToken is overwritten from the book property whenever the engine has one.
        if(layoutCore != null && layoutCore.getBookProperty() != null){
            feeInfo.hasToken = layoutCore.getBookProperty().bookHasToken();
        }
        // A reversed range counts as a failed purchase. For example, with startIndex 5, endIndex 3
        // and 100 catalog entries, the toast shows, the window is dismissed and the fee page
        // reopens; with an empty catalog only the toast shows.
        if(feeInfo.startIndex > feeInfo.endIndex){
            APP.showToast(APP.getResources().getString(com.dj.qinxian.R.string.chap_download_buy_fail));
            int allSize = layoutCore.getCatalogCount();
            if(allSize > 0 && feeInfo.startIndex <= allSize) {
                if(mControl != null && mControl.isShowing(900000008)){
                    mControl.dissmiss(900000008);
                }
                openFeePage(0, true);
            }
            return;
        }
        boolean isDeleteNotExist = false;
        try {
            // assetInfo holds comma-separated start-end pairs. For example, with "1-10,20-30" and
            // startIndex 15, the first pair is skipped because 10 < 15, and the second checks
            // chapters 20 through 30. Pairs that do not split into two parts, or whose start is
            // past their end, are skipped.
            if (!STR.isEmptyNull(feeInfo.assetInfo)) {
                String[] assetArray = feeInfo.assetInfo.split(",");
                for (String s : assetArray) {
                    String[] item = s.split("-");
                    if (item.length != 2) {
                        continue;
                    }
                    int end = Integer.parseInt(item[1].trim());
                    if (end < feeInfo.startIndex) {
                        continue;
                    }
                    int start = Integer.parseInt(item[0].trim());
                    if (start > end) {
                        continue;
                    }
                    // A range that begins before startIndex is clipped to begin at startIndex.
                    if (start <= feeInfo.startIndex) {
                        start = feeInfo.startIndex;
                    }
                    for (int i = start; i <= end; i++) {
                        // Range numbers are 1-based while the missing-chapter check takes a
                        // 0-based index, hence i - 1. A book that is not a ValviVioBook
                        // throws here and ends in the catch.
                        if (((ValviVioBook) book).isChapterMissing(i - 1)) {
                            isDeleteNotExist = true;
                            break;
                        }
                    }
                    if (isDeleteNotExist) {
                        break;
                    }
                }
                // After inversion the flag is true only when no listed chapter is missing. An
                // empty or null assetInfo skips this block and leaves it false.
                isDeleteNotExist = !isDeleteNotExist;
            }
        } catch (Exception e) {
            // Any parse or cast failure sends the code down the request path.
            isDeleteNotExist = false;
        }
        // No chapter of the listed ranges is missing: reopen the fee page instead of requesting again
        if (isDeleteNotExist) {
            if(mControl != null && mControl.isShowing(900000008)){
                mControl.dissmiss(900000008);
            }
            openFeePage(0, true);
        } else {
            // Reached when a listed chapter is missing, when assetInfo is empty, or when parsing
            // failed.
            com.torbedor.iReader.core.valviVio.task.PayToFreeHelper.getInstance().requestChapPackFee(1, "", feeInfo, getChapterInfo(), getChapterCallback());
        }
    }

    private void sendErrorFeedback(int type, String adItem) {
        // book and its book item must be non-null, since both are read without checks. chap is
        // always sent as 0.
        String bookName = book.getBookItem().mName;
        StringBuffer params = new StringBuffer();
        params.append("time=" + System.currentTimeMillis());
        params.append("&user=" + Account.getInstance().getUserName());
        params.append("&book=" + bookName);
        params.append("&bookid=" + book.getBookItem().mBookID);
        params.append("&chap=" + 0);
        params.append("&type=" + type);
        params.append("&message=" + adItem);
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
                // Event code 0 shows the failure toast. Code 5 treats msg as the response text;
                // any other code shows nothing.
                switch (what) {
                    case 0:
                        APP.showToast(com.dj.qinxian.R.string.feedback_false);
                        break;
                    case 5:
                        String re = (String) msg;
                        // Success means "ok" appears anywhere in the response, compared
                        // case-insensitively.
                        if (re.toLowerCase().indexOf("ok") >= 0)
                            APP.showToast(com.dj.qinxian.R.string.feedback_ok);
                        else
                            APP.showToast(com.dj.qinxian.R.string.feedback_false);
                        break;
                }
            }
        });
        try {
            // The parameters are posted as UTF-8 bytes to the error URL, with the app's parameters
            // appended. If encoding fails, only a log line is written and no request is sent.
            ch.getUrlString(URL.appendURLParam(URL.URL_FIND_ERROR), params.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LOG.E("ireader2", "findErrHttpChannel getBytes error");
        }
        // The highlight is reset right after the request starts, without waiting for the reply.
        resetBookHighLight();
    }

    private DirectUnlockOrderView getUnlockOrderView2(JNIAdItem adItem, ReadOrder order) {
        DirectUnlockOrderView unlockOrderView = null;
        // Cached views are keyed by adDataSourceType, which is compared with catalogIndex below as
        // a chapter index. The unlock listener is set only on a newly created view.
        View orderView = findCachedOrderView(adItem.adDataSourceType);
        if(orderView instanceof DirectUnlockOrderView){
            unlockOrderView = (DirectUnlockOrderView)orderView;
        }
        if (unlockOrderView == null) {
            unlockOrderView = new DirectUnlockOrderView(getContext());
            unlockOrderView.setUnlockListener(clickFeeListener);
            if (PluginRely.isDebuggable()) {
                LOG.D("GZGZ_FEE", "获取UnlockOrderView: 新建view： " + adItem.adDataSourceType + "--当前章节是：" + catalogIndex);
            }
        } else {
            if (PluginRely.isDebuggable()) {
                LOG.D("GZGZ_FEE", "获取orderView: 复用view ： " + adItem.adDataSourceType + "--当前章节是：" + catalogIndex);
            }
        }
        // The order is set on every call, so a reused view always shows the latest order.
        unlockOrderView.setReadOrder(order);
        // Exposure is reported only for the current chapter
        if(catalogIndex == adItem.adDataSourceType){
            unlockOrderView.onExpose(getBookId(), catalogIndex);
        }
        // The theme is refreshed on each call, so a reused view follows background changes made
        // since it was cached.
        unlockOrderView.updateTheme(getBackgroundTag(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath()));
        // The view is detached from any old parent so the caller can add it to a new one without
        // an illegal-state error.
        ViewParent parent = unlockOrderView.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(unlockOrderView);
        }
        return unlockOrderView;
    }

    /**
     * Describes the state of both files of a rename; paths are included only before the rename.
     */
    private String describeRenameFiles(String from, String what, boolean isBefore) {
        StringBuilder sb = new StringBuilder();
        sb.append(isBefore?"Rename Before, ":"Rename After, ");
        // The file flags are read at call time, so a before call and an after call on the same
        // paths can differ.
        String fileZeroPath = from;
        File fileZero = new File(fileZeroPath);
        sb.append("fileZero=");
        if(isBefore)sb.append(fileZeroPath);
        sb.append(", isHidden=").append(fileZero.isHidden()).append(", exists=").append(fileZero.exists()).append(", canRead=").append(fileZero.canRead()).append(", canWrite=").append(fileZero.canWrite());
        String fileNewPath = what;
        File fileNew = new File(fileNewPath);
        sb.append(" ； fileNew=");
        if(isBefore)sb.append(fileNewPath);
        sb.append(", isHidden=").append(fileNew.isHidden()).append(", exists=").append(fileNew.exists()).append(", canRead=").append(fileNew.canRead()).append(", canWrite=").append(fileNew.canWrite());

        return sb.toString();
    }

    private String getPositionModeText() {
        // Returns the page-number label when show-position-by-page is on, otherwise the percentage
        // label.
        return ConfigMgr.getInstance().getReadConfig().mEnableShowPositionByPage ? "页码" : "百分比";
    }

    /**
     * 横竖屏 或者 横屏单双页
     * @return
     */
    private int getReadOrderViewType() {
        // Portrait always gives MODE_PORTRAIT, whatever the two-page setting; the two-page setting
        // matters only in landscape.
        boolean isTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
        if (!isLandscape()) {
            return ReadOrderView.MODE_PORTRAIT;
        }
        if (isTwoPage) {
            return ReadOrderView.MODE_MARGIN;
        }
        return ReadOrderView.MODE_LANDSCAPE;
    }

    private boolean isIdeaSwitchEnabled() {
        return SPHelper.getInstance().isIdeaSwitchOn();
    }

    private JNIAdItemLifeCycle createDetailAdItemLifeCycle() {
        // Logs the book name and a full stack trace on every call, showing which caller asked for
        // the detail-page item.
        LOG.I("city_open_book","引擎要详情页getDetailPageJNIAdItem,"+getBookName()+","+ Log.getStackTraceString(new Throwable()));
        JNIAdItemLifeCycle lifeCycle = new JNIAdItemLifeCycle();
        // Every item made here carries the same fixed adId of 1008.
        lifeCycle.adId = 1008;
        return lifeCycle;
    }

    private int getDefaultViewType() {
        // Passes false to getCurCatalogId and returns its result unchanged.
        return getCurCatalogId(false);
    }

    /**
     * 获取当前阅读的书的标识
     * @return
     */
    final String getBookIdentifier() {
        String key = "";
        // A key that passes isValidTimeStamp wins; otherwise the book ID is used as a string,
        // which requires book to be non-null.
        if (isValidTimeStamp(htmlFeeOrderKey)) {
            key = htmlFeeOrderKey;
        } else {
            key = "" + book.getBookItem().mBookID;
        }
        return key;
    }
}
