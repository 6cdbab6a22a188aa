/*
 * Parameterless refresh callback; no data comes with the call.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * 刷新监听器
 */
public interface OnRefreshListener {

    void onRefresh();
}
