package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dj.guaman.R;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.adThird.SensorsTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.valviVio.bean.LockInfo;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.core.valviVio.bean.VipOrderExt;
import com.torbedor.iReader.core.valviVio.bean.VipOrderRechargeBean;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.manager.ChapterUnlockManager;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.OrderPresenter;

/**
     * 漫画解锁操作
     */
     class UnlockActionListener implements
                                         UnlockCallback {
        /**
         * Set while a video ad wall is open and cleared by its reply. Repeated taps are ignored
         * until then.
         */
        boolean adWallPending;
        final BookBrowserFragment fragment;
        UnlockActionListener(BookBrowserFragment varouter) {this.fragment=varouter;}

        @Override
        public void selectRechargeType(boolean isCash) {
            // Unlock actions use the current chapter index + 1. For example, index 4 reads the
            // order cached under prefix + 5.
            int chapIndex = fragment.bookCore.getChapterIndex() + 1;
            String key = fragment.orderKeyPrefix + chapIndex;
            ReadOrder order = OrderPresenter.orderCache.get(key);
            if (order != null && order.lockInfo != null && order.lockInfo.mRechargeTypeList != null) {
                // The recharge type list is indexed by position, 0 for cash and 1 otherwise, so it
                // needs at least two entries.
                int position = isCash ? 0 : 1;
                VipOrderRechargeBean rechargeType = order.lockInfo.mRechargeTypeList.get(position);
                // A tap on the type already selected changes nothing. Otherwise all types are
                // reset first so only one stays selected.
                if (rechargeType.isSelected()) return;

                order.lockInfo.resetRechargeTypeSelectedStatus();
                rechargeType.setSelectedStatus(1);
            }
        }

        @Override
        public void clickOpenVip() {
            int chapIndex = fragment.bookCore.getChapterIndex() + 1;
            SensorsTracker.trackUnlock("购买会员解锁", fragment.getBookIdString(), chapIndex, ChapterUnlockManager.getInstance().getUnlockState(chapIndex),
                    "");
            fragment.openVipPage("lock_ad", false);
        }

        @Override
        public void unlockVipContent() {
            // Checked before reading the cache, so offline taps only show a toast.
            if (NetUtil.isNetInvalid()) {
                APP.showToast(APP.getString(R.string.online_net_error_tip));
                return;
            }
            int chapIndex = fragment.bookCore.getChapterIndex() + 1;
            String key = fragment.orderKeyPrefix + chapIndex;
            ReadOrder order = OrderPresenter.orderCache.get(key);
            // Stops silently on a missing or invalid lock or an empty VIP order list. Only the
            // first VIP order is used.
            if (order == null || order.lockInfo == null || !order.lockInfo.isValid() || Util.isEmpty(order.lockInfo.mVipOrderList)) {
                return;
            }
            VipOrderExt vipOrder = order.lockInfo.mVipOrderList.get(0);
            VipOrderRechargeBean rechargeBean = order.lockInfo.getCurSelectedRechargeType();
            if (rechargeBean == null) return;

            SensorsTracker.trackUnlock("内容解锁小会员", fragment.orderKeyPrefix, chapIndex, ChapterUnlockManager.getInstance().getUnlockState(chapIndex), "");

            // Logged-out users log in first. The VIP runnable then repeats these two pay calls
            // with the same order and recharge type.
            if (PluginRely.isLoginSuccess()) {
                fragment.prepareVipOrder(vipOrder, rechargeBean.type);
                fragment.startVipPay(vipOrder.cmdUrl, rechargeBean.type, vipOrder.isContinue());
            } else {// 未登录时先登录，登录后继续开通
                Bundle opt = new Bundle();
                opt.putString("loginTriggerPosition", "开通会员");
                AccountHelper.startLoginWithParams(APP.getCurrActivity(), opt, new VipOrderRunnable(this, vipOrder, rechargeBean), 500);
            }
        }
        @Override
        public void onAdWallUnlock(View unlockView, ReadOrder order, Bundle unlockCmd) {
            // A command bundle opens the ad wall. Without one, the lock falls back to a gold-coin
            // unlock.
            if (unlockCmd != null) {
                AdUtil.startAdWall("GGQGOLDUNLOCK", unlockCmd, new AdWallUnlockCallback(this, unlockView, order));
            } else if (order != null && order.lockInfo != null) {
                coinUnlock(order.lockInfo);
            }
        }
        @Override
        public void watchVideoUnlock(View unlockView, ReadOrder order, Bundle unlockCmd) {
            if (unlockCmd != null) {
                if (adWallPending) return; // 尚未返回结果不重复点击

                adWallPending = true;
                AdUtil.startAdWall("VIDEOUNLOCKAND_GGQ", unlockCmd, new AdWallVideoUnlockCallback(this, unlockView, order));
            } else if (order != null && order.lockInfo != null) {
                watchAdUnlock(order.lockInfo, 0);
            }
        }

        @Override
        public void coinUnlock(LockInfo lockInfo) {
            if (lockInfo == null) return;

            int chapIndex = fragment.bookCore.getChapterIndex() + 1;

            // The interceptor can stop the unlock before any state change or tracking.
            if (fragment.interceptUnlock(chapIndex, "金币解锁")) return;

            int state = ChapterUnlockManager.getInstance().getUnlockState(chapIndex);
            if (lockInfo.amount >= lockInfo.goldNum) { // 用户余额 >= 锁价
                // State 1 resets the VIP source, but only when the balance covers the price.
                if (state == 1) {
                    ChapterUnlockManager.getInstance().resetVipSource();
                }
                fragment.unlockByCoin(chapIndex, lockInfo.orderId, 20, lockInfo.goldType);
                SensorsTracker.trackUnlock("金币解锁", fragment.getBookIdString(), chapIndex, state, "");
            } else {
                // An insufficient balance only tracks and shows a toast. The toast text depends on
                // cash versus coin type.
                SensorsTracker.trackUnlock("金币解锁余额不足", fragment.getBookIdString(), chapIndex, state, "");
                if (lockInfo.isCashType()) {
                    APP.showToast("现金余额不足，去福利页立即赚钱吧");
                } else {
                    APP.showToast("金币余额不足，福利页可赚取更多金币");
                }
            }
        }

        /**
         * 广告解锁
         */
        @Override
        public void watchAdUnlock(LockInfo lockInfo, int adType) {
            if (lockInfo == null) return;

            int chapIndex = fragment.bookCore.getChapterIndex() + 1;

            if (fragment.interceptUnlock(chapIndex, "观看广告解锁")) return;

            int state = ChapterUnlockManager.getInstance().getUnlockState(chapIndex);
            // Unlike the coin path, there is no balance check here, so state 1 always resets the
            // VIP source.
            if (state == 1) {
                ChapterUnlockManager.getInstance().resetVipSource();
            }
            SensorsTracker.trackUnlock("观看广告解锁", fragment.getBookIdString(), chapIndex, state, "");
            // The video unlock count is passed as a string.
            String msg = String.valueOf(lockInfo.unLockCountVideo);
            fragment.unlockByVideo(chapIndex, lockInfo.orderId, msg, state,adType);
        }

        /**
         * 赠送解锁
         */
        @Override
        public void giftUnlock(LockInfo lockInfo) {
            int chapIndex = fragment.bookCore.getChapterIndex() + 1;
            // A null or empty orderId skips both tracking and the gift unlock.
            if (!TextUtils.isEmpty(lockInfo.orderId)) {
                SensorsTracker.trackUnlock("赠送解锁", fragment.orderKeyPrefix, chapIndex, ChapterUnlockManager.getInstance().getUnlockState(chapIndex), "");
                fragment.unlockByGift(chapIndex, lockInfo.orderId,
                        30);
            }
        }

        /**
         * 显示订单
         */
        @Override
        public void showOrder(ReadOrder order) {
            fragment.showOrderView(order);
        }
    }
