/*
 * Handles the reply from the video-unlock ad wall that UnlockActionListener.watchVideoUnlock
 * opens. A reply with the matching command string and a reward count above zero posts an
 * AdWallVideoReloadRunnable to the UI thread. A matching reply without a reward redraws the unlock
 * view with the stored order. Any other reply changes nothing except the pending flag.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;

class AdWallVideoUnlockCallback implements
                                Callback {
        final UnlockActionListener listener;
        final View view;
        final ReadOrder order;

        AdWallVideoUnlockCallback(UnlockActionListener outer, View view, ReadOrder order) {
            listener = outer;
            this.view = view;
            this.order = order;
        }

        @Override
        public void onReply(Bundle resultBundle, Object... objects) {
            // The flag is cleared on every reply, before any check, so the next video tap in
            // watchVideoUnlock is accepted again even when the bundle is null or carries another
            // command.
            listener.adWallPending = false;
            boolean hasCallbackCommand = false;
            boolean hasGainRewardCount = false;

            if (resultBundle != null && "listen_ad_wall_gain_ad_wall_reward_command_reward_count"
                    .equals(resultBundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2"))) {
                hasCallbackCommand = true;
            }
            if (resultBundle != null && hasCallbackCommand && resultBundle.getInt(
                    "listen_ad_wall_gain_ad_wall_reward_command_reward_count", 0) > 0) {
                hasGainRewardCount = true;
            }

            if (hasGainRewardCount) {
                PluginRely.runOnUiThread(new AdWallVideoReloadRunnable(this));
            } else if (hasCallbackCommand) {
                if (view instanceof UnlockOrderView) {
                    ((UnlockOrderView) view).updateOrder(order);
                }
            }
        }
    }
