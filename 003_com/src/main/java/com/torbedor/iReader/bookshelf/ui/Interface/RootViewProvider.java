/*
 * Supplies a root ViewGroup and whether a transparent status bar is allowed.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import android.view.ViewGroup;

public interface RootViewProvider {

    ViewGroup getRootView();

    boolean isTransparentStatusBarAble();
}
