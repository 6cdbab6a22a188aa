/*
 * Handles the ad-wall reply in the same way as ListenAdRewardCallback, but it leaves the outer
 * adWallPending flag untouched and computes the granted case as a separate flag. A granted reward
 * posts ClearOrderCacheAndReloadTaskAlt to the UI thread. A reward command with no reward
 * refreshes the UnlockOrderView.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;

class ListenAdRewardCallbackAlt implements Callback {
    final ListenAdRewardCallbackOuter outer;
    final View view;
    final ReadOrder order;

    ListenAdRewardCallbackAlt(ListenAdRewardCallbackOuter outer, View view, ReadOrder readOrder) {
        this.outer = outer;
        this.view = view;
        this.order = readOrder;
    }

    @Override
    public void onReply(Bundle bundle, Object... args) {
        boolean isRewardCommand;
        // Starts true and is cleared below. It stays true only for a non-null bundle that is a
        // reward command with a count above zero.
        boolean rewarded = true;
        if (bundle != null && "listen_ad_wall_gain_ad_wall_reward_command_reward_count".equals(bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2"))) {
            isRewardCommand = true;
        } else {
            isRewardCommand = false;
        }
        // Example: a reward command with count 0 sets rewarded false, so the else branch updates
        // the unlock view. A non-command reply skips both branches.
        if (bundle == null || !isRewardCommand || bundle.getInt("listen_ad_wall_gain_ad_wall_reward_command_reward_count", 0) <= 0) {
            rewarded = false;
        }
        if (rewarded) {
            PluginRely.runOnUiThread(new ClearOrderCacheAndReloadTaskAlt(this));
        } else if (isRewardCommand && (this.view instanceof UnlockOrderView)) {
            ((UnlockOrderView) this.view).updateOrder(this.order);
        }
    }
}
