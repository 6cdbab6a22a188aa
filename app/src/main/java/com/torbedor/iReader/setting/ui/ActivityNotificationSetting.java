package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.MineRely;

/**
 * The settings' push page ("page://main/ActivityNotificationSetting"): whether the app may post
 * its notifications. Only the system switches that, so a tap opens the app's notification page
 * in the system settings; the switch shows the system's state again on return.
 */
public class ActivityNotificationSetting extends ActivityBase {

    private SwitchCompat mSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_switch_page);
        mToolbar.setTitle(R.string.setting_notify_push);
        ((TextView) findViewById(R.id.setting_switch_title)).setText(R.string.setting_notify_push_switch);
        ((TextView) findViewById(R.id.setting_switch_summary)).setText(R.string.setting_notify_push_summary);
        mSwitch = findViewById(R.id.setting_switch);
        mSwitch.setOnClickListener(v -> MineRely.gotoNotificationSet(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSwitch.setChecked(MineRely.isNotificationEnabled(this));
    }
}
