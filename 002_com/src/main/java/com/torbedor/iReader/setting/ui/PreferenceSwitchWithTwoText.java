/*
 * Shows a settings row with a title, a summary and a switch drawn by hand from a thumb ImageView
 * and a track View, on top of a plain Preference. The checked state is held in this class's own
 * field, and updateSwitchState redraws the thumb and track from it. A click on the switch
 * container asks the optional ToggleListener whether the change is allowed, then flips the state
 * and reports the result. As in the other rows, title, summary and line flag come from the
 * PreferenceCustom attributes, and onBindView reapplies the stored values to the newly found
 * views.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;

public class PreferenceSwitchWithTwoText extends Preference {
    Context context;
    private ImageView thumbView;
    private View trackView;
    private View contentView;
    private TextView titleView;
    private View lineView;
    private View switchContainer;
    private String summary;
    private TextView summaryView;
    private boolean switchVisible = true;
    /**
     * Held only in this object. No code here saves it through the base Preference, so each new
     * instance starts as false until updateSwitchState is called.
     */
    private boolean checked = false;
    private boolean lineVisible;
    private int mode;
    private String titleText;
    /**
     * Optional. When it is null, every click toggles the switch.
     */
    private ToggleListener toggleListener;

    public PreferenceSwitchWithTwoText(Context context) {
        this(context, null);
    }

    private void setSummaryText(String summary) {
        if (!TextUtils.isEmpty(summary)) {
            this.summary = summary;
            if (summaryView != null) {
                summaryView.setText(summary);
            }
        }
    }

    public PreferenceSwitchWithTwoText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceSwitchWithTwoText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        typedArray.recycle();
        initLayout(context);
    }

    private void initLayout(Context context) {
        this.context = context;
        setLayoutResource(R.layout.preference_switch_two_line);
    }

    @Override
    public CharSequence getSummary() {
        return summary;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        contentView = view.findViewById(R.id.item_content);
        titleView = view.findViewById(R.id.item_title);
        summaryView = view.findViewById(R.id.item_summary);
        switchContainer = view.findViewById(R.id.rl_switch_button);
        thumbView = view.findViewById(R.id.switch_button_thumb);
        trackView = view.findViewById(R.id.switch_button_track);
        // The whole container is hidden, thumb and track together, and INVISIBLE keeps its space
        // in the layout.
        switchContainer.setVisibility(switchVisible ? View.VISIBLE : View.INVISIBLE);
        lineView = view.findViewById(R.id.item_line);
        setTitleText(titleText);
        // This goes through the overridden setSummary, so a null summary leaves the text as it
        // was.
        setSummary(summary);
        // Redraws the thumb and track from the stored state onto the views just found.
        updateSwitchState(checked);
        setLineVisible(lineVisible);
        // Each bind sets a new click listener, which replaces the one from the previous bind.
        switchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // canToggle is given the value the switch would take: if checked is false, it
                // receives true. A false answer leaves the state unchanged and skips onToggled.
                boolean checkable = toggleListener == null || toggleListener.canToggle(PreferenceSwitchWithTwoText.this, !checked);
                if (checkable) {
                    toggle();
                    if (toggleListener != null) {
                        // onToggled receives the state after toggle has run, and the boolean it
                        // returns is not used.
                        toggleListener.onToggled(PreferenceSwitchWithTwoText.this, checked);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        if (Build.VERSION.SDK_INT >= 27) {
            contentView.setBackgroundColor(APP.getResources().getColor(R.color.read_setting_item_bg_color));
            titleView.setTextColor(APP.getResources().getColor(R.color.read_setting_item_title_color));
        }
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

    public void setToggleListener(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    /**
     * Called only from the click path. Flipping the state here does not call the listener itself.
     */
    private void toggle() {
        checked = !checked;
        updateSwitchState(checked);
    }

    public void setSwitchVisible(boolean switchVisible) {
        this.switchVisible = switchVisible;
    }

    public boolean isChecked() {
        return checked;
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

    /**
     * Sets the state from code and stores it even before binding. Once the views exist it also
     * swaps the drawables. The ToggleListener is not called.
     */
    public void updateSwitchState(boolean isOpen) {
        this.checked = isOpen;
        if (thumbView != null) {
            thumbView.setImageResource(isOpen ? R.drawable.switch_thumb_on_2 : R.drawable.switch_thumb_off_2);
            ViewGroup.LayoutParams layoutParams = thumbView.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                // The rule is always removed first and added back only when the switch is on. When
                // on, the thumb sits at the right edge. When off, it takes the place its other
                // layout rules give it.
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if (isOpen) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
            }
            // The params are set again on the view so the changed rules are taken up in a new
            // layout pass.
            thumbView.setLayoutParams(layoutParams);
        }
        if (trackView != null) {
            trackView.setBackgroundResource(isOpen ? R.drawable.switch_track_on_2 : R.drawable.switch_track_off_2);
        }
    }

    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
        // A null summary is passed on as null and then ignored. Any other text also goes into the
        // field that getSummary returns.
        setSummaryText(summary == null ? null : summary.toString());
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        setTitleText(title.toString());
    }

    /**
     * canToggle can refuse a click before the state changes, and onToggled is told the new state
     * afterwards.
     */
    public interface ToggleListener {

        boolean canToggle(Preference preference, boolean newValue);

        boolean onToggled(Preference preference, boolean newValue);
    }
}
