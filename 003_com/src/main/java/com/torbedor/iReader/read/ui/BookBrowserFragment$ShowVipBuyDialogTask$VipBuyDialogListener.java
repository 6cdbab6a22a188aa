/*
 * Handles button events from the VIP purchase confirmation dialog. It forwards a confirm to the
 * fragment and records VIP or super-VIP click events.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.OrderPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

class BookBrowserFragment$ShowVipBuyDialogTask$VipBuyDialogListener implements IDefaultFooterListener {
    final BookBrowserFragment$ShowVipBuyDialogTask task;

    BookBrowserFragment$ShowVipBuyDialogTask$VipBuyDialogListener(BookBrowserFragment$ShowVipBuyDialogTask task) {
        this.task = task;
    }

    @Override
    public void onEvent(int event, Object obj) {
        BookBrowserFragment fragment = task.fragment;
        switch (event) {
            // Event 11 is the confirm button, tracked for both tiers under separate block names.
            case 11:
                // Only the flags bits selected by the mask are passed on. For example, flags
                // 0b0110 with mask 0b0100 gives 0b0100.
                fragment.onVipBuyConfirmed(task.flags & task.mask);
                if (!task.isSuperVip) {
                    EventMapData data = new EventMapData();
                    data.page_type = "reading";
                    data.page_name = ((OrderPresenter) fragment.mPresenter).getBookName();
                    data.page_key = ((OrderPresenter) fragment.mPresenter).getPageKey();
                    data.cli_res_type = "buy";
                    data.block_type = "window";
                    data.block_name = "vip购买书籍弹窗";
                    Util.clickEvent(data);
                } else {
                    EventMapData data = new EventMapData();
                    data.page_type = "reading";
                    data.page_name = ((OrderPresenter) fragment.mPresenter).getBookName();
                    data.page_key = ((OrderPresenter) fragment.mPresenter).getPageKey();
                    data.cli_res_type = "buy";
                    data.block_type = "window";
                    data.block_name = "svip购买书籍弹窗";
                    Util.clickEvent(data);
                }
                break;
            // Event 12 is tracked only in the super-VIP variant. Other event codes do nothing.
            case 12:
                if (task.isSuperVip) {
                    EventMapData data = new EventMapData();
                    data.page_type = "reading";
                    data.page_name = ((OrderPresenter) fragment.mPresenter).getBookName();
                    data.page_key = ((OrderPresenter) fragment.mPresenter).getPageKey();
                    data.cli_res_type = "cancel";
                    data.block_type = "window";
                    data.block_name = "svip购买书籍弹窗";
                    Util.clickEvent(data);
                }
                break;
        }
    }

}
