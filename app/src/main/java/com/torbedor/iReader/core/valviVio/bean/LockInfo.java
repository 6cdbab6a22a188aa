package com.torbedor.iReader.core.valviVio.bean;

import java.util.ArrayList;

/** How a locked chapter may be unlocked: coins, gold, videos or VIP, with the offers and ways to pay. */
public class LockInfo {
    /** The user's coins; goldNum what the chapter costs in coins. */
    public int amount;
    public int goldNum;
    /** "cash" when the gold is money. */
    public String goldType;
    public String orderId;
    public boolean unLockCountVideo;
    public String largessBtnStr;
    public ArrayList<VipOrderExt> mVipOrderList;
    public ArrayList<VipOrderRechargeBean> mRechargeTypeList;

    public String getLargessBtnStr() {
        return largessBtnStr;
    }

    /** The way to pay that is chosen, else the first. */
    public VipOrderRechargeBean getCurSelectedRechargeType() {
        if (mRechargeTypeList == null || mRechargeTypeList.isEmpty()) {
            return null;
        }
        for (VipOrderRechargeBean bean : mRechargeTypeList) {
            if (bean.isSelected()) {
                return bean;
            }
        }
        return mRechargeTypeList.get(0);
    }

    public boolean isCashType() {
        return "cash".equals(goldType);
    }

    /** The chapter can be unlocked some way. */
    public boolean isValid() {
        return amount > 0 || goldNum > 0 || unLockCountVideo || (mVipOrderList != null && !mVipOrderList.isEmpty());
    }

    /** Only the first way to pay stays chosen. */
    public void resetRechargeTypeSelectedStatus() {
        if (mRechargeTypeList == null) {
            return;
        }
        for (int i = 0; i < mRechargeTypeList.size(); i++) {
            mRechargeTypeList.get(i).setSelectedStatus(i == 0 ? 1 : 0);
        }
    }
}
