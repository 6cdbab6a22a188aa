/*
 * Builds a bottom panel for choosing a reading preference. It inflates its layout and shows male
 * and female cover images at one shared ratio. It sends the back, gender and skip taps through a
 * single onClick to a PreferenceListener. Taps that arrive too quickly after another reach only
 * the tracking helper, and a missing listener means taps are only tracked.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.quitread.RatioCoverView;

/**
 * 用户偏好设置
 */
public class PreferenceBottomView extends NightShadowLinearLayout implements View.OnClickListener {

    private ImageView            backImage;
    private TextView             titleText;
    private RatioCoverView       maleCover;
    private RatioCoverView       femaleCover;
    private TextView             skipText;
    /**
     * Optional; while null, clicks are tracked but reach no handler.
     */
    private PreferenceListener   listener;

    public PreferenceBottomView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Callbacks for the panel's three outcomes: back, a gender pick (true for male), or skipping
     * the choice.
     */
    public interface PreferenceListener {
        /**
         * 返回
         */
        void onBack();
        /**
         * 性别点击
         * @param isMale 是否选择男性
         */
        void onGenderSelected(boolean isMale);
        /**
         * 逛一逛
         */
        void onSkip();
    }


    private void initView(Context context) {

        // Full width and content height, set before inflating so the panel sizes to its children.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        inflate(context, R.layout.layout_usr_preference_bottom, this);

        setOrientation(VERTICAL);
        setCorners(Util.dipToPixel2(20), 3);

        backImage = (ImageView) findViewById(R.id.Id_preference_back_iv);
        titleText = (TextView) findViewById(R.id.Id_preference_title_tv);
        maleCover = (RatioCoverView) findViewById(R.id.Id_male_iv);
        femaleCover = (RatioCoverView) findViewById(R.id.Id_female_iv);
        skipText = (TextView) findViewById(R.id.Id_just_glance_over_tv);

        // Both covers use the same ratio so the two choices render at matching proportions.
        maleCover.setRatio(3.47f);
        femaleCover.setRatio(3.47f);

        maleCover.setCoverDrawable(APP.getResources().getDrawable(R.drawable.ic_preference_male));
        femaleCover.setCoverDrawable(APP.getResources().getDrawable(R.drawable.ic_preference_female));

        // All four children share this view's onClick, which tells them apart by identity.
        backImage.setOnClickListener(this);
        maleCover.setOnClickListener(this);
        femaleCover.setOnClickListener(this);
        skipText.setOnClickListener(this);
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // When Util.inQuickClick() reports true, the tap is tracked and then dropped without
        // calling the listener.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (listener != null) {
            if (v == backImage) {
                listener.onBack();
            } else if (v == maleCover) {
                listener.onGenderSelected(true);
            } else if (v == femaleCover) {
                listener.onGenderSelected(false);
            } else if (v == skipText) {
                listener.onSkip();
            }
        }
        // Every click that gets past the quick-click check is tracked here, whether or not a
        // listener handled it.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Can be set or replaced at any time; onClick reads the current value on each tap.
     */
    public void setListener(PreferenceListener listener) {
        this.listener = listener;
    }

}
