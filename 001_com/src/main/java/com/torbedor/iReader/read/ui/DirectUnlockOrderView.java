/*
 * A ConstraintLayout panel over locked content that offers an unlock button. It reports an
 * exposure once per showing: onExpose sets the exposed flag and onHide clears it. It recolours
 * itself from the reading theme and night mode. Button taps pass the current order's lockInfo to
 * an UnlockActionListener, so setReadOrder and setUnlockListener must be called before taps have
 * any effect.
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

import com.dj.chamei.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.core.valviVio.bean.LockInfo;
import com.torbedor.iReader.core.valviVio.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.manager.ReadAdManager;
import com.torbedor.iReader.read.ui.manager.ReadChapterManager;
import com.torbedor.iReader.read.util.ReadThemeUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class DirectUnlockOrderView extends ConstraintLayout implements View.OnClickListener, OrderViewListener {




    private View topShadow;  //渐变上阴影
    private View bottomShadow;//下阴影色块
    private TextView titleText;//标题
    private TextView descText;//介绍
    private ImageView lockIcon;
    private TextView bottomButton;//底部按钮
    private ReadOrder readOrder;
    private UnlockActionListener unlockListener;
    /**
     * True between the first onExpose and the next onHide; it blocks duplicate exposure reports.
     */
    private boolean exposed;

    public DirectUnlockOrderView(@NonNull Context context) {
        super(context);
        initChildView(context);
    }


    /**
     * Inflates the layout into this view. Both the shadow block and the button get this click
     * listener, but only the button can trigger an unlock.
     */
    private void initChildView(Context context){
        inflate(context, R.layout.free_lock_order_layout, this);
        topShadow = findViewById(R.id.Id_top_shadow_iv);//渐变上阴影
        bottomShadow= findViewById(R.id.Id_bottom_shadow_iv);//下阴影色块
        titleText= findViewById(R.id.Id_free_lock_title);//标题
        descText = findViewById(R.id.Id_free_lock_desc);
        lockIcon = findViewById(R.id.Id_lock_icon);
        bottomButton= findViewById(R.id.Id_button_bottom);//底部按钮
        bottomShadow.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
    }






    @Override
    public void onExpose(int type, int index) {
        // Repeat exposures while already exposed return at once, so no second report is sent.
        if (exposed) return;
        if (PluginRely.isDebuggable()) LOG.D("GZGZ_FEE","(FreeUnlockOrderView.java)-->onExpose: "+index);
        exposed = true;
        // Also marks the ad as exposed in the shared ReadAdManager singleton.
        ReadAdManager.getInstance().setAdExposed(true);
        String id = String.valueOf(type);
        // The index is made one-based before reporting, e.g. 0 becomes 1. The chapter name is
        // looked up with this shifted index.
        index +=1;//上报时索引从1开始
        String chapterName = ReadChapterManager.getInstance().getChapterName(index);
        SensorsDataHelper.trackReadUnlockAd("\u5185\u5bb9\u89e3\u9501\u5e7f\u544a\u4f4d\u66dd\u5149", id, index, chapterName,"");
        ADEvent.adEvent2VideoEntrance("VIDEOUNLOCKAND");
    }

    @Override
    public View getView() {
        return this;
    }

    public void setUnlockListener(UnlockActionListener listener) {
        this.unlockListener = listener;
    }

    @Override
    public void updateTheme(String currentTheme) {
        //设置阴影渐变和颜色填充的样式
        String colorHex = ReadThemeUtil.getThemeColorHex(currentTheme);//取出主题的颜色值
        // Pairs the solid theme colour with the same colour given alpha 00 after the '#', e.g.
        // "#F5F0E6" becomes "#00F5F0E6", fully transparent. This needs colorHex in #RRGGBB form
        // for parseColor to accept the result.
        int[] colors = {Color.parseColor(colorHex), Color.parseColor(colorHex.replace("#","#00"))};
        // BOTTOM_TOP puts the solid colour at the bottom and fades to transparent at the top, so
        // the top shadow blends into the solid bottom block.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);  // 设置渐变的颜色和样式
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        topShadow.setBackground(gradientDrawable);
        bottomShadow.setBackgroundColor(Color.parseColor(colorHex));


        // A 27dp corner radius, in pixels, for the button background.
        int mRadius = Util.dipToPixel2(27);
        // Night mode uses a faint white button and grey text; day mode uses a faint dark button
        // and dark text. The description text is at 0x80 alpha in both modes.
        if (PluginRely.getEnableNight()) {
            lockIcon.setImageResource(R.drawable.ic_lock_night);
            Drawable drawable = Util.getShapeRoundBg(0, 0, mRadius, 0x1AFFFFFF);
            bottomButton.setBackground(drawable);
            bottomButton.setTextColor(0xFF8D8D8D);
            titleText.setTextColor(0xFF8D8D8D);
            descText.setTextColor(0x808D8D8D);
        } else {
            lockIcon.setImageResource(R.drawable.ic_lock);
            Drawable drawable = Util.getShapeRoundBg(0, 0, mRadius, 0x0D333333);
            bottomButton.setBackground(drawable);
            bottomButton.setTextColor(0xFF333333);
            titleText.setTextColor(0xFF222222);
            descText.setTextColor(0x80333333);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Quick repeated taps are ignored but still tracked; every path ends with the tracking
        // call.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v== bottomButton){
            // Needs both a listener and an order. Tapping the shadow only records the click.
            if (unlockListener!=null&&readOrder!=null) unlockListener.onUnlock(readOrder.lockInfo);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public void onHide(int type) {
        if (PluginRely.isDebuggable()) LOG.D("GZGZ_FEE","(FreeUnlockOrderView.java)-->onHide: "+type);
        exposed = false;
    }

    /**
     * A null order is ignored and the previous one kept. The description is updated only when the
     * order carries lockInfo.
     */
    public void setReadOrder(ReadOrder order) {
        if (order!=null){
            readOrder = order;
            LockInfo info = order.lockInfo;
            if (info!=null){
                descText.setText(info.getLargessBtnStr());
            }
        }
    }
}
