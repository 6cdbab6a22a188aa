/*
 * Coordinates the page views of a cartoon reader shown in one container, either a list view or a
 * view pager. It pushes zoom mode, zoomed flag and scale to the ZoomImageView inside each child
 * CartoonPageView, and marks which pages are on screen. It also sends page items to a background
 * HandlerThread, which refreshes each item's danmu state from the read config. attach must run
 * first: it creates the thread and handler once and schedules the first refresh and visibility
 * pass, while release frees adapter items and quits the thread. The static methods send or remove
 * fixed message codes on the app's current handler, in delayed and immediate pairs.
 */
package com.dj.guaman.scroll;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.dj.guaman.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.ui.CartoonPagerAdaper;
import com.torbedor.iReader.cartoon.ui.CartoonListAdapter;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.cartoon.view.ZoomImageView;
import com.torbedor.iReader.read.Config.ConfigMgr;

import java.util.List;

public class CartoonPageManager {
    /**
     * Length of the hide countdown in milliseconds, measured from mLastTime in hideAfterDelay.
     */
    public static final long AUTO_HIDE_DELAY = 5000;
    public static final int MODE_LIST = 2;
    public static final int MODE_PAGE = 1;
    public static final int NO_POSITION = -1;
    /**
     * The only message code that the background handler created in attach acts on; msg.obj carries
     * the page item.
     */
    private static final int MSG_LOAD_PAGE = 0x110;
    private ViewGroup mContainer;
    private CartoonPaintHead.PaintPageInfo mCurrentItem;
    private int mIndex;
    /**
     * Start of the hide countdown that hideAfterDelay measures against.
     */
    private long mLastTime;
    private com.torbedor.iReader.guide.BasePopupWindow mGuide;
    /**
     * Starts at 0, so a first setScale(0) changes nothing because setScale only acts when the
     * value differs.
     */
    private int mScale = 0;
    private boolean mZoomed;
    private int mZoomMode;
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    /**
     * 取消待发送的消息后，延迟重新发送
     */
    public static void scheduleDelayedShow() {
        // Clearing both pairs first keeps repeated calls from stacking duplicates; the second
        // message fires 200 ms after the first.
        cancelAll();
        APP.getCurrHandler().sendEmptyMessageDelayed(920027, ViewConfiguration.getLongPressTimeout());
        APP.getCurrHandler().sendEmptyMessageDelayed(920029, ViewConfiguration.getLongPressTimeout() + 200);
    }

    /**
     * 取消待发送的消息后，立即发送
     */
    public static void showNow() {
        cancelAll();
        APP.getCurrHandler().sendEmptyMessage(920028);
        APP.getCurrHandler().sendEmptyMessage(920030);
    }

    /**
     * 移除延迟发送的消息
     */
    public static void cancelDelayedShow() {
        APP.getCurrHandler().removeMessages(920027);
        APP.getCurrHandler().removeMessages(920029);
    }

    /**
     * 移除立即发送的消息
     */
    public static void cancelShow() {
        APP.getCurrHandler().removeMessages(920028);
        APP.getCurrHandler().removeMessages(920030);
    }

    /**
     * 移除全部消息
     */
    public static void cancelAll() {
        cancelDelayedShow();
        cancelShow();
    }

