/*
 * Shows the pay-to-unlock panel on a locked reader page: a price line, an auto-buy toggle, a fee
 * button and an open-VIP container. The constructor picks a horizontal or vertical layout from
 * mode and wires clicks. setReadOrder fills the widgets from a ReadOrder and decides videoAdFree.
 * updateTheme recolors for day or night and for the VIP button style, and onExpose and onHide gate
 * a once-per-show exposure report. Clicks are forwarded to the OrderActionListener from
 * setActionListener, and onClick and updateTheme read the order stored by setReadOrder.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

/**
 * 充值按钮
 */
public class ReadVipOrderView extends ConstraintLayout implements View.OnClickListener, OrderView {

    /**
     * These are passed to the constructor, where only MODE_HORIZONTAL and MODE_VERTICAL are
     * tested. Any other value, MODE_NONE included, gets the vertical layout but no left margin.
     */
    public static int MODE_HORIZONTAL = 1;//横屏模式
    public static int MODE_VERTICAL = 2;//竖屏模式
    public static int MODE_NONE = 0;

    private int mode;
    private TextView amountText;
    private TextView autoBuyText;
    private TextView topButton;

    private ImageView openVipIcon;
    private View topShadow;
    private View bottomShadow;
    private LinearLayout openVipContainer;
    private ReadOrder readOrder;
    private OrderActionListener actionListener;

    /**
     * Set in setReadOrder. It decides whether go_similar_book is bound and whether onExpose fires
     * the video entrance event.
     */
    private boolean videoAdFree;//视频解锁

    /**
     * Set by onExpose and cleared by onHide, so exposure is reported once per show/hide cycle.
     */
    private boolean exposed;//记录是否已经有过曝光

    public ReadVipOrderView(@NonNull Context context,int mode) {
        super(context);
        this.mode = mode;
        initChildView(context);
    }

    private void initChildView(Context context){
        inflate(
                context, mode==MODE_HORIZONTAL ? R.layout.layout_read_vip_order_horizontal :
                        R.layout.layout_read_vip_order_vertical, this);
        topShadow = findViewById(R.id.Id_top_shadow_iv);
        bottomShadow = findViewById(R.id.Id_bottom_shadow_iv);
        amountText = findViewById(R.id.Id_amount_tv);
        autoBuyText = findViewById(R.id.Id_auto_buy_tv);
        topButton = findViewById(R.id.Id_button_top);

        openVipContainer = findViewById(R.id.ll_open_vip);
        openVipIcon = findViewById(R.id.iv_open_vip);


        // The bottom shadow has no branch in onClick, so taps on it are consumed here and only
        // reach the click tracker.
        bottomShadow.setOnClickListener(this);
        autoBuyText.setOnClickListener(this);
        topButton.setOnClickListener(this);
        openVipContainer.setOnClickListener(this);

        if (mode == MODE_VERTICAL){
            //竖屏要设置左边距
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            // The left margin is half the display height plus the middle ridge width in pixels.
            // Example: height 1080 with a 10dp ridge at density 3 gives 540 + 30 = 570px.
            layoutParams.leftMargin = PluginRely.getDisplayHeight()/2 + Util.dipToPixel(context, ConfigMgr
                    .getInstance().getReadConfig().mMiddleRidgeWidth);
            this.setLayoutParams(layoutParams);
        }

    }

