/*
 * Click handler for reader menu items. Each click first hides the read menu and its bar, then
 * dispatches on the item's mId to open settings, the directory or search, toggle day/night or
 * brightness, or track a brightness click. Ids not listed in the switch do nothing beyond hiding
 * the menus, and long clicks are ignored.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.util.ReadStatUtil;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.IWindowMenu;

class BookBrowserFragment$MenuShowTask$BookMenuItemClickListener implements IWindowMenu {
    final BookBrowserFragment$MenuShowTask this$1;

    BookBrowserFragment$MenuShowTask$BookMenuItemClickListener(BookBrowserFragment$MenuShowTask menuShowTask) {
        this$1 = menuShowTask;
    }

    @Override
    public void onClickItem(MenuItem item, View v) {
        // A null item returns before anything is hidden.
        if (item == null) {
            return;
        }

        BookBrowserFragment fragment = this$1.fragment;
        fragment.hideReadMenu();
        fragment.hideReadMenuBar();
        int i = item.mId;
        switch (i) {
            // Settings records the panel open and the widget and reading-operation stats before
            // the setting panel is shown.
            case 1:
                fragment.openMenuPanel("负一屏", "设置");
                ReadStatUtil.recordWidgetCreate(fragment.getBookId(), "setting");
                SensorsDataHelper.trackOperationWhileReading(fragment.getBookId(), "book", "阅读器操作", "阅读设置");
                fragment.showSettingPanel();
                break;
            case 9:
                fragment.showDirectory();
                break;
            case 14:
                fragment.toggleDayNight();
                SensorsDataHelper.trackClickItemChapter(fragment.getBookId(), fragment.getBookType(), "日/夜间");
                break;
            case 6:
                fragment.toggleBrightness();
                break;
            // Id 3 only tracks a click event and changes no brightness itself.
            case 3:
                SensorsDataHelper.trackClickItemChapter(fragment.getBookId(), fragment.getBookType(), "亮度点击");
                break;
            case 7:
                fragment.showSearchPanel();
                break;
            // Id 5 closes the navigation bar first and posts a DirectoryOpenTask on the fragment's
            // handler, so the task runs 200 ms after the bar close call.
            case 5:
                SystemBarUtil.closeNavigationBar(fragment.getActivity());
                fragment.getHandler().postDelayed(
                        new BookBrowserFragment$MenuShowTask$BookMenuItemClickListener$DirectoryOpenTask(this), 200);
                break;
        }
    }

    @Override
    public void onLongClickItem(MenuItem item, View v) {

    }
}
