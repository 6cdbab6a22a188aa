/*
 * Supplies the root ViewGroup and whether a transparent status bar is allowed.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import android.view.ViewGroup;

/**
 * desc:提供根布局节点view
 */
public interface RootViewProvider {

    ViewGroup getRootView();

    boolean isTransparentStatusBarAble();
}
