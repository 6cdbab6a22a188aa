/*
 * Shows the VIP or super-VIP purchase confirmation dialog and records an exposure event for the
 * variant shown. The mask, flags and tier it holds are read by the dialog listener when the user
 * answers.
 */
package com.torbedor.iReader.read.ui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dj.guaman.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.OrderPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;

@SuppressLint("InflateParams")
class BookBrowserFragment$ShowVipBuyDialogTask implements Runnable {

    final BookBrowserFragment fragment;
    /**
     * Combined with flags by the listener, which passes on only the masked bits.
     */
    final int mask;
    final int flags;
    /**
     * Selects the super-VIP texts and event names instead of the VIP ones.
     */
    final boolean isSuperVip;

    BookBrowserFragment$ShowVipBuyDialogTask(BookBrowserFragment fragment, int mask, int flags, boolean isSuperVip) {
        this.fragment = fragment;
        this.mask = mask;
        this.flags = flags;
        this.isSuperVip = isSuperVip;
    }

    @Override
    public void run() {
        // This cast requires the host activity to be an ActivityBase.
        AlertDialogController controller = ((ActivityBase) fragment.getActivity()).getAlertDialogController();
        // The layout is inflated without a parent, and the dialog controller adds it itself.
        ViewGroup view = (ViewGroup) LayoutInflater.from(fragment.getActivity()).inflate(R.layout.alert_vip_buy, null);
        Util.applyAlertDialogCenterMargin(view);
        TextView tip = view.findViewById(R.id.alert_vip_buy);
        // The listener is registered before the dialog shows, so that button events reach it.
        controller.setListenerResult(new BookBrowserFragment$ShowVipBuyDialogTask$VipBuyDialogListener(this));
        tip.setText(isSuperVip ? fragment.getString(R.string.super_vip_buy_tip) : fragment.getString(R.string.vip_buy_tip));
        // The final true argument is passed straight to showDialog. Cancel and confirm texts fill
        // the two buttons.
        controller.showDialog(fragment.getActivity(), view, isSuperVip ? fragment.getString(R.string.super_vip_buy_title) : fragment.getString(R.string.vip_buy_title), fragment.getString(R.string.cancel), fragment.getString(R.string.vip_buy_yes), true);

        // 曝光
        if (!isSuperVip) {
            // Exposure is reported under the same block name that the listener's click events use
            // for this tier.
            EventMapData data = new EventMapData();
            data.page_type = "reading";
            data.page_name = ((OrderPresenter) fragment.mPresenter).getBookName();
            data.page_key = ((OrderPresenter) fragment.mPresenter).getPageKey();
            data.cli_res_type = "expose";
            data.block_type = "window";
            data.block_name = "vip购买书籍弹窗";
            Util.showEvent(data);
        } else {
            EventMapData data = new EventMapData();
            data.page_type = "reading";
            data.page_name = ((OrderPresenter) fragment.mPresenter).getBookName();
            data.page_key = ((OrderPresenter) fragment.mPresenter).getPageKey();
            data.cli_res_type = "expose";
            data.block_type = "window";
            data.block_name = "svip购买书籍弹窗";
            Util.showEvent(data);
        }
    }
}
