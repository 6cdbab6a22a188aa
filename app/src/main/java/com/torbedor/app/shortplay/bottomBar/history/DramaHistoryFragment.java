package com.torbedor.app.shortplay.bottomBar.history;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The drama-history page, which the coin-task float keeps clear of (CoinTaskFragmentInterceptor).
 * The page itself is not in this build: nothing opens it.
 */
public class DramaHistoryFragment extends BaseFragment {
}
