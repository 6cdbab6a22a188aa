/*
 * Decides whether the main tabs show a new-user gift dialog and records whether cold configuration
 * has finished. onCreate registers an account-change callback that clears a static gift flag.
 * showNewUserGiftDialog first stores the gift data in ReadTaskManager. It then checks, in order,
 * the view, the activity, any open global dialog and the selected tab before showing the dialog. A
 * separate helper announces the end of cold configuration as a local broadcast.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.task.NewUsrGiftData;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.dialog.NewUserGiftDialog;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.WelfareABUtil;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

public class MainTabPresenter extends FragmentPresenter<MainTabFragment> {

    /**
     * Static, so the flag is shared by all presenter instances; it is cleared on account change
     * only while a view is attached.
     */
    private static boolean giftDialogShown;
    private boolean coldConfigFinished = false;
    private IAccountChangeCallback accountChangeCallback = new IAccountChangeCallback() {
        @Override
        public boolean onAfterAccountChange(String uniqueID, String name) {
            if (!isViewAttached()) return false;
            // 账号变更时重置礼包弹窗展示状态
            giftDialogShown = false;
            // Both callbacks return false in all cases.
            return false;
        }

        @Override
        public boolean onBeforeAccountChange(String userName, String nikeName) {
            return false;
        }
    };

    public MainTabPresenter(MainTabFragment view) {
        super(view);
    }

    private void sendColdConfigFinishBroadcast() {
        Intent finishIntent = new Intent();
        finishIntent.setAction("action_cold_config_finish");
        // LocalBroadcastManager delivers only within this process, to receivers registered with it
        // for "action_cold_config_finish".
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(finishIntent);
    }

    private void doNothing() {

    }

    public boolean canShowGift() {
        return false;
    }

    /**
     * The dialog shows on the welfare tab when this is not the first start, or on the book store
     * tab when goTab and hasToufangBook are both false and onlyInBookShelf is false. For example,
     * the book store tab with both false but onlyInBookShelf true gives false.
     */
    private boolean shouldShowGiftDialog(FragmentActivity activity,boolean onlyInBookShelf) {
        //不在主页面不弹
        if (!(activity instanceof ActivityBookShelf)) {
            LOG.D("new_user_gift", "不在主页面");
            return false;
        }

        if (MainTabConfig.isWelfareTabSelected()) {
            boolean mFirstStart = MineRely.isFirstStart();
            if (!mFirstStart) {
                LOG.D("new_user_gift", "福利页弹出");
                return true;
            }
        }
        LOG.D("new_user_gift", "网赚:" + WelfareABUtil.goTab() + ",投放:" + WelfareABUtil.INSTANCE.getHasToufangBook());

        //书城页且没有网赚、没有投放书时弹出
        if (MainTabConfig.isBookStoreTabSelected()&&(!WelfareABUtil.goTab() && !WelfareABUtil.INSTANCE.getHasToufangBook()) && !onlyInBookShelf) {
            LOG.D("new_user_gift", "书城弹出");
            return true;
        }
        LOG.D("new_user_gift", "不满足页面条件,不弹窗 首次启动在福利页 或者 书城有投放或网赚或有其他弹窗");

        return false;
    }


    private NewUsrGiftData createNewUserGift(){
        NewUsrGiftData giftData = new NewUsrGiftData();
        giftData.setShowPosition("allPage");
        giftData.setMaxCash(4.3f);
        giftData.setMaxCash(181.6f);
        return giftData;
    }

    public void setColdConfigFinished(boolean coldConfigFinished) {
        this.coldConfigFinished = coldConfigFinished;
    }

    /**
     * 弹 新人礼包
     */
    public void showNewUserGiftDialog(NewUsrGiftData giftData,boolean isOnlyInBookShelf) {
        // The data is stored before any check, so ReadTaskManager holds it even when no dialog is
        // shown.
        ReadTaskManager.getInstance().setNewUsrGiftData(giftData);

        // canShowGift returns false, so this returns exactly when the view is detached.
        if (!isViewAttached() && !canShowGift()) {
            LOG.D("new_user_gift", "当前页面isViewAttached = false");
            return;
        }
        FragmentActivity activity = getView().getActivity();
        if (activity == null || activity.isFinishing()) {
            LOG.D("new_user_gift", "activity == null || activity.isFinishing(),不弹窗");
            return;
        }

        // The dialog is skipped while another global dialog is marked as showing.
        if (GlobalFieldRely.isShowingGlobalDialog) {
            LOG.D("new_user_gift", "存在其他弹窗 不弹出");
            return;
        }

        if (shouldShowGiftDialog(activity, isOnlyInBookShelf)) {
            NewUserGiftDialog mNewUserGiftDialog = new NewUserGiftDialog(activity);
            mNewUserGiftDialog.setGiftData(giftData);
            mNewUserGiftDialog.setSource("bookshelf");
            mNewUserGiftDialog.show();
        }
    }


    public void showGiftDialog(NewUsrGiftData giftData) {
        // Passing false allows the book store tab as well as the welfare tab.
        showNewUserGiftDialog(giftData, false);
    }

    public boolean isColdConfigFinished() {
        return coldConfigFinished;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, so the account-change reset applies from the presenter's
        // creation on.
        Account.getInstance().registerAccountChangeCallback(accountChangeCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean mFirstStart = MineRely.isFirstStart();
        int endSplash = mFirstStart ? 3000 : 0;
        APP.getCurrHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, endSplash);

    }
}
