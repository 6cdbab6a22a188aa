/*
 * Receives the login result for a LoginJumpTask. After a successful login, an order that is not
 * autoDownload is queued again under its originKey with no next album. A failed login, or an
 * autoDownload order, is cancelled through onFeeCancel.
 */
package com.dj.muxiang.fee;

import com.torbedor.iReader.account.AccountHelper;

class LoginCallback implements AccountHelper.LoginCallback {

    final LoginJumpTask task;
    LoginCallback(LoginJumpTask that) {
        this.task = that;
    }

    @Override
    public void onLoginResult(boolean success) {
        if (success) {
            FeeOrder order = task.order;
            // 登录成功后重新发起非自动下载的订单
            if (!order.autoDownload) {
                task.helper.enqueueOrderNoFlag(
                        order.seq,
                        order.bookId,
                        order.chapterIds,
                        order.originKey,
                        order.status,
                        order.autoDownload,
                        0,
                        order.callback
                );
            } else {
                ClubFeeHelper.getInstance().onFeeCancel(task.order.key);
            }
        } else {
            ClubFeeHelper.getInstance().onFeeCancel(task.order.key);
        }
    }
}
