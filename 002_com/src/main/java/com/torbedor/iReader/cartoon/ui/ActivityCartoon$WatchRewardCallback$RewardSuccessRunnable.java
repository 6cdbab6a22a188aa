/*
 * Runs after a reward loads successfully. It shows a toast and marks the activity as rewarded and
 * needing refresh. If a current book is set, it resets the temporary book id and path for that
 * book. It then schedules a handler message carrying the callback's position 500 ms later.
 */
package com.torbedor.iReader.cartoon.ui;

import android.os.Message;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.fee.CartoonFeeManager;

class ActivityCartoon$WatchRewardCallback$RewardSuccessRunnable implements Runnable {
   final ActivityCartoon$WatchRewardCallback callback;

   ActivityCartoon$WatchRewardCallback$RewardSuccessRunnable(ActivityCartoon$WatchRewardCallback callback) {
      this.callback = callback;
   }

   @Override
   public void run() {
      // A chapterType of 20 selects the per-chapter success message; any other value selects the
      // full-book one.
      if (this.callback.activity.cartoonInfo.chapterType == 20) {
         APP.showToast(APP.getString(R.string.reward_sucess_chap));
      } else {
         APP.showToast(R.string.reward_sucess_full);
      }

      CartoonFeeManager.getInstance().onRewardSuccess();
      this.callback.activity.rewarded = true;
      if (this.callback.activity.bookInfo != null && this.callback.activity.bookInfo.getBook() != null) {
         DBAdapter.getInstance().resetTmpInsertBookIdAndPath(this.callback.activity.bookInfo.getBook().mBookID, this.callback.activity.bookInfo.getBook().mFile);
      }

      this.callback.activity.needRefresh = true;
      Message message = Message.obtain();
      message.what = 920037;
      message.arg1 = this.callback.position;
      this.callback.activity.getHandler().sendMessageDelayed(message, 500L);
   }
}
