/*
 * Sends taps on the reading menu's items to fragment actions, keyed by the item's mId. Any
 * non-null item first tears down the page ad wall and the mid-draw ad. The directory item is
 * deferred 200 ms through the fragment's handler by posting an OpenDirectoryTask, which does its
 * own reporting. The other cases act at once, and some of them also send click reports.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.util.ReadEventTracker;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.IWindowMenu;

class MenuClickListener implements IWindowMenu {

    final ReadMenuOpenTask readMenuOpenTask;

    MenuClickListener(ReadMenuOpenTask readMenuOpenTask) {
        this.readMenuOpenTask = readMenuOpenTask;
    }

    @Override
    public void onClickItem(MenuItem item, View view) {
        // A null item is ignored before any ad is torn down.
        if (item == null)
            return;
        readMenuOpenTask.fragment.tryDestroyPageAdWall();
        readMenuOpenTask.fragment.tryDestroyMidDrawAd();
        // Ids with no case here still get the ad teardown above but nothing else.
        switch (item.mId) {
            case 5:// 目录
                // The navigation bar is closed at once, before the delayed directory open runs.
                SystemBarUtil.closeNavigationBar(readMenuOpenTask.fragment.getActivity());
                readMenuOpenTask.fragment.getHandler().postDelayed(new OpenDirectoryTask(this), 200);
                break;
            case 6:// 进度
                readMenuOpenTask.fragment.showProgressWindow();

                break;
            case 7:// 设置
                readMenuOpenTask.fragment.openReadSettings();
                break;

            case 1:// 负一屏
                readMenuOpenTask.fragment.reportItemClick("负一屏", "设置");
                ReadEventTracker.clickReading(readMenuOpenTask.fragment.getBookIdText(), "setting");
                SensorsDataHelper.trackOperationWhileReading(readMenuOpenTask.fragment.getBookIdText(), "book", "阅读器操作", "阅读设置");
                readMenuOpenTask.fragment.showReadMenu();
                break;

            case 9:// 屏幕方向
                readMenuOpenTask.fragment.toggleScreenDirection();
                break;
            case 3:// 亮度
                SensorsDataHelper.trackClickItemChapter(readMenuOpenTask.fragment.getBookIdText(), readMenuOpenTask.fragment.getChapterNumber(), "亮度点击");
                break;
            case 14:// 日夜切换
                readMenuOpenTask.fragment.toggleNightMode();
                SensorsDataHelper.trackClickItemChapter(readMenuOpenTask.fragment.getBookIdText(), readMenuOpenTask.fragment.getChapterNumber(), "日/夜间");
                break;
        }

    }

    /**
     * Long presses are ignored.
     */
    @Override
    public void onLongClickItem(MenuItem item, View view) {

    }
}
