package com.torbedor.app.shortplay.bottomBar;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The base of the short-play containers (the short-play tab's ShortPlayerContainerFragment): pages
 * the coin-task float keeps clear of (CoinTaskFragmentInterceptor).
 */
public abstract class BaseShortPlayerContainerFragment extends BaseFragment {
}
