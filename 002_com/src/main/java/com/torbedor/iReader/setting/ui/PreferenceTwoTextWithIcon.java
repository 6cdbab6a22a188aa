/*
 * Shows a settings row with a title, a summary, an icon and an optional divider line, and no
 * switch, using this app's own layout instead of the platform row. The constructor reads the icon,
 * title, summary and line flag from the PreferenceCustom attributes into fields. onBindView finds
 * the views and writes each field into them, so setters called before the row is shown take effect
 * at bind time. The summary is kept in a field of this class, which both getSummary and the
 * overridden setSummary use.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;

public class PreferenceTwoTextWithIcon extends Preference {
    Context context;

    private ImageView iconView;

    private View contentView;
    private TextView titleView;
    private View lineView;
    private String summary;
    private TextView summaryView;
    private boolean lineVisible;
    private String titleText;
    private int iconResId;

    public PreferenceTwoTextWithIcon(Context context) {
        this(context, null);
    }

    private void setSummaryText(String summary) {
        // An empty or null summary leaves the field and the shown text as they were.
        if (!TextUtils.isEmpty(summary)) {
            this.summary = summary;
            if (summaryView != null) {
                summaryView.setText(summary);
            }
        }
    }

    public PreferenceTwoTextWithIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceTwoTextWithIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Only attributes that have a value are counted, so unset ones keep the field defaults,
        // for example an icon id of 0.
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, com.vellelor.iReaderFree.R.styleable.PreferenceCustom, defStyleAttr, 0);
        int indexCount = typedArray.getIndexCount();
        int arrIndex;
        // PreferenceCustom attribute indexes: 0 = icon, 1 = title, 3 = line visibility, 4 = summary
        for (int i = 0; i < indexCount; i++) {
            arrIndex = typedArray.getIndex(i);
            if (arrIndex == 1) {
                titleText = typedArray.getString(1);
            } else if (arrIndex == 4) {
                summary = typedArray.getString(4);
            } else if (arrIndex == 0) {
                // The fallback arrow is used only when the icon attribute is present but is not a
                // resource. With no icon attribute, iconResId stays 0, and that value is what gets
                // passed to the ImageView at bind time.
                iconResId = typedArray.getResourceId(0, R.drawable.icon_arrow_more2);
            } else if (arrIndex == 3) {
                lineVisible = typedArray.getBoolean(arrIndex, false);
            }
        }
        // The TypedArray must be recycled once read.
        typedArray.recycle();
        initLayout(context);
    }

    private void initLayout(Context context) {
        this.context = context;
        setLayoutResource(R.layout.preference_two_text_with_icon);
    }

    @Override
    public CharSequence getSummary() {
        // Returns the field, not the base summary, so values from the attributes or setSummary are
        // seen even before binding.
        return summary;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        contentView = view.findViewById(R.id.item_content);
        titleView = view.findViewById(R.id.item_title);
        summaryView = view.findViewById(R.id.item_summary);
        iconView = view.findViewById(R.id.item_icon);
        lineView = view.findViewById(R.id.item_line);
        setTitleText(titleText);
        // This goes through the overridden setSummary. A null summary is ignored by setSummaryText.
        setSummary(summary);
        // Runs on every bind, so the ImageView shows the stored id whether it came from the
        // attributes or from an earlier setIconResource call.
        setIconResource(iconResId);
        setLineVisible(lineVisible);
        if (Build.VERSION.SDK_INT >= 27) {
            contentView.setBackgroundColor(APP.getResources().getColor(R.color.read_setting_item_bg_color));
            titleView.setTextColor(APP.getResources().getColor(R.color.read_setting_item_title_color));
        }
    }

    /**
     * Stores the id for later binds and writes to the view only once it is bound. The id is not
     * checked.
     */
    public void setIconResource(int resId) {
        iconResId = resId;
        if (iconView != null) {
            iconView.setImageResource(resId);
        }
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
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
        // A null summary is passed on as null and then dropped by setSummaryText. Any other text
        // also goes into the field.
        setSummaryText(summary == null ? null : summary.toString());
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Keeps titleText in step with the base title so the next bind shows it.
        setTitleText(title.toString());
    }

}
