/*
 * Callback contract for bookshelf events: results, messages, start, cancel, completion and
 * visibility changes.
 */
package com.torbedor.iReader.ui.extension.view.listener;

/**
 * 自定义回调
 */
public interface BookshelfEventListener {
	// 自定义成功回调
	public boolean onResult(int eventCode, String msg);

	// 显示自定义界面
	public void onShowMessage(int eventCode, String title, String text);

	// 自定义启动回调
	public void onStart();

	// 自定义取消回调
	public void onCancel();

	// 自定义完成回调
	public void onComplete();

	/**
	 * Values intended for the state argument of onStateChanged.
	 */
	public static final int STATE_HIDDEN = 0;
	public static final int STATE_SHOWN = 1;

	// 自定义回调;
	public void onStateChanged(int state);
}
