/*
 * Runnable that records a text-to-speech privilege statistic, using the book id and the current
 * level from PrivilegeManager, but only when the fragment reports that TTS is available.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.util.ReadStatUtil;

class BookBrowserFragment$MenuOpenTask$BookBrowserTopMenuListener$TtsStatTask implements Runnable {
	final BookBrowserFragment$MenuOpenTask$BookBrowserTopMenuListener topMenuListener;

	BookBrowserFragment$MenuOpenTask$BookBrowserTopMenuListener$TtsStatTask(BookBrowserFragment$MenuOpenTask$BookBrowserTopMenuListener topMenuListener) {
		this.topMenuListener = topMenuListener;
	}

	@Override
	public void run() {
		if(topMenuListener.menuOpenTask.fragment.isTtsAvailable()) {
			try {
				ReadStatUtil.trackTtsPrivilege(topMenuListener.menuOpenTask.fragment.getBookId(), "tts", PrivilegeManager.getInstance().getCurrentLevel());
			} catch (Throwable e) {
				;
			}
		}

	}
}
