/*
 * Hosts the short-play tab's pages in one child container and puts the series list in it the first
 * time the view is created.
 */
package com.torbedor.app.shortplay.bottomBar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dj.qinxian.R;
import com.torbedor.iReader.shortplay.ShortPlayTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The short-play tab: the container of the short-play pages (short_play_container); it opens on
 * the series list (ShortPlayTabFragment).
 */
public class ShortPlayerContainerFragment extends BaseShortPlayerContainerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view itself.
        return inflater.inflate(R.layout.short_play_container_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is skipped when the container already holds a page, such as one the child manager
        // restored from saved state, so a second list is not stacked on it.
        if (getCurrentFragment() == null) {
            // commitNow makes the page findable at once through getCurrentFragment.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.short_play_container, new ShortPlayTabFragment()).commitNow();
        }
    }

    /** The page the tab shows now. */
    public BaseFragment getCurrentFragment() {
        return (BaseFragment) getChildFragmentManager().findFragmentById(R.id.short_play_container);
    }
}
