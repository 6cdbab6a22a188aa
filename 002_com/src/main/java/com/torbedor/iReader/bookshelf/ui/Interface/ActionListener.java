/*
 * Shared action-code constants and one callback that receives an action code, an action type and
 * an integer value.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * desc:提供事件合集
 */
public interface ActionListener {

    /**
     * action
     */
    int ACTION_ONE = 1;
    int ACTION_TWO = 2;

    int ACTION_10 = 10;
    int ACTION_11 = 11;
    int ACTION_12 = 12;
    int ACTION_13 = 13;
    int ACTION_14 = 14;
    int ACTION_15 = 15;
    int ACTION_21 = 21;
    int ACTION_22 = 22;
    int ACTION_23 = 23;
    int ACTION_31 = 31;
    int ACTION_32 = 32;

    void onAction(int action, int actionType, int value);
}
