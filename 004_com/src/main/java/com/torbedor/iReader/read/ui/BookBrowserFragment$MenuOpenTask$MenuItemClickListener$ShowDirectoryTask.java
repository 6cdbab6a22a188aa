/*
 * Delayed task, posted by the menu item click listener, that records a directory click in three
 * tracking channels and then shows the chapter directory.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.read.util.ReadStatUtil;

class BookBrowserFragment$MenuOpenTask$MenuItemClickListener$ShowDirectoryTask implements Runnable {
	final BookBrowserFragment$MenuOpenTask$MenuItemClickListener itemClickListener;

	BookBrowserFragment$MenuOpenTask$MenuItemClickListener$ShowDirectoryTask(BookBrowserFragment$MenuOpenTask$MenuItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public void run() {
		// The labels read "minus-one screen" and "directory".
		itemClickListener.menuOpenTask.fragment.trackMenuClick("负一屏", "目录");
		ReadStatUtil.trackPageView(itemClickListener.menuOpenTask.fragment.getBookId(), "directory");
		SensorsDataHelper.trackOperationWhileReading(itemClickListener.menuOpenTask.fragment.getBookId(), "book", "阅读器操作", "目录");
		// The directory is shown only after all three tracking calls have run.
		itemClickListener.menuOpenTask.fragment.showChapterDirectory(false);
	}
}
