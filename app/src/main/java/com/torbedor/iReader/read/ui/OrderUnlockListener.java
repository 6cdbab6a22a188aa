package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.core.valviVio.bean.LockInfo;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;

/** Hears the lock page of a chapter: the ways to unlock it (coins, gold, videos, gifts, VIP) and the order. */
public interface OrderUnlockListener {
    void clickOpenVip();

    void onVipUnlock();

    void selectRechargeType(boolean is30DaysVip);

    void onOrderClick(ReadOrder order);

    void onVideoUnlock(View view, ReadOrder order, Bundle bundle);

    void onGoldUnlock(View view, ReadOrder order, Bundle bundle);

    void onGiftUnlock(LockInfo lockInfo);

    void onWatchAdUnlock(LockInfo lockInfo, int unlockType);

    void onCoinUnlock(LockInfo lockInfo);
}
