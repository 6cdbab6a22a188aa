/*
 * Shows a settings row with a switch, a title, a summary line and an optional divider, using this
 * app's layout instead of the platform row. The constructor reads the title, summary and line flag
 * from the PreferenceCustom attributes into fields. onBindView finds the views and writes those
 * fields into them, so values set before the row is shown are applied when it binds. The summary
 * is kept in this class's own field, which getSummary returns and setSummary updates. A user tap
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

public class PreferenceSwitchWithSummary extends SwitchPreference {
    private final CheckChangeListener checkListener = new CheckChangeListener();
    Context context;
    private SwitchCompat switchButton;
    private View contentView;
    private TextView titleView;
    private View lineView;
    private String summary;
    private TextView summaryView;
    private boolean switchVisible = true;
    private boolean lineVisible;
    private int mode;
    private String titleText;

    public PreferenceSwitchWithSummary(Context context) {
        this(context, null);
    }

    /**
     * An empty or null summary leaves both the field and the shown text unchanged. The view is
     * written only after binding has found it.
     */
    private void setSummaryText(String summary) {
        if (!TextUtils.isEmpty(summary)) {
            this.summary = summary;
            if (summaryView != null) {
                summaryView.setText(summary);
            }
        }
    }

    public PreferenceSwitchWithSummary(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceSwitchWithSummary(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // getIndexCount counts only attributes that have a value, so unset ones leave title and
        // summary null and the line hidden.
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, com.vellelor.iReaderFree.R.styleable.PreferenceCustom, defStyleAttr, 0);
        int indexCount = typedArray.getIndexCount();
        int arrIndex;
        // PreferenceCustom attribute indexes: 1 = title, 3 = line visibility, 4 = summary
        for (int i = 0; i < indexCount; i++) {
            arrIndex = typedArray.getIndex(i);
            if (arrIndex == 1) {
                titleText = typedArray.getString(1);
            } else if (arrIndex == 4) {
                summary = typedArray.getString(4);
            } else if (arrIndex == 3) {
                lineVisible = typedArray.getBoolean(arrIndex, false);
            }
        }
        // The TypedArray must be recycled once read, and no value is taken from it afterwards.
        typedArray.recycle();
        initLayout(context);
    }

    private void initLayout(Context context) {
        this.context = context;
        setLayoutResource(R.layout.preference_switch_with_summary);
    }

    @Override
    public CharSequence getSummary() {
        // Returns the field rather than the base preference's summary. Callers therefore get the
        // value from the attributes or from setSummary, even before the row is bound.
        return summary;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        contentView = view.findViewById(R.id.item_content);
        titleView = view.findViewById(R.id.item_title);
        summaryView = view.findViewById(R.id.item_summary);
        switchButton = view.findViewById(R.id.switch_button);
        // INVISIBLE keeps the switch's space in the layout, unlike GONE.
        switchButton.setVisibility(switchVisible ? View.VISIBLE : View.INVISIBLE);
        lineView = view.findViewById(R.id.item_line);
        setTitleText(titleText);
        // The listener is detached while the stored state is copied into the switch, so this
        // setChecked cannot call the change listener. It is attached again at the end of the bind.
        switchButton.setOnCheckedChangeListener(null);
        switchButton.setChecked(isChecked());
        setLineVisible(lineVisible);
        // This goes through the overridden setSummary, which writes to the base preference and to
        // summaryView. A null summary is ignored by setSummaryText.
        setSummary(summary);
        switchButton.setOnCheckedChangeListener(checkListener);
        if (Build.VERSION.SDK_INT >= 27) {
            // On API 27 and above, the theme background and primary text colour are set after the
            // views are found, so they replace whatever the layout gave those views.
            contentView.setBackgroundResource(R.drawable.drawable_common_theme_background);
            titleView.setTextColor(contentView.getResources().getColor(R.color.color_common_text_primary));
        }
    }

    public SwitchCompat getSwitchButton() {
        return switchButton;
    }

    public void setTitleText(String titleText) {
        // An empty or null title is ignored and the earlier text stays.
        if (!TextUtils.isEmpty(titleText)) {
            this.titleText = titleText;
            if (titleView != null) {
                titleView.setText(titleText);
            }
        }
    }

    public void setSwitchVisible(boolean switchVisible) {
        this.switchVisible = switchVisible;
    }

    public void setLineVisible(boolean lineVisible) {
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
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
        // A null summary is passed on as null and then dropped by setSummaryText. Any other text
        // also goes into the field that getSummary and onBindView read.
        setSummaryText(summary == null ? null : summary.toString());
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Keeps titleText in step so the next bind shows the new title.
        setTitleText(title.toString());
    }

    private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // When the change listener rejects the value, setting the switch back runs this method
            // again with the old value. Otherwise the new value is stored in the preference.
            if (!callChangeListener(isChecked)) {
                buttonView.setChecked(!isChecked);
            } else {
                setChecked(isChecked);
            }
            // The tap is reported to the analytics helper whatever the result.
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }

    }

}
