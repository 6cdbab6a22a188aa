/*
 * Handles footer events from a purchase dialog. Event 11 starts the book purchase on the task's
 * fragment and then logs a click event. Event 12 logs a cancel click, but only when the task's
 * svip flag is set. All state comes from the wrapped VipBuyDialogTask, and its fragment's
 * presenter must be an OrderPresenter for the casts below to succeed.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.OrderPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

class BuyDialogListener implements IDefaultFooterListener {

    final VipBuyDialogTask task;

    BuyDialogListener(VipBuyDialogTask task) {
        this.task = task;
    }

    @Override
    public void onEvent(int id, Object obj) {
        switch (id) {
            case 11:
                // The argument is the bitwise AND of the task's flags and mask, so only bits set
                // in both reach buyBook: flags 0b0110 with mask 0b0011 passes 0b0010. The purchase
                // call runs before the analytics event is built.
                task.fragment.buyBook(task.flags & task.mask);
                // Both branches send the same event and differ only in the block name, which is
                // chosen by the svip flag.
                if (!task.svip) {
                    EventMapData evMap = new EventMapData();
                    evMap.page_type = "reading";
                    evMap.page_name = ((OrderPresenter) task.fragment.mPresenter).getBookName();
                    evMap.page_key = ((OrderPresenter) task.fragment.mPresenter).getBookKey();
                    evMap.cli_res_type = "buy";
                    evMap.block_type = "window";
                    evMap.block_name = "vip购买书籍弹窗";
                    Util.clickEvent(evMap);
                } else {
                    EventMapData evMap = new EventMapData();
                    evMap.page_type = "reading";
                    evMap.page_name = ((OrderPresenter) task.fragment.mPresenter).getBookName();
                    evMap.page_key = ((OrderPresenter) task.fragment.mPresenter).getBookKey();
                    evMap.cli_res_type = "buy";
                    evMap.block_type = "window";
                    evMap.block_name = "svip购买书籍弹窗";
                    Util.clickEvent(evMap);
                }
                break;
            // Any id other than 11 or 12 has no effect, and a cancel from a non-svip dialog is not
            // logged.
            case 12:
                if (task.svip) {
                    EventMapData evMap = new EventMapData();
                    evMap.page_type = "reading";
                    evMap.page_name = ((OrderPresenter) task.fragment.mPresenter).getBookName();
                    evMap.page_key = ((OrderPresenter) task.fragment.mPresenter).getBookKey();
                    evMap.cli_res_type = "cancel";
                    evMap.block_type = "window";
                    evMap.block_name = "svip购买书籍弹窗";
                    Util.clickEvent(evMap);
                }
                break;
        }
    }
}
