package com.torbedor.iReader.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.dj.qinxian.R;
import com.torbedor.iReader.ad.window.ActiveIncentiveVideoDialog;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.manager.RecBookManager;
import com.torbedor.iReader.bookshelf.ui.MainTabNavigator;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.task.NewUserGiftListener;
import com.torbedor.iReader.read.task.NewUsrGiftData;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.TaskUiListener;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.WelfareTabBubbleBean;
import com.torbedor.iReader.ui.fetcher.WelfareTabBubbleFetcher;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.MainTabPresenter;
import com.torbedor.iReader.widget.DesktopShortcut;
import com.vellelor.iReader.ui.activity.PrivacyDialogHelper;

import java.util.List;

/**
 * The main screen's bottom tabs (MainTabConfig.getBottomTabs) in a NightAnimateMainTabFrameLayout,
 * and the page of the selected tab above them. Each tab's page is made on its first selection and
 * kept while another tab shows; the welfare tab carries the tip MainTabConfig gives. The launcher's
 * shortcuts are set when the tabs first show; the new user's gift the task server offers shows over
 * them (MainTabPresenter).
 */
public class MainTabFragment extends BaseFragment<MainTabPresenter> {

    private NightAnimateMainTabFrameLayout mTabFrame;
    private List<MainTabConfig.BookStoreBottomTab> mTabs;
    private BaseFragment[] mTabFragments;
    private int mCurrentIndex = -1;
    /** The server's bubble over the welfare tab, null while there is none. */
    private WelfareTabBubbleBean mWelfareBubble;

    public MainTabFragment() {
        setPresenter(new MainTabPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTabFrame = (NightAnimateMainTabFrameLayout) inflater.inflate(R.layout.main_tab_layout, container, false);
        mTabs = MainTabConfig.getBottomTabs();
        mTabFragments = new BaseFragment[mTabs.size()];
        for (int i = 0; i < mTabs.size(); i++) {
            View tab = inflater.inflate(R.layout.main_tab_item, mTabFrame, false);
            ((TextView) tab.findViewById(R.id.main_tab_name)).setText(mTabs.get(i).tabName);
            final int index = i;
            tab.setOnClickListener(v -> selectTab(index));
            mTabFrame.addTab(tab);
        }
        return mTabFrame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabFrame.updateDayNight(!isNight());
        if (getIsImmersive()) {
            view.findViewById(R.id.main_tab_content).setPadding(0, Util.getStatusBarHeight(), 0, 0);
        }
        MainTabConfig.initWelfareEnterTime();
        selectTab(MainTabConfig.DEFAULT_TAB_INDEX);
        Bundle args = getArguments();
        if (args != null) {
            selectTab(args.getInt(MainTabNavigator.KEY_TAB_INDEX, -1));
        }
        MainTabConfig.refreshTabTips();
        // the launcher's shortcuts (clear cache, welfare, recommended book); the welfare one's
        // label and link come from the server, which is asked only with the user's consent
        DesktopShortcut.setDefaultShortcuts();
        if (PrivacyDialogHelper.isUserAgreed()) {
            DesktopShortcut.requestShortcutConfig();
            new WelfareTabBubbleFetcher(bubble -> {
                mWelfareBubble = bubble;
                updateTabs();
            }).fetchBubble();
            if (MineRely.isFirstStart()) { // a new user: the task server may offer the new user's gift
                ReadTaskManager.getInstance().fetchTasks(new GiftListener(), false, "", 0); // no task types: the user's offers alone
            }
        }
    }

    /** The task fetch's answer that matters here: the new user's gift, shown when the server offers it. */
    private class GiftListener implements TaskUiListener, NewUserGiftListener {
        @Override
        public void onNewUsrGift(NewUsrGiftData data) {
            if (data != null) {
                getHandler().post(() -> mPresenter.showGiftDialog(data));
            }
        }
    }

    /** Back on the tabs: the "watch a video for coins" popup may show (its rules decide). */
    @Override
    public void onResume() {
        super.onResume();
        updateTabs();
        ActiveIncentiveVideoDialog.getInstance().tryShow(getActivity());
    }

    /** Shows the page of the tab at index, making it on its first selection. */
    public void selectTab(int index) {
        if (index < 0 || index >= mTabs.size() || index == mCurrentIndex) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        BaseFragment current = getCurrentFragment();
        if (current != null) {
            transaction.hide(current);
        }
        BaseFragment next = mTabFragments[index];
        if (next == null) {
            next = MainTabConfig.createTabFragmentByIndex(index);
            mTabFragments[index] = next;
            transaction.add(R.id.main_tab_content, next);
        } else {
            transaction.show(next);
        }
        transaction.commitNowAllowingStateLoss();
        // the book store's first show of the day may offer a recommended book
        RecBookManager.onFragmentShown(getActivity(), next.getClass().getSimpleName());
        mCurrentIndex = index;
        MainTabConfig.currentTabType = mTabs.get(index).type;
        if (MainTabConfig.isWelfareTabSelected()) {
            MainTabConfig.recordWelfareEnterNow();
            MainTabConfig.markWelfareTipsShown();
        }
        updateTabs();
    }

    /** The messages of the main screen reach the tabs' pages too. */
    @Override
    public boolean handleMessage(Message msg) {
        if (super.handleMessage(msg)) {
            return true;
        }
        for (BaseFragment page : mTabFragments) {
            if (page != null && page.handleMessage(msg)) {
                return true;
            }
        }
        return false;
    }

    /** The back key reaches the selected tab's page first. */
    @Override
    public boolean onBackPress() {
        BaseFragment page = getCurrentFragment();
        return (page != null && page.onBackPress()) || super.onBackPress();
    }

    /** Icons and name colours by selection and day/night; the welfare tab's tip. */
    private void updateTabs() {
        if (mTabFrame == null) {
            return;
        }
        boolean night = isNight();
        for (int i = 0; i < mTabs.size(); i++) {
            MainTabConfig.BookStoreBottomTab tab = mTabs.get(i);
            View view = mTabFrame.getTab(i);
            boolean selected = i == mCurrentIndex;
            int icon = night ? (selected ? tab.tabIconSelectedDark : tab.tabIconNormalDark)
                    : (selected ? tab.tabIconSelected : tab.tabIconNormal);
            ((ImageView) view.findViewById(R.id.main_tab_icon)).setImageResource(icon);
            ((TextView) view.findViewById(R.id.main_tab_name)).setTextColor(getResources().getColor(
                    selected ? R.color.main_tab_text_selected : R.color.main_tab_text_normal));
            TextView tip = view.findViewById(R.id.main_tab_tip);
            String text = tab.type == MainTabConfig.TAB_TYPE_WELFARE && !selected ? welfareTip() : null;
            tip.setText(text);
            tip.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    /** The new style's tip of highest priority, or the old style's text (the server's bubble first). */
    private String welfareTip() {
        if (MainTabConfig.isNewWelfareStyle) {
            MainTabConfig.TabTipBean tip = MainTabConfig.getHighestPriorityTip();
            return tip == null ? null : tip.name;
        }
        return MainTabConfig.getWelfareTipsText(mWelfareBubble, false);
    }

    private boolean isNight() {
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The page of the selected tab. */
    public BaseFragment getCurrentFragment() {
        return mCurrentIndex < 0 ? null : mTabFragments[mCurrentIndex];
    }

    public BaseFragment getCurrentItemFragment() {
        return getCurrentFragment();
    }

    public BaseFragment getTabFragment() {
        return getCurrentFragment();
    }
}
