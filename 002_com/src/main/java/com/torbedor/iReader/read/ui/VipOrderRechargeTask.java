/*
 * Runs a VIP recharge result on behalf of the outer callback. It first reports the purchase with
 * the order extension and the bean's type, then opens the book position from the extension's
 * command URL, the same type and its continue flag.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.valviVio.bean.VipOrderExt;
import com.torbedor.iReader.core.valviVio.bean.VipOrderRechargeBean;

class VipOrderRechargeTask implements Runnable {
    final ListenAdRewardCallbackOuter outer;
    final VipOrderExt ext;
    final VipOrderRechargeBean bean;

    VipOrderRechargeTask(ListenAdRewardCallbackOuter outer, VipOrderExt vipOrderExt, VipOrderRechargeBean vipOrderRechargeBean) {
        this.outer = outer;
        this.ext = vipOrderExt;
        this.bean = vipOrderRechargeBean;
    }

    @Override
    public void run() {
        // The purchase is reported before navigation, and both calls share bean.type.
        this.outer.fragment.reportVipPurchase(this.ext, this.bean.type);
        this.outer.fragment.openBookPosition(this.ext.cmdUrl, this.bean.type, this.ext.isContinue());
    }
}
