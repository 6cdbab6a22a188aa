package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.module.idriver.video.IVideoView;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;

import java.lang.ref.WeakReference;

/**
 * The reading screen's activity: it hosts one BookBrowserFragment, which gets the launch extras as
 * its arguments (the keys below: the book's path, id, chapter or position to open at, where it was
 * opened from ...). It keeps the window's brightness, the status bar and how long the screen
 * stays lit.
 */
public class Activity_BookBrowser_TXT extends ActivityBase {

    /** The book file. */
    public static final String BOOK_PATH_KEY = "FilePath";
    public static final String BOOK_PATH = BOOK_PATH_KEY;
    public static final String KEY_BOOK_PATH = BOOK_PATH_KEY;
    public static final String EXTRA_BOOK_PATH = BOOK_PATH_KEY;
    public static final String BOOK_ID_KEY = "BookId";
    public static final String BOOK_TYPE_KEY = "BookType";
    /** The chapter (zero-based) to open at. */
    public static final String CHAPTER_INDEX_KEY = "ChapterIndex";
    public static final String KEY_CHAPTER_INDEX = CHAPTER_INDEX_KEY;
    public static final String KEY_CHAP_INDEX = CHAPTER_INDEX_KEY;
    public static final String EXTRA_CHAPTER_INDEX = CHAPTER_INDEX_KEY;
    public static final String BOOK_READPOSITION = CHAPTER_INDEX_KEY;
    /** The position to open at, as the engine gives positions. */
    public static final String GOTO_POSITION_KEY = "GotoPosition";
    public static final String KEY_READ_POSITION = GOTO_POSITION_KEY;
    public static final String EXTRA_READ_POSITION = GOTO_POSITION_KEY;
    /** Where the book was opened from. */
    public static final String OPEN_BOOK_SOURCE_KEY = "OpenSource";
    public static final String KEY_SOURCE = OPEN_BOOK_SOURCE_KEY;
    public static final String KEY_OPEN_FROM = OPEN_BOOK_SOURCE_KEY;
    public static final String EXTRA_OPEN_SOURCE = OPEN_BOOK_SOURCE_KEY;
    public static final String KEY_OPEN_REASON = "OpenReason";
    public static final String KEY_AB_REASON = KEY_OPEN_REASON;
    public static final String KEY_AB_TEST_OPEN = "AbTestOpen";
    public static final String SKIP_POSITION_KEY = "SkipPosition";
    public static final String SHELF_HIDE_KEY = "ShelfHide";
    public static final String PRE_CHECK_KEY = "PreCheck";
    public static final String EXTRA_FLAG_KEY = "ExtraFlag";
    public static final String SUPPRESS_AD_KEY = "SuppressAd";
    public static final String WELFARE_KEY = "ShowWelfare";
    public static final String CATALOG_SOURCE_KEY = "CatalogSource";
    public static final String DOWNLOAD_PATH_KEY = "DownloadPath";
    public static final String ENC_STR_KEY = "EncStr";
    public static final String LAUNCH_ARG = "LaunchArg";

    /** A chapter index in the extras still waits to be applied by the next open. */
    public static boolean sPositionPending;
    /** The reading screen in front, if any. */
    public static WeakReference<Activity_BookBrowser_TXT> sInstanceRef;

    /** The screen stays lit while reading, without the timeout below. */
    public boolean mForceScreenOn;
    /** Milliseconds the screen stays lit after the last touch or page turn. */
    public int mScreenTimeOut = 5 * 60 * 1000;
    public final Runnable mOffScreenRunnable = this::offScreenOn;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BookBrowserFragment fragment;
    private long bookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstanceRef = new WeakReference<>(this);
        Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        sPositionPending = args.containsKey(CHAPTER_INDEX_KEY);
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        mScreenTimeOut = config.mCustomLightUpTime > 0 ? config.mCustomLightUpTime * 60 * 1000 : mScreenTimeOut;
        fragment = new BookBrowserFragment();
        fragment.setArguments(args);
        getCoverFragmentManager().startFragment(fragment);
        setBrightnessToConfig();
        if (!config.mEnableShowSysBar) {
            hideSystemStatusBar();
        }
        restScreenOn();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (sInstanceRef != null && sInstanceRef.get() == this) {
            sInstanceRef = null;
        }
        super.onDestroy();
    }

    public BookBrowserFragment getBookBrowserFragment() {
        return fragment;
    }

    public void setBookId(long id) {
        bookId = id;
    }

    public long getBookId() {
        return bookId;
    }

    /** Opens the book again from its file (after its DRM key was renewed). */
    public void reopenBook(int bookId, String path) {
        finish();
        if (!BookOpener.openBook(path, null)) {
            BookOpener.openBook(bookId, null);
        }
    }

    /** The book is open: the loading state ends. */
    public void onBookOpened() {
        hideOpenLoading();
    }

    public void hideOpenLoading() {
        APP.hideProgressDialog();
    }

    // ---- brightness ----

    /** The window takes the kept brightness of the day or night reading, or the system's when set so. */
    public void setBrightnessToConfig() {
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        boolean night = config.isNightMode();
        boolean auto = night ? config.mEnableAutoBrightnessForNight : config.mEnableAutoBrightness;
        float value = night ? config.mBrightnessForNight : config.mBrightness;
        setWindowBrightness(auto ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : Math.max(0.01f, Math.min(1f, value)));
    }

    public void setBrightnessToSystem() {
        setWindowBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    private void setWindowBrightness(float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
    }

    // ---- status bar and screen ----

    public void showSystemStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void hideSystemStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Shows (true) or hides the status bar as the reading settings want it. */
    public void refreshSystemUi(boolean menuShown) {
        if (menuShown || ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            showSystemStatusBar();
        } else {
            hideSystemStatusBar();
        }
    }

    /** What the idea dialog asks to refresh the system bars through. */
    public Activity_BookBrowser_TXT getBrowserController() {
        return this;
    }

    public void setScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** The screen stays lit for the timeout from now (for ever when forced). */
    public void restScreenOn() {
        setScreenOn();
        handler.removeCallbacks(mOffScreenRunnable);
        if (!mForceScreenOn) {
            handler.postDelayed(mOffScreenRunnable, mScreenTimeOut);
        }
    }

    public void offScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public boolean isInMultiWindow() {
        return isInMultiWindowMode();
    }

    // ---- what the reader asks of its host for ads, online chapters and read-aloud ----

    /** Ads may be set up; the ad module itself decides whether any shows. */
    public boolean isAdInitEnabled() {
        return true;
    }

    public boolean isAdDisabled() {
        return false;
    }

    public boolean isNoAdMode() {
        return false;
    }

    public boolean hasChapterEndAd() {
        return false;
    }

    public void showChapterEndAd(String adId, int chapter, int page) {
    }

    public void refreshAdLayout() {
    }

    /** The host loads no chapters of its own: the book's chapters come from the book. */
    public boolean canLoadNextChapter() {
        return false;
    }

    public void loadNextChapter(boolean next) {
    }

    /** No ad detail page is open over the book. */
    public boolean isLocalDetailShowing() {
        return false;
    }

    public View getLocalDetailView() {
        return null;
    }

    public IVideoView getLocalDetailVideo() {
        return null;
    }

    public void closeLocalDetail() {
    }

    public boolean isTtsContinue() {
        return false;
    }

    public void hideTtsPanel() {
    }

    public void onTtsDialogDismiss() {
    }
}
