/*
 * Hosts the reading screen as a fragment. It holds the open book, its views and its config
 * objects, opens the brightness and eye-protection windows over the page, and reports reading,
 * click, ad-display and engine-failure events to analytics. Both brightness windows read the day
 * or night values from the shared read config, then sync the general config's night flag and read
 * style before use. The app-life callback, read view, page-ad map and observers are dropped
 * together in releaseViews, after which those fields are null.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.collection.ArrayMap;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;
import com.dj.qinxian.permission.PermissionUtils;
import com.dj.qinxian.permission.PermissionUtils.PermissionCallback;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.PageEventReporter;
import com.torbedor.iReader.adThird.SensorsTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ApplicationLifeManager;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.OnApplicationLifeCallback;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.chap.ChapterController;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Monitor;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.TimeChallengeView;
import com.torbedor.iReader.ui.view.ReadView;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadBright;
import com.torbedor.iReader.ui.window.WindowReadBrightNew;
import com.torbedor.iReader.widget.BottomWidget;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the font-switch observer, the JNI event and token callbacks and the read-browser
 * callback, so the fragment itself is the listener object for each of these interfaces.
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, ReadBrowserCallback {
    
    private ReadView readView;

    public BookView bookView;

    public AbsBook book;

    private FrameLayout contentFrame;

    private FrameLayout bottomBarContainer;

    private PendingTaskManager galleryManager2;

    private ChapterController chapterController;

    public ConfigChanger configChanger;

    /**
     * Sent as the book id in the engine-failure reports.
     */
    String bookId2;

    private String extraInfo;

    private MotionEvent lastTouchEvent = null;

    /**
     * Starts empty and is sent as book_type when a brightness change is reported.
     */
    public String bookType2 = "";

    private TimeChallengeView timeChallengeView;

    ReadMenu_Bar readMenuBar;

    public BottomWidget bottomWidget;

    private boolean isLoaded;

    private PermissionCallback permissionCallback;

    private com.torbedor.iReader.ui.view.RatingBar2.RatingBarListener ratingBarListener;

    private volatile boolean stopped;

    /**
     * Removed from ApplicationLifeManager and set to null in releaseViews.
     */
    private OnApplicationLifeCallback applicationLifeCallback;

    /**
     * The views are held only weakly, so this map does not keep them alive. releaseViews clears
     * the map and sets it to null, so any later reader must check for null.
     */
    private SparseArray<WeakReference<OrderView>> pageAdListeners;

    /**
     * Builds one text from the failure code and the optional message and detail, with no separator
     * between parts. For example, ret 3 with message "x" gives the prefix, then
     * "reason:3meesage:x". The same text goes to the APM log, the monitor and the task-result
     * event.
     */
    private void reportOpenBookError(int ret, String message , String detailMsg) {

        StringBuilder sb = new StringBuilder();
        String engineName = "引擎打开书失败:";
        sb.append(engineName + "reason:" + ret);
        if(!TextUtils.isEmpty(message)){
            sb.append("meesage:" + message);
        }

        if(!TextUtils.isEmpty(detailMsg)){
            sb.append("detailMsg:" + detailMsg);
        }

        // The extra registration event is sent only for the toufang source. A caller can suppress
        // it by passing "ignoreTFEngineFail" as the message.
        if (isToufangSource() && !"ignoreTFEngineFail".equals(message)) {
            String sid = "task_toufang_engineiniti_req";

            Map<String, String> britishWebPhoneMap = new HashMap<String, String>();
            britishWebPhoneMap.put("other_msg", String.valueOf(ret));

            // is_download_book is "true" only when GET_CHAPTER_TIME is positive. Zero or a
            // negative value gives "false".
            if (IreaderApplication.GET_CHAPTER_TIME > 0) {
                britishWebPhoneMap.put("is_download_book", "true");
            } else {
                britishWebPhoneMap.put("is_download_book", "false");
            }
            // Concatenating with "" turns a null bookId2 into the text "null" rather than
            // throwing.
            SensorsTrackHelper.trackRegisterWithMap(sid, 6, "fail", "eng4", "" + bookId2 , britishWebPhoneMap);
        }

        String engineError = "引擎解析异常";
        LOG.APM_I(LOG.DJ_APM_OPEN_BOOK, ("引擎开书失败-" + sb.toString()));
        Monitor.apmOpenBookError(engineError, ("引擎开书失败-" + sb.toString()), new Throwable(engineError));
        SensorsTrackHelper.trackTaskResult(100,6,"fail",sb.toString(),bookId2,-1);
    }

    /**
     * The shared read stats are filled first, then the click fields are added on top. A
     * JSONException drops the whole event silently.
     */
    final void reportItemClick(String pos, String name) {
        try {
            JSONObject obj = new JSONObject();
            fillReadStats(obj);
            obj.put("position", pos);
            obj.put("item_id", getBookIdText());
            obj.put("item_type", "button");
            obj.put("item_name", name);
            MineRely.sensorsTrack("v3_click_Item", obj);//神策埋点
        } catch (JSONException e) {
        }
    }

    private void reportFinishReading() {
        try {
            JSONObject obj = new JSONObject();
            fillReadStats(obj);
            obj.put("added_to_bookstore", this.isAddedToBookShelf());
            // main_status is one of two fixed labels, chosen by isBookCompleted.
            obj.put("main_status", this.isBookCompleted() ? "已完结" : "连载中");
            MineRely.sensorsTrack("v3_finish_reading", obj);//神策埋点
        } catch (JSONException e) {
        }
    }

    private void reportChapAdShow(final String adPos) {
        LOG.D("chapad2", "reportChapAdShowEvent mBook: " + book + " adId: " + adPos);
        // Without a book or book item, only the first debug line is written and no event is sent.
        if (book != null && book.getBookItem() != null) {
            String bookID = "" +book.getBookItem().mBookID;
            String name = book.getBookItem().mName;
            Map<String, String> map = new ArrayMap<>();
            map.put("page_type", "reading");
            map.put("page_name", name);
            map.put("page_key", bookID);
            map.put("cli_res_type", "show");
            map.put("block_type", "ad");
            map.put("block_id", adPos);
            BEvent.showEvent(map, true, null);
            LOG.D("chapad2", "reportChapAdShowEvent done, bookId: " + bookID + " bookName: " + name + " adId: " + adPos);
        }
    }

    private void checkPermission() {
        String[] permissions = new String[]{"android.permission.READ_PHONE_STATE"};
        boolean isPermissionGranted = PermissionUtils.isPermissionGranted("android.permission.READ_PHONE_STATE");
        // The prompt appears only when the permission is missing, the retry interval stored under
        // that key allows asking again, the privacy agreement was accepted, and the SDK is at most
        // Android P.
        if (!isPermissionGranted && PermissionUtils.shouldRequestAgain("disagree_phone_state_time")
                && PrivacyDialogHelper.isUserAgreed()
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            PageEventReporter.reportPopupShow();
            // The request time is saved before the dialog opens, so the interval counts from this
            // prompt whatever the user picks.
            PermissionUtils.saveRequestTime("disagree_phone_state_time");
            PermissionUtils.showAnnounceIn(contentFrame, this.getString(com.dj.qinxian.R.string.request_phone_state_tip));
            PermissionUtils.showPermissionTipDialog(permissions,new Runnable() {
                @Override
                public void run() {
                    // The grant result goes to permissionCallback, which must already be set when
                    // the dialog's button runs.
                    PermissionUtils.requestWithCallback(permissions, 0, permissionCallback);
                }
            });
        } else if (PermissionUtils.announceView != null) {
            PermissionUtils.dismissAnnounce();
            PageEventReporter.reportUserAgreementClick(isPermissionGranted);
        }
    }


    private void initAd() {
        // The proxy is set up before the theme is pushed and before any of the ad loads.
        initAdProxy();
        MineRely.onReadPageThemeChange(ConfigMgr.getInstance().getReadConfig().mRead_Theme.primaryStyle, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.secondaryStyle);
        loadPageOpenAd();
        loadCustomReadPageAd();
        loadWelfareDialogAd();
        loadChapterEndRewardAd();
        loadCvrTaskAd();
        loadChapterEndAd();
    }

    /**
     * Needs bottomBarContainer and a context. The widget fills the container's size, anchored to
     * the bottom, and gets the rating listener after it is attached.
     */
    private void initTips() {
        this.bottomWidget = new BottomWidget(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.BOTTOM;
        bottomWidget.attachTo(bottomBarContainer, lp);
        bottomWidget.setRatingBarListener(ratingBarListener);
    }


    /**
     * Prepares a brightness window without showing it. Unlike showBrightnessWindow, a click here
     * toggles eye protection and a long click opens its settings.
     */
    private void setupReadBrightWindow(WindowReadBright window) {
        window.isImmersive = isImmersiveMode();
        window.setListenerWindowStatus(new ListenerWindowStatus() {
            public void onOpened(int windowId) {
            }

            public void onClosed(int windowId) {
                // Closing the window hides the navigation bar again.
                SystemBarUtil.closeNavigationBar(getActivity());
            }
        });
        boolean hasChanged = false;
        float ratio = 0.0F;
        // Night mode keeps its own auto flag and brightness. The ratio is scaled to a whole number
        // by truncation, so 0.555 becomes 55 and 0.6 becomes 60.
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            hasChanged = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            ratio = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            hasChanged = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            ratio = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        window.init(100, 10, (int) (ratio * 100F), 1, hasChanged);
        // The general config's night flag follows the theme name prefix. The read style is
        // recorded only in day mode.
        boolean needSwitchNightMode = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
        ConfigMgr.getInstance().getGeneralConfig().changeNight(needSwitchNightMode);
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ArrayMap<String, String> map = new ArrayMap();
                // tg is taken before the toggle: "1" when protection is currently off, "0" when it
                // is on.
                String protectCode = "1";
                if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                    protectCode = "0";
                }
                map.put("tg", protectCode);
                map.put("pos", "2");
                BEvent.event("mu05080101", map);

                // The check below re-reads mProtectEyes after the toggle call, so the icon and
                // colour show whatever value the config holds afterwards.
                Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
                if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                    window.setEyeProctectBg(com.dj.qinxian.R.drawable.menu_eyes_icon2, "#888bb900");
                } else {
                    window.setEyeProctectBg(com.dj.qinxian.R.drawable.menu_eyes_icon1, "#666666");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        window.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Closes this window by its id before opening the settings screen with a slide-in
                // transition. Returning false leaves the long press unconsumed.
                mControl.dissmiss(window.getId());
                Intent intent = new Intent(getActivity(), ActivitySettingProtectEyes.class);
                APP.startActivity(intent);
                Util.overridePendingTransition(getActivity(), com.dj.qinxian.R.anim.push_left_in, com.dj.qinxian.R.anim.push_left_out);
                return false;
            }
        });
    }

    /**
     * 把章节号追加到逗号分隔的id串后面，已包含时原样返回
     *
     * @param newAdId 逗号分隔的id串
     * @return id string
     */
    private String appendIfAbsent(String newAdId) {
        // Uses the book's chapter count as text. With count 12, an empty input gives "12", "3,7"
        // gives "3,7,12", and an input already containing "12" is returned unchanged.
        String chapIndex = String.valueOf(getBookChapterCount());
        String result;
        if (TextUtils.isEmpty(newAdId)) {
            result = chapIndex;
        } else if (!newAdId.contains(chapIndex)){
            result = newAdId + "," + chapIndex;
        } else {
            result = newAdId;
        }

        return result;
    }


    // 亮度调节
    private AbsWindow bottomWindowA;
    /**
     * Read by the close listener. When true, one change_brightness event is sent and the flag is
     * reset, so each open-close cycle reports at most once.
     */
    boolean brightnessChanged = false;

    /**
     * Creates a new window on every call and keeps it in bottomWindowA until it closes. Apart from
     * the extra final init argument, its setup matches setupReadBrightWindow.
     */
    private void showBrightnessWindow() {
        bottomWindowA = new WindowReadBrightNew(getActivity());
        final WindowReadBrightNew window = (WindowReadBrightNew) bottomWindowA;
        window.isImmersive = isImmersiveMode();

        window.setListenerWindowStatus(new ListenerWindowStatus() {
            public void onOpened(int windowId) {
            }

            public void onClosed(int windowId) {
                SystemBarUtil.closeNavigationBar(getActivity());

                if (brightnessChanged) {
                    brightnessChanged = false;
                    Map<String, String> map = new ArrayMap<>();
                    map.put("bar", "mutil");
                    map.put("page_type", "reading");
                    map.put("cli_res_type", "change_brightness");
                    map.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                    map.put("book_type", bookType2);
                    BEvent.clickEvent(map, true, null);
                }

                // Clearing the field on close means it holds a window only while one is open.
                bottomWindowA = null;
            }
        });
        boolean hasChanged = false;
        float ratio = 0.0F;

        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            hasChanged = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            ratio = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            hasChanged = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            ratio = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        window.init(100, 10, (int) (ratio * 100F), 1, hasChanged, true);

        boolean needSwitchNightMode = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
        ConfigMgr.getInstance().getGeneralConfig().changeNight(needSwitchNightMode);
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        }
        // Shown through mControl under a fixed id, after the config sync above has finished.
        mControl.show(900000001, window);
    }


    private void releaseViews() 
    {
        // Each guarded step sets its field to null, so a second call skips those steps.
        // timeChallengeView is released but kept, and releaseObservers runs on every call.
        if (applicationLifeCallback != null) {
            ApplicationLifeManager.getInstance().removeOnApplicationLifeCallback(applicationLifeCallback);
            this.applicationLifeCallback = null;
        }
        if (this.readView != null) {
            this.readView = null;
        }

        if (pageAdListeners != null) {
            pageAdListeners.clear();
            pageAdListeners = null;
        }

        if (timeChallengeView != null){
            timeChallengeView.release();
        }
        releaseObservers();
    }

    /**
     * 显示顶部菜单-->更多按钮红点提示引导
     */
    final void showMoreMenuHint() {
        // When the skip check passes, readMenuBar must be non-null for the hint to show.
        if (shouldSkipMoreHint()) {
            return;
        }
        LOG.D("GiftRewardsManager", "显示顶部菜单-->更多按钮红点提示引导");
        readMenuBar.showMoreHint(true);
    }


}
