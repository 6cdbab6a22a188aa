package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base view holder that looks up its child views once, at construction.
 */
public abstract class Holder<T> extends RecyclerView.ViewHolder {
    public Holder(View itemView) {
        super(itemView);
        // initViews runs inside this constructor, before subclass field initializers and
        // constructor bodies. A subclass field given an initial value would therefore overwrite
        // what initViews set.
        initViews(itemView);
    }

    protected abstract void initViews(View itemView);


    public abstract void bind(T data);
}
