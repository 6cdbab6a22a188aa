/*
 * Handles the footer buttons of the alert built by VipBuyDialogTask, reading the fragment and the
 * settings from that task.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BookPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

class VipBuyListener implements IDefaultFooterListener {
	final VipBuyDialogTask task;

	VipBuyListener(VipBuyDialogTask task) {
		this.task = task;
	}

	@Override
	public void onEvent(int which, Object extra) {
		if(which == 11) {
			// The purchase argument is flags & mode, so only bits set in both reach buyVipBook.
			// For example, flags 6 and mode 2 pass 2.
			task.bookBrowser.buyVipBook(task.flags & task.mode);

			// The buy events of the two dialogs differ only in their block name.
			if(!task.superVip){
				EventMapData data = new EventMapData();
				data.page_type = "reading";
				data.page_name = ((BookPresenter) task.bookBrowser.mPresenter).getBookName();
				data.page_key = ((BookPresenter) task.bookBrowser.mPresenter).getBookId();
				data.cli_res_type = "buy";
				data.block_type = "window";
				data.block_name = "vip购买书籍弹窗";
				Util.clickEvent(data);
			}else{
				EventMapData data = new EventMapData();
				data.page_type = "reading";
				data.page_name = ((BookPresenter) task.bookBrowser.mPresenter).getBookName();
				data.page_key = ((BookPresenter) task.bookBrowser.mPresenter).getBookId();
				data.cli_res_type = "buy";
				data.block_type = "window";
				data.block_name = "svip购买书籍弹窗";
				Util.clickEvent(data);
			}
		}

		// For code 12, only the super-VIP dialog sends a cancel event. The plain VIP dialog sends
		// nothing, and other codes are ignored.
		if(which == 12) {
			if(task.superVip) {
				EventMapData data = new EventMapData();
				data.page_type = "reading";
				data.page_name = ((BookPresenter) task.bookBrowser.mPresenter).getBookName();
				data.page_key = ((BookPresenter) task.bookBrowser.mPresenter).getBookId();
				data.cli_res_type = "cancel";
				data.block_type = "window";
				data.block_name = "svip购买书籍弹窗";
				Util.clickEvent(data);
			}
		}
	}
}
