package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.valviVio.bean.FeePreInfo;

/**
 * The auto-buy setting: the reader's own switch (FeePreInfo, 1 on, 2 off as the order page sets
 * it), which the order pages of paid chapters read.
 */
public class ActivitySettingAutoBuy extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_switch_page);
        mToolbar.setTitle(R.string.setting_auto_buy);
        ((TextView) findViewById(R.id.setting_switch_title)).setText(R.string.setting_auto_buy);
        ((TextView) findViewById(R.id.setting_switch_summary)).setText(R.string.setting_auto_buy_summary);
        SwitchCompat autoBuy = findViewById(R.id.setting_switch);
        autoBuy.setChecked(new FeePreInfo().getAutoBuySwitch());
        autoBuy.setOnCheckedChangeListener((button, on) -> FeePreInfo.setUserAutoBuySwitch(on ? 1 : 2));
    }
}
