/*
 * Resumes a VIP purchase once login completes. UnlockActionListener.unlockVipContent passes it to
 * the login call when the user is logged out. run then repeats the prepareVipOrder and startVipPay
 * calls with the VIP order and recharge type captured when the user tapped unlock.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.valviVio.bean.VipOrderExt;
import com.torbedor.iReader.core.valviVio.bean.VipOrderRechargeBean;

/**
         * 开通小会员
         */
        class VipOrderRunnable implements Runnable {
            final UnlockActionListener listener;
            final VipOrderExt vipOrder;
            final VipOrderRechargeBean rechargeBean;

            VipOrderRunnable(UnlockActionListener outer, VipOrderExt vipOrder,
                             VipOrderRechargeBean rechargeBean) {
                listener = outer;
                this.vipOrder = vipOrder;
                this.rechargeBean = rechargeBean;
            }

            public void run() {
                listener.fragment.prepareVipOrder(vipOrder, rechargeBean.type);
                listener.fragment.startVipPay(vipOrder.cmdUrl, rechargeBean.type, vipOrder.isContinue());
            }
        }
