/*
 * Declares twenty-four numbered click codes, 1 to 24, next to a single view-click callback; the
 * interface itself never links any code to a view.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import android.view.View;

/**
 * desc:提供事件合集
 */
public interface ClickListener {
    int CLICK_ONE = 1;
    int CLICK_TWO = 2;
    int CLICK_THREE = 3;
    int CLICK_4 = 4;
    int CLICK_5 = 5;
    int CLICK_6 = 6;
    int CLICK_7 = 7;
    int CLICK_8 = 8;
    int CLICK_9 = 9;

    int CLICK_10 = 10;
    int CLICK_11 = 11;
    int CLICK_12 = 12;
    int CLICK_13 = 13;
    int CLICK_14 = 14;
    int CLICK_15 = 15;
    int CLICK_16 = 16;
    int CLICK_17 = 17;
    int CLICK_18 = 18;
    int CLICK_19 = 19;

    int CLICK_20 = 20;
    int CLICK_21 = 21;
    int CLICK_22 = 22;
    int CLICK_23 = 23;
    int CLICK_24 = 24;

    /**
     * Receives only the clicked View, so implementers must tell sources apart by the view itself.
     */
    void onClick(View view);
}
