/*
 * Single query reporting whether the login guide is currently on screen.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface LoginGuideStateProvider {
    boolean isLoginGuideShowing();
}
