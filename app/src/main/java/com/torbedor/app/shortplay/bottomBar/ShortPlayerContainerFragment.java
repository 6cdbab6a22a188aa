package com.torbedor.app.shortplay.bottomBar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dj.qinxian.R;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The short-play tab: the container of the short-play pages (short_play_container); while none
 * is put in it, it shows its empty state.
 */
public class ShortPlayerContainerFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.short_play_container_fragment, container, false);
    }
}