    /**
     * 应用显示模式，并更新所有显示出来的图片
     */
    public void applyZoom(int zoomMode, boolean zoomed) {
        // Unchanged values return at once, so no view is touched; attach's applyZoom(mZoomMode,
        // true) is a no-op when mZoomed is already true.
        if (mZoomMode == zoomMode && mZoomed == zoomed) {
            return;
        }
        mZoomMode = zoomMode;
        mZoomed = zoomed;

        // The new values are stored before this check, so they are kept even with no container
        // attached.
        if (mContainer == null) {
            return;
        }

        cancelDelayedShow();
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            if (mContainer.getChildAt(i) instanceof CartoonPageView) {
                ZoomImageView iv = (ZoomImageView) mContainer.getChildAt(i).findViewById(R.id.cartoon_viewpager_item_iv);
                if (iv != null) {
                    int state = mZoomMode;
                    // Any mode other than 0 or -1 turns zoom on; e.g. mode 1 with mZoomed false
                    // gives setZoomState(true, true).
                    boolean needZoom = state != 0 && state != -1;
                    iv.setZoomState(needZoom,!mZoomed);
                }
            }
        }
    }

    /**
     * 应用当前 mode，更新所有显示出来的 item
     */
    public void applyZoomMode(int zoomMode) {
        applyZoom(zoomMode, mZoomed);
    }


    /**
     * 更新视图
     *
     * @param isNeedRefreshWhenDanmu 为 false 时不更新
     */
    public void refreshItems(boolean isNeedRefreshWhenDanmu) {
        if (!isNeedRefreshWhenDanmu) {
            return;
        }
        // List mode queues one MSG_LOAD_PAGE per child, for adapter positions firstIndex to
        // firstIndex + childCount - 1, e.g. first visible 5 with 3 children gives items 5, 6 and
        // 7. mHandler is only created by attach.
        if (mContainer instanceof CartoonListView) {
            int firstIndex = ((CartoonListView) mContainer).getFirstVisiblePosition();
            int childCount = mContainer.getChildCount();
            for (int i = firstIndex; i < (firstIndex + childCount); i++) {
                Message msg = Message.obtain();
                msg.what = MSG_LOAD_PAGE;
                msg.obj = ((CartoonListView) mContainer).getAdapter() == null ? null : ((CartoonListView) mContainer).getAdapter().getItem(i);
                mHandler.sendMessage(msg);
            }
        } else if (mContainer instanceof CartoonViewPager) {
            // Pager mode refreshes only the held item at the adapter's current position, on the
            // calling thread.
            CartoonPagerAdaper adaper = (CartoonPagerAdaper) ((CartoonViewPager) mContainer).getCartoonAdapter();
            if (adaper != null) {
                adaper.refreshItem(mCurrentItem, adaper.getCurrentPosition());
            }
        }
    }

    /**
     * 延迟隐藏
     */
    public void hideAfterDelay(boolean needCompare) {
        if (needCompare) {
            // E.g. mLastTime 2000 ms ago leaves 3000 ms; 6000 ms ago gives a negative value, which
            // is clamped to 0.
            long timeLeft = AUTO_HIDE_DELAY - (System.currentTimeMillis() - mLastTime);
            hideAfter(timeLeft >= 0 ? timeLeft : 0);
        } else {
            hideAfter(0);
        }
    }

    /**
     * 获取 CartoonPaintHead.PaintPageInfo
     */
    public CartoonPaintHead.PaintPageInfo getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * 立即隐藏
     */
    public void hideNow() {
        hideAfter(0);
    }

    /**
     * 刷新所有视图
     */
    public void refreshVisiblePages() {
        if (mContainer != null) {
            // Runs on the UI thread after 300 ms: each CartoonPageView child is refreshed, then
            // the in-screen flags are recomputed for all current children.
            mContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mContainer.getChildCount(); i++) {
                        if (mContainer.getChildAt(i) instanceof CartoonPageView) {
                            ((CartoonPageView) mContainer.getChildAt(i)).refresh();
                        }
                    }
                    updateVisibleItems(mContainer.getChildCount());
                }
            }, 300);
        }
    }

    /**
     * 获取当前 zoomMode
     */
    public int getZoomMode() {
        return mZoomMode;
    }

    /**
     * 关闭进度框，并取消当前 item
     */
    public void dismissProgress() {
        // The held item is cancelled together with the app-wide progress dialog; nothing happens
        // to it when none is held.
        APP.cancelProgressDialog();
        if (mCurrentItem != null) {
            mCurrentItem.cancel();
        }
    }

    /**
     * 释放资源
     */
    public void release(CartoonListAdapter adapter, CartoonPagerAdaper pagerAdaper) {
        // Items from both adapters are released; a null adapter or null list counts as empty, and
        // null entries are skipped.
        if (adapter != null) {
            List<CartoonPaintHead.PaintPageInfo> list = adapter.getData();
            int size = list == null ? 0 : list.size();
            for (int i = 0; i < size; i++) {
                CartoonPaintHead.PaintPageInfo item = list.get(i);
                if (item != null) {
                    item.release();
                }
            }
        }
        if (pagerAdaper != null) {
            List<CartoonPaintHead.PaintPageInfo> list = pagerAdaper.getData();
            int size = list == null ? 0 : list.size();
            for (int i = 0; i < size; i++) {
                CartoonPaintHead.PaintPageInfo item = list.get(i);
                if (item != null) {
                    item.release();
                }
            }
        }
        // The handler and thread are cleared, so a later attach builds them again because it
        // checks mHandlerThread for null.
        if (mHandler != null) {
            mHandler.removeCallbacks(null);
            mHandler = null;
        }
        if(mHandlerThread!=null){
            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }

    /**
     * 绑定
     *
     */
    public void attach(ViewGroup container) {
        mContainer = container;
        // Repeated attach calls reuse the existing thread and handler and only swap the container.
        if(mHandlerThread==null){
            mHandlerThread = new HandlerThread("handler-thread");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // This runs on the background HandlerThread, not the UI thread. msg.obj holds
                    // the page item, taken from the adapter on the UI thread.
                    if (msg.what == MSG_LOAD_PAGE) {
                        // Any other obj, including the null queued when the list has no adapter,
                        // is ignored; the danmu flag is read at handling time.
                        if (msg.obj instanceof CartoonPaintHead.PaintPageInfo) {
                            CartoonPaintHead.PaintPageInfo paintPage = (CartoonPaintHead.PaintPageInfo) msg.obj;
                            paintPage.updateDanmu(ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened());
                        }
                    }
                    super.handleMessage(msg);
                }
            };
        }
        // Pages refresh after 300 ms, zoom applies now, and a second visibility pass follows after
        // 700 ms.
        refreshVisiblePages();
        applyZoom(mZoomMode, true);
        if (mContainer != null) {
            mContainer.postDelayed(new Runnable() {

                @Override
                public void run() {
                    updateVisibleItems(mContainer.getChildCount());
                }
            }, 700);
        }
    }

    /**
     * 切换持有item
     */
    public void setCurrentItem(CartoonPaintHead.PaintPageInfo item) {
        mCurrentItem = item;
    }

    /**
     * @param scale 放大倍数
     */
    public void setScale(int scale) {
        // With no container the new scale is dropped rather than stored, so setScale before attach
        // has no lasting effect.
        if (mContainer != null && mScale != scale) {
            mScale = scale;
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                if (mContainer.getChildAt(i) instanceof CartoonPageView) {
                    ZoomImageView iv = (ZoomImageView) mContainer.getChildAt(i).findViewById(R.id.cartoon_viewpager_item_iv);
                    if (iv != null) {
                        iv.setScale(mScale);
                    }
                }
            }
        }
    }

    /**
     * 以当前显示模式更新 zoomed 标志
     */
    public void setZoomFlag(boolean isZoomFlag) {
        applyZoom(mZoomMode, isZoomFlag);
    }

    public void setNote(String note) {
        // Forwards the note to the held item only; with no item held the call does nothing.
        if (mCurrentItem != null) {
            mCurrentItem.setNote(note);
        }
    }

    public void onLayout(final Activity activity, View container, final int animateDuration) {

    }

    public void hideAfter(long time) {

    }

    /**
     * 更新可见页面的状态
     */
    public void updateVisibleItems(int childCount) {
        // A page counts as on screen if its bottom (top plus content height) lies in (container
        // top, container bottom], its top lies in [container top, container bottom), or it spans
        // the whole container. E.g. container 0 to 1000 and page top -200 with height 500 gives
        // bottom 300, so it is on screen.
        if (mContainer != null && childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                CartoonPageView cartoonPageView = (CartoonPageView) mContainer.getChildAt(i);
                if (cartoonPageView != null) {
                    if (((cartoonPageView.getTop() + cartoonPageView.getContentHeight() > mContainer.getTop()) && (cartoonPageView.getTop() + cartoonPageView.getContentHeight() <= mContainer.getBottom())) ||
                            ((cartoonPageView.getTop() < mContainer.getBottom()) && (cartoonPageView.getTop() >= mContainer.getTop())) ||
                            ((cartoonPageView.getTop() <= mContainer.getTop()) && (cartoonPageView.getTop() + cartoonPageView.getContentHeight() >= mContainer.getBottom()))
                            ) {
                        cartoonPageView.setInScreen(true);
                        if (mContainer instanceof CartoonListView) {
                            // Danmu loading is queued only in list mode and only in zoom mode 0;
                            // the adapter position is the first visible position plus the child
                            // index.
                            if (((CartoonListView) mContainer).getAdapter()!=null && mZoomMode == 0) {
                                int firstIndex = ((CartoonListView) mContainer).getFirstVisiblePosition();
                                Message msg = Message.obtain();
                                msg.what = MSG_LOAD_PAGE;
                                msg.obj = ((CartoonListView) mContainer).getAdapter().getItem(firstIndex + i);
                                if (mHandler != null) {
                                    mHandler.sendMessage(msg);
                                }
                            }
                        }
                    } else {
                        // Pages outside the container are flagged off screen and queue no load
                        // message.
                        cartoonPageView.setInScreen(false);
                    }
                }
            }
        }
    }
}
