/*
 * Binds a BKShelfContainerFragment to the base FragmentPresenter and adds no behaviour of its own.
 */
package com.dj.qinxian.bookshelf.presenter;

import com.torbedor.iReader.bookshelf.ui.BKShelfContainerFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

public class ShelfContainerPresenter extends FragmentPresenter<BKShelfContainerFragment> {
    public ShelfContainerPresenter(BKShelfContainerFragment view) {
        super(view);
    }
}
