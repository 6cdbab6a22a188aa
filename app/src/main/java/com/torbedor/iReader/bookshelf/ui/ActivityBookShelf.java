package com.torbedor.iReader.bookshelf.ui;

import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;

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
        super.onCreate(savedInstanceState);
        isCreated = true;
        APP.isStartBookShelf = true;
        APP.mBookShelfHandler = getHandler();
        mMainTabFragment = new MainTabFragment();
        mMainTabFragment.setArguments(getIntent().getExtras());
        getCoverFragmentManager().startFragment(mMainTabFragment);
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
