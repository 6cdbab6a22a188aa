package com.torbedor.iReader.bookshelf.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dj.qinxian.R;
import com.dj.qinxian.bookshelf.presenter.ShelfContainerPresenter;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The bookshelf tab: the container of the shelf's pages (bkshelf_container), which shows the
 * shelf page (BookShelfFragment).
 */
public class BKShelfContainerFragment extends BaseFragment<ShelfContainerPresenter> {

    public BKShelfContainerFragment() {
        setPresenter(new ShelfContainerPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bkshelf_container_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getCurrentFragment() == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.bkshelf_container, new BookShelfFragment()).commitNow();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        BaseFragment page = getCurrentFragment();
        if (!hidden && page instanceof BookShelfFragment) {
            ((BookShelfFragment) page).refresh();
        }
    }

    @Override
    public boolean onBackPress() {
        BaseFragment page = getCurrentFragment();
        return (page != null && page.onBackPress()) || super.onBackPress();
    }

    /** The shelf page shown in the container. */
    public BaseFragment getCurrentFragment() {
        Fragment page = getChildFragmentManager().findFragmentById(R.id.bkshelf_container);
        return page instanceof BaseFragment ? (BaseFragment) page : null;
    }
}
