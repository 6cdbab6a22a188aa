/*
 * Runnable that records a catalog-open action through three tracking calls keyed by the current
 * book id. It then shows the catalog with showCatalog(false), reaching the fragment through
 * listener.menuShow.bookBrowser.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.read.util.ReadStatUtil;

class DirectoryOpenTask implements Runnable {
	final BookMenuItemClickListener listener;

	DirectoryOpenTask(BookMenuItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.menuShow.bookBrowser.trackMenuEvent("负一屏", "目录");
		ReadStatUtil.onMenuClick(listener.menuShow.bookBrowser.getBookId(), "directory");
		SensorsDataHelper.trackOperationWhileReading(listener.menuShow.bookBrowser.getBookId(), "book", "阅读器操作", "目录");
		listener.menuShow.bookBrowser.showCatalog(false);
	}
}
