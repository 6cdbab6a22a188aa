/*
 * Shows the reading-preference screen and turns each tap into a preference code that it hands to
 * CollectReadingPreferPresenter.savePreference. The "both" button and the next arrow send 0, the
 * male card sends 1, the female card sends 2, and skip sends -1. Each choice first logs a
 * click_preferenceselect_content event with its own label. onCreateView binds the views and then
 * calls initView, which positions them and routes every click to onClick.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellelor.iReader.ui.activity.SelectBook2.view.CollectInfoGenderCard;
import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public class CollectReadingPreferFragment
extends BaseFragment<CollectReadingPreferPresenter>
implements View.OnClickListener {
    private TextView bothButton;
    private CollectInfoGenderCard femaleCard;
    private ImageView nextButton;
    private TextView skipButton;
    private TextView titleView;
    private CollectInfoGenderCard maleCard;

    public CollectReadingPreferFragment() {
        // The presenter is created with the fragment, so mPresenter already exists by the time any
        // click reaches onClick.
        this.setPresenter(new CollectReadingPreferPresenter(this));
    }

    /**
     * Both margin edits cast to ConstraintLayout.LayoutParams, so the skip button and title must
     * stay direct children of a ConstraintLayout in the layout.
     */
    private void initView() {
        this.titleView.getPaint().setFakeBoldText(true);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ConstraintLayout.LayoutParams)this.skipButton.getLayoutParams();
        // Skip sits 16dp below the status bar, which keeps it out from under the status bar on any
        // device.
        marginLayoutParams.topMargin = Util.getStatusBarHeight() + Util.dipToPixel2(16);
        this.skipButton.setLayoutParams((ViewGroup.LayoutParams)marginLayoutParams);
        marginLayoutParams = (ConstraintLayout.LayoutParams)this.titleView.getLayoutParams();
        // The title top margin scales with screen height. For example, a 1800px display gives 1800
        // * 2 / 9 = 400px.
        marginLayoutParams.topMargin = DeviceInfor.DisplayHeight() * 2 / 9;
        this.titleView.setLayoutParams((ViewGroup.LayoutParams)marginLayoutParams);
        this.skipButton.setOnClickListener((View.OnClickListener)this);
        this.maleCard.setOnClickListener((View.OnClickListener)this);
        this.femaleCard.setOnClickListener((View.OnClickListener)this);
        this.bothButton.setOnClickListener((View.OnClickListener)this);
        this.nextButton.setOnClickListener((View.OnClickListener)this);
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
    @SensorsDataInstrumented
    public void onClick(View view) {
        // A repeated quick tap is still reported to the auto-tracker but saves nothing, so a
        // double tap cannot call savePreference twice.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        switch (view.getId()) {
            default: {
                break;
            }
            // The next arrow has no choice of its own and is treated the same as "like both" (code
            // 0).
            case R.id.tv_collect_both:
            case R.id.iv_next: {
                SensorsDataHelper.trackReadPosition("click_preferenceselect_content", "\u6211\u90fd\u7231\u770b", "\u6211\u90fd\u7231\u770b");
                this.mPresenter.savePreference(0);
                break;
            }
            case R.id.card_female: {
                SensorsDataHelper.trackReadPosition("click_preferenceselect_content", "\u5973\u751f\u5c0f\u8bf4", "\u5973\u751f\u5c0f\u8bf4");
                this.mPresenter.savePreference(2);
                break;
            }
            case R.id.card_male: {
                SensorsDataHelper.trackReadPosition("click_preferenceselect_content", "\u7537\u751f\u5c0f\u8bf4", "\u7537\u751f\u5c0f\u8bf4");
                this.mPresenter.savePreference(1);
                break;
            }
            // This case has no break, but it is the last case, so control simply leaves the
            // switch.
            case R.id.tv_skip: {
                SensorsDataHelper.trackReadPosition("click_preferenceselect_content", "\u8df3\u8fc7", "\u8df3\u8fc7");
                this.mPresenter.savePreference(-1);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        View view = layoutInflater.inflate(R.layout.fragment_collect_user_info, viewGroup, false);
        this.skipButton = (TextView)view.findViewById(R.id.tv_skip);
        this.titleView = (TextView)view.findViewById(R.id.id_title_tv);
        this.maleCard = (CollectInfoGenderCard)view.findViewById(R.id.card_male);
        this.femaleCard = (CollectInfoGenderCard)view.findViewById(R.id.card_female);
        this.bothButton = (TextView)view.findViewById(R.id.tv_collect_both);
        this.nextButton = (ImageView)view.findViewById(R.id.iv_next);
        // initView dereferences every field, so it must run only after all the findViewById calls
        // above.
        this.initView();
        return view;
    }

    @Override
    public void onResume() {
        // The page name and type are assigned before super.onResume(), and the page-enter event is
        // logged after it.
        this.mPage = "\u504f\u597d\u9009\u62e9\u9875";
        this.mPageType = "preferenceselect";
        super.onResume();
        SensorsDataHelper.trackEnterPreferencePage("enter_preferenceselect_page");
    }

    @Override
    public boolean needCheckHaveUpdate() {
        return false;
    }
}
