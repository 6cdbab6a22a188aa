package com.torbedor.iReader.ui.presenter;

/**
 * The base of the screens' presenters: it holds the view it serves. After onDestroy the view is
 * kept (subclasses still release what they registered on it) but no longer counts as attached, so
 * late callbacks (network, timers) leave it alone.
 */
public class BasePresenter<V> {

    protected V mView;
    private boolean mDestroyed;

    public BasePresenter(V view) {
        mView = view;
    }

    public V getView() {
        return mView;
    }

    public boolean isViewAttached() {
        return mView != null && !mDestroyed;
    }

    public void onDestroy() {
        mDestroyed = true;
    }
}
