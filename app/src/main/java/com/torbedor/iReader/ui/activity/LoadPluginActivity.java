package com.torbedor.iReader.ui.activity;

import android.os.Bundle;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.LoadPluginFragment;

/** Hosts the plugin load screen for an opener that has no page stack of its own; its extras are the screen's arguments. */
public class LoadPluginActivity extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            getCoverFragmentManager().startFragment(LoadPluginFragment.newInstance(extras == null ? new Bundle() : extras));
        }
    }
}
