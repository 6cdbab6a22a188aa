/*
 * Runs the age-selection step inside CollectUserInfoActivity. It shows six fixed age ranges in a
 * grid and lets the user pick exactly one. Picking a range enables the confirm button and stores a
 * 1-based age id on the host activity. Confirm keeps that id, skip stores "0", and both then call
 * loadCategories on the activity. Back asks the activity to show fragment 0. All of these actions
 * go through userInfoActivity, which onAttach sets only when the host is a
 * CollectUserInfoActivity.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity;
import com.vellelor.iReader.ui.activity.SelectBook2.view.GridSpacingItemDecoration;
import com.dj.api.component.ui.ConstraintColor;
import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookshelf.ui.DrawableFactory;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.Arrays;
import java.util.List;

public class CollectUserAgeFragment
extends BaseFragment<CollectUserAgePresenter>
implements View.OnClickListener {
    /**
     * The order of this list is the age id scheme: the id is index + 1. For example, "25-29" at
     * index 1 becomes age id "2", so reordering or inserting entries changes the ids sent on.
     */
    private static final List<String> ageRanges;
    private AgeAdapter ageAdapter;
    private RecyclerView ageList;
    private TextView confirmButton;
    private ImageView backButton;
    private TextView skipButton;
    private TextView titleView;
    private CollectUserInfoActivity userInfoActivity;

    static {
        ageRanges = Arrays.asList(new String[]{"24\u5c81\u4ee5\u4e0b", "25-29\u5c81", "30-34\u5c81", "35-39\u5c81", "40-49\u5c81", "50\u5c81\u4ee5\u4e0a"});
    }

    public CollectUserAgeFragment() {
        this.setPresenter(new CollectUserAgePresenter(this));
    }

    private void initView() {
        int spacing = Util.dipToPixel2(16);
        this.titleView.getPaint().setFakeBoldText(true);
        this.backButton.setOnClickListener((View.OnClickListener)this);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)this.skipButton.getLayoutParams();
        layoutParams.topMargin = Util.getStatusBarHeight() + Util.dipToPixel2(16);
        this.skipButton.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
        this.skipButton.setOnClickListener((View.OnClickListener)this);
        layoutParams = (ConstraintLayout.LayoutParams)this.titleView.getLayoutParams();
        layoutParams.topMargin = DeviceInfor.DisplayHeight() * 2 / 9;
        this.titleView.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
        this.ageAdapter = new AgeAdapter(ageRanges);
        this.ageList.setAdapter((RecyclerView.Adapter)this.ageAdapter);
        // Grid spacing reuses the same 16dp value computed above.
        this.ageList.addItemDecoration((RecyclerView.ItemDecoration)new GridSpacingItemDecoration(3, spacing, false));
        // The age id sent on is the 1-based position of the chosen range
        this.ageAdapter.setOnAgeSelectedListener(textView -> {
            this.updateConfirmButton();
            CollectUserAgeFragment.trackAgeClick("\u5e74\u9f84\u6bb5\u9009\u62e9", textView.getText().toString());
            this.userInfoActivity.setAgeId(String.valueOf(ageRanges.indexOf(textView.getText().toString()) + 1));
        });
        // Confirm is handled by its own listener, not by onClick, so it skips the quick-click
        // guard. It keeps the age id set at the last selection.
        this.confirmButton.setOnClickListener(view -> {
            CollectUserAgeFragment.trackAgeClick("\u9009\u597d\u4e86", "\u9009\u597d\u4e86");
            this.userInfoActivity.loadCategories();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    private static void trackAgeClick(String position, String content) {
        SensorsDataHelper.trackReadPosition("click_ageselect_content", position, content);
    }

    /**
     * The button stays disabled and dimmed to 35% until a range is picked. selectItem never resets
     * the selection to -1, so once the button is enabled it stays enabled.
     */
    private void updateConfirmButton() {
        if (this.ageAdapter.getSelectedPosition() < 0) {
            this.confirmButton.setEnabled(false);
            this.confirmButton.setAlpha(0.35f);
        } else {
            this.confirmButton.setEnabled(true);
            this.confirmButton.setAlpha(1.0f);
        }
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The field is assigned only for a CollectUserInfoActivity host. Every click path below
        // calls methods on it.
        if (activity instanceof CollectUserInfoActivity) {
            this.userInfoActivity = (CollectUserInfoActivity)this.getActivity();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Rapid repeat taps are reported to the auto-tracker and then ignored.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        if (view.getId() == R.id.tv_skip) {
            CollectUserAgeFragment.trackAgeClick("\u8df3\u8fc7", "\u8df3\u8fc7");
            // Skipping records age id "0". That value never collides with a real choice, because
            // real ids start at 1.
            this.userInfoActivity.setAgeId("0");
            this.userInfoActivity.loadCategories();
        } else if (view.getId() == R.id.iv_back) {
            this.userInfoActivity.showFragment(0);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        View view = layoutInflater.inflate(R.layout.fragment_collect_user_age, viewGroup, false);
        this.backButton = (ImageView)view.findViewById(R.id.iv_back);
        this.skipButton = (TextView)view.findViewById(R.id.tv_skip);
        this.titleView = (TextView)view.findViewById(R.id.id_title_tv);
        this.ageList = (RecyclerView)view.findViewById(R.id.rv_ages);
        this.confirmButton = (TextView)view.findViewById(R.id.id_confirm);
        this.initView();
        return view;
    }

    @Override
    public void onResume() {
        this.mPageType = "ageselect";
        this.mPage = "\u5e74\u9f84\u9009\u62e9\u9875";
        super.onResume();
        SensorsDataHelper.trackEnterPreferencePage("enter_ageselect_page");
    }

    @Override
    public boolean needCheckHaveUpdate() {
        return false;
    }

    /**
     * The listener receives the tapped view itself, and the fragment reads the chosen range from
     * its text.
     */
    public interface OnAgeSelectedListener {
        void onAgeSelected(TextView textView);
    }

    private static class AgeAdapter
    extends RecyclerView.Adapter<AgeViewHolder> {
        private OnAgeSelectedListener listener;
        // -1 while no age range is selected
        private int selectedPosition = -1;
        private List<String> ages;

        public AgeAdapter(List<String> list) {
            this.ages = list;
        }

        /**
         * Item views are built in code at 90x32dp. Gravity 17 centres the text, and a text size
         * unit of 1 means dp. The state list shows the primary colour when the view is selected
         * and the soft background colour otherwise.
         */
        private TextView createItemView(Context context) {
            int cornerRadiusPx = Util.dipToPixel2(16);
            TextView textView = new TextView(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(Util.dipToPixel2(90), Util.dipToPixel2(32));
            StateListDrawable stateListDrawable = new StateListDrawable();
            int[] selectedState = new int[]{android.R.attr.state_selected};
            float cornerRadius = cornerRadiusPx;
            stateListDrawable.addState(selectedState, DrawableFactory.createUniformCornerDrawable(0, 0, cornerRadius, ConstraintColor.Companion.getPrimary().getColor()));
            stateListDrawable.addState(StateSet.WILD_CARD, DrawableFactory.createUniformCornerDrawable(0, 0, cornerRadius, ConstraintColor.Companion.getBackground().getSoft()));
            textView.setBackgroundDrawable((Drawable)stateListDrawable);
            textView.setTextSize(1, 14.0f);
            textView.setTextColor(ConstraintColor.Companion.getTextAccent().getColor());
            textView.setGravity(17);
            textView.getPaint().setFakeBoldText(true);
            textView.setBackgroundResource(R.drawable.selector_label_radius_16);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setLayoutParams(layoutParams);
            textView.setOnClickListener(view -> {
                // The selection is updated before the listener runs, so getSelectedPosition
                // already reflects this tap when the fragment reacts.
                this.selectItem(view);
                OnAgeSelectedListener onAgeSelectedListener = this.listener;
                if (onAgeSelectedListener != null) {
                    onAgeSelectedListener.onAgeSelected(textView);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
            return textView;
        }

        @Override
        public int getItemCount() {
            return this.ages.size();
        }

        public int getSelectedPosition() {
            return this.selectedPosition;
        }

        /**
         * The row index comes from the tag set in onBindViewHolder, and a view without an Integer
         * tag is ignored. On the first pick, only the new row is refreshed. On a change, both rows
         * are refreshed: with row 1 selected, tapping row 4 sets selectedPosition to 4 and rebinds
         * rows 1 and 4. Tapping the already-selected row does nothing.
         */
        public void selectItem(View view) {
            if (view.getTag() != null && view.getTag() instanceof Integer) {
                int position = (Integer)view.getTag();
                int previousPosition = this.selectedPosition;
                if (previousPosition < 0) {
                    this.selectedPosition = position;
                    this.notifyItemChanged(position);
                } else if (previousPosition != position) {
                    this.selectedPosition = position;
                    this.notifyItemChanged(previousPosition);
                    this.notifyItemChanged(this.selectedPosition);
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull AgeViewHolder ageViewHolder, int position) {
            ageViewHolder.textView.setText((CharSequence)this.ages.get(position));
            // The tag stores the row index for selectItem. The selected flag is recomputed on
            // every bind, so a recycled view never keeps the highlight from another row.
            ageViewHolder.textView.setTag((Object)position);
            ageViewHolder.textView.setSelected(position == this.selectedPosition);
        }

        public void setOnAgeSelectedListener(OnAgeSelectedListener onAgeSelectedListener) {
            this.listener = onAgeSelectedListener;
        }

        @Override
        @NonNull
        public AgeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new AgeViewHolder(this.createItemView(viewGroup.getContext()));
        }
    }

    private static class AgeViewHolder
    extends RecyclerView.ViewHolder {
        private TextView textView;

        public AgeViewHolder(TextView textView) {
            super((View)textView);
            this.textView = textView;
        }
    }

}
