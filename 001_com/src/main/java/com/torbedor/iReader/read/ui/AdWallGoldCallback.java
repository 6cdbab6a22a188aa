/*
 * Handles the reply from the gold-unlock ad wall that UnlockActionHandler.unlockByGoldAd starts. A
 * reply counts only when the bundle's command entry equals the reward-count key. In that case a
 * positive reward count posts RefreshGoldAdOrderTask to the UI thread, and that task reaches the
 * fragment through this callback's handler.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;

class AdWallGoldCallback implements Callback {
    final UnlockActionHandler handler;
    final View view;
    final ReadOrder order;

    AdWallGoldCallback(UnlockActionHandler handler, View view, ReadOrder order) {
        this.handler = handler;
        this.view = view;
        this.order = order;
    }

    @Override
    public void onReply(Bundle bundle, Object... args) {
        // Stays false for a null bundle or any other command value, so such replies do nothing.
        boolean isAdWallCallback = false;
        if (bundle != null) {
            String ver = bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2");
            if ("listen_ad_wall_gain_ad_wall_reward_command_reward_count".equals(ver)) {
                isAdWallCallback = true;
            }
        }

        boolean ok = false;
        if (bundle != null && isAdWallCallback) {
            // A missing count defaults to 0, which is treated as no reward.
            int adCount = bundle.getInt("listen_ad_wall_gain_ad_wall_reward_command_reward_count", 0);
            if (adCount > 0) ok = true;
        }

        if (ok) {
            PluginRely.runOnUiThread(new RefreshGoldAdOrderTask(this));
            return;
        }
        // An ad-wall reply without a reward hands the original order back to the view.
        if (isAdWallCallback && view instanceof UnlockOrderView) {
            ((UnlockOrderView) view).setOrder(order);
        }
    }
}
