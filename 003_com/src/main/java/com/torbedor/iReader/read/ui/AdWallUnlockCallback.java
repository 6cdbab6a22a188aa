/*
 * Handles the reply from the gold-unlock ad wall that UnlockActionListener.onAdWallUnlock opens.
 * If the reply carries the matching command string and a reward count above zero, an
 * AdWallReloadRunnable is posted to the UI thread to refetch the order. If the command matches but
 * no reward was counted, only the unlock view is redrawn with the order it was opened for.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;

class AdWallUnlockCallback implements
                               Callback {
        final UnlockActionListener listener;
        final View view;
        final ReadOrder order;

        AdWallUnlockCallback(UnlockActionListener outer, View view, ReadOrder order) {
            listener = outer;
            this.view = view;
            this.order = order;
        }

        @Override
        public void onReply(Bundle resultBundle, Object... objects) {
            // On a null bundle or a different command string, both flags stay false and the reply
            // is ignored.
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
                PluginRely.runOnUiThread(new AdWallReloadRunnable(this));
            } else if (hasCallbackCommand) {
                if (view instanceof UnlockOrderView) {
                    ((UnlockOrderView) view).updateOrder(order);
                }
            }
        }
    }
