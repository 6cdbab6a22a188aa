/*
 * Runs on the main thread for postLoginJump and handles an order that needs the user to log in. An
 * order shouldHandle rejects is dropped, along with all status 4 orders if it is one. If
 * canPlayOrder allows, the jump is stashed in the helper's pendingBundle for onPlayStart and the
 * order is cancelled, unless the login or fee page is already in front. Otherwise it shows the pay
 * toast, sets the player state and opens login with a LoginCallback.
 */
package com.dj.muxiang.fee;

import android.os.Bundle;

import com.dj.muxiang.R;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.voice.media.MediaPlayerManager;

class LoginJumpTask implements Runnable {

    final FeeOrder order;
    final Bundle bundle;
    final ClubFeeHelper helper;

    LoginJumpTask(ClubFeeHelper helper, FeeOrder order, Bundle bundle) {
        this.helper = helper;
        this.order = order;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        if (!helper.shouldHandle(order)) {
            helper.removeOrder(order.key);
            if (order.status == 4) {
                helper.removeFailedOrders();
            }
            return;
        }
        if (helper.canPlayOrder(order)) {
            if (APP.getCurrActivity() instanceof LoginActivity
                    || APP.getCurrActivity() instanceof ActivityFee) {
                return;
            }
            // 暂存跳转登录的信息，在 onPlayStart 中处理
            helper.pendingBundle = new Bundle();
            helper.pendingBundle.putString("function", "jumpLogin");
            helper.pendingBundle.putString("key", order.key);
            helper.pendingBundle.putBoolean("needPlayerReusme", order.status == 8);
            helper.pendingBundle.putInt("chapterId", order.getChapterId());

            // onFeeCancel only posts its work, so the stash is written before the cancel runs.
            ClubFeeHelper.getInstance().onFeeCancel(order.key);
            return;
        }
        PluginRely.showToast(R.string.str_voice_need_pay);
        MediaPlayerManager.getInstance().setPlayState(4, true);
        AccountHelper.startLoginForCallback(
                APP.getCurrActivity(), bundle, 0,
                new LoginCallback(this)
        );
    }
}
