package com.torbedor.iReader.bookshelf.ui.Interface;

/**
 * por:隐藏
 */
public interface HideListener {
    /**
     * 隐藏了触发
     */
    void onHide();
}
