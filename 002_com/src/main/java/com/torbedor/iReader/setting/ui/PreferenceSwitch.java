/*
 * Shows one settings row with a switch, using this app's own layout instead of the platform row.
 * The constructor reads the title and divider-line flag from the PreferenceCustom attributes.
 * onBindView finds the inflated views and copies the stored title, checked state and line
 * visibility into them, and on API 27 and above it recolours the row. The fields outlive each
 * bind, so a setter called before the row is shown still takes effect on the next bind. A user tap
 * on the SwitchCompat goes through CheckChangeListener, which asks the preference's change
 * listener before keeping the new state.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;

public class PreferenceSwitch extends SwitchPreference {
    private final CheckChangeListener checkListener = new CheckChangeListener();
    Context context;
    private SwitchCompat switchButton;
    private View contentView;
    private TextView titleView;
    private View lineView;
    private String summary;
    private boolean switchVisible = true;
    private boolean lineVisible;
    private int mode;
    private String titleText;

    public PreferenceSwitch(Context context) {
        this(context, null);
    }

    public PreferenceSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing defStyleAttr lets a theme style supply these attributes too. getIndexCount
        // counts only attributes that actually have a value, so any that are unset leave the field
        // defaults: a null title and a hidden line.
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, com.vellelor.iReaderFree.R.styleable.PreferenceCustom, defStyleAttr, 0);
        int indexCount = typedArray.getIndexCount();
        int arrIndex;
        // PreferenceCustom attribute indexes: 1 = title, 3 = line visibility
        for (int i = 0; i < indexCount; i++) {
            arrIndex = typedArray.getIndex(i);
            if (arrIndex == 1) {
                titleText = typedArray.getString(1);
            } else if (arrIndex == 3) {
                lineVisible = typedArray.getBoolean(arrIndex, false);
            }
        }
        // The TypedArray must be recycled once read, and nothing is taken from it after this
        // point.
        typedArray.recycle();
        initLayout(context);
    }

    private void initLayout(Context context) {
        this.context = context;
        // The layout is set before the preference is first bound, so the list inflates
        // preference_switch instead of the platform row.
        setLayoutResource(R.layout.preference_switch);
    }

    @Override
    public CharSequence getSummary() {
        return super.getSummary();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        contentView = view.findViewById(R.id.item_content);
        titleView = view.findViewById(R.id.item_title);
        switchButton = view.findViewById(R.id.switch_button);
        // INVISIBLE, unlike GONE, keeps the space the switch takes in the layout.
        switchButton.setVisibility(switchVisible ? View.VISIBLE : View.INVISIBLE);
        lineView = view.findViewById(R.id.item_line);
        setTitleText(titleText);
        // The listener is detached while the stored state is copied into the SwitchCompat, so this
        // setChecked does not run onCheckedChanged and call the change listener for a value the
        // user never picked. The listener is attached again at the end of binding.
        switchButton.setOnCheckedChangeListener(null);
        switchButton.setChecked(isChecked());
        setLineVisible(lineVisible);
        switchButton.setOnCheckedChangeListener(checkListener);
        if (Build.VERSION.SDK_INT >= 27) {
            contentView.setBackgroundColor(APP.getResources().getColor(R.color.read_setting_item_bg_color));
            titleView.setTextColor(APP.getResources().getColor(R.color.read_setting_item_title_color));
        }
    }

    public SwitchCompat getSwitchButton() {
        return switchButton;
    }

    public void setSwitchVisible(boolean switchVisible) {
        this.switchVisible = switchVisible;
    }

    public void setTitleText(String titleText) {
        // An empty or null title is ignored and the earlier text stays. The view is written only
        // after onBindView has found it.
        if (!TextUtils.isEmpty(titleText)) {
            this.titleText = titleText;
            if (titleView != null) {
                titleView.setText(titleText);
            }
        }
    }

    public void setLineVisible(boolean lineVisible) {
        // The flag is stored even before binding, so the next bind applies it. GONE removes the
        // line from the layout entirely.
        this.lineVisible = lineVisible;
        if (lineView != null) {
            if (lineVisible) {
                lineView.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (isChecked() != checked) {
            switchButton.setChecked(checked);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Keeps titleText in step with the base title so the next bind shows it. An empty title
        // leaves titleText as it was.
        setTitleText(title.toString());
    }

    private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // When the change listener returns false, the switch is set back, and that setChecked
            // runs this method again with the old value. For example, the user turns the switch on
            // and the listener rejects true, so the switch returns to off and this runs with
            // false. Otherwise the preference stores the new value.
            if (!callChangeListener(isChecked)) {
                buttonView.setChecked(!isChecked);
            } else {
                setChecked(isChecked);
            }
            // The tap is reported to the analytics helper whether the change was kept or refused.
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    }
}
