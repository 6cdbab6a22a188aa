package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.dj.qinxian.R;
import com.dj.qinxian.alarm.AlarmLooper;
import com.dj.qinxian.alarm.ChapterAlarmTask;
import com.dj.qinxian.push.PushConfig;
import com.obbezo.devicehelper.cnoaid.ErrorCallback;
import com.tencent.mmkv.MMKV;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.msg.channel.MsgReporter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Splash.SplashManager;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.adThird.AdSensorsTracker;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.adThird.UmengHelper;
import com.torbedor.iReader.adThird.UserProfileHelper;
import com.torbedor.iReader.app.oaid.OAIDHelper;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.manager.ExemptAdTimeManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.service.NotificationForegroundService;
import com.torbedor.iReader.service.NotificationService;
import com.torbedor.iReader.service.ScreenFilterService;
import com.torbedor.iReader.service.SyncIntentService;
import com.torbedor.iReader.office.OfficeManager;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.read.TtsNew.floatView.FloatWindowHelper;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.tools.LOG;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;

import com.volcengine.mobsecBiz.metasec.ml.SecConfig;
import com.volcengine.mobsecBiz.metasec.ml.SecurityBridge;

import java.util.List;

/**
 * The application: the app's handler on the main thread, the stage times of the start and of
 * opening a book, and the activity tracking behind APP.getCurrActivity, APP.sIsFontground and
 * APP.backgroundTime (see ApplicationLifeManager).
 */
public class IreaderApplication extends Application {
    /** Time the application was attached, in ms; the start of every launch stage. */
    public static long APPLICATION_ATTACH_TIME;
    /** Time the chapter of a book opened from a campaign was fetched; 0 while none was. */
    public static long GET_CHAPTER_TIME;
    /** Time the book was handed to the engine to open. */
    public static long OPEN_BOOK_TIME;
    /** Time the engine opened the book. */
    public static long ENGINE_SUCCESS_TIME;
    /** Time the open book was reported. */
    public static long REPORT_TIME;
    /** Whether this process is the app's main process (not a service or SDK process). */
    public static boolean isMainProcess = true;

    /** The anti-fraud SDK's environment. */
    public static final String ANTI_FRAUD_ENV = "ireader";

    private static IreaderApplication sInstance;
    private Handler mHandler;
    private boolean mConsentStarted;

    public static IreaderApplication getInstance() {
        return sInstance;
    }

    public static long getApplicationAttachTime() {
        return APPLICATION_ATTACH_TIME;
    }

    public static long getChapterTime() {
        return GET_CHAPTER_TIME;
    }

    public static long getOpenBookTime() {
        return OPEN_BOOK_TIME;
    }

    public static long getEngineSucessTime() {
        return ENGINE_SUCCESS_TIME;
    }

    public static long getReportTime() {
        return REPORT_TIME;
    }

    public static boolean isUIThread(Thread thread) {
        return thread == Looper.getMainLooper().getThread();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        APPLICATION_ATTACH_TIME = System.currentTimeMillis();
        sInstance = this;
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        isMainProcess = getPackageName().equals(currentProcessName());
        APP.isScreenPortrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        ApplicationLifeManager.getInstance().attach(this);
        OfficeManager.init(null, this);
        MMKV.initialize(this);
        if (isMainProcess) {
            SPHelper.getInstance().setLong("sp_key_code_start_time", APPLICATION_ATTACH_TIME);
            startPlatformServices();
            TaskMgr.getInstance().init(this);
            // the listening ball over every screen but the reader and the player, which show their own controls
            FloatWindowHelper.FloatConfig floatConfig = new FloatWindowHelper.FloatConfig()
                    .setActivityClasses(Activity_BookBrowser_TXT.class, ClubPlayerActivity.class);
            floatConfig.build();
            FloatWindowHelper.getInstance().setConfig(floatConfig);
            // each 15 minutes the followed books are checked for new chapters
            AlarmLooper.getInstance().addListener(new ChapterAlarmTask());
            AlarmLooper.getInstance().scheduleAlarm();
        }
    }

