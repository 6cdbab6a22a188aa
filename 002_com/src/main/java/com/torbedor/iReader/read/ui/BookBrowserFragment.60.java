/*
 * The reading screen's fragment, which connects the layout engine to screenshot sharing and
 * read-time tracking. Its two nested callbacks hold the fragment only through weak references, so
 * they can outlive it without keeping it alive. ShareCallback takes the current page's text,
 * without images, shares it and records a click event. ReadTimerCallback runs the duration timers.
 * On start it schedules a delayed message toward the next reporting threshold. On pause it cancels
 * that message and flushes the timers. On each update it adds the slot's time to the running
 * totals.
 */
package com.torbedor.iReader.read.ui;

import android.util.SparseArray;

import com.dj.qinxian.screenshot.ScreenshotMonitor;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.task.ReadDurationListener;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.ReadView;
import java.lang.ref.WeakReference;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    private ChapterController chapterController;
    /**
     * The share callback reads page text through this field as a UICore, so it must be set before
     * a share can do anything.
     */
    public LayoutCore layoutCore;
    /**
     * Sent as the from_page value in the share tracking event.
     */
    public String fromPage;
    private List<Integer> adIdList;
    private ActionObservable.ActionReceiver actionReceiver;
    private SparseArray<ReadView> chapterFooterViews;

    private static class ShareCallback implements ScreenshotMonitor.BookshelfCallback {
        private WeakReference<BookBrowserFragment> fragmentRef;

        @Override
        public void onShareContent(String bookName) {
            // A share is ignored while a global dialog is showing or in a multi-package build,
            // before the fragment is even looked up.
            if (MineRely.isMultiPackage() || GlobalFieldRely.isShowingGlobalDialog) {
                return;
            }
            if (fragmentRef == null) {
                return;
            }
            BookBrowserFragment fragment = fragmentRef.get();
            // Sharing needs a positive book id, a finished load and a resumed fragment, so a
            // screenshot taken during loading or in the background is dropped.
            if (fragment == null || fragment.getBookId4() <= 0 || fragment.isLoading() || !fragment.mIsOnResume) {
                return;
            }
            UICore uiCore = fragment.layoutCore;
            if (uiCore == null) {
                return;
            }
            String s = uiCore.getCurtPageContentNoImage();
            fragment.shareBookText(s);
            // The tracking event is built only after the text has been handed to shareBookText, so
            // a JSON failure cannot block the share itself.
            try {
                JSONObject jo = new JSONObject();
                jo.put("from_page", fragment.fromPage);
                jo.put("page", fragment.getFragmentScreenName());
                jo.put("block", "item");
                jo.put("position", "截图分享");
                jo.put("content", "分享");
                jo.put("item_id", fragment.getBookIdText());
                MineRely.sensorsTrack("click_Item", jo);
            } catch (JSONException e) {
            }
        }
    }

    private static class ReadTimerCallback implements ReadDurationListener {
        private WeakReference<BookBrowserFragment> fragmentRef;

        /**
         * The weak reference lets the duration listener be kept elsewhere without pinning a
         * destroyed fragment.
         */
        public ReadTimerCallback(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        private boolean isFragmentAlive() {
            return (BookBrowserFragment) fragmentRef.get() != null;
        }

        @Override
        public void onStart() {

            if (isFragmentAlive()) {


                if (null != fragmentRef.get().readTimer) {
                    fragmentRef.get().tryStartReadAndTtsListenDuration();
                    long nDelayDuration = fragmentRef.get().readTimer.getReportedDuration();
                    // Any pending message is removed before a new one is sent, so each start
                    // leaves at most one scheduled report.
                    APP.removeMessage(210003);
                    // The delay aims at the nearer threshold. With 20000 reported it is 35000 -
                    // 20000 = 15000, and with 50000 it is 65000 - 50000 = 15000. From 65000 on,
                    // nothing is scheduled and real-time reporting is switched off.
                    if (nDelayDuration < 65000L) {
                        //没有达到阈值，设置延迟任务
                        fragmentRef.get().readTimer.setRealTime(true);
                        APP.sendEmptyMessage(210003, nDelayDuration < 35000L ? 35000L - nDelayDuration : 65000L - nDelayDuration);
                    } else {
                        //达到阈值，关闭实时上报
                        fragmentRef.get().readTimer.setRealTime(false);
                    }
                }
                if (fragmentRef.get().readTaskProxy != null) {
                    fragmentRef.get().readTaskProxy.startReadTask();
                }
            }
        }

        @Override
        public void onPause() {
            if (isFragmentAlive()) {
                if (null != fragmentRef.get().readTimer) {
                    // The message is cancelled only up to 65000, which matches the range where
                    // onStart scheduled one. The timer is still flushed with onEvent in every
                    // case.
                    if (fragmentRef.get().readTimer.getReportedDuration() <= 65000L) {
                        APP.removeMessage(210003);
                    }
                    fragmentRef.get().readTimer.onEvent();
                }
                if (fragmentRef.get().readTaskProxy != null) {
                    fragmentRef.get().readTaskProxy.pauseReadTask();
                }
                // The alternate timer is paused before its event fires, so the flushed value does
                // not keep growing.
                if (fragmentRef.get().altReadTimer != null) {
                    fragmentRef.get().altReadTimer.pause();
                    fragmentRef.get().altReadTimer.onEvent();
                }
            }
        }

        @Override
        public void onReadDurationUpdate(long duration) {
            LOG.APM_I(LOG.DJ_APM_READ_DURATION," onTimeSlotFinish: " + duration);

            if (isFragmentAlive()) {
                fragmentRef.get().loadExemptAdTimeInfo();
                // readDuration keeps a running total since the book was opened, and
                // pendingRecordTime keeps one since the current start. Both grow by the same slot
                // length.
                fragmentRef.get().readDuration += duration;
                fragmentRef.get().pendingRecordTime += duration;
                LOG.D("ReadDuration_txt", "本次打开书累计阅读时间：" + fragmentRef.get().readDuration + " 本次执行开始阅读后阅读时间累计：" + fragmentRef.get().pendingRecordTime);
                // 未达到65s下限时，移除延迟上报的消息
                if (fragmentRef.get().readDuration <= 65000L) {
                    LOG.W("ReadDuration_txt", "计时此时未进行，移除延迟执行实时上报的消息");
                    APP.removeMessage(210003);
                }
            }
        }
    }
}
