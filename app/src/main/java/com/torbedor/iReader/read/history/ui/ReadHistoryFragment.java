package com.torbedor.iReader.read.history.ui;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The reading-history page, which the coin-task float shows over (CoinTaskFragmentInterceptor).
 * The page itself is not in this build: nothing opens it.
 */
public class ReadHistoryFragment extends BaseFragment {
}
