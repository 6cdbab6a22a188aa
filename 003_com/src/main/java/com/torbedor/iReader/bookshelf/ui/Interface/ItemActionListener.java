/*
 * Callback reporting an item position, an action code and a view type. The CODE constants are not
 * contiguous and fall in the groups 1–2, 10–15, 21–23 and 31–32.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface ItemActionListener {
    int CODE_1 = 1;
    int CODE_2 = 2;
    int CODE_10 = 10;
    int CODE_11 = 11;
    int CODE_12 = 12;
    int CODE_13 = 13;
    int CODE_14 = 14;
    int CODE_15 = 15;
    int CODE_21 = 21;
    int CODE_22 = 22;
    int CODE_23 = 23;
    int CODE_31 = 31;
    int CODE_32 = 32;

    void onItemAction(int position, int actionCode, int viewType);
}