    /**
     * Chooses one of four drawables from the night flag and selection state, and places it as the
     * left compound drawable of the auto-buy text.
     */
    private void updateAutoBuyIcon(boolean isNight, boolean select) {
        if (autoBuyText == null) return;
        Drawable drawable = null;
        if (isNight) {
            drawable = select ? UiUtil.getDrawable(R.drawable.icon_order_selected_night) : UiUtil.getDrawable(R.drawable.icon_order_unselected_night);
        } else {
            drawable = select ? UiUtil.getDrawable(R.drawable.icon_order_selected) : UiUtil.getDrawable(R.drawable.icon_order_unselected);
        }
        autoBuyText.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Only index 0 binds anything; a call with index 1 does nothing. So at most the top button
     * becomes visible, even when setReadOrder counts two bound buttons.
     */
    private void bindButton(int index, FeeButton feeButton) {
        switch (index) {
            case 0:
                topButton.setVisibility(VISIBLE);
                topButton.setText(feeButton.mName);
                topButton.setTag(feeButton);
                break;
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Null views and rapid repeat taps are still tracked, but they trigger no action.
        if (v == null || Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // Flips the stored user switch: it becomes 2 when auto-buy was on and 1 when it was off.
        // The icon and listener get the negated old value, because the fee info object still
        // reports the old state here.
        if (v == autoBuyText) {
            if(readOrder!=null && readOrder.mFeePreInfo!=null){
                FeePreInfo feePreInfo = readOrder.mFeePreInfo;
                boolean autoBuySwitch = feePreInfo.getAutoBuySwitch();

                if (autoBuySwitch) {
                    FeePreInfo.setUserAutoBuySwitch(2);
                } else {
                    FeePreInfo.setUserAutoBuySwitch(1);
                }

                //重新设置按钮状态
                updateAutoBuyIcon(PluginRely.getEnableNight(), !autoBuySwitch);

                if(actionListener != null) {
                    actionListener.onAutoBuyChanged(!autoBuySwitch);
                }
            }
        } else if (v == topButton) {
            if (actionListener != null) {
                // The tag is the FeeButton stored by bindButton. That is the only place the button
                // is made visible, so a visible button carries a tag.
                FeeButton feeButton = (FeeButton) v.getTag();
                actionListener.onFeeButtonClick(feeButton,false);
            }
        }else if(v == openVipContainer){
            if(actionListener != null) {
                actionListener.onOrderClick(readOrder);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onHide(int index) {
        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "(ReadOrderView.java)-->onHide: " + index);
        }
        exposed = false;
    }

    public int getMode() {
        return mode;
    }

    /**
     * A null order is ignored and the previous order is kept. An order without fee info is stored
     * but leaves the widgets untouched. For short books, videoAdFree stays false and everything
     * except the VIP container is hidden.
     */
    public void setReadOrder(ReadOrder readOrder) {
        if(readOrder==null){
            return;
        }
        this.readOrder = readOrder;
        if(readOrder.mFeePreInfo==null){
            return;
        }
        FeePreInfo feePreInfo = readOrder.mFeePreInfo;
        videoAdFree = false;
        // 短书
        if (readOrder.downloadInfo != null && readOrder.downloadInfo.shortBookFlag == 1) {
            amountText.setVisibility(GONE);
            autoBuyText.setVisibility(GONE);
            topButton.setVisibility(GONE);
            return;
        }else{
            amountText.setVisibility(VISIBLE);
            autoBuyText.setVisibility(VISIBLE);
        }

        // Formats the fee info amount into the amount string resource.
        amountText.setText(String.format(APP.getString(R.string.order_amount_txt), feePreInfo.mAmount));

        updateAutoBuyIcon(PluginRely.getEnableNight(), feePreInfo.getAutoBuySwitch());

        // Hidden first, so the button reappears only if the loop below binds one.
        topButton.setVisibility(View.GONE);

        FeeButton[] feeButtons = feePreInfo.mFeeButtons;

        if (feeButtons == null || feeButtons.length == 0) {
            return;
        }

        //设置按钮文字  两个按钮最多两个
        int id = 0;
        // id counts bound buttons, and the loop stops after two. A video_ad entry is gated by the
        // reward-video check only when downloadInfo exists; otherwise it falls to the last branch
        // and is always bound. go_similar_book uses videoAdFree as set so far in this call, so its
        // result depends on video_ad appearing first.
        for (FeeButton button : feeButtons) {
            if (id >= 2) break;
            // Example with buttons video_ad then go_similar_book and downloadInfo present. If the
            // video check passes, video_ad is bound at id 0 and go_similar_book is skipped. If it
            // fails, go_similar_book is bound at id 0 instead.
            if (button.mType.equals("video_ad") && readOrder.downloadInfo != null) {
                videoAdFree = RewardVideoHelper.isShowVideo("VIDEOFREE", "VIDEOFEE", readOrder.downloadInfo.feeUnit);
                if (videoAdFree) {
                    bindButton(id, button);
                    id++;
                }
            } else if (button.mType.equals("go_similar_book")) {
                if (!videoAdFree) {
                    bindButton(id, button);
                    id++;
                }
            } else {
                bindButton(id, button);
                id++;
            }
        }
    }

    public void setActionListener(OrderActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onExpose(int bookId, int chapterIndex) {
        // Later calls are ignored until onHide resets the flag.
        if(exposed){ //防止重复曝光
            return;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "(ReadOrderView.java)-->onExpose: " + chapterIndex);
        }
        exposed = true;

        // Fires only when setReadOrder found video unlocking available for this order's fee unit.
        if (videoAdFree) {
            ADEvent.adEvent2VideoEntrance("VIDEOFEE");
        }


        // The chapter is sent one-based, so index 0 is reported as cid 1. Tracking failures are
        // ignored.
        try {
            JSONObject object = new JSONObject();
            object.put("position", "阅读器普通解锁");
            object.put("book_id", bookId);
            object.put("cid", chapterIndex + 1);
            SensorsDataHelper.trackEvent2("get_read_content", object);
        } catch (Exception e) {
        }

    }

    @Override
    public void updateTheme(String theme) {
        // The top shadow fades from the opaque page color to a copy with alpha 00 inserted after
        // the hash, so "#RRGGBB" becomes "#00RRGGBB". The bottom shadow uses the solid color.
        String bColor = ReadThemeUtil.getPageBgColor(theme);
        int[] colors = new int[]{Color.parseColor(bColor), Color.parseColor(bColor.replace("#", "#00"))};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        topShadow.setBackground(gradientDrawable);
        bottomShadow.setBackgroundColor(Color.parseColor(bColor));

        // The shared 27dp corner radius is used for both the VIP container and the fee button
        // backgrounds.
        float radius = Util.dipToPixel2(27);

        boolean needPayBookToVipBook = ABTestUtil.needPayBookToVipBook();
        boolean isShowVipStyle = readOrder!=null &&
                readOrder.chargingInfo!=null && readOrder.chargingInfo.showVipBtnStyle();
        // The VIP style needs both the A/B flag and the stored order's charging info. It is false
        // before setReadOrder has stored an order.
        boolean isVipStyle = needPayBookToVipBook && isShowVipStyle;

        if (isVipStyle){
            topButton.getPaint().setFakeBoldText(true);
        }else{
            topButton.getPaint().setFakeBoldText(false);
        }

        // The night branch uses fixed colors, while the day branch takes its primary and accent
        // colors from ConstraintColor. In both branches the auto-buy icon is refreshed only when
        // fee info exists.
        if (PluginRely.getEnableNight()) {
            //夜间模式
            Drawable bg = Util.getShapeRoundBg(0, 0, radius, 0xFF8F7633);
            openVipContainer.setBackground(bg);
            openVipIcon.setImageResource(R.drawable.ic_vip_unlock_dark);

            Drawable buttonBg;
            buttonBg = Util.getShapeRoundBg(0, 0, radius, 0x1AFFFFFF);
            topButton.setBackground(buttonBg);
            int textColor;
            if (isVipStyle){
                textColor = 0x8C8D8D8D;
            }else{
                textColor = 0xFF222222;
            }
            topButton.setTextColor(textColor);

            if (null != readOrder && null != readOrder.mFeePreInfo) {
                updateAutoBuyIcon(true, readOrder.mFeePreInfo.getAutoBuySwitch());
            }
            amountText.setTextColor(0x808D8D8D);
            autoBuyText.setTextColor(0x99888888);

        } else {
            //非夜间模式
            Drawable bg = Util.getShapeRoundBg(0, 0, radius, ConstraintColor.Companion.getPrimary().getColor());
            Drawable buttonBg = Util.getShapeRoundBg(0, 0, radius, 0x0D333333);

            openVipContainer.setBackground(bg);
            openVipIcon.setImageResource(R.drawable.ic_vip_unlock);

            topButton.setBackground(buttonBg);
            topButton.setTextColor(ConstraintColor.Companion.getTextAccent().getColor());
            if (null != readOrder && null != readOrder.mFeePreInfo) {
                updateAutoBuyIcon(false, readOrder.mFeePreInfo.getAutoBuySwitch());
            }

            // In day mode the amount and auto-buy texts share one color, switched by the VIP
            // style.
            amountText.setTextColor(isVipStyle ? 0x8C000000 : 0x80333333);
            autoBuyText.setTextColor(isVipStyle ? 0x8C000000 : 0x80333333);
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
