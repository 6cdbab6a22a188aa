package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dj.qinxian.R;
import com.torbedor.iReader.toolbar.ZYToolbar;

/**
 * A settings page: its title bar (whose back button closes the page) over the list of its
 * preferences. The page fills in the title bar (assembleToolbar) and names itself for the
 * analytics (page title and tag).
 */
public abstract class AbsReaderFragmentSetting extends PreferenceFragment {

    protected ZYToolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_fragment, container, false);
        toolbar = view.findViewById(R.id.setting_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_title_back);
        toolbar.setNavigationOnClickListener(v -> getActivity().finish());
        assembleToolbar();
        return view;
    }

    public void assembleToolbar() {
    }

    /** The row of the key is a gap between the groups: it shows, and takes no taps. */
    protected void setPlaceHolder(String key) {
        Preference placeHolder = findPreference(key);
        if (placeHolder != null) {
            placeHolder.setSelectable(false);
        }
    }

    protected abstract String getPageTitle();

    protected abstract String getPageTag();

    /** Tells the analytics which book the settings were opened from. */
    protected abstract void syncBookId();
}
