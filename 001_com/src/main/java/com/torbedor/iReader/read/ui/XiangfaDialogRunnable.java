/*
 * Runnable that holds the values for one idea. When run, it opens an IdeaDialog on the fragment's
 * activity, passing args and a XiangfaCallback that reads these fields back on save.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;

import com.torbedor.iReader.idea.IdeaDialog;

class XiangfaDialogRunnable implements Runnable {
	final BookBrowserFragment bookBrowser;
	final String title;
	final String subtitle;
	final int type;
	final String source;
	final double ratio;
	final int mode;
	final Bundle args;

	XiangfaDialogRunnable(BookBrowserFragment browser, String title, String subtitle, int type, String source,
						  double ratio, int mode, Bundle extras) {
		this.bookBrowser = browser;
		this.title = title;
		this.subtitle = subtitle;
		this.type = type;
		this.source = source;
		this.ratio = ratio;
		this.mode = mode;
		this.args = extras;
	}

	@Override
	public void run() {
		// The dialog is stored on the fragment, and the menu state is updated with false before
		// show is called.
		bookBrowser.mIdeaDialog = new IdeaDialog(bookBrowser.getActivity(), new XiangfaCallback(this), args);
		bookBrowser.updateMenuState(false);
		bookBrowser.mIdeaDialog.show();
	}
}
