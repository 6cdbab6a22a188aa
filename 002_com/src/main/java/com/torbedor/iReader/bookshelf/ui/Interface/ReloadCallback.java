/*
 * Single no-argument callback that signals a reload has been requested.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * desc:重新加载监听
 */
public interface ReloadCallback {
    void onReload();
}
