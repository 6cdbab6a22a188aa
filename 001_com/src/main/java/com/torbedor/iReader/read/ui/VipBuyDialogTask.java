/*
 * Runnable that builds and shows the VIP book-purchase alert on the fragment's activity, then
 * sends an exposure event. The mode, flags and superVip values are kept as fields so that
 * VipBuyListener, which receives this task, can read them when a button is pressed. superVip
 * selects the title, the tip text and the event block name. The other event fields are the same in
 * both cases.
 */
package com.torbedor.iReader.read.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dj.chamei.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BookPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;

class VipBuyDialogTask implements Runnable {
	final BookBrowserFragment bookBrowser;
	final int mode;
	final int flags;
	final boolean superVip;

	VipBuyDialogTask(BookBrowserFragment browser, int mode, int flags, boolean superVip) {
		this.bookBrowser = browser;
		this.mode = mode;
		this.flags = flags;
		this.superVip = superVip;
	}

	@Override
	public void run() {
		// The activity is cast to ActivityBase to reach its AlertDialogController. The result
		// listener is set on that controller before showDialog is called.
		ActivityBase activity = (ActivityBase) bookBrowser.getActivity();
		AlertDialogController controller = activity.getAlertDialogController();
		ViewGroup ll = (ViewGroup) LayoutInflater.from(bookBrowser.getActivity()).inflate(R.layout.alert_vip_buy, null);
		Util.applyAlertDialogCenterMargin(ll);
		TextView textView = (TextView) ll.findViewById(R.id.alert_vip_buy);
		controller.setListenerResult(new VipBuyListener(this));
		textView.setText(superVip ? bookBrowser.getString(R.string.super_vip_buy_tip) : bookBrowser.getString(R.string.vip_buy_tip));
		controller.showDialog(bookBrowser.getActivity(), ll, superVip ? bookBrowser.getString(R.string.super_vip_buy_title) : bookBrowser.getString(R.string.vip_buy_title)
				, bookBrowser.getString(R.string.cancel), bookBrowser.getString(R.string.vip_buy_yes), true);

		if(!superVip){
			EventMapData data = new EventMapData();
			data.page_type = "reading";
			// The presenter is cast to BookPresenter to get the book name and id used as the page
			// fields.
			data.page_name = ((BookPresenter) bookBrowser.mPresenter).getBookName();
			data.page_key = ((BookPresenter) bookBrowser.mPresenter).getBookId();
			data.cli_res_type = "expose";
			data.block_type = "window";
			data.block_name = "vip购买书籍弹窗";
			Util.showEvent(data);
		}else{
			EventMapData data = new EventMapData();
			data.page_type = "reading";
			data.page_name = ((BookPresenter) bookBrowser.mPresenter).getBookName();
			data.page_key = ((BookPresenter) bookBrowser.mPresenter).getBookId();
			data.cli_res_type = "expose";
			data.block_type = "window";
			data.block_name = "svip购买书籍弹窗";
			Util.showEvent(data);
		}
	}
}