    /**
     * The local reminders' service, what is queued shows after its delayed start; the daily sync
     * of the books' extra info; what the user's consent allows (onConsent); while the app is in
     * the background the eye-protection filter hides and the book read last shows on the
     * notification bar; the ad-free reading time hears the reader and the player.
     */
    private void startPlatformServices() {
        ExemptAdTimeManager.getInstance().registerReceiver();
        ApplicationLifeManager.getInstance().addOnApplicationLifeCallback(new OnApplicationLifeCallback() {
            @Override
            public void onApplicationForground() {
                ScreenFilterService.updateFilter(IreaderApplication.this, true);
                NotificationForegroundService.hideNotification(IreaderApplication.this);
            }

            @Override
            public void onApplicationBackgroud() {
                ScreenFilterService.updateFilter(IreaderApplication.this, false);
                showLastBookNotification();
            }
        });
        try {
            startService(new Intent(this, NotificationService.class));
            startService(new Intent(this, SyncIntentService.class));
        } catch (RuntimeException e) {
            LOG.e(e);
        }
        try {
            if (MineRely.isAllowPrivacyAndAgreement() && PrivacyDialogHelper.isNetWarnAccepted()) {
                onConsent();
            }
            mHandler.post(() -> sendBroadcast(new Intent(NotificationService.ACTION_NOTIFY_START).setPackage(getPackageName())));
        } catch (RuntimeException e) {
            LOG.e(e);
        }
    }

    /** The book read last stays on the notification bar while the app is away; a tap comes back. */
    private void showLastBookNotification() {
        Activity screen = APP.getCurrActivity();
        BookItem book = null;
        try (Cursor c = DBAdapter.getInstance().queryBooks(null, "readlasttime desc", null)) {
            if (c != null && c.moveToFirst()) {
                book = DBAdapter.readBook(c);
            }
        } catch (RuntimeException e) {
            LOG.e(e);
        }
        if (screen == null || book == null) {
            return;
        }
        NotificationForegroundService.show(screen, NotificationForegroundService.CHANNEL_TYPE, book.mBookID, book.mName,
                getString(R.string.notification_continue_message), book.mBookID > 0 ? URL.URL_COVER_DOWNLOAD + book.mBookID : null);
    }

    /**
     * What starts once the user has agreed to the privacy policy (at the start, or when the
     * agreement is given): the analytics and the launch events (kept until the device has its
     * user name), the start screen's next pictures, the behaviour queues' files left from
     * before, the server's message tasks, the advertising id, the anti-fraud token and the push
     * registration of the platform the push settings name, the upload of the device's push and
     * analytics ids, the start config (APPInitConfig: cached, then fetched), and the device's
     * account (registered, or logged in again, once the network warning is allowed). Once a
     * process.
     */
    public synchronized void onConsent() {
        if (mConsentStarted) {
            return;
        }
        mConsentStarted = true;
        SensorsDataHelper.initSensors(this);
        SensorsDataHelper.trackDeviceInfo();
        AdSensorsTracker.trackAppInit(AdSensorsTracker.COLD_START, AdSensorsTracker.OTHER_START);
        AdSensorsTracker.trackNewLaunch();
        AdSensorsTracker.scheduleSceneReports();
        SplashManager.update();
        BEvent.uploadOnStart();
        MsgReporter.getInstance().start(this);
        OAIDHelper.fetch(this, new ErrorCallback() {
            @Override
            public void onError(String message, Exception e) {
                PluginRely.oiadErrMsg = message;
            }
        });
        SecurityBridge.initialize(this, new SecConfig.SecConfigBuilder(ANTI_FRAUD_ENV, URL.URL_BASE_PHP).build());
        SecurityBridge.activate();
        PushConfig push = PushConfig.getInstance();
        push.loadSettings();
        if (PushConfig.youmengPlatform.equals(push.getPushPlatform())) {
            UmengHelper.initPush(this);
        }
        UserProfileHelper.getInstance().init2();
        APPInitConfig.init();
        AccountHandler.ensureAccountReady();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        APP.isScreenPortrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    private String currentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return getPackageName();
    }

    /** The handler of the main thread. */
    public Handler getHandler() {
        return mHandler;
    }

    /** Runs r at once on the main thread, or posts it there from another thread. */
    public void runOnUiThread(Runnable r) {
        if (isUIThread(Thread.currentThread())) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    /** The context the system attached, before any wrapping. */
    public Context getOriginAppContext() {
        return getBaseContext();
    }
}
