/*
 * Handles taps on the reader's bottom menu items by item id, forwarding each to a fragment action
 * through the shared ReadMenuShowTask. Long clicks are ignored.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.util.ReadEventStatistics;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.IWindowMenu;

class ReaderMenuItemListener implements IWindowMenu {
    final ReadMenuShowTask task;

    ReaderMenuItemListener(ReadMenuShowTask task) {
        this.task = task;
    }

    @Override // com.torbedor.iReader.ui.window.IWindowMenu
    public void onClickItem(MenuItem item, View view) {
        // A null item is ignored, since its id is needed to pick an action.
        if (item == null) {
            return;
        }
        task.fragment.isNightMode();
        task.fragment.isMenuAnimating();
        // The nested checks behave as a switch. Id 1 opens settings, 3 only records a brightness
        // event, 9 opens eye protection and 14 toggles night mode. Id 5 opens the directory after
        // a delay, 6 shows fonts, 7 shows auto-scroll, and any other id does nothing.
        int id = item.mId;
        if (id != 1) {
            if (id != 3) {
                if (id != 9) {
                    if (id != 14) {
                        if (id != 5) {
                            if (id != 6) {
                                if (id == 7) {
                                    task.fragment.showAutoScroll();
                                    return;
                                }
                                return;
                            }
                            task.fragment.showFontSettings();
                            return;
                        }
                        SystemBarUtil.closeNavigationBar(task.fragment.getActivity());
                        // The navigation bar is closed first. Opening the directory is posted 200
                        // ms later through ShowDirectoryRunnable, which receives this listener.
                        task.fragment.getHandler().postDelayed(new ShowDirectoryRunnable(this), 200L);
                        return;
                    }
                    task.fragment.toggleNightMode();
                    SensorsDataHelper.trackClickItemChapter(task.fragment.getBookIdStr(), task.fragment.getChapterIndex(), "日/夜间");
                    return;
                }
                task.fragment.showEyeProtect();
                return;
            }
            SensorsDataHelper.trackClickItemChapter(task.fragment.getBookIdStr(), task.fragment.getChapterIndex(), "亮度点击");
            return;
        }
        task.fragment.trackEvent("负一屏", "设置");
        ReadEventStatistics.trackMenuItem(task.fragment.getBookIdStr(), "setting");
        SensorsDataHelper.trackOperationWhileReading(task.fragment.getBookIdStr(), "book", "阅读器操作", "阅读设置");
        task.fragment.showReadSettings();
    }

    @Override // com.torbedor.iReader.ui.window.IWindowMenu
    public void onLongClickItem(MenuItem item, View view) {
    }
}
