/*
 * Runnable that opens the chapter comment editor for the fragment's current chapter and then logs
 * a top-menu "write chapter comment" operation for the book.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;

class BookBrowserFragment$MenuOpenTask$BookBrowserTopMenuListener$WriteReviewTask implements Runnable {
	final BookBrowserFragment$MenuOpenTask$BookBrowserTopMenuListener topMenuListener;

	BookBrowserFragment$MenuOpenTask$BookBrowserTopMenuListener$WriteReviewTask(BookBrowserFragment$MenuOpenTask$BookBrowserTopMenuListener topMenuListener) {
		this.topMenuListener = topMenuListener;
	}

	@Override
	public void run() {
		BookBrowserFragment fragment = topMenuListener.menuOpenTask.fragment;
		// The chapter index is read when the task runs, not when it was created, so a delayed run
		// uses the position at that moment.
		fragment.showWriteChapterComment(fragment.getCurrentChapterIndex());
		SensorsDataHelper.trackOperationWhileReading(topMenuListener.menuOpenTask.fragment.getBookId(), "book", "顶部菜单操作", "写章评");
	}
}
