/*
 * Callback for a popup's outcome, reusing BookCityPopupHelper's action codes 1 to 3 and adding
 * cancel as 4.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

public interface PopupResultListener {

    /** ---------------window operation---------------*/

    int ACTION_SHOW = BookCityPopupHelper.ACTION_SHOW;
    int ACTION_CLICK = BookCityPopupHelper.ACTION_CLICK;
    int ACTION_CLOSE = BookCityPopupHelper.ACTION_CLOSE;
    int ACTION_CANCEL = 4;

    //1.显示 2.点击 3.关闭 4.取消
    void onResult(int action);
}
