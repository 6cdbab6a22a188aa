/*
 * Handles taps on the VIP chapter-purchase dialog. Event 11 buys the chapters and logs a buy click
 * for the vip or svip window. Event 12 logs a cancel click only for svip. Any other event is
 * ignored.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

class VipBuyDialogListener implements IDefaultFooterListener {
    final VipBuyDialogTask task;

    VipBuyDialogListener(VipBuyDialogTask task) {
        this.task = task;
    }

    @Override
    public void onEvent(int event, Object obj) {
        switch (event) {
            case 11: // 购买
                // Only chapters set in both masks are bought. For example, buyMask 0b0110 and
                // chapterMask 0b0011 give 0b0010.
                task.fragment.buyChapters(task.buyMask & task.chapterMask);
                // Both branches log the same buy click and differ only in the block name, which
                // depends on superVip.
                if (!task.superVip) {
                    EventMapData eventData2 = new EventMapData();
                    eventData2.page_type = "reading";
                    eventData2.page_name = ((BookBrowserPresenter) task.fragment.mPresenter).getBookName();
                    eventData2.page_key = ((BookBrowserPresenter) task.fragment.mPresenter).getPageKey();
                    eventData2.cli_res_type = "buy";
                    eventData2.block_type = "window";
                    eventData2.block_name = "vip购买书籍弹窗";
                    Util.clickEvent(eventData2);
                } else {
                    EventMapData eventData2 = new EventMapData();
                    eventData2.page_type = "reading";
                    eventData2.page_name = ((BookBrowserPresenter) task.fragment.mPresenter).getBookName();
                    eventData2.page_key = ((BookBrowserPresenter) task.fragment.mPresenter).getPageKey();
                    eventData2.cli_res_type = "buy";
                    eventData2.block_type = "window";
                    eventData2.block_name = "svip购买书籍弹窗";
                    Util.clickEvent(eventData2);
                }
                break;
            // Cancelling logs an event only in the super VIP case; a plain VIP cancel records
            // nothing.
            case 12: // 取消
                if (task.superVip) {
                    EventMapData eventData2 = new EventMapData();
                    eventData2.page_type = "reading";
                    eventData2.page_name = ((BookBrowserPresenter) task.fragment.mPresenter).getBookName();
                    eventData2.page_key = ((BookBrowserPresenter) task.fragment.mPresenter).getPageKey();
                    eventData2.cli_res_type = "cancel";
                    eventData2.block_type = "window";
                    eventData2.block_name = "svip购买书籍弹窗";
                    Util.clickEvent(eventData2);
                }
                break;
        }
    }
}
