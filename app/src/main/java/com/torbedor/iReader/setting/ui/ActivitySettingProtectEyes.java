/*
 * Shows one switch on the shared switch page, for eye protection. The switch starts from the read
 * config's mProtectEyes flag, and each flip is passed on to Util.changeProtectEyesMIUILocal.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

/** The eye-protection setting: the switch turns the screen filter on or off and is kept. */
public class ActivitySettingProtectEyes extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_switch_page);
        mToolbar.setTitle(R.string.setting_protect_eyes);
        ((TextView) findViewById(R.id.setting_switch_title)).setText(R.string.setting_protect_eyes);
        ((TextView) findViewById(R.id.setting_switch_summary)).setText(R.string.setting_protect_eyes_summary);
        SwitchCompat protectEyes = findViewById(R.id.setting_switch);
        // The state is set before the listener is attached, so filling in the switch on open does
        // not call changeProtectEyesMIUILocal again.
        protectEyes.setChecked(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        protectEyes.setOnCheckedChangeListener((button, on) -> Util.changeProtectEyesMIUILocal(on));
    }
}
