/*
 * Handles each unlock option offered on a locked chapter. Every handler works on the chapter one
 * past the book's current index, logs a click through SensorsDataHelper, and then hands the work
 * to the fragment. Video and gold unlocks open an ad wall when given a bundle; otherwise they go
 * straight to onWatchAdUnlock or onCoinUnlock. The VIP handlers read the chapter's ReadOrder from
 * the shared BookBrowserPresenter.readOrderMap. selectRechargeType sets the selected flag on one
 * plan, and onVipUnlock buys whatever getCurSelectedRechargeType returns.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dj.qinxian.R;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.valviVio.bean.LockInfo;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.core.valviVio.bean.VipOrderExt;
import com.torbedor.iReader.core.valviVio.bean.VipOrderRechargeBean;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.manager.UnlockMoreManager;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;

    class ListenAdRewardCallbackOuter implements OrderUnlockListener {
        /**
         * Set when a video ad wall is started. While it stays true, further video taps that carry
         * a bundle return at once, so a second ad wall is never opened on top of the first.
         */
        boolean adWallPending;
        final BookBrowserFragment fragment;

        ListenAdRewardCallbackOuter(BookBrowserFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void clickOpenVip() {
            int nextChapter = fragment.book.getChapterIndex() + 1;
            SensorsDataHelper.trackClickUnlockAd("购买会员解锁", fragment.getBookIdText(), nextChapter,
                    UnlockMoreManager.getInstance().getChapterLockState(nextChapter), "");
            fragment.openVipPurchase("lock_ad");
        }

        @Override
        public void onVideoUnlock(final View v, ReadOrder order, Bundle bundle) {
            // With a bundle the unlock runs through an ad wall, and ListenAdRewardCallback
            // receives the result. Without one, the order's lock info goes straight to
            // onWatchAdUnlock with unlock type 0.
            if (bundle != null) {
                if (adWallPending) {
                    return;
                }
                adWallPending = true;
                AdUtil.startAdWall("VIDEOUNLOCKAND_GGQ", bundle,
                        new ListenAdRewardCallback(this, v, order));
                return;
            }
            if (order == null || order.lockInfo == null) {
                return;
            }
            onWatchAdUnlock(order.lockInfo, 0);
        }

        @Override
        public void selectRechargeType(boolean is30DaysVip) {
            int nextChapter = fragment.book.getChapterIndex() + 1;
            // The key is plain string concatenation. For example, bookId2 "123" and chapter 5 give
            // "1235".
            String currentChapterOrderKey = fragment.bookId2 + nextChapter;
            ReadOrder currentChapterOrder = BookBrowserPresenter.readOrderMap.get(currentChapterOrderKey);
            if (currentChapterOrder != null && currentChapterOrder.lockInfo != null) {
                if (currentChapterOrder.lockInfo.mRechargeTypeList != null) {
                    VipOrderRechargeBean selectedRechargeType =
                            currentChapterOrder.lockInfo.mRechargeTypeList.get(is30DaysVip ? 0 : 1);
                    // Tapping the plan that is already selected changes nothing. Otherwise every
                    // plan is cleared first, so only one stays selected.
                    if (selectedRechargeType.isSelected()) {
                        return;
                    } else {
                        currentChapterOrder.lockInfo.resetRechargeTypeSelectedStatus();
                    }
                    selectedRechargeType.setSelectedStatus(1);
                }
            }
        }

        @Override
        public void onVipUnlock() {
            // The network check comes before any lookup or tracking, so an offline tap only shows
            // the error toast.
            if (NetUtil.isNetInvalid()) {
                APP.showToast(APP.getString(R.string.online_net_error_tip));
                return;
            }
            int nextChapter = fragment.book.getChapterIndex() + 1;
            String currentChapterOrderKey = fragment.bookId2 + nextChapter;
            ReadOrder currentChapterOrder = BookBrowserPresenter.readOrderMap.get(currentChapterOrderKey);
            if (currentChapterOrder == null || currentChapterOrder.lockInfo == null) {
                return;
            }
            LockInfo lockInfo = currentChapterOrder.lockInfo;
            // Only the first VIP order in the list is used. The method stops without tracking when
            // the lock info is invalid, the list is empty, or no plan is selected.
            if (!lockInfo.isValid() || Util.isEmpty(lockInfo.mVipOrderList)) {
                return;
            }
            VipOrderExt vipOrderExt = lockInfo.mVipOrderList.get(0);
            VipOrderRechargeBean selectedRechargeType = lockInfo.getCurSelectedRechargeType();
            if (selectedRechargeType == null) {
                return;
            }

            SensorsDataHelper.trackClickUnlockAd("内容解锁小会员", fragment.bookId2, nextChapter,
                    UnlockMoreManager.getInstance().getChapterLockState(nextChapter), "");
            // A logged-in user goes straight to the purchase. Otherwise login starts and receives
            // a VipOrderRechargeTask carrying the same order and plan, so the purchase can resume
            // after login.
            if (PluginRely.isLoginSuccess()) {
                fragment.reportVipPurchase(vipOrderExt, selectedRechargeType.type);
                fragment.openBookPosition(vipOrderExt.cmdUrl, selectedRechargeType.type, vipOrderExt.isContinue());
            } else {
                Bundle params = new Bundle();
                params.putString("loginTriggerPosition", "开通会员");
                AccountHelper.startLoginWithParams(APP.getCurrActivity(), params,
                        new VipOrderRechargeTask(this, vipOrderExt,
                                selectedRechargeType), 500);
            }
        }

        @Override
        public void onGoldUnlock(View v, ReadOrder order, Bundle bundle) {
            // Unlike the video path, no pending flag guards this ad wall, so each tap with a
            // bundle starts one.
            if (bundle != null) {
                AdUtil.startAdWall("GGQGOLDUNLOCK", bundle,
                        new ListenAdRewardCallbackAlt(this, v, order));
                return;
            }
            if (order == null || order.lockInfo == null) {
                return;
            }
            onCoinUnlock(order.lockInfo);
        }

        @Override
        public void onOrderClick(ReadOrder order) {
            fragment.reportVipReadOrder(order);
        }

        @Override
        public void onGiftUnlock(LockInfo lockInfo) {
            int currentChapter = fragment.book.getChapterIndex() + 1;
            // Nothing happens, and nothing is tracked, when the lock info has no order id. Code 30
            // is passed to fetchUnlockDialog, where coin unlocks pass 20.
            if (!TextUtils.isEmpty(lockInfo.orderId)) {
                SensorsDataHelper.trackClickUnlockAd("赠送解锁", fragment.bookId2, currentChapter,
                        UnlockMoreManager.getInstance().getChapterLockState(currentChapter), "");
                fragment.fetchUnlockDialog(currentChapter, lockInfo.orderId, 30);
            }
        }

        @Override
        public void onWatchAdUnlock(LockInfo lockInfo, int unlockType) {
            if (lockInfo == null) {
                return;
            }
            int currentChapter = fragment.book.getChapterIndex() + 1;
            // When handleExpiredOrder returns true for this chapter, the unlock stops before
            // anything is recorded or tracked.
            if (fragment.handleExpiredOrder(currentChapter, "观看广告解锁")) {
                return;
            }
            int lockStatus = UnlockMoreManager.getInstance().getChapterLockState(currentChapter);
            // A lock state of 1 records one use before the request is sent. The same state value
            // is also passed on to tracking and to requestVideoUnlock.
            if (lockStatus == 1) {
                UnlockMoreManager.getInstance().recordLockUsed();
            }
            SensorsDataHelper.trackClickUnlockAd("观看广告解锁", fragment.getBookIdText(), currentChapter, lockStatus, "");
            // The remaining video-unlock count is sent as a string, for example "3" for an
            // unLockCountVideo of 3.
            String remain = String.valueOf(lockInfo.unLockCountVideo);
            fragment.requestVideoUnlock(currentChapter, lockInfo.orderId, remain, lockStatus, unlockType);
        }

        @Override
        public void onCoinUnlock(LockInfo info) {
            if (info == null) {
                return;
            }
            int currentChapter = fragment.book.getChapterIndex() + 1;
            if (fragment.handleExpiredOrder(currentChapter, "金币解锁")) {
                return;
            }
            int unlockStatus = UnlockMoreManager.getInstance().getChapterLockState(currentChapter);
            // The unlock needs a balance at least equal to the price. For example, amount 50 with
            // goldNum 30 unlocks, while amount 10 only logs the shortfall and shows a toast worded
            // for cash or for coins.
            if (info.amount >= info.goldNum) {
                if (unlockStatus == 1) {
                    UnlockMoreManager.getInstance().recordLockUsed();
                }
                fragment.fetchUnlockDialog(currentChapter, info.orderId, 20);
                SensorsDataHelper.trackClickUnlockAd("金币解锁", fragment.getBookIdText(), currentChapter, unlockStatus, "");
            } else {
                SensorsDataHelper.trackClickUnlockAd("金币解锁余额不足", fragment.getBookIdText(), currentChapter, unlockStatus, "");
                if (info.isCashType()) {
                    APP.showToast("现金余额不足，去福利页立即赚钱吧");
                } else {
                    APP.showToast("金币余额不足，福利页可赚取更多金币");
                }
            }
        }
    }
