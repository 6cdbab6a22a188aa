/*
 * Runnable posted by WatchRewardCallback when a reward fails to load; running it shows the
 * reward-failure string as a toast.
 */
package com.torbedor.iReader.cartoon.ui;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;

class ActivityCartoon$WatchRewardCallback$RewardFailRunnable implements Runnable {
   final ActivityCartoon$WatchRewardCallback callback;

   ActivityCartoon$WatchRewardCallback$RewardFailRunnable(ActivityCartoon$WatchRewardCallback callback) {
      this.callback = callback;
   }

   @Override
   public void run() {
      APP.showToast(R.string.reward_fail);
   }
}
