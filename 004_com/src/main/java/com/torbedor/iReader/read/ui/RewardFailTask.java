/*
 * Shows the reward-failure toast; RewardCallback posts it after a failed fetch.
 */
package com.torbedor.iReader.read.ui;

import com.dj.muxiang.R;
import com.torbedor.iReader.app.APP;

class RewardFailTask implements Runnable {

    final RewardCallback callback;

    RewardFailTask(RewardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        APP.showToast(R.string.reward_fail);
    }
}
