/*
 * Host contract giving the shelf its root ViewGroup and telling it whether a transparent status
 * bar is allowed.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

import android.view.ViewGroup;

public interface ShelfHostView {

	boolean isTransparentStatusBarAble();

	ViewGroup getRootView();
}
