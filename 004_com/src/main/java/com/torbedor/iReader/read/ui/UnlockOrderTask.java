/*
 * Runs a VIP order action on the handler's fragment. It first passes the extension and the
 * recharge type to handleVipOrder, then opens the extension's command URL with the same type and
 * its continue flag.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.valviVio.bean.VipOrderExt;
import com.torbedor.iReader.core.valviVio.bean.VipOrderRechargeBean;

class UnlockOrderTask implements Runnable {
    final UnlockActionHandler handler;
    final VipOrderExt ext;
    final VipOrderRechargeBean bean;

    UnlockOrderTask(UnlockActionHandler handler, VipOrderExt ext, VipOrderRechargeBean bean) {
        this.handler = handler;
        this.ext = ext;
        this.bean = bean;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.handler.fragment.handleVipOrder(this.ext, this.bean.type);
        this.handler.fragment.openVipOrderUrl(this.ext.cmdUrl, this.bean.type, this.ext.isContinue());
    }
}
