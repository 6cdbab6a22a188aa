/*
 * Fetches one order's address over HTTP and routes the JSON answer to the ClubFeeHelper singleton.
 * A network error or an empty address fails the order by its key. Code 50000 hands the order back
 * to startOrderTask, and any other nonzero code fails it with the answer's msg. An OrderUrl under
 * body.Data.Charging opens a DRM dialog (type 3) or the order page. Otherwise the order succeeds,
 * with any play right from the body kept on order.answer.
 */
package com.dj.qinxian.fee;

import com.torbedor.iReader.tools.STR;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

/**
 * Sends one order to its address (on ClubFeeHelper's worker thread) and hands the answer to
 * ClubFeeHelper: paid or free goes on, an order page is opened, a guest is sent to log in
 * (code 50000), anything else fails the order.
 */
class ChainTask implements Runnable {
    final FeeOrder order;

    ChainTask(FeeOrder order) {
        this.order = order;
    }

    @Override
    public void run() {
        final ClubFeeHelper helper = ClubFeeHelper.getInstance();
        // An empty address fails at once, so no request is made.
        if (STR.isEmpty(order.feeInfo)) {
            helper.onFail(order.key, new IllegalArgumentException("no order address"));
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((c, event, data) -> {
            // Event 0 fails the order and event 5 carries the answer text; other events are
            // ignored.
            if (event == 0) {
                helper.onFail(order.key, new Exception("network"));
            } else if (event == 5) {
                onAnswer(helper, String.valueOf(data));
            }
        });
        channel.getUrlString(order.feeInfo);
    }

    void onAnswer(ClubFeeHelper helper, String data) {
        try {
            JSONObject json = new JSONObject(data);
            int code = json.optInt("code", -1);
            // Checked before the nonzero test, so 50000 re-queues the order instead of failing it.
            if (code == 50000) {
                helper.startOrderTask(order, null);
                return;
            }
            if (code != 0) {
                helper.onFail(order.key, new Exception(json.optString("msg")));
                return;
            }
            Object body = json.opt("body");
            // body may be a nested object or JSON text. A missing body becomes the text "null",
            // which throws and fails the order through the catch.
            JSONObject command = body instanceof JSONObject ? (JSONObject) body : new JSONObject(String.valueOf(body));
            JSONObject charging = command.optJSONObject("Data") == null ? null : command.optJSONObject("Data").optJSONObject("Charging");
            String orderUrl = charging == null ? null : charging.optString("OrderUrl", null);
            if (!STR.isEmpty(orderUrl)) {
                if (order.type == 3) {
                    helper.showDrmDialog(order, orderUrl, order.feeInfo);
                } else {
                    helper.jumpToOrder(order, orderUrl, order.feeInfo);
                }
                return;
            }
            // fromAnswer gives null when the body has no token, so a success may carry no play
            // right.
            order.answer = FeeResult.fromAnswer(command);
            helper.onSuccess(order.key, order.feeInfo, null, order.feeInfo, false, null, order.getChapterId());
        } catch (Exception e) {
            helper.onFail(order.key, e);
        }
    }
}
