/*
 * A panel for a locked chapter that offers to unlock it by watching an ad. Building it inflates
 * the layout and sets click handlers on the bottom button and bottom shadow. A button tap forwards
 * the current order's lock info to the OrderUnlockListener, so setReadOrder and setUnlockListener
 * must both be called before taps do anything. onExpose and onHide toggle a flag so exposure
 * tracking, the retain-on-exit flag and the video entrance event fire once per showing.
 * updateTheme recolours the shadows, icon, button and text from the theme's page background and
 * night mode.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.core.valviVio.bean.LockInfo;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.manager.RetainUsersManager;
import com.torbedor.iReader.read.ui.manager.UnlockMoreManager;
import com.torbedor.iReader.read.util.ReadThemeUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class DirectUnlockOrderView extends ConstraintLayout implements View.OnClickListener, OrderView {
    private View topShadow;
    private View bottomShadow;
    private TextView titleText;
    private TextView descText;
    private TextView bottomButton;
    private ImageView lockIcon;

    /**
     * Set by onExpose and cleared by onHide, so exposure is reported once between hides.
     */
    private boolean exposed;
    private OrderUnlockListener unlockListener;
    private ReadOrder readOrder;

    public DirectUnlockOrderView(@NonNull Context context) {
        super(context);
        initChildView(context);
    }

    private void initChildView(Context context) {
        inflate(context, R.layout.free_lock_order_layout, this);
        topShadow = findViewById(R.id.Id_top_shadow_iv);
        bottomShadow = findViewById(R.id.Id_bottom_shadow_iv);
        titleText = findViewById(R.id.Id_free_lock_title);
        descText = findViewById(R.id.Id_free_lock_desc);
        lockIcon = findViewById(R.id.Id_lock_icon);
        bottomButton = findViewById(R.id.Id_button_bottom);

        // Giving the shadow a listener makes it clickable, so it takes taps itself. onClick acts
        // only on bottomButton.
        bottomShadow.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Quick repeat taps are ignored but still tracked; the tracker is called on both exit
        // paths so each click is recorded once.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == bottomButton) {
            if (unlockListener != null && readOrder != null) {
                // Nothing happens unless both a listener and an order have been set.
                unlockListener.onWatchAdUnlock(readOrder.lockInfo, 0);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onHide(int chapIndex) {
        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "(FreeUnlockOrderView.java)-->onHide: " + chapIndex);
        }
        exposed = false;
    }

    public void setUnlockListener(OrderUnlockListener listener) {
        this.unlockListener = listener;
    }

    public void setReadOrder(ReadOrder readOrder) {
        // A null order is ignored and the previous order stays. If the order has no lockInfo it is
        // stored, but the description text is left unchanged.
        if (readOrder != null) {
            this.readOrder = readOrder;
            LockInfo lockInfo = readOrder.lockInfo;
            if (lockInfo != null) descText.setText(lockInfo.getLargessBtnStr());
        }
    }

    @Override
    public void onExpose(int orderChapIndex, int chapIndex) {
        // Repeat exposures are ignored until onHide clears the flag.
        if (exposed) return;
        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "(FreeUnlockOrderView.java)-->onExpose: " + chapIndex);
        }
        exposed = true;
        RetainUsersManager.getInstance().setRetainOnExit(true);
        // chapIndex is incremented before it is used for tracking and the lock-state lookup, e.g.
        // 4 becomes 5, while orderChapIndex is reported unchanged.
        chapIndex = chapIndex + 1;
        SensorsDataHelper.trackUnlockAdPosition("内容解锁广告位曝光", String.valueOf(orderChapIndex), chapIndex,
                UnlockMoreManager.getInstance().getChapterLockState(chapIndex), "");

        ADEvent.adEvent2VideoEntrance("VIDEOUNLOCKAND");
    }

    @Override
    public void updateTheme(String theme) {
        String color = ReadThemeUtil.getPageBgColor(theme);
        int[] shadowArray = new int[2];
        shadowArray[0] = Color.parseColor(color);
        // For a #RRGGBB colour, inserting 00 after # gives the same colour with zero alpha, e.g.
        // #FFFFFF becomes #00FFFFFF.
        shadowArray[1] = Color.parseColor(color.replace("#", "#00"));
        // With BOTTOM_TOP the first colour sits at the bottom, so the top shadow fades from solid
        // page colour below to transparent above.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowArray);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        topShadow.setBackground(gradientDrawable);
        bottomShadow.setBackgroundColor(Color.parseColor(color));
        // 27 dp converted to pixels, passed to Util.getShapeRoundBg together with the button fill
        // colour.
        int dp2 = Util.dipToPixel2(27);
        Drawable iconDrawable;
        // Night mode uses a grey lock icon, grey text and a 0x1A-alpha white button fill. Day mode
        // uses darker text and a 0x0D-alpha dark fill. In both modes the 0x80 alpha makes the
        // description half transparent.
        if (PluginRely.getEnableNight()) {
            lockIcon.setImageResource(R.drawable.ic_lock_night);
            iconDrawable = Util.getShapeRoundBg(0, 0, dp2, 0x1AFFFFFF);
            bottomButton.setBackground(iconDrawable);
            bottomButton.setTextColor(0xFF8D8D8D);
            titleText.setTextColor(0xFF8D8D8D);
            descText.setTextColor(0x808D8D8D);
        } else {
            lockIcon.setImageResource(R.drawable.ic_lock);
            iconDrawable = Util.getShapeRoundBg(0, 0, dp2, 0x0D333333);
            bottomButton.setBackground(iconDrawable);
            bottomButton.setTextColor(0xFF333333);
            titleText.setTextColor(0xFF222222);
            descText.setTextColor(0x80333333);
        }
    }

    @Override
    public View getView() {
        // The view returns itself, so OrderView callers add this panel directly.
        return this;
    }
}
