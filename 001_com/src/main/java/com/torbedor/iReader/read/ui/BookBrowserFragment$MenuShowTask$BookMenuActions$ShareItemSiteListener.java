/*
 * Menu listener that sends a click_Item analytics event when the share item is chosen and ignores
 * every other item. The event fields come from the BookBrowserFragment reached through
 * this$2.this$1.this$0.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.ListenerSite;

import org.json.JSONException;
import org.json.JSONObject;

class BookBrowserFragment$MenuShowTask$BookMenuActions$ShareItemSiteListener implements ListenerSite {
    final BookBrowserFragment$MenuShowTask$BookMenuActions this$2;

    BookBrowserFragment$MenuShowTask$BookMenuActions$ShareItemSiteListener(
            BookBrowserFragment$MenuShowTask$BookMenuActions bookMenuActions) {
        this$2 = bookMenuActions;
    }

    @Override
    public void onSite(MenuItem item) {
        // 19: share item
        if (item.mId == 19) {
            // If building the JSONObject throws JSONException, it is caught here and no event is
            // sent.
            try {
                BookBrowserFragment fragment = this$2.this$1.this$0;
                JSONObject action = new JSONObject();
                // from_page, page and item_id come from fragment state; position and content are
                // fixed labels for the reader menu and the share action.
                action.put("from_page", fragment.fromPage);
                action.put("page", fragment.getFragmentScreenName());
                action.put("block", "item");
                action.put("position", "阅读页-菜单");
                action.put("content", "分享");
                action.put("item_id", fragment.getBookId());
                MineRely.sensorsTrack("click_Item", action);
            } catch (JSONException e) {
            }
        }
    }
}
