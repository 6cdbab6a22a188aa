/*
 * Decides, as each menu view appears, whether to show its red dot. For id 4 the dot is shown when
 * setTag reports records for the fragment's record key. For id 9 it is shown while a stored TTS
 * click flag is still false.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;

class BookBrowserFragment$MenuOpenTask$RedPointListener implements WindowMenu_Bar.IRedPointListener {
	final BookBrowserFragment$MenuOpenTask menuOpenTask;

	BookBrowserFragment$MenuOpenTask$RedPointListener(BookBrowserFragment$MenuOpenTask menuOpenTask) {
		this.menuOpenTask = menuOpenTask;
	}

	@Override
	public void onViewShow(int id, View view) {
		// Views for any other id are left untouched.
		if(id != 4) {
			if(id == 9) {
				boolean clicked = SPHelperTemp.getInstance().getBoolean("sp_tts_click_ting_curversion", false);
				if(!clicked) {
					// 0 and 8 are the Android constants View.VISIBLE and View.GONE.
					view.setVisibility(0);
				} else {
					view.setVisibility(8);
				}
			}
		} else if(setTag.queryRecordCount(menuOpenTask.fragment.getRecordKey()) > 0) {
			// A count of zero or less hides the dot.
			view.setVisibility(0);
		} else {
			view.setVisibility(8);
		}
	}
}
