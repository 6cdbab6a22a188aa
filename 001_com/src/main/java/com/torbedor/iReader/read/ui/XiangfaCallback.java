/*
 * Save listener for the idea dialog opened by XiangfaDialogRunnable. It saves the idea with the
 * runnable's stored title, subtitle, type, source, ratio and mode, plus the dialog's path and
 * account. It then syncs the idea, logs an event and refreshes the reader's ideas.
 */
package com.torbedor.iReader.read.ui;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.read.ui.manager.ReadUiManager;

class XiangfaCallback implements IdeaDialog.SaveListener {
	final XiangfaDialogRunnable runnable;

	XiangfaCallback(XiangfaDialogRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onSave(String path, String account, boolean b) {
		runnable.bookBrowser.saveIdea(path, runnable.title, runnable.subtitle, runnable.type, runnable.source, runnable.ratio, runnable.mode, account, b);
		runnable.bookBrowser.syncIdea(path, account, b);
		ArrayMap<String, String> map = new ArrayMap<>();
		map.put("bid", runnable.bookBrowser.getBookId());
		map.put("cid", String.valueOf(runnable.bookBrowser.getChapterId()));
		map.put("type", runnable.bookBrowser.mIsExcerpt ? "shuzhai" : "xiangfa");
		// A true b is logged as private scope and a false b as all.
		map.put("scope", b ? "private" : "all");
		BEvent.event("cpl_xiangfa", map);
		ReadUiManager.getInstance().refreshIdeas();
	}
}
