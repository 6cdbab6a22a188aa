/*
 * Banner view holder base whose constructor calls initView before any subclass field initialisers
 * run; bind then fills it for each item.
 */
package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Holder<T> extends RecyclerView.ViewHolder {

    public Holder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    public abstract void bind(T Data);

}
