/*
 * Handles the reply from the video-unlock ad wall that UnlockActionHandler.unlockByVideoAd starts.
 * It works like the gold callback but also clears the handler's adWallRunning flag, so another ad
 * wall can be opened. A positive reward count posts RefreshVideoAdOrderTask on the UI thread;
 * otherwise an ad-wall reply hands the original order back to an UnlockOrderView.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;

class AdWallVideoCallback implements Callback {
    final UnlockActionHandler handler;
    final View view;
    final ReadOrder order;

    AdWallVideoCallback(UnlockActionHandler handler, View view, ReadOrder order) {
        this.handler = handler;
        this.view = view;
        this.order = order;
    }

    @Override
    public void onReply(Bundle bundle, Object... args) {
        // Cleared first, before any check, so every reply, even a null or unrelated bundle,
        // releases the guard in unlockByVideoAd.
        handler.adWallRunning = false;
        boolean isAdWallCallback = false;
        if (bundle != null) {
            String ver = bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2");
            if ("listen_ad_wall_gain_ad_wall_reward_command_reward_count".equals(ver)) {
                isAdWallCallback = true;
            }
        }

        boolean hasAd = false;
        if (bundle != null && isAdWallCallback) {
            // For example, a count of 2 sets hasAd, while an absent key reads as 0 and leaves it
            // false.
            int adCount = bundle.getInt("listen_ad_wall_gain_ad_wall_reward_command_reward_count", 0);
            if (adCount > 0) hasAd = true;
        }

        if (hasAd) {
            PluginRely.runOnUiThread(new RefreshVideoAdOrderTask(this));
            return;
        }
        if (isAdWallCallback && view instanceof UnlockOrderView) {
            ((UnlockOrderView) view).setOrder(order);
        }
    }
}
