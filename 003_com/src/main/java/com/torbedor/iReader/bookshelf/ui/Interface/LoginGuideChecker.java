/*
 * Single query reporting whether the login guide is currently showing.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface LoginGuideChecker {
    boolean isLoginGuideShowing();
}
