/*
 * Handles the reply to an ad-wall reward request made for an unlock view. Depending on the
 * returned bundle it refreshes the view's order in place, asks the presenter on the UI thread to
 * fetch the current chapter's order again, or does nothing.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.presenter.OrderPresenter;

class AdWallRewardCallback implements Callback {
    final UnlockActionHandler handler;
    final View view;
    final ReadOrder order;

    AdWallRewardCallback(UnlockActionHandler handler, View view, ReadOrder order) {
        this.handler = handler;
        this.view = view;
        this.order = order;
    }

    @Override // com.torbedor.iReader.module.idriver.Callback
    public void onReply(Bundle bundle, Object... objArr) {
        // The reply counts as a success only when the bundle's command value equals the
        // reward-count key. A null bundle or any other value leaves it false.
        boolean gainAwardSuc = false;
        if (bundle != null && "listen_ad_wall_gain_ad_wall_reward_command_reward_count".equals(bundle.getString("listen_ad_wall_gain_ad_wall_reward_command_2"))) {
            gainAwardSuc = true;
        }
        // Only a success with a positive reward count gets past this check. For example, a success
        // with a count of 0 just refreshes an UnlockOrderView, a failure does nothing, and a count
        // of 3 goes on to the re-request below.
        if (!(bundle != null && gainAwardSuc && (bundle.getInt("listen_ad_wall_gain_ad_wall_reward_command_reward_count", 0) > 0))) {
            boolean callBackSuc = gainAwardSuc;
            if (callBackSuc && (this.view instanceof UnlockOrderView)) {
                ((UnlockOrderView) this.view).refreshOrder(this.order);
                return;
            }
            return;
        }
        // The cached layout flags are cleared before the new request, so the refetched order is
        // not matched against stale entries.
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (OrderPresenter.isVerticalLayout != null) {
                    OrderPresenter.isVerticalLayout.clear();
                }
                int i = AdWallRewardCallback.this.handler.fragment.mBook.getChapterIndex();
                ((OrderPresenter) AdWallRewardCallback.this.handler.fragment.mPresenter).requestOrder(AdWallRewardCallback.this.handler.fragment.mBook.getBookItem().mBookID + "", i);
            }
        });
    }
}
