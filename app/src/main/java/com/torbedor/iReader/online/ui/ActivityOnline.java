package com.torbedor.iReader.online.ui;

import android.os.Bundle;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.WebFragment;

/** A web page (the extra "url") in its own screen. */
public class ActivityOnline extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getCoverFragmentManager().startFragment(WebFragment.newInstance(getIntent().getExtras()));
        }
    }
}
