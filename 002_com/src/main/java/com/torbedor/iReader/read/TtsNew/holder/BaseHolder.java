/*
 * Base RecyclerView holder that keeps the typed item view and an optional presenter, then calls
 * initView from the constructor; bind, bindWithPayloads, recycle and the lifecycle hooks do
 * nothing here and are left for subclasses to override.
 */
package com.torbedor.iReader.read.TtsNew.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.util.List;

public class BaseHolder<T extends View> extends RecyclerView.ViewHolder {
    public T     view;
    public BasePresenter presenter;

    public BaseHolder(T view) {
        this(view, null);
    }

    public BaseHolder(T view, BasePresenter presenter) {
        super(view);
        this.view = view;
        this.presenter = presenter;
        // initView runs inside this constructor, before any subclass field initializers run, so an
        // override must not rely on its own fields being set yet.
        initView(view);
    }

    protected void initView(T view) {

    }

    public void bind(HolderBean bean,int position) {

    }

    public void recycle() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void bindWithPayloads(HolderBean bean, int position, List<Object> payloads){

    }
}
