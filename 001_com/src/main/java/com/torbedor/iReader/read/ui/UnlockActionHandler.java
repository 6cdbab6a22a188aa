/*
 * Implements the unlock actions offered on a locked chapter of the book browser. Each action
 * targets the chapter after the current one. Some forward straight to the fragment (gold, video,
 * gift, VIP pay, VIP page); others start an ad wall whose callback later refreshes the order. Most
 * report the click through SensorsDataHelper, and the membership paths read the cached ReadOrder
 * from BookPresenter.orderCache under the fragment's key prefix plus that index.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dj.chamei.R;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.valviVio.bean.LockInfo;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.core.valviVio.bean.VipOrderExt;
import com.torbedor.iReader.core.valviVio.bean.VipOrderRechargeBean;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.manager.ReadChapterManager;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BookPresenter;

class UnlockActionHandler implements UnlockActionListener {
    /**
     * True while a video ad wall is open; unlockByVideoAd sets it and AdWallVideoCallback clears
     * it on any reply.
     */
    boolean adWallRunning;
    final BookBrowserFragment fragment;

    UnlockActionHandler(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void unlockByGold(LockInfo info) {
        if (info == null) return;
        // The locked chapter is the one after the current one; for example, current index 4 gives
        // 5.
        int chapterIndex = fragment.bookModel.getCurrentChapterIndex() + 1;
        // The fragment can block this chapter, in which case nothing is tracked or unlocked.
        if (fragment.isUnlockBlocked(chapterIndex, "金币解锁")) {
            return;
        }
        int orderType = ReadChapterManager.getInstance().getOrderType(chapterIndex);
        // Enough balance unlocks: amount 30 against goldNum 30 passes, while 29 falls through to
        // the insufficient-balance toast.
        if (info.amount >= info.goldNum) {
            // For order type 1 the chapter manager is reset before the unlock request.
            if (orderType == 1) {
                ReadChapterManager.getInstance().reset();
            }
            fragment.unlockWithGold(chapterIndex, info.orderId, 20, info.goldType);
            SensorsDataHelper.trackClickUnlockAd("金币解锁", fragment.getPageName(), chapterIndex, orderType, "");
            return;
        }
        SensorsDataHelper.trackClickUnlockAd("金币解锁余额不足", fragment.getPageName(), chapterIndex, orderType, "");
        // The toast wording depends on whether the lock is priced in cash or in gold.
        if (info.isCashType()) {
            APP.showToast("现金余额不足，去福利页立即赚钱吧");
        } else {
            APP.showToast("金币余额不足，福利页可赚取更多金币");
        }
    }

    /* 视频解锁 */
    @Override
    public void unlockByVideoAd(View view, ReadOrder order, Bundle info) {
        // A bundle means the ad-wall flow; a null bundle falls back to the direct watch-ad unlock
        // with ad type 0.
        if (info != null) {
            // Ignores further taps while a video ad wall is still open.
            if (adWallRunning) return;
            adWallRunning = true;
            AdWallVideoCallback cb = new AdWallVideoCallback(this, view, order);
            AdUtil.startAdWall("VIDEOUNLOCKAND_GGQ", info, cb);
            return;
        }
        if (order != null) {
            LockInfo lock = order.lockInfo;
            if (lock != null) unlockByWatchAd(lock, 0);
        }
    }

    @Override
    public void unlockByMembership() {
        // Checked before any cache lookup, so an offline tap only shows the network tip.
        if (NetUtil.isNetInvalid()) {
            APP.showToast(APP.getString(R.string.online_net_error_tip));
            return;
        }
        int chapterIndex = fragment.bookModel.getCurrentChapterIndex() + 1;
        String key = fragment.orderKeyPrefix + chapterIndex;
        ReadOrder order = BookPresenter.orderCache.get(key);
        // Missing or invalid lock info, an empty VIP order list or no selected recharge type each
        // end the action silently.
        if (order == null || order.lockInfo == null || !order.lockInfo.isValid()) {
            return;
        }
        if (Util.isEmpty(order.lockInfo.mVipOrderList)) {
            return;
        }

        // Only the first VIP order in the list is used.
        VipOrderExt vipOrder = order.lockInfo.mVipOrderList.get(0);
        VipOrderRechargeBean type = order.lockInfo.getCurSelectedRechargeType();
        if (type == null) {
            return;
        }
        SensorsDataHelper.trackClickUnlockAd("内容解锁小会员", fragment.orderKeyPrefix, chapterIndex,
                ReadChapterManager.getInstance().getOrderType(chapterIndex), "");

        // A logged-in user pays at once; otherwise login starts first and VipLoginCallback later
        // makes the same two fragment calls.
        if (PluginRely.isLoginSuccess()) {
            fragment.setVipOrder(vipOrder, type.type);
            fragment.startVipPay(vipOrder.cmdUrl, type.type, vipOrder.isContinue());
            return;
        }

        Bundle data = new Bundle();
        data.putString("loginTriggerPosition", "开通会员");
        Runnable cb = new VipLoginCallback(this, vipOrder, type);
        AccountHelper.startLoginWithParams(APP.getCurrActivity(), data, cb, 500);
    }

    @Override
    public void selectRechargeType(boolean base) {
        // Works on the next chapter's cached order and changes its LockInfo selection in place.
        int chapterIndex = fragment.bookModel.getCurrentChapterIndex() + 1;
        String key = fragment.orderKeyPrefix + chapterIndex;
        ReadOrder order = BookPresenter.orderCache.get(key);
        if (order == null || order.lockInfo == null || order.lockInfo.mRechargeTypeList == null) {
            return;
        }
        // Index 0 when base is true, otherwise index 1.
        VipOrderRechargeBean type = order.lockInfo.mRechargeTypeList.get(base ? 0 : 1);
        // Choosing the type that is already selected changes nothing; otherwise every type is
        // deselected before this one is marked.
        if (type.isSelected()) {
            return;
        }
        order.lockInfo.resetRechargeTypeSelectedStatus();
        type.setSelectedStatus(1);
    }

    @Override
    public void refreshOrder(ReadOrder order) {
        fragment.showOrderInfo(order);
    }

    /* 金币解锁 */
    @Override
    public void unlockByGoldAd(View view, ReadOrder order, Bundle info) {
        // A bundle starts the gold ad wall; a null one falls back to unlockByGold with the order's
        // lock info.
        if (info != null) {
            AdWallGoldCallback cb = new AdWallGoldCallback(this, view, order);
            AdUtil.startAdWall("GGQGOLDUNLOCK", info, cb);
            return;
        }
        if (order != null) {
            LockInfo lock = order.lockInfo;
            if (lock != null) unlockByGold(lock);
        }
    }

    @Override
    public void unlockByWatchAd(LockInfo info, int adType) {
        if (info == null) return;
        int chapterIndex = fragment.bookModel.getCurrentChapterIndex() + 1;
        if (fragment.isUnlockBlocked(chapterIndex, "观看广告解锁")) {
            return;
        }
        int orderType = ReadChapterManager.getInstance().getOrderType(chapterIndex);
        if (orderType == 1) {
            ReadChapterManager.getInstance().reset();
        }
        SensorsDataHelper.trackClickUnlockAd("观看广告解锁", fragment.getPageName(), chapterIndex, orderType, "");
        // The lock's video unlock count is passed to the fragment as a string.
        String count = String.valueOf(info.unLockCountVideo);
        fragment.startVideoUnlock(chapterIndex, info.orderId, count, orderType, adType);
    }

    @Override
    public void giftUnlock(LockInfo info) {
        int chapterIndex = fragment.bookModel.getCurrentChapterIndex() + 1;
        // A gift needs an order id; an empty one returns before tracking.
        if (TextUtils.isEmpty(info.orderId)) return;
        SensorsDataHelper.trackClickUnlockAd("赠送解锁", fragment.orderKeyPrefix, chapterIndex,
                ReadChapterManager.getInstance().getOrderType(chapterIndex), "");
        fragment.sendGift(chapterIndex, info.orderId, 30);
    }

    @Override
    public void clickOpenVip() {
        int chapterIndex = fragment.bookModel.getCurrentChapterIndex() + 1;
        SensorsDataHelper.trackClickUnlockAd("购买会员解锁", fragment.getPageName(), chapterIndex,
                ReadChapterManager.getInstance().getOrderType(chapterIndex), "");
        // Unlike the other actions, this does not check for a block or read a cached order.
        fragment.openVipPage("lock_ad", false);
    }
}
