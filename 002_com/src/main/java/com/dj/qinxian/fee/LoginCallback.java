/*
 * Handles the login result for an OrderTask. A successful login resubmits a non-pending order,
 * while a pending order or a failed login ends it through onCancel.
 */
package com.dj.qinxian.fee;

import com.torbedor.iReader.account.AccountHelper;

class LoginCallback implements AccountHelper.LoginCallback {
    final OrderTask orderTask;

    LoginCallback(OrderTask orderTask) {
        this.orderTask = orderTask;
    }

    @Override
    public void onLoginResult(boolean loginSuccess) {
        if (loginSuccess) {
            FeeOrder order = orderTask.order;
            if (!order.pending) {
                // The order's feeInfo is passed as the URL, with pendingChapter 0 so no local type
                // 4 entry is added.
                orderTask.helper.addOrderWithList(order.albumId, order.bookId, order.chapterIds, order.feeInfo, order.type,
                        order.pending, 0, order.callback);
            } else {
                //挂起的订单登录后返回cancel
                ClubFeeHelper.getInstance().onCancel(orderTask.order.key);
            }
        } else {
            //取消登录 返回cancelResult
            ClubFeeHelper.getInstance().onCancel(orderTask.order.key);
        }
    }
}
