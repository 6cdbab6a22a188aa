/*
 * Receives RewardFetcher load results for ActivityCartoon, logs them, and posts the matching fail
 * or success runnable to the application handler, passing itself so the runnable can reach the
 * activity and position.
 */
package com.torbedor.iReader.cartoon.ui;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Fetcher.RewardFetcher;
import com.torbedor.iReader.tools.LOG;

class ActivityCartoon$WatchRewardCallback implements RewardFetcher.LoadCallback {
   final ActivityCartoon activity;
   final int position;

   /**
    * position is carried into the success message's arg1.
    */
   ActivityCartoon$WatchRewardCallback(ActivityCartoon activity, int position) {
      this.activity = activity;
      this.position = position;
   }

   @Override
   public void onLoadFail() {
      LOG.I("GZGZ_Video", " ActivityCartoon requestWatchReward  onLoadFail ");
      IreaderApplication.getInstance().getHandler().post(new ActivityCartoon$WatchRewardCallback$RewardFailRunnable(this));
   }

   @Override
   public void onLoadSuccess(Object result) {
      LOG.I("GZGZ_Video", "ActivityCartoon  requestWatchReward  onLoadSuccess ");
      IreaderApplication.getInstance().getHandler().post(new ActivityCartoon$WatchRewardCallback$RewardSuccessRunnable(this));
      // Set on success only, after the success runnable is posted.
      PluginRely.mRefreshBookDetail = true;
   }
}
