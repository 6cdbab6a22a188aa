package com.torbedor.iReader.bookshelf.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.APPInitConfig;
import com.torbedor.iReader.bookshelf.manager.ExitAppRecManager;
import com.torbedor.iReader.bookshelf.coldread.ContinueReadManager;
import com.torbedor.iReader.core.softUpdate.SoftUpdateManager;
import com.torbedor.iReader.bookshelf.manager.WidgetSchemeHandler;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;

import org.eclipse.paho.mqttv5.client.MqttHelper;

/**
 * The main screen: it hosts the bottom tabs (MainTabFragment) as the lowest cover fragment, and
 * its handler (APP.mBookShelfHandler) hands messages to the cover fragments, top first.
 */
public class ActivityBookShelf extends ActivityBase {
    /** Set while the main screen exists. */
    public static boolean isCreated;

    private MainTabFragment mMainTabFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // made again (rotation): no fragment is restored, the tabs and their pages are made afresh below
        super.onCreate(null);
        isCreated = true;
        APP.isStartBookShelf = true;
        APP.mBookShelfHandler = getHandler();
        mMainTabFragment = new MainTabFragment();
        mMainTabFragment.setArguments(getIntent().getExtras());
        getCoverFragmentManager().startFragment(mMainTabFragment);
        // the listening ball's bounds: above the navigation bar, below the status bar
        ContinueReadManager.initDeviceParams(Util.getNavigationBarHeight(this), Util.getStatusBarHeight());
        // The update check at launch: the server is asked quietly for the newest version, and one
        // already known is offered (its message reaches this screen's handler).
        SoftUpdateManager.startCheckUpdate(true);
        SoftUpdateManager.checkAndShowUpdate(false);
        // the push connection, when the start config switched it on before this screen was made
        // (APPInitConfig starts it itself once this screen exists)
        if (APPInitConfig.isConnect()) {
            MqttHelper.Companion.init2schedule();
        }
        if (savedInstanceState == null) {
            // once: the screen made again (rotation) keeps the launch's Uri
            handleSchemeUri(getIntent());
        }
    }

    /**
     * A link or launcher shortcut that started the app (its Uri, handed on by the splash) opens its
     * page, book or tab once the tabs are up.
     */
    private void handleSchemeUri(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null && WidgetSchemeHandler.isKnownScheme(uri.getScheme())) {
            getHandler().post(() -> WidgetSchemeHandler.handleSchemeUri(this, uri));
        }
    }

    /**
     * Started again from another screen (fromActivityWeb, with CLEAR_TOP|SINGLE_TOP): the pages
     * covering the tabs close, so the tabs show; MainTabNavigator's extra names the tab to show.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getBooleanExtra("fromActivityWeb", false)) {
            CoverFragmentManager manager = getCoverFragmentManager();
            BaseFragment top = manager.getTopFragment();
            while (top != null && top != mMainTabFragment) {
                manager.finishFragment(top, false);
                top = manager.getTopFragment();
            }
        }
        mMainTabFragment.selectTab(intent.getIntExtra(MainTabNavigator.KEY_TAB_INDEX, -1));
        handleSchemeUri(intent);
    }

    /**
     * Leaving the app from the tabs: the exit dialog offers a book first when one was fetched and
     * the config allows it (its shows a day, and minutes since the last show); "退出" then leaves.
     */
    @Override
    public void onBackPressed() {
        if (getCoverFragmentManager().getTopFragment() == mMainTabFragment && canOfferExitBook()) {
            if (!mMainTabFragment.onBackPress()) {
                ExitAppRecManager.showExitDialog(this, this::finish);
            }
            return;
        }
        super.onBackPressed();
    }

    private static boolean canOfferExitBook() {
        ExitAppRecManager.InterceptConfig config = ExitAppRecManager.interceptConfig;
        if (config == null || ExitAppRecManager.recBooks.isEmpty()
                || AdUtil.getTodayCount("sp_exit_app_dialog_show_count") >= config.interceptCount) {
            return false;
        }
        long last = SPHelper.getInstance().getLong("sp_exit_app_dialog_last_show_time", 0);
        return System.currentTimeMillis() - last >= config.interceptIntervalTime * 60_000L;
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isCreated = false;
        APP.isStartBookShelf = false;
        if (APP.mBookShelfHandler == getHandler()) {
            APP.mBookShelfHandler = null;
        }
    }
}
