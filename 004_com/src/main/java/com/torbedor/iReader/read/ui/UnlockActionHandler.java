/*
 * Carries out the choices made on a locked chapter page: opening VIP, coin, video-ad, ad-wall and
 * gift unlocks, and buying a VIP content pass. Methods that target a chapter use the current index
 * plus one. That value is also the suffix of the key used to read the chapter's order from the
 * shared OrderPresenter.sReadOrders map. Coin and video unlocks use up one UnlockMoreManager use
 * when its needUnlock result is 1.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dj.muxiang.R;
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
import com.torbedor.iReader.ui.presenter.OrderPresenter;

class UnlockActionHandler implements UnlockCallback {

    final BookBrowserFragment fragment;
    /**
     * Set once a video ad wall starts, so later calls with a bundle return early. Nothing in this
     * class clears it.
     */
    boolean videoAdStarted;

    UnlockActionHandler(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void clickOpenVip() {
        int index = fragment.mBook.getCurrChapIndex() + 1;
        SensorsDataHelper.trackClickUnlockAd("购买会员解锁", fragment.getBookId(), index,
                UnlockMoreManager.getInstance().needUnlock(index), "");
        fragment.openVip("lock_ad", false);
    }

    @Override
    public void unlockWithCoins(LockInfo selectLockInfo) {
        if (selectLockInfo == null) {
            return;
        }
        int index = fragment.mBook.getCurrChapIndex() + 1;
        // interceptUnlock can stop the unlock before any tracking or request happens.
        if (fragment.interceptUnlock(index, "金币解锁")) {
            return;
        }
        int abType = UnlockMoreManager.getInstance().needUnlock(index);
        // With amount 40 and goldNum 50 no request is sent, and the toast depends on isCashType;
        // equal values are enough to unlock.
        if (selectLockInfo.amount >= selectLockInfo.goldNum) {
            if (abType == 1) {
                UnlockMoreManager.getInstance().recordUnlockUsed();
            }
            fragment.requestCoinUnlock(index, selectLockInfo.orderId, 20, selectLockInfo.goldType);
            SensorsDataHelper.trackClickUnlockAd("金币解锁", fragment.getBookId(), index,
                    abType, "");
        } else {
            SensorsDataHelper.trackClickUnlockAd("金币解锁余额不足", fragment.getBookId(), index, abType, "");
            if (selectLockInfo.isCashType()) {
                APP.showToast("现金余额不足，去福利页立即赚钱吧");
            } else {
                APP.showToast("金币余额不足，福利页可赚取更多金币");
            }
        }
    }

    @Override
    public void clickVipContentUnlock() {

        // Without a network the method stops after a toast, and nothing is tracked.
        if (NetUtil.isNetInvalid()) {
            APP.showToast(APP.getString(R.string.online_net_error_tip));
            return;
        }

        int chapterIndex = fragment.mBook.getCurrChapIndex() + 1;
        String cid = fragment.mBookId + chapterIndex;
        ReadOrder readOrder = OrderPresenter.sReadOrders.get(cid);
        // The click does nothing unless the chapter's cached order has valid lock info, a
        // non-empty VIP order list and a selected recharge type; only the first VIP order is used.
        if (readOrder == null || readOrder.lockInfo == null || !readOrder.lockInfo.isValid()) {
            return;
        }
        if (Util.isEmpty(readOrder.lockInfo.mVipOrderList)) {
            return;
        }

        VipOrderExt ext = readOrder.lockInfo.mVipOrderList.get(0);
        VipOrderRechargeBean rechargeBean = readOrder.lockInfo.getCurSelectedRechargeType();
        if (rechargeBean == null) {
            return;
        }

        SensorsDataHelper.trackClickUnlockAd("内容解锁小会员", fragment.mBookId, chapterIndex,
                UnlockMoreManager.getInstance().needUnlock(chapterIndex), "");

        // A logged-in user goes straight to payment. Otherwise login starts with an
        // UnlockOrderTask built from this handler, the VIP order and the recharge bean.
        if (PluginRely.isLoginSuccess()) {
            fragment.onVipOrderSelected(ext, rechargeBean.type);
            fragment.startVipPay(ext.cmdUrl, rechargeBean.type, ext.isContinue());
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("loginTriggerPosition","开通会员");
            AccountHelper.startLoginWithParams(APP.getCurrActivity(), bundle,
                    new UnlockOrderTask(this, ext, rechargeBean),
                    500);
        }
    }

    @Override
    public void selectRechargeType(boolean isUseCurType) {
        int chapterIndex = fragment.mBook.getCurrChapIndex() + 1;
        String cid = fragment.mBookId + chapterIndex;
        ReadOrder readOrder = OrderPresenter.sReadOrders.get(cid);
        if (readOrder == null || readOrder.lockInfo == null) {
            return;
        }
        if (readOrder.lockInfo.mRechargeTypeList == null) {
            return;
        }

        // True picks the first recharge type and false the second, so passing false needs at least
        // two entries in the list.
        int index = isUseCurType ? 0 : 1;
        VipOrderRechargeBean rechargeBean = readOrder.lockInfo.mRechargeTypeList.get(index);
        // Choosing the already selected type changes nothing. Otherwise every selection is reset
        // before this one is marked.
        if (rechargeBean.isSelected()) {
            return;
        }
        readOrder.lockInfo.resetRechargeTypeSelectedStatus();
        rechargeBean.setSelectedStatus(1);
    }

    @Override
    public void onOrderLoaded(ReadOrder readOrder) {
        fragment.handleReadOrder(readOrder);
    }

    @Override
    public void onAdWallUnlock(View adContainer, ReadOrder readOrder, Bundle bundle) {
        // With a bundle, the ad wall's result goes to AdWallRewardCallback. Without one, the
        // order's lock info goes straight to the coin path.
        if (bundle != null) {
            AdUtil.startAdWall("GGQGOLDUNLOCK", bundle, new AdWallRewardCallback(this, adContainer, readOrder));
        } else if (readOrder != null && readOrder.lockInfo != null) {
            unlockWithCoins(readOrder.lockInfo);
        }
    }

    @Override
    public void unlockWithVideoAd(LockInfo selectLockInfo, int adSource) {
        if (selectLockInfo == null) {
            return;
        }
        int index = fragment.mBook.getCurrChapIndex() + 1;
        if (fragment.interceptUnlock(index, "观看广告解锁")) {
            return;
        }
        int abType = UnlockMoreManager.getInstance().needUnlock(index);
        // There is no balance check here, so the use is recorded before the request whenever
        // abType is 1.
        if (abType == 1) {
            UnlockMoreManager.getInstance().recordUnlockUsed();
        }
        SensorsDataHelper.trackClickUnlockAd("观看广告解锁", fragment.getBookId(), index, abType, "");

        int unlockCount = selectLockInfo.unLockCountVideo;
        String countStr = String.valueOf(unlockCount);
        fragment.requestVideoUnlock(index, selectLockInfo.orderId, countStr, abType, adSource);
    }

    @Override
    public void onVideoAdUnlock(View adContainer, ReadOrder readOrder, Bundle bundle) {
        if (bundle != null) {
            if (videoAdStarted) {
                return;
            } else {
                videoAdStarted = true;
            }
            AdUtil.startAdWall("VIDEOUNLOCKAND_GGQ", bundle, new RewardOrderCallback(this, adContainer, readOrder));
        } else if (readOrder != null && readOrder.lockInfo != null) {
            unlockWithVideoAd(readOrder.lockInfo, 0);
        }
    }

    @Override
    public void giftUnlock(LockInfo selectLockInfo) {
        // selectLockInfo must be non-null. An empty order id skips both tracking and the request.
        int index = fragment.mBook.getCurrChapIndex() + 1;
        String id = selectLockInfo.orderId;
        if (!TextUtils.isEmpty(id)) {
            SensorsDataHelper.trackClickUnlockAd("赠送解锁", fragment.mBookId, index,
                    UnlockMoreManager.getInstance().needUnlock(index), "");
            fragment.requestGiftUnlock(index, id, 30);
        }
    }
}
