/*
 * Shows a paid-chapter order panel over the reader page, with the price, an auto-buy toggle and up
 * to two fee buttons taken from a ReadOrder, and passes taps to an OrderActionListener. The
 * constructor picks the landscape or vertical layout from the mode. setReadOrder fills the views
 * and sets hasVideoAd, which onExpose later reads to report a video entrance. updateTheme recolors
 * every view and reuses the stored order to redraw the auto-buy icon. The exposed flag limits
 * onExpose to one report until onHide clears it.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dj.api.component.ui.ConstraintColor;
import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.ad.video.RewardVideoHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.valviVio.bean.FeeButton;
import com.torbedor.iReader.core.valviVio.bean.FeePreInfo;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.util.ReadThemeUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

public class ReadOrderView extends ConstraintLayout implements View.OnClickListener, OrderView {
    /**
     * Only MODE_LANDSCAPE selects the landscape layout. MODE_PORTRAIT and MODE_MARGIN both inflate
     * the vertical layout, and MODE_MARGIN adds the left margin.
     */
    public static int MODE_LANDSCAPE = 1;
    // Layout is shifted right by half the display height plus the middle ridge width
    public static int MODE_MARGIN = 2;
    public static int MODE_PORTRAIT = 0;
    private TextView autoBuyView;
    private TextView buttonBottom;
    private TextView buttonTop;
    private View bottomShadow;
    private TextView amountView;
    private OrderActionListener listener;
    private int mode;
    private ReadOrder readOrder;
    private View topShadow;
    /**
     * Set while setReadOrder binds buttons. It hides a go_similar_book button that comes after an
     * enabled video_ad button, and it tells onExpose whether to report a video entrance.
     */
    private boolean hasVideoAd;
    /**
     * Guards onExpose so the page-entry event is sent once per showing. onHide resets it.
     */
    private boolean exposed;

    public ReadOrderView(@NonNull Context context, int mode) {
        super(context);
        this.mode = mode;
        initChildView(context);
    }

    private void initChildView(Context context) {
        // Passing this as the root attaches the inflated children directly to this layout, so the
        // findViewById calls below resolve against it.
        View.inflate(context, this.mode == MODE_LANDSCAPE ? R.layout.landscape_order_layout : R.layout.vertical_order_layout, this);
        this.topShadow = findViewById(R.id.Id_top_shadow_iv);
        this.bottomShadow = findViewById(R.id.Id_bottom_shadow_iv);
        this.amountView = (TextView) findViewById(R.id.Id_amount_tv);
        this.autoBuyView = (TextView) findViewById(R.id.Id_auto_buy_tv);
        this.buttonTop = (TextView) findViewById(R.id.Id_button_top);
        this.buttonBottom = (TextView) findViewById(R.id.Id_button_bottom);
        // Giving the bottom shadow a listener makes it clickable, so it takes the touches it
        // receives. In onClick those taps reach only the tracking call.
        this.bottomShadow.setOnClickListener(this);
        this.autoBuyView.setOnClickListener(this);
        this.buttonTop.setOnClickListener(this);
        this.buttonBottom.setOnClickListener(this);
        if (this.mode == MODE_MARGIN) {
            // -1 is MATCH_PARENT in both directions. For example, with a display height of 1920 px
            // and a ridge of 10 dp at density 3, the left margin is 960 + 30 = 990 px.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
            layoutParams.leftMargin = PluginRely.getDisplayHeight() / 2
                    + Util.dipToPixel(context, ConfigMgr.getInstance().getReadConfig().mMiddleRidgeWidth);
            setLayoutParams(layoutParams);
        }
    }

    /**
     * Picks one of four icons from the night flag and the selected flag, and draws it at the
     * text's left.
     */
    private void updateAutoBuyIcon(boolean isNight, boolean selected) {
        TextView textView = this.autoBuyView;
        if (textView == null) {
            return;
        }
        Drawable drawable = isNight ? UiUtil.getDrawable(selected ? R.drawable.icon_order_selected_night : R.drawable.icon_order_unselected_night) : UiUtil.getDrawable(selected ? R.drawable.icon_order_selected : R.drawable.icon_order_unselected);
        this.autoBuyView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Index 0 fills the top button and 1 fills the bottom one; other indices are ignored. The
     * FeeButton is stored as the view's tag so onClick can hand it back to the listener.
     */
    private void bindButton(int index, FeeButton feeButton) {
        if (index == 0) {
            this.buttonTop.setVisibility(View.VISIBLE);
            this.buttonTop.setText(feeButton.mName);
            this.buttonTop.setTag(feeButton);
        } else if (index == 1) {
            this.buttonBottom.setVisibility(View.VISIBLE);
            this.buttonBottom.setText(feeButton.mName);
            this.buttonBottom.setTag(feeButton);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // A null view or a repeat tap inside the quick-click window is still tracked, but it
        // triggers no action.
        if (view == null || Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        if (view == this.autoBuyView) {
            ReadOrder readOrder = this.readOrder;
            if (readOrder != null && readOrder.mFeePreInfo != null) {
                // Flips the switch: it writes 2 when auto-buy is currently on and 1 when it is
                // off. The icon and the listener then both receive the new state, !autoBuySwitch.
                boolean autoBuySwitch = readOrder.mFeePreInfo.getAutoBuySwitch();
                if (autoBuySwitch) {
                    FeePreInfo.setUserAutoBuySwitch(2);
                } else {
                    FeePreInfo.setUserAutoBuySwitch(1);
                }
                updateAutoBuyIcon(PluginRely.getEnableNight(), !autoBuySwitch);
                OrderActionListener orderActionListener = this.listener;
                if (orderActionListener != null) {
                    orderActionListener.onAutoBuyChanged(!autoBuySwitch);
                }
            }
        } else if ((view == this.buttonTop || view == this.buttonBottom) && this.listener != null) {
            // The FeeButton comes from the tag set in bindButton, and the second argument is
            // always false from this view.
            this.listener.onFeeButtonClick((FeeButton) view.getTag(), false);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onHide(int chapterIndex) {
        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "(ReadOrderView.java)-->onHide: " + chapterIndex);
        }
        // Clearing this lets the next onExpose report the page again.
        this.exposed = false;
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * A null order keeps the previous state. An order without fee info is stored, but the views
     * stay as they were.
     */
    public void setReadOrder(ReadOrder readOrder) {
        if (readOrder == null) {
            return;
        }
        this.readOrder = readOrder;
        FeePreInfo feePreInfo = readOrder.mFeePreInfo;
        if (feePreInfo == null) {
            return;
        }
        // Reset here because the loop only sets the flag when it meets a video_ad entry with
        // download info.
        this.hasVideoAd = false;
        this.amountView.setText(String.format(APP.getString(R.string.order_amount_txt), feePreInfo.mAmount));
        updateAutoBuyIcon(PluginRely.getEnableNight(), feePreInfo.getAutoBuySwitch());
        // Both buttons are hidden first, so a shorter button list does not leave a stale button
        // from an earlier order visible.
        this.buttonTop.setVisibility(View.GONE);
        this.buttonBottom.setVisibility(View.GONE);
        FeeButton[] feeButtonArr = feePreInfo.mFeeButtons;
        if (feeButtonArr == null || feeButtonArr.length == 0) {
            return;
        }
        int length = feeButtonArr.length;
        int boundCount = 0;
        // Example: for [video_ad with the switch on, go_similar_book, pay], the video button binds
        // to the top and the similar-book entry is skipped because hasVideoAd is true. The pay
        // button then binds to the bottom. With the switch off, the video entry is skipped and the
        // similar-book and pay buttons are bound instead. Every mType must be non-null here.
        for (int i = 0; i < length; i++) {
            FeeButton feeButton = feeButtonArr[i];
            // At most two buttons are shown
            if (boundCount >= 2) {
                return;
            }
            // A video_ad entry with null downloadInfo falls to the next branch, and since it is
            // not go_similar_book it is bound as an ordinary button. Each enabled check overwrites
            // hasVideoAd, so the last video_ad entry decides it.
            if (feeButton.mType.equals("video_ad") && this.readOrder.downloadInfo != null) {
                boolean judgeADSwitchOn = RewardVideoHelper.isShowVideo("VIDEOFREE", "VIDEOFEE", this.readOrder.downloadInfo.feeUnit);
                this.hasVideoAd = judgeADSwitchOn;
                if (!judgeADSwitchOn) {
                    continue;
                } else {
                    bindButton(boundCount, feeButton);
                    boundCount++;
                }
            } else if (!feeButton.mType.equals("go_similar_book")) {
                bindButton(boundCount, feeButton);
                boundCount++;
            } else if (!this.hasVideoAd) {
                bindButton(boundCount, feeButton);
                boundCount++;
            }
        }
    }

    public void setListener(OrderActionListener orderActionListener) {
        this.listener = orderActionListener;
    }

    @Override
    public void onExpose(int bookId, int chapterIndex) {
        if (this.exposed) {
            return;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "(ReadOrderView.java)-->onExpose: " + chapterIndex);
        }
        this.exposed = true;
        // The entrance event depends on hasVideoAd, so setReadOrder should run before the view is
        // exposed.
        if (this.hasVideoAd) {
            ADEvent.adEvent2VideoEntrance("VIDEOFEE");
        }
        // Any error while building or sending the event is swallowed, so exposure still counts as
        // done.
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("block", "Page");
            jSONObject.put("position", "墨宝付费章节页");
            jSONObject.put("content", "墨宝付费章节页");
            jSONObject.put("item_id", bookId);
            // Adds one to the zero-based chapter index before reporting it.
            jSONObject.put("chapters_id", chapterIndex + 1);
            SensorsDataHelper.trackEvent2("enter_Page", jSONObject);
        } catch (Exception e) {
        }
    }

    @Override
    public void updateTheme(String theme) {
        String bgColor = ReadThemeUtil.getPageBgColor(theme);
        // Inserting 00 after the hash turns #RRGGBB into #00RRGGBB, the same color fully
        // transparent. The top shadow therefore fades from the page background at the bottom to
        // clear at the top. This expects bgColor in six-digit #RRGGBB form.
        int[] iArr = {Color.parseColor(bgColor), Color.parseColor(bgColor.replace("#", "#00"))};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, iArr);
        // 0 is GradientDrawable.LINEAR_GRADIENT.
        gradientDrawable.setGradientType(0);
        this.topShadow.setBackground(gradientDrawable);
        this.bottomShadow.setBackgroundColor(Color.parseColor(bgColor));
        // A corner radius of 27 dp, converted to pixels, is shared by both button backgrounds.
        int dipToPixel2 = Util.dipToPixel2(27);
        // The night branch returns early so the day colors below never override it. The icon is
        // refreshed only when an order with fee info is present.
        if (PluginRely.getEnableNight()) {
            this.buttonTop.setBackground(Util.getShapeRoundBg(0, 0, dipToPixel2, -7375309));
            this.buttonBottom.setBackground(Util.getShapeRoundBg(0, 0, dipToPixel2, 452984831));
            this.buttonTop.setTextColor(-14540254);
            this.buttonBottom.setTextColor(-7500403);
            ReadOrder readOrder = this.readOrder;
            if (readOrder != null && readOrder.mFeePreInfo != null) {
                updateAutoBuyIcon(true, this.readOrder.mFeePreInfo.getAutoBuySwitch());
            }
            this.amountView.setTextColor(-2138206835);
            this.autoBuyView.setTextColor(-1719105400);
            return;
        }
        // Day colors for the top button come from the shared ConstraintColor palette; the other
        // colors are fixed ARGB ints.
        this.buttonTop.setBackground(Util.getShapeRoundBg(0, 0, dipToPixel2, ConstraintColor.Companion.getPrimary().getColor()));
        this.buttonBottom.setBackground(Util.getShapeRoundBg(0, 0, dipToPixel2, 221459251));
        this.buttonTop.setTextColor(ConstraintColor.Companion.getTextAccent().getColor());
        this.buttonBottom.setTextColor(-13421773);
        ReadOrder readOrder2 = this.readOrder;
        if (readOrder2 != null && readOrder2.mFeePreInfo != null) {
            updateAutoBuyIcon(false, this.readOrder.mFeePreInfo.getAutoBuySwitch());
        }
        this.amountView.setTextColor(-2144128205);
        this.autoBuyView.setTextColor(-2144128205);
    }

    @Override
    public View getView() {
        // Returns itself so code that only holds an OrderView can add the panel to a view
        // hierarchy.
        return this;
    }
}
