/*
 * Receives the reply from a listen ad wall and picks one of three outcomes. If at least one reward
 * was granted, it posts a cache-clear-and-reload task to the UI thread. If the reply is a reward
 * command with no reward, it refreshes the unlock view with the stored order. Any other reply does
 * nothing beyond clearing the outer pending flag.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;

class ListenAdRewardCallback implements Callback {
    final ListenAdRewardCallbackOuter outer;
    final View view;
    final ReadOrder order;

    ListenAdRewardCallback(ListenAdRewardCallbackOuter outer, View view, ReadOrder readOrder) {
        this.outer = outer;
        this.view = view;
        this.order = readOrder;
    }

    @Override
    public void onReply(Bundle bundle, Object... args) {
        boolean isRewardCommand;
        // The pending flag is reset before the bundle is checked, so it is cleared for every
        // reply, including a null bundle.
        this.outer.adWallPending = false;
        // A reply counts as a reward command only when its command string equals the reward-count
        // key; a null bundle yields false.
        if (bundle != null && "listen_ad_wall_gain_ad_wall_reward_command_reward_count".equals(bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2"))) {
            isRewardCommand = true;
        } else {
            isRewardCommand = false;
        }
        // A granted reward reloads the order; a reward reply without reward refreshes the unlock view
        if (bundle != null && isRewardCommand && bundle.getInt("listen_ad_wall_gain_ad_wall_reward_command_reward_count", 0) > 0) {
            // For example, a reward count of 2 posts the reload, while a count of 0 or a missing
            // count falls through to updateOrder.
            PluginRely.runOnUiThread(new ClearOrderCacheAndReloadTask(this));
        } else if (isRewardCommand && (this.view instanceof UnlockOrderView)) {
            ((UnlockOrderView) this.view).updateOrder(this.order);
        }
    }
}
