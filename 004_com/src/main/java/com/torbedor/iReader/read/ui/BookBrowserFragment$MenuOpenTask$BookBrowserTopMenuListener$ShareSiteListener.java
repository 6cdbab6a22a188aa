/*
 * Share-site listener for the reader's top menu. When the chosen item has id 19, it builds a JSON
 * click event from the fragment's source page, screen name and book id, plus fixed block, position
 * and content labels, and passes the event to MineRely.sensorsTrack.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.ListenerSite;

import org.json.JSONException;
import org.json.JSONObject;

class BookBrowserFragment$MenuOpenTask$BookBrowserTopMenuListener$ShareSiteListener implements ListenerSite {
	final BookBrowserFragment$MenuOpenTask$BookBrowserTopMenuListener topMenuListener;

	BookBrowserFragment$MenuOpenTask$BookBrowserTopMenuListener$ShareSiteListener(BookBrowserFragment$MenuOpenTask$BookBrowserTopMenuListener topMenuListener) {
		this.topMenuListener = topMenuListener;
	}

	@Override
	public void onSite(MenuItem item) {
		// Items with any other id are ignored by this listener.
		if(item.mId == 19) {
			try {
				JSONObject params = new JSONObject();
				params.put("from_page", topMenuListener.menuOpenTask.fragment.mFromPage);
				params.put("page", topMenuListener.menuOpenTask.fragment.getFragmentScreenName());
				params.put("block", "item");
				// The position label reads "reading page - menu" and the content label reads
				// "share".
				params.put("position", "阅读页-菜单");
				params.put("content", "分享");
				params.put("item_id", topMenuListener.menuOpenTask.fragment.getBookId());
				MineRely.sensorsTrack("click_Item", params);
			} catch (JSONException e) {
				;
			}
		}

	}
}
