package com.torbedor.iReader.read.history.ui;

import android.view.View;

/**
 * @description：sticky checker
 */
public interface StickyChecker {
    /**
     * 是否是吸顶view标识接口
     *
     * @param view view
     * @return 是否是吸顶view
     */
    boolean isSticky(View view);

    /**
     * 吸顶view适配的viewtype
     *
     * @return 指定的吸顶viewtype
     */
    int getViewType();
}
