/*
 * Sets whether a menu item's red dot is shown when the menu bar shows that item, keyed by item id.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ui.window.WindowMenu_Bar;

/**
 * 菜单项红点展示
 */
class RedPointListener implements WindowMenu_Bar.IRedPointListener {

    final ReadMenuOpenTask readMenuOpenTask;

    RedPointListener(ReadMenuOpenTask readMenuOpenTask) {
        this.readMenuOpenTask = readMenuOpenTask;
    }

    @Override
    public void onViewShow(int id, View subItem) {
        switch (id) {
            case 4:
                // Item 4 shows its dot while RedPointCounter holds a count above zero for this
                // book.
                if (RedPointCounter.getCount(readMenuOpenTask.fragment.getBookIdText()) > 0) {
                    subItem.setVisibility(View.VISIBLE);
                } else {
                    subItem.setVisibility(View.GONE);
                }
                break;
            case 9:
                // Item 9 shows its dot until the stored flag is true, and a missing flag reads as
                // false; ids other than 4 and 9 leave the sub-item unchanged.
                if (!SPHelperTemp.getInstance().getBoolean("sp_tts_click_ting_curversion", false)) {
                    subItem.setVisibility(View.VISIBLE);
                } else {
                    subItem.setVisibility(View.GONE);
                }
                break;
        }
    }
}
