/*
 * Shows the price-reminder book list by connecting the shared PriceRemindManager singleton to a
 * PriceRemindFragment. The presenter registers itself as the manager's callback in onCreate and
 * starts the request in onViewCreated, so the callback is in place before a result can arrive.
 * Success and error touch the view only while it is attached. The books are read straight from the
 * manager rather than kept here.
 */
package com.dj.qinxian.bookshelf.presenter;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.bookshelf.manager.PriceRemindManager;
import com.torbedor.iReader.bookshelf.ui.PriceRemindFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.List;

public class PriceRemindPresenter extends FragmentPresenter<PriceRemindFragment> implements PriceRemindManager.PriceRemindCallback {

    public PriceRemindPresenter(PriceRemindFragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PriceRemindManager.getInstance().registerCallback(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PriceRemindManager.getInstance().requestRemindBooks();
    }

    @Override
    public void onSuccess() {
        if (isViewAttached()) {
            getView().showContent();
            getView().notifyAdapter();
        }
    }

    @Override
    public void onError(String err) {
        if (isViewAttached()) {
            getView().showLoadError();
        }
    }

    public List<PriceRemindBook> getPriceRemindBooks() {
        return PriceRemindManager.getInstance().getRemindBooks();
    }
}
