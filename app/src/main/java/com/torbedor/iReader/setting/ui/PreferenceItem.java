package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.dj.qinxian.R;

/** A settings row that opens another page: its title and, on the right, its state (the summary). */
public class PreferenceItem extends Preference {

    public PreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_right_icon);
    }
}
