/*
 * Main-thread step for an order that needs login, posted by startOrderTask. An inactive order is
 * dropped. One that can't play now pauses the player and opens login with a LoginCallback. A
 * playable one is saved as "jumpLogin" and cancelled, so resumeFromBundle can start it again.
 */
package com.dj.qinxian.fee;

import android.os.Bundle;

import com.dj.qinxian.R;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.voice.media.VoicePlayerManager;

/**
 * 需要登录时处理订单的任务
 */
class OrderTask implements Runnable {
    final ClubFeeHelper helper;
    final FeeOrder order;
    final Bundle bundle;

    OrderTask(ClubFeeHelper helper, FeeOrder order, Bundle bundle) {
        this.helper = helper;
        this.order = order;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        // An inactive order ends with no callback, and a type 4 one clears all type 4 entries.
        if (!helper.isActive(order)) {
            helper.removeOrderByKey(order.key);
            if (order.type == 4) {
                helper.removeFailedOrders();
            }
            return;
        }
        if (!helper.canPlay(order)) {//若当前不能播放
            PluginRely.showToast(R.string.str_voice_need_pay);
            VoicePlayerManager.getInstance().changePlayState(4, true);
            AccountHelper.startLoginForCallback(APP.getCurrActivity(), bundle, 0, new LoginCallback(this));
        } else {
            // Nothing is saved while the login or fee screen is already in front.
            if (APP.getCurrActivity() instanceof LoginActivity || APP.getCurrActivity() instanceof ActivityFee) {
                return;
            }
            //记录恢复给播放数据
            helper.resumeBundle = new Bundle();
            helper.resumeBundle.putString("function", "jumpLogin");
            helper.resumeBundle.putString("key", order.key);
            // Type 8 orders resume only while the player reports playing.
            boolean needPlayerReusme = order.type == 8 ? true : false;
            helper.resumeBundle.putBoolean("needPlayerReusme", needPlayerReusme);
            helper.resumeBundle.putInt("chapterId", order.getChapterId());
            ClubFeeHelper.getInstance().onCancel(order.key);
        }
    }
}
