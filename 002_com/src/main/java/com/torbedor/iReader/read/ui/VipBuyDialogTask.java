/*
 * Builds and shows the VIP chapter-purchase dialog, then logs that it was shown. superVip chooses
 * the tip, the title and the analytics block name. The chapter masks stay on this task, and
 * VipBuyDialogListener reads them when the buy button is tapped.
 */
package com.torbedor.iReader.read.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;

class VipBuyDialogTask implements Runnable {
    final BookBrowserFragment fragment;
    final int buyMask;
    final int chapterMask;
    final boolean superVip;

    VipBuyDialogTask(BookBrowserFragment fragment, int buyMask, int chapterMask, boolean superVip) {
        this.fragment = fragment;
        this.buyMask = buyMask;
        this.chapterMask = chapterMask;
        this.superVip = superVip;
    }

    @Override
    public void run() {
        // The activity is cast to ActivityBase, so this task assumes the fragment is hosted by
        // one.
        AlertDialogController plugin = ((ActivityBase) fragment.getActivity()).getAlertDialogController();
        ViewGroup viewContent = (ViewGroup) LayoutInflater.from(fragment.getActivity()).inflate(R.layout.alert_vip_buy, null);
        Util.applyAlertDialogCenterMargin(viewContent);
        TextView tvContent = viewContent.findViewById(R.id.alert_vip_buy);
        // The listener is registered before showDialog, so taps on the dialog reach
        // VipBuyDialogListener and, through it, this task's masks and superVip flag.
        plugin.setListenerResult(new VipBuyDialogListener(this));
        tvContent.setText(fragment.getString(superVip ? R.string.super_vip_buy_tip : R.string.vip_buy_tip));
        // The arguments after the content view are, in order, the title, the cancel label and the
        // buy label.
        plugin.showDialog(fragment.getActivity(), viewContent,
                fragment.getString(superVip ? R.string.super_vip_buy_title : R.string.vip_buy_title),
                fragment.getString(R.string.cancel),
                fragment.getString(R.string.vip_buy_yes), true);
        // The exposure event mirrors the click events: the fields are the same, except for the
        // block name chosen by superVip.
        if (!superVip) {
            EventMapData eventData = new EventMapData();
            eventData.page_type = "reading";
            eventData.page_name = ((BookBrowserPresenter) fragment.mPresenter).getBookName();
            eventData.page_key = ((BookBrowserPresenter) fragment.mPresenter).getPageKey();
            eventData.cli_res_type = "expose";
            eventData.block_type = "window";
            eventData.block_name = "vip购买书籍弹窗";
            Util.showEvent(eventData);
        } else {
            EventMapData eventData = new EventMapData();
            eventData.page_type = "reading";
            eventData.page_name = ((BookBrowserPresenter) fragment.mPresenter).getBookName();
            eventData.page_key = ((BookBrowserPresenter) fragment.mPresenter).getPageKey();
            eventData.cli_res_type = "expose";
            eventData.block_type = "window";
            eventData.block_name = "svip购买书籍弹窗";
            Util.showEvent(eventData);
        }
    }
}
