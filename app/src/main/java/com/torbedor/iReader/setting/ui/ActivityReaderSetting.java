package com.torbedor.iReader.setting.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The settings screen (FragmentSettingDefault); the extras it was started with (the book's id,
 * whether the book may be shown in traditional characters) are the page's arguments.
 */
public class ActivityReaderSetting extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.setting_content);
        setContentView(content);
        if (savedInstanceState == null) {
            Fragment page = new FragmentSettingDefault();
            page.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().replace(R.id.setting_content, page).commitNow();
        }
    }
}
