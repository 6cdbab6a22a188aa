/*
 * Runnable that builds and shows a VIP or super-VIP book-purchase dialog for a BookBrowserFragment
 * and logs an exposure event for it. run() inflates R.layout.alert_vip_buy, picks the tip and
 * title by isSuperVip, and registers a BuyDialogListener built from this task for the buttons. It
 * then shows the dialog through the activity's AlertDialogController and sends an EventMapData
 * whose block_name differs for the two kinds. The fragment's activity must be an ActivityBase and
 * its presenter an OrderPresenter, since both are cast unchecked.
 */
package com.torbedor.iReader.read.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dj.muxiang.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.OrderPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;

class VipBuyDialogTask implements Runnable {
    final BookBrowserFragment fragment;
    /**
     * run() never reads firstValue or secondValue; they stay on the task object that
     * BuyDialogListener receives.
     */
    final int firstValue;
    final int secondValue;
    final boolean isSuperVip;

    VipBuyDialogTask(BookBrowserFragment owner, int a, int b, boolean svip) {
        this.fragment = owner;
        this.firstValue = a;
        this.secondValue = b;
        this.isSuperVip = svip;
    }

    @Override
    public void run() {
        AlertDialogController controller = ((ActivityBase) fragment.getActivity())
                .getAlertDialogController();
        ViewGroup dialogView = (ViewGroup) LayoutInflater.from(fragment.getActivity())
                .inflate(R.layout.alert_vip_buy, null);
        Util.applyAlertDialogCenterMargin(dialogView);
        TextView tv = dialogView.findViewById(R.id.alert_vip_buy);
        // Set before showDialog so button results from this dialog reach BuyDialogListener.
        controller.setListenerResult(new BuyDialogListener(this));
        if (isSuperVip) {
            tv.setText(fragment.getString(R.string.super_vip_buy_tip));
        } else {
            tv.setText(fragment.getString(R.string.vip_buy_tip));
        }
        // Title and tip both follow isSuperVip; the cancel label comes before the confirm label.
        controller.showDialog(
                fragment.getActivity(),
                dialogView,
                isSuperVip
                        ? fragment.getString(R.string.super_vip_buy_title)
                        : fragment.getString(R.string.vip_buy_title),
                fragment.getString(R.string.cancel),
                fragment.getString(R.string.vip_buy_yes),
                true);
        // Exposure is logged after the dialog is shown, and the two branches differ only in
        // block_name.
        if (!isSuperVip) {
            EventMapData x = new EventMapData();
            x.page_type = "reading";
            x.page_name = ((OrderPresenter) fragment.mPresenter).getBookName();
            x.page_key = ((OrderPresenter) fragment.mPresenter).getPageKey();
            x.cli_res_type = "expose";
            x.block_type = "window";
            x.block_name = "vip\u8d2d\u4e70\u4e66\u7c4d\u5f39\u7a97";
            Util.showEvent(x);
        } else {
            EventMapData x = new EventMapData();
            x.page_type = "reading";
            x.page_name = ((OrderPresenter) fragment.mPresenter).getBookName();
            x.page_key = ((OrderPresenter) fragment.mPresenter).getPageKey();
            x.cli_res_type = "expose";
            x.block_type = "window";
            x.block_name = "svip\u8d2d\u4e70\u4e66\u7c4d\u5f39\u7a97";
            Util.showEvent(x);
        }
    }
}
