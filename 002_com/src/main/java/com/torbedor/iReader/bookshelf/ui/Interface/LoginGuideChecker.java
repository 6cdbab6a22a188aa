/*
 * Single query that tells whether a login guide page or dialog is showing.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * 用于检测引导页面 / 弹窗是否正在显示
 */
public interface LoginGuideChecker {
    boolean isLoginGuideShowing();
}
