/*
 * Contract for a popup that can be shown, dismissed, refreshed and ranked by an integer priority,
 * with six priority constants from 1 to 6. It also exposes its BaseFragment, whether it is
 * showing, whether it may hide, and a call that hides the fragment.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public interface PopupController {

    int PRIORITY_ONE = 1;
    int PRIORITY_TWO = 2;
    int PRIORITY_THREE = 3;
    int PRIORITY_FOUR = 4;
    int PRIORITY_FIVE = 5;
    int PRIORITY_SIX = 6;

    /**
     * 显示
     */
    void show();

    /**
     * 隐藏
     */
    void dismiss();

    /**
     * 刷新
     */
    void refresh();

    /**
     * 当前PopupController中最优先级
     */
    int getPriority();

    /**
     * 获取fragment 当前可显示的View
     */
    BaseFragment getFragment();

    /**
     * 当前是否正在显示
     *
     * @return true：显示
     */
    boolean isShowing();

    /**
     * 是否能隐藏
     */
    boolean canHide();

    /**
     * 隐藏fragment
     */
    void hideFragment();
}
