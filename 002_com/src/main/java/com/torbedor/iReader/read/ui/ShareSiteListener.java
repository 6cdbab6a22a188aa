/*
 * Reports taps on the menu's site items as a click_Item event built in JSON, carrying the book id,
 * the source page, the screen name and fixed block, position and content values. Only item id 19
 * is reported; other ids do nothing.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.ListenerSite;

import org.json.JSONException;
import org.json.JSONObject;

class ShareSiteListener implements ListenerSite {

    final BookBrowserMenuBarListener menuBarListener;

    ShareSiteListener(BookBrowserMenuBarListener menuBarListener) {
        this.menuBarListener = menuBarListener;
    }

    @Override
    public void onSite(MenuItem item) {
        if (item.mId == 19) {

            // A JSONException while building the event is swallowed, and the tap then goes
            // unreported.
            try {
                JSONObject mainObject = new JSONObject();
                mainObject.put("from_page", menuBarListener.readMenuOpenTask.fragment.fromPage);
                mainObject.put("page", menuBarListener.readMenuOpenTask.fragment.getFragmentScreenName());
                mainObject.put("block", "item");
                mainObject.put("position", "阅读页-菜单");
                mainObject.put("content", "分享");
                mainObject.put("item_id", menuBarListener.readMenuOpenTask.fragment.getBookIdText());
                MineRely.sensorsTrack("click_Item", mainObject);

            } catch (JSONException e) {

            }
        }
    }
}
