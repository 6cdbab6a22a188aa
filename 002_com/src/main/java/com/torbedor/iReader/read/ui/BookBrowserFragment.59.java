/*
 * Sends the reader's key presses and touch gestures to the layout engine held in layoutCore, and
 * holds small helper classes that react to text-to-speech, reading-timer, idea-loading, handler
 * and HTTP events. Touch input goes through TouchDetector: the guide overlay gets it first, then
 * the engine's pre-gesture hook, then GestureListener (which offers tap, scroll, fling and long
 * press to the engine), then the engine's post-gesture hook. Most static helpers hold the fragment
 * through a WeakReference and re-check it before each use, so a late callback does nothing once
 * the fragment has been collected. ExitRecommendListener fills recommendBook from a server
 * response, and ReadHandler pauses both reading timers when it receives its one message code.
 */
package com.torbedor.iReader.read.ui;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import com.dj.qinxian.bookshelf.BookshelfManager;
import com.dj.qinxian.callback.TtsController;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.View.box.NightShadowRelativeLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.APPInitConfig;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.manager.EndChapterRecommendedManager;
import com.torbedor.iReader.core.ebk3.Ebk3Controller;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.task.NewUsrGiftData;
import com.torbedor.iReader.read.task.dialog.ReadingExemptAdTimeDialogNew;
import com.torbedor.iReader.read.ui.bean.RecommendBookBean;
import com.torbedor.iReader.read.ui.bean.RecommendBookInfo;
import com.torbedor.iReader.read.ui.manager.RetentionPopManager;
import com.torbedor.iReader.task.gold.task.BookBrowserITimingProgress;
import com.torbedor.iReader.task.gold.view.BaseAnimProgressInterface;
import com.torbedor.iReader.task.ReadDuration;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {

    public LayoutCore layoutCore;
    private com.torbedor.iReader.read.ui.chap.ChapterController chapterController;

    public BookView bookView;
    public MainView mainView;

    private boolean hasPendingOpen;
    private GuideHelper guideManager;

    private ActionObservable.ActionReceiver actionReceiver;

    private boolean autoScrollPaused;

    /**
     * Starts at -1 until assigned elsewhere; ConfigChangeListener compares it against each loaded
     * id list to decide whether the engine must reapply its config.
     */
    int chapterIndex2 = -1;

    private FrameLayout adBannerLayout;
    /**
     * While true, GestureListener drops long presses before the engine sees them.
     */
    private boolean isAdPaused;

    private BaseAnimProgressInterface goldProgressView;

    /**
     * Both timers are paused together by ReadHandler; either may be null and is then skipped.
     */
    private ReadDuration readTimer;
    private ReadDuration altReadTimer;
    private NightShadowRelativeLayout bgLayout;
    private NewUsrGiftData giftData;
    private boolean adShowing;
    private TextView countText;
    private View dialogView;

    private ReadingExemptAdTimeDialogNew exemptAdTimeDialog;
    private final RetentionPopManager retentionPopManager;//留存弹窗管理类

    //章尾推荐相关
    private EndChapterRecommendedManager endChapterManager;
    /**
     * Replaced with a new bean by ExitRecommendListener each time a response has code 0 and a
     * body; it is left unchanged on error events or parse failures.
     */
    private RecommendBookBean recommendBook;
    private ShareCallback shareCallback;
    private List<Integer> chapterIdList;
    private boolean exitRecommendRequested;

    Runnable dismissRunnable;


    /**
     * Weakly holds the fragment so that a posted runnable does nothing if the fragment was
     * collected before it ran.
     */
    private static class StringTaskRunnable implements Runnable {

        public WeakReference<BookBrowserFragment> fragmentRef;
        public String text;

        public StringTaskRunnable(BookBrowserFragment fragment, String text) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.text = text;
        }

        @Override
        public void run() {
            BookBrowserFragment fragment = fragmentRef.get();

            if (fragment != null) {
                fragment.reportStartReading(text);
            }
        }
    }

    /**
     * Has no constructor, so fragmentRef must be assigned by whoever creates it before any
     * callback arrives.
     */
    private static class TtsCallback implements TtsController {
        public WeakReference<BookBrowserFragment> fragmentRef;

        @Override
        public void setVoice(final String startPos, final String endPos, final boolean firstTime) {
            // The check runs once on the calling thread and again inside the posted runnable,
            // because the fragment can be collected between posting and running.
            if (isFragmentGone()) {
                return;
            }

            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFragmentGone()) {
                        return;
                    }

                    // Marks are only drawn while the app is in the foreground; a background
                    // callback is simply dropped, not queued.
                    if (APP.sIsFontground) {

                        fragmentRef.get().layoutCore.addTTSMark(startPos, endPos, firstTime);

                        boolean startVisible = fragmentRef.get().layoutCore.isPositionInCurPage(startPos);
                        boolean endVisible = fragmentRef.get().layoutCore.isPositionInCurPage(endPos);

                        // The return-to-TTS view is shown if either end of the spoken range is on
                        // the current page; for example, a sentence starting on this page and
                        // ending on the next still counts as visible.
                        if (startVisible || endVisible) {
                            fragmentRef.get().updateReturnToTtsView(true);
                        }
                    }
                }
            });
        }

        @Override
        public void onStatusChanged(TTSStatus status) {
            if (isFragmentGone()) {
                return;
            }

            // Play shows the TTS views and Stop removes them; any other status leaves the views as
            // they are.
            switch (status) {
                case Play:
                    fragmentRef.get().showTtsViews();
                    break;
                case Stop:
                    fragmentRef.get().removeTtsViews();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void release() {
            if (isFragmentGone()) {
                return;
            }

            // The engine call comes first and the pending message is cancelled afterwards; both go
            // through the same weak reference, hence the single check above.
            fragmentRef.get().layoutCore.startTTS();

            fragmentRef.get().cancelPendingMessage451();
        }

    }

    /**
     * run unboxes bookId, so setBookId must be called before posting it or run throws
     * NullPointerException.
     */
    public static class OpenBookByIdRunnable implements Runnable {
        private Integer bookId;

        public void setBookId(Integer bookId) {
            this.bookId = bookId;
        }

        public Integer getBookId3() {
            return bookId;
        }

        @Override
        public void run() {
            BookOpener.openBook(DBAdapter.getInstance().queryBookID(getBookId3().intValue()));
        }
    }

    class KeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // While a window is showing, volume keys return false at once, so the engine never
            // sees them and the event is left unconsumed.
            if (mControl.hasShowWindow() && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                return false;
            } else {
                if (ConfigMgr.getInstance().getReadConfig().mEnableVolumeKey && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                    // Volume paging only triggers the ad check on key down; if no read ad is due,
                    // the bottom widget is refreshed and the ad page may be skipped before the key
                    // reaches the engine.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        boolean shouldShowReadAd = shouldShowReadAd(false);
                        if (!shouldShowReadAd) {
                            refreshBottomWidget();
                            shouldSkipAdPage();
                        }
                    }
                }
            }

            // Every key, including volume keys that passed the checks above, is converted to
            // engine codes; the engine's result decides whether Android treats the key as
            // consumed.
            int jniKeyCode = Util.getJNIKeyEventCode(event);
            int jniKeyAction = Util.getJNIKeyEventAction(event);

            boolean handleKey = layoutCore.onKey(jniKeyCode, jniKeyAction);
            if (handleKey) {
                LOG.APM_I(LOG.DJ_APM_SPECIAL, "引擎处理物理按键:" + event);
            } else {
                LOG.APM_I(LOG.DJ_APM_SPECIAL, "引擎未处理物理按键:" + event);
            }
            return handleKey;
        }
    }


    /**
     * Each callback offers the gesture to the engine first and returns true if the engine consumed
     * it; otherwise it falls back to the default listener. Null events are rejected with false (or
     * ignored for long press) before any coordinates are read.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (e == null) {
                return false;
            }

            if (layoutCore.onSingleTap((int) e.getX(), (int) e.getY())) {
                return true;
            }

            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 == null || e2 == null) {
                return false;
            }

            if (layoutCore.onScroll((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), distanceX, distanceY)) {
                return true;
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }

            if (layoutCore.onFliping((int) e1.getX(), (int) e1.getY(), (int) e2.getX(), (int) e2.getY(), velocityX,
                    velocityY)) {
                return true;
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (e == null) {
                return;
            }

            if (isAdPaused) {
                return;
            }


            // The default long-press handling runs only when the engine declines the press.
            if (!layoutCore.onLongPress((int) e.getX(), (int) e.getY())) {
                super.onLongPress(e);
            }
        }
    }

    /**
     * Must be built while the fragment is attached, since the constructor passes getActivity() to
     * GestureDetector.
     */
    class TouchDetector extends GestureDetector {
        public TouchDetector(OnGestureListener listener) {
            super(getActivity(), listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event == null) {
                return false;
            }

            // While the guide is showing, any touch only dismisses it and is consumed, so the
            // engine gets nothing from that event.
            if (guideManager != null && guideManager.isShowing()) {
                guideManager.dismiss();
                return true;
            }

            int action = Util.getJNIMotionEventAction(event);

            int x = (int) event.getX();
            int y = (int) event.getY();
            int anchorX = x;
            int anchorY = y;

            // x and y stay view-local while the anchor coordinates add bookView's translation; if
            // the two getTranslation calls return 30 and 0, a touch at (100, 200) gives an anchor
            // of (130, 200).
            if (Build.VERSION.SDK_INT >= 14) {
                anchorX += getTranslation(bookView, true);
                anchorY += getTranslation(bookView, false);
            }

            boolean handled = layoutCore.onTouchEventBeforeGST(x, y, anchorX, anchorY, action);
            if (handled) {
                return true;
            }

            // An exception from the gesture detector leaves handled false, so the event still
            // falls through to the post-gesture hook.
            try {
                handled = super.onTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (handled) {
                return true;
            }

            // Reached only when neither the pre-gesture hook nor the detector consumed the event;
            // the method then returns false whatever the engine does here.
            layoutCore.onTouchEventAfterGST(x, y, anchorX, anchorY, action);
            return false;
        }

    }

    /**
     * The success flag is ignored: the config is reapplied whenever the current chapterIndex2
     * appears in the loaded id list, which is autoboxed for the contains check.
     */
    static class ConfigChangeListener implements IdeaManager.IIdeaCallback {
        private WeakReference<BookBrowserFragment> fragmentRef;

        public ConfigChangeListener(BookBrowserFragment fragment) {
            this.fragmentRef = new WeakReference<BookBrowserFragment>(fragment);
        }

        @Override
        public void onIdsLoaded(boolean success, ArrayList<Integer> reqId) {
            if (fragmentRef == null || fragmentRef.get() == null || fragmentRef.get().layoutCore == null) {
                return;
            }

            if (reqId.contains(fragmentRef.get().chapterIndex2)) {
                fragmentRef.get().layoutCore.applyConfigChange();
            }
        }

    }


    /**
     * Handles a single message code; any other what value falls through and is ignored.
     */
    private class ReadHandler extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 当前页停留超时，暂停阅读计时
                case 210001:
                    if (readTimer != null) {
                        LOG.D(LOG.DJ_APM_READ_DURATION + "-[ReadDuration_txt]", "当前页25秒后调用了pause，当前计时暂停");
                        readTimer.pause();
                    }
                    if (altReadTimer != null) {
                        altReadTimer.pause();
                    }
                    break;
            }
        }
    }


    /**
     * Every callback first checks the weak reference and then the gold progress views, because the
     * timing source can report after the fragment or its views are gone.
     */
    private static class TimingProgressCallback implements BookBrowserITimingProgress {
        private WeakReference<BookBrowserFragment> fragmentRef;

        private TimingProgressCallback(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        private boolean isFragmentGone() {
            WeakReference<BookBrowserFragment> ref = fragmentRef;
            return ref == null || ref.get() == null;
        }

        @Override
        public void onCompleteAllTiming() {
            if (isFragmentGone()) {
                return;
            }
            // The fill is delayed by the view's animation length; the runnable checks both the
            // fragment and the view again, since either may be gone by the time it runs.
            if (fragmentRef.get().goldProgressView != null) {
                // 等当前进度动画结束后再补满进度
                fragmentRef.get().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFragmentGone()) {
                            return;
                        }
                        if (fragmentRef.get().goldProgressView != null) {
                            fragmentRef.get().goldProgressView.updateProgress(360);
                            fragmentRef.get().goldProgressView.updateRightCountTv();
                        }
                    }
                }, fragmentRef.get().goldProgressView.getAnimDuration());
            }
        }

        @Override
        public void onCompleteSingleTiming(String tip, int count) {
            if (isFragmentGone()) {
                return;
            }
            // The tip text is set before the completion animation starts; completeAnimView is
            // optional and is made visible and played only when present.
            if (fragmentRef.get().goldProgressView != null) {
                fragmentRef.get().goldProgressView.setAnimTipStr(tip);
                if (fragmentRef.get().completeAnimView != null) {
                    fragmentRef.get().completeAnimView.setVisibility(View.VISIBLE);
                    fragmentRef.get().completeAnimView.playAnimation();
                }
                fragmentRef.get().goldProgressView.startCompleteSingleTaskAnim();
            }
        }

        @Override
        public void onProgressChange(int progress) {
            if (isFragmentGone()) {
                return;
            }
            if (fragmentRef.get().goldProgressView != null) {
                fragmentRef.get().goldProgressView.updateProgress(progress);
            }
        }

        @Override
        public void onStartSingleTask(int count) {
            if (isFragmentGone()) {
                return;
            }
            // Visibility follows APPInitConfig.isGoldSwitch(), so with the switch off the layout
            // is hidden even though the tip count is still updated.
            if (fragmentRef.get().goldProgressLayout != null) {
                fragmentRef.get().goldProgressView.setCurTipCount(count);
                fragmentRef.get().goldProgressLayout.setVisibility(APPInitConfig.isGoldSwitch() ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onStartTiming() {
            if (isFragmentGone()) {
                return;
            }
            if (fragmentRef.get().goldProgressLayout != null) {
                fragmentRef.get().goldProgressLayout.setVisibility(APPInitConfig.isGoldSwitch() ? View.VISIBLE : View.GONE);
            }
        }
    }


    /**
     * Key names shared by JSON messages; each constant is used as a plain string key.
     */
    class JsBridgeKeys {
        static final String KEY_CALLBACK = "callback";
        static final String KEY_BEFORE_CLOSE = "before_close";
        static final String KEY_LOCATION = "location";
        static final String KEY_DATA = "data";
    }

    class ExitDialogCancelListener implements APP.OnDialogEventListener {

        @Override
        public void onCancel(Object tag) {
            // Cancelling the exit dialog shows toast type 2 and then leaves reading.
            showToast(2);
            exitReading();
        }

    }


    class ReadCancelListener implements APP.OnDialogEventListener {
        @Override
        public void onCancel(Object tag) {
            // The dialog tag must be the String key of the download, since it is cast before
            // cancelDownload; the engine is then told that the chapter download did not finish.
            Ebk3Controller.getInstance().cancelDownload((String) tag);
            layoutCore.onStopAutoScroll();
            layoutCore.notifyDownLoadChapFinish(false);
        }

    }


    /**
     * hasBrightnessField must succeed before setButtonBrightness has any effect; until then the
     * setter returns without doing anything.
     */
    static class BrightnessReflector {
        private static Field buttonBrightnessField;

        static void setButtonBrightness(WindowManager.LayoutParams lp, float v) {
            if (buttonBrightnessField == null) {
                return;
            }

            // Reflection errors are printed and swallowed, leaving the layout params unchanged.
            try {
                buttonBrightnessField.setFloat(lp, v);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        static boolean hasBrightnessField() {
            if (buttonBrightnessField != null) {
                return true;
            }

            // The field is looked up by name through reflection and cached; on failure it stays
            // null, so a later call tries the lookup again.
            try {
                Class<?> clazz = Class.forName("android.view.WindowManager$LayoutParams");
                buttonBrightnessField = clazz.getField("buttonBrightness");
                return true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * setIndex must be called before the runnable is posted; otherwise handlePendingIndex receives
     * the default 0.
     */
    public class IndexRunnable implements Runnable {
        private int index;

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            handlePendingIndex(index);
        }
    }

    public static class ExitRecommendListener implements OnHttpEventListener {
        private WeakReference<BookBrowserFragment> fragmentRef;

        private ExitRecommendListener(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onHttpEvent(AbsHttpChannel channel, int eventType, Object data) {
            BookBrowserFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Event 0 is logged as an error, event 5 with a String payload is parsed, and every
            // other event is ignored.
            if (eventType != 0) {
                if (eventType == 5 && data instanceof String) {
                    try {
                        JSONObject json = new JSONObject((String) data);
                        int code = json.optInt("code");
                        fragment.logExitRecommend(json.toString());
                        // Only code 0 with a body builds a new bean; for example,
                        // {"code":0,"body":{"isRecommend":true,"recommendList":[]}} sets
                        // isRecommend true and leaves recommendList unset because the array is
                        // empty.
                        if (code == 0) {
                            JSONObject body = json.optJSONObject("body");
                            if (body != null) {
                                fragment.recommendBook = new RecommendBookBean();
                                fragment.recommendBook.isRecommend = body.optBoolean("isRecommend");
                                JSONArray list = body.optJSONArray("recommendList");
                                if (list != null && list.length() > 0) {
                                    fragment.recommendBook.recommendList = new ArrayList<>();
                                    // Missing fields in an item fall back to the opt* defaults
                                    // rather than throwing; any exception in the whole parse is
                                    // logged, and items already added stay in the list.
                                    for (int index = 0; index < list.length(); index++) {
                                        JSONObject item = list.optJSONObject(index);
                                        RecommendBookInfo info = new RecommendBookInfo();
                                        info.setId(item.optString("id"));
                                        info.setBookName(item.optString("bookName"));
                                        info.setBookRating((float) item.optDouble("bookRating"));
                                        info.setPicUrl(item.optString("picUrl"));
                                        info.setUrl(item.optString("url"));
                                        fragment.recommendBook.recommendList.add(info);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        fragment.logExitRecommend(e.toString());
                    }
                }
            } else {
                fragment.logExitRecommend(" requestExitRecommendBook  HTTP.EVENT_ON_ERROR ");
            }
        }
    }

    /**
     * Holds only a weak reference, so a pending bookshelf callback does not keep the fragment
     * alive.
     */
    private static class ShareCallback implements BookshelfManager.BookshelfCallback {

        private WeakReference<BookBrowserFragment> fragmentRef;

        public ShareCallback(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<BookBrowserFragment>(fragment);
        }


    }


}
