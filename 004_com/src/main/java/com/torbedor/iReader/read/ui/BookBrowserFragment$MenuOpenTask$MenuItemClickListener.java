/*
 * Click handler for the reader's menu bar. For a non-null item it first runs the fragment's two
 * pre-click hooks, then acts on the item id. The actions are: open settings, track a brightness
 * tap, start listening, toggle day/night, show the directory after a delay, open the progress
 * window, or open the more window. Any other id gets only the hooks.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.util.ReadStatUtil;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.IWindowMenu;

class BookBrowserFragment$MenuOpenTask$MenuItemClickListener implements IWindowMenu {
	final BookBrowserFragment$MenuOpenTask menuOpenTask;

	BookBrowserFragment$MenuOpenTask$MenuItemClickListener(BookBrowserFragment$MenuOpenTask menuOpenTask) {
		this.menuOpenTask = menuOpenTask;
	}

	@Override
	public void onClickItem(MenuItem item, View view) {
		// A null item skips everything, including the hooks.
		if(item != null) {
			menuOpenTask.fragment.beforeMenuItemClick();
			menuOpenTask.fragment.prepareMenuItemClick();
			int id = item.mId;
			// The nested checks act as a switch: 1 opens settings, 3 tracks brightness, 9 starts
			// listening, 14 toggles day/night, 5 opens the directory, 6 opens progress and 7 opens
			// more.
			if(id != 1) {
				if(id != 3) {
					if(id != 9) {
						if(id != 14) {
							if(id != 5) {
								if(id != 6) {
									if(id == 7) {
										menuOpenTask.fragment.showMoreWindow();
									}
								} else {
									menuOpenTask.fragment.showProgressWindow();
								}
							} else {
								// The navigation bar is closed first, and the directory opens 200
								// ms later on the fragment's handler through ShowDirectoryTask.
								SystemBarUtil.closeNavigationBar(menuOpenTask.fragment.getActivity());
								menuOpenTask.fragment.getHandler()
										.postDelayed(new BookBrowserFragment$MenuOpenTask$MenuItemClickListener$ShowDirectoryTask(
												this), 200L);
							}
						} else {
							menuOpenTask.fragment.toggleDayNightMode();
							SensorsDataHelper.trackClickItemChapter(menuOpenTask.fragment.getBookId(), menuOpenTask.fragment.getChapterTrackName(), "日/夜间");
						}
					} else {
						menuOpenTask.fragment.startListening();
					}
				} else {
					SensorsDataHelper.trackClickItemChapter(menuOpenTask.fragment.getBookId(), menuOpenTask.fragment.getChapterTrackName(), "亮度点击");
				}
			} else {
				menuOpenTask.fragment.trackMenuClick("负一屏", "设置");
				ReadStatUtil.trackPageView(menuOpenTask.fragment.getBookId(), "setting");
				SensorsDataHelper.trackOperationWhileReading(menuOpenTask.fragment.getBookId(), "book", "阅读器操作", "阅读设置");
				menuOpenTask.fragment.showReadSettings();
			}

		}
	}

	/**
	 * Long clicks are ignored.
	 */
	@Override
	public void onLongClickItem(MenuItem item, View view) {
	}
}
