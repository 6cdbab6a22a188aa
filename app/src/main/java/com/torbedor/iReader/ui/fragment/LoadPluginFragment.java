package com.torbedor.iReader.ui.fragment;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The page that loads a plugin before showing the plugin's own page. The book store keeps such a
 * page when it releases its channels' pages (ChannelManager).
 */
public class LoadPluginFragment extends BaseFragment {
}
