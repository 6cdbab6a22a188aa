package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/**
 * Base of the pages of the shelf tab that show the user's own books. The shelf grid keeps a
 * reference to the page that holds it.
 */
public class BaseFAVFragment<P extends FragmentPresenter> extends BaseFragment<P> {
}
