/*
 * Shows a gender-preference screen with male, female and skip options, records one choice in a
 * UserPreference and hands its value to Select2Presenter, which posts it as a message. Each tap
 * first passes a quick-click guard, then disables every option so a second choice cannot be sent,
 * and reports the button to analytics. Choosing a gender marks that option selected and slides the
 * other option away, after which a loading label appears. Skipping instead turns the skip label
 * into a loading text.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellelor.iReader.ui.activity.SelectBook.preference.UserPreference;
import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.json.JSONObject;

public class Select2Fragment extends BaseFragment<Select2Presenter> implements View.OnClickListener {

    private UserPreference preference;
    private ImageView maleCheckedIv;
    private TextView maleNameTv;
    private ImageView femaleCheckedIv;
    private TextView femaleNameTv;
    /**
     * Starts as the display width but is overwritten with the right edge of the tapped option's
     * icon, which sets how far the other option slides left in animateHideOption.
     */
    private int screenWidth = PluginRely.getDisplayWidth();
    private TextView skipTv;
    private TextView loadingTv;
    private TextView titleTv;
    /**
     * Full height and top margin of the option that collapses; animateHideOption scales both down
     * to zero.
     */
    private int collapseHeight = Util.dipToPixel2(90);
    private int collapseTopMargin = Util.dipToPixel2(22.67f);


    public Select2Fragment() {
        setPresenter(new Select2Presenter(this));
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.select_book_title);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.select_book_title);
    }

    @Override
    public boolean needCheckHaveUpdate() {
        return false;
    }

    /**
     * Sends a click_Item event with fixed page, block, position and content fields. Any exception
     * while building or sending it is swallowed, so it never reaches onClick.
     */
    private void reportClick(String buttonName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", getFragmentTitle());
            jsonObject.put("block", "item");
            jsonObject.put("position", "偏好选择");
            jsonObject.put("content", "偏好选择");
            jsonObject.put("button", buttonName);
            SensorsDataHelper.trackEvent2("click_Item", jsonObject);
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.select_usr_preference_fragment, container, false);

        skipTv = v.findViewById(R.id.Id_preference_skip);
        titleTv = v.findViewById(R.id.id_title_tv);
        loadingTv = v.findViewById(R.id.id_loading_tv);
        femaleCheckedIv = v.findViewById(R.id.id_female_checked_iv);
        femaleNameTv = v.findViewById(R.id.id_female_name);
        maleCheckedIv = v.findViewById(R.id.id_male_checked_iv);
        maleNameTv = v.findViewById(R.id.id_male_name);

        // Every option starts unselected, and a fresh UserPreference is made each time the view is
        // created, so earlier choices are not carried over.
        maleCheckedIv.setSelected(false);
        maleNameTv.setSelected(false);
        femaleCheckedIv.setSelected(false);
        femaleNameTv.setSelected(false);

        preference = new UserPreference();

        skipTv.setOnClickListener(this);
        maleCheckedIv.setOnClickListener(this);
        maleNameTv.setOnClickListener(this);
        femaleCheckedIv.setOnClickListener(this);
        femaleNameTv.setOnClickListener(this);
        return v;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A tap that comes too soon after the last one is only tracked, then ignored.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        switch (v.getId()) {
            case R.id.Id_preference_skip:
                // Skip stores preference 3 and sends it with no animation; the skip label itself
                // becomes the loading text.
                disableViews(femaleNameTv, maleNameTv, maleCheckedIv, femaleCheckedIv, skipTv);
                showLoading();
                preference.addPreference(3);
                mPresenter.sendPreferenceComplete(preference.getPreference());
                reportClick("随便看看");
                break;
            case R.id.id_female_checked_iv:
            case R.id.id_female_name:
                // The chosen icon's right edge becomes the distance the other option slides.
                screenWidth = femaleCheckedIv.getRight();
                setViewsSelected(true, femaleNameTv, femaleCheckedIv);
                disableViews(femaleNameTv, maleNameTv, maleCheckedIv, femaleCheckedIv, skipTv);
                // updatePreference toggles. With the fresh preference this adds 2, and because the
                // options were disabled just before, a second tap cannot toggle it back.
                updatePreference(2);
                animateHideOption(maleNameTv, maleCheckedIv);
                mPresenter.sendPreferenceComplete(preference.getPreference());
                reportClick("女生");
                break;

            case R.id.id_male_checked_iv:
            case R.id.id_male_name:
                screenWidth = maleCheckedIv.getRight();
                setViewsSelected(true, maleNameTv, maleCheckedIv);
                disableViews(femaleNameTv, maleNameTv, maleCheckedIv, femaleCheckedIv, skipTv);
                updatePreference(1);
                animateHideOption(femaleNameTv, femaleCheckedIv);
                mPresenter.sendPreferenceComplete(preference.getPreference());
                reportClick("男生");
                break;
            default:
                break;
        }
        // Each tap that passes the guard is tracked here, after the switch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 执行隐藏动画
     * 动画分为3段：
     * 1. 未选中的选项向屏幕左侧移动 0 ~ -screenWidth;
     * 2. 未选中的选项高度变为 90dp -> 0dp
     * 3. 隐藏该选项，动画结束后显示加载提示
     */
    private void animateHideOption(final TextView textView, final ImageView imageView) {
        // Title and skip are hidden before the slide starts, and the loading label is kept
        // invisible until the animation ends.
        if (titleTv != null) {
            titleTv.setVisibility(View.GONE);
        }
        if (skipTv != null) {
            skipTv.setVisibility(View.INVISIBLE);
        }
        if (loadingTv != null) {
            loadingTv.setVisibility(View.INVISIBLE);
        }
        // The value climbs linearly to 900 over 900 ms. At 200 both views sit half of screenWidth
        // to the left. At 550 the icon is gone and the name is at half of 90dp high with half its
        // top margin. Past 700 the name is hidden.
        ValueAnimator animator = ValueAnimator.ofInt(900);
        animator.setDuration(900);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (value <= 400) {
                    float translationX = -value / 400.0f;
                    textView.setTranslationX(screenWidth * translationX);
                    imageView.setTranslationX(screenWidth * translationX);
                } else if (value <= 700) {
                    // Maps 400..700 onto 1..0, so height and margin shrink in step and reach zero
                    // at 700.
                    float height = (700 - value) / 300.0f;
                    imageView.setVisibility(View.GONE);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
                    layoutParams.height = (int) (collapseHeight * height);
                    layoutParams.topMargin = (int) (collapseTopMargin * height);
                    textView.setLayoutParams(layoutParams);

                } else {
                    // This branch runs on every frame after 700, so the check keeps GONE from
                    // being set again and again.
                    if (textView != null && textView.getVisibility() != View.GONE) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Shows the loading label only once the other option has fully collapsed.
                if (loadingTv != null && loadingTv.getVisibility() != View.VISIBLE) {
                    loadingTv.setVisibility(View.VISIBLE);
                }
            }
        });
        animator.start();
    }

    /**
     * Swaps the skip label's text for a loading message and clears its drawables.
     */
    private void showLoading() {
        if (skipTv != null) {
            skipTv.setText(R.string.select_usr_preference_loading);
            skipTv.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Puts the screen into the same disabled, loading state that skip produces, without storing or
     * sending a preference.
     */
    public void showLoadingState(int gender) {
        disableViews(femaleNameTv, maleNameTv, maleCheckedIv, femaleCheckedIv, skipTv);
        showLoading();
    }

    /**
     * Null entries, or a null array, are skipped, so callers may pass views that were never found.
     */
    private void setViewsSelected(boolean isSelected, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setSelected(isSelected);
            }
        }
    }

    private void disableViews(View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setClickable(false);
            }
        }
    }

    /**
     * Toggles one preference value: removes it if already selected, otherwise adds it. It does
     * nothing before onCreateView has created the preference.
     */
    private void updatePreference(int preference) {
        if (this.preference == null) {
            return;
        }
        if (this.preference.isPreferenceSelected(preference)) {
            this.preference.removePreference(preference);
        } else {
            this.preference.addPreference(preference);
        }
    }
}
