package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.dj.qinxian.R;

/** A settings row with an arrow on the right: a tap opens the setting's own page. */
public class PreferenceRightIcon extends Preference {

    public PreferenceRightIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_right_icon);
    }
}
