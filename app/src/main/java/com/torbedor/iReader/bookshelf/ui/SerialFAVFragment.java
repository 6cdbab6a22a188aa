package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/**
 * The bookshelf's drama (serial) favourites page, which the coin-task float shows over
 * (CoinTaskFragmentInterceptor). The page itself is not in this build: nothing opens it.
 */
public class SerialFAVFragment extends BaseFAVFragment<FragmentPresenter> {
}
