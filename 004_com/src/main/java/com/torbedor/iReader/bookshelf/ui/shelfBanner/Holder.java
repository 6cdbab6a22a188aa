/*
 * Base holder whose constructor runs initViews before subclass field initialisers, so fields set
 * there must have no initialiser.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Holder<T> extends RecyclerView.ViewHolder {

    public Holder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    /**
     * 初始化View
     */
    protected abstract void initViews(View itemView);

    /**
     * 绑定数据
     */
    public abstract void bind(T data);

}
