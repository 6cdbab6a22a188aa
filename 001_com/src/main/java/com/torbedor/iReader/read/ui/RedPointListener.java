/*
 * Decides whether a menu bar red-point view is shown, based on the item type passed in.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;

class RedPointListener implements WindowMenu_Bar.IRedPointListener {

	final MenuShowTask menuShow;

	RedPointListener(MenuShowTask menuShow) {
		this.menuShow = menuShow;
	}

	@Override
	public void onViewShow(int type, View view) {
		// Type 4 shows the dot while the current book's unread count is above zero. Type 9 shows
		// it until the stored TTS click flag becomes true. Other types leave the view untouched.
		switch (type) {
			case 4:
				int count = OrderRedPointHelper.getUnreadCount(menuShow.bookBrowser.getCurrentBookId());
				if(count > 0){
					view.setVisibility(View.VISIBLE);
				}else{
					view.setVisibility(View.GONE);
				}
				break;
			case 9:
				boolean isTTSListen = SPHelperTemp.getInstance().getBoolean("sp_tts_click_ting_curversion", false);
				if(!isTTSListen){
					view.setVisibility(View.VISIBLE);
				}else{
					view.setVisibility(View.GONE);
				}
				break;
		}
	}
}
