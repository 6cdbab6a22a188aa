/*
 * Runs as the login callback that unlockByMembership passes in. It repeats what a logged-in user
 * gets straight away: it stores the chosen VIP order and recharge type on the fragment, then
 * starts payment with that order's command URL.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.valviVio.bean.VipOrderExt;
import com.torbedor.iReader.core.valviVio.bean.VipOrderRechargeBean;

class VipLoginCallback implements Runnable {
    final UnlockActionHandler handler;
    final VipOrderExt ext;
    final VipOrderRechargeBean bean;

    VipLoginCallback(UnlockActionHandler handler, VipOrderExt ext, VipOrderRechargeBean bean) {
        this.handler = handler;
        this.ext = ext;
        this.bean = bean;
    }

    @Override
    public void run() {
        handler.fragment.setVipOrder(ext, bean.type);
        handler.fragment.startVipPay(ext.cmdUrl, bean.type, ext.isContinue());
    }
}
