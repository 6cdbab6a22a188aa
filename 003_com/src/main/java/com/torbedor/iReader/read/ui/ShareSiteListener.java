/*
 * Logs a click event when the reading menu item with id 19 is chosen and ignores other items. It
 * sends a JSON payload through MineRely.sensorsTrack with the origin page, the current screen
 * name, the block "item", labels for the reading-page menu and for sharing, and the book id.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.ListenerSite;

import org.json.JSONException;
import org.json.JSONObject;

class ShareSiteListener implements ListenerSite {
        final ReaderMenuBarListener listener;

        ShareSiteListener(ReaderMenuBarListener listener){

            this.listener = listener;
        }

        @Override
        public void onSite(MenuItem menu) {
            if (menu.mId == 19) {
                // If building the payload throws JSONException, no event is sent.
                try {
                    JSONObject data = new JSONObject();
                    data.put("from_page", listener.task.fragment.fromPage);
                    data.put("page", listener.task.fragment.getFragmentScreenName());
                    data.put("block", "item");
                    data.put("position", "阅读页-菜单");
                    data.put("content", "分享");
                    data.put("item_id", listener.task.fragment.getBookIdString());
                    MineRely.sensorsTrack("click_Item", data);
                } catch (JSONException e) {
                }
            }
        }
    }
