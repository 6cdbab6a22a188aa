/*
 * Builds, in code, a transparent vertical panel that offers a cartoon chapter for sale. The panel
 * holds a one-line title, a page notice, and a container with a video-reward button and a fee
 * button. Both buttons are inflated from the same layout and forward taps to an
 * OnSaleActionListener, which is set through bind. bind also fills the texts from a
 * CartoonSaleInfo through refreshViews and then updateTexts. applyLayout switches between a
 * stacked portrait arrangement and a side-by-side landscape one and resizes the panel to the
 * screen, while AdVideoHelper's check for the sale type decides whether the video button shows.
 */
package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.guaman.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.ad.video.AdVideoHelper;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.cartoon.CartoonSaleInfo;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.tools.MultiPackageUtil;
import com.torbedor.iReader.tools.Util;

public class CartoonSaleView extends LinearLayout {

    /**
     * Receives the two button taps; the view holds at most one listener, and each bind replaces
     * it.
     */
    public interface OnSaleActionListener {

        void onFeeClick();

        void onVideoClick();
    }

    private boolean portrait = true;
    /**
     * Shorter screen side in pixels, fixed at construction; applyLayout uses it as the width in
     * portrait and as the height in landscape.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * The match-parent params created in initViews; applyLayout overwrites their width and height
     * with fixed screen sizes.
     */
    private ViewGroup.LayoutParams layoutParams;

    private TextView pageText;
    private TextView videoRewardText;
    private TextView feeText;
    private TextView titleText;
    private LinearLayout buttonContainer;
    private RelativeLayout videoButton;
    private RelativeLayout feeButton;

    private OnSaleActionListener listener;

    public CartoonSaleView(Context context) {
        this(context, null);
    }

    public CartoonSaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CartoonSaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Creates each child in code and adds them in display order: title, page text, then the button
     * row with video before fee. It ends with a portrait layout pass, which runs because
     * buttonContainer is already set and a new view is visible.
     */
    private void initViews() {
        // Read once, in whatever orientation is current, and stored as portrait dimensions with
        // the shorter side as the width.
        screenWidth = Math.min(DeviceInfor.DisplayWidth(), DeviceInfor.DisplayHeight());
        screenHeight = Math.max(DeviceInfor.DisplayWidth(), DeviceInfor.DisplayHeight());
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setLayoutParams(layoutParams);

        // The title is fixed at 260dp wide and one line, so a long title is cut with an ellipsis
        // at the end.
        titleText = new TextView(getContext());
        titleText.setTextColor(getResources().getColor(R.color.fcfcfc));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setLines(1);
        LayoutParams titleLp = new LayoutParams(Util.dipToPixel(getResources(), 260),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleText.setLayoutParams(titleLp);

        pageText = new TextView(getContext());
        pageText.setTextColor(getResources().getColor(R.color.color_A6FCFCFC));
        pageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LayoutParams pageLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pageLp.topMargin = Util.dipToPixel(getResources(), 16);
        pageText.setGravity(Gravity.CENTER_HORIZONTAL);
        pageText.setLayoutParams(pageLp);

        // Both buttons come from the same layout, so each one looks up its own text child by the
        // shared id. The inflate has no parent, so the code-built params below set the 240x43dp
        // size.
        videoButton = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.cartoon_sale_some_btn_layout, null);
        LayoutParams videoLp = new LayoutParams(Util.dipToPixel(getResources(), 240),
                Util.dipToPixel(getResources(), 43));
        videoButton.setLayoutParams(videoLp);
        videoButton.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.shape_cartoon_sale_some_unselect));
        // The tap reaches the listener only when one is bound, but the analytics click record runs
        // in every case.
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (null != listener) {
                    listener.onVideoClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        videoRewardText = videoButton.findViewById(R.id.id_cartoon_sale_some);

        feeButton = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.cartoon_sale_some_btn_layout, null);
        LayoutParams feeLp = new LayoutParams(Util.dipToPixel(getResources(), 240),
                Util.dipToPixel(getResources(), 43));
        feeButton.setLayoutParams(feeLp);
        feeButton.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.shape_cartoon_sale_some_unselect));
        feeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (null != listener) {
                    listener.onFeeClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        feeText = feeButton.findViewById(R.id.id_cartoon_sale_some);

        buttonContainer = new LinearLayout(getContext());
        LayoutParams buttonContainerLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonContainerLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        buttonContainer.setLayoutParams(buttonContainerLp);
        buttonContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        buttonContainer.addView(videoButton);
        buttonContainer.addView(feeButton);
        addView(titleText);
        addView(pageText);
        addView(buttonContainer);

        updateLayout(true);
    }

    /**
     * Chooses the button labels by sale type: type 10 gets the full video-reward text and the
     * total-price suffix, and any other type gets the plain and current-price variants. The price
     * is cast to int before the suffix is appended, so a fractional part, if the field has one, is
     * dropped (12.9 shows as 12).
     */
    private void updateTexts(CartoonSaleInfo saleInfo) {
        if (saleInfo.type == 10) {
            videoRewardText.setText(getContext().getString(R.string.cartoon_video_reward_full));
            feeText.setText(((int) saleInfo.price) + getResources().getString(
                    R.string.cartoon_fee_total_price));
        } else {
            videoRewardText.setText(getContext().getString(R.string.cartoon_video_reward));
            feeText.setText(((int) saleInfo.price) + getResources().getString(
                    R.string.cartoon_fee_current_price));
        }
    }

    public String getAdPosition() {
        if (MultiPackageUtil.isSpeed()) {
        }
        return "VIDEOFREE";
    }

    /**
     * Lays out again without sale info, so the video button keeps its current visibility.
     */
    public void updateLayout(boolean isPortrait) {
        applyLayout(isPortrait, null);
    }

    /**
     * Does nothing until the children exist, and does nothing while the view is not VISIBLE, so an
     * orientation passed while hidden is lost until this is called again. Portrait sizes the panel
     * short side by long side, centres it, and stacks the buttons with 18dp between them.
     * Landscape swaps the sizes, moves the title 90dp down, and puts the buttons in one row with a
     * 33dp right margin on the video text.
     */
    public void applyLayout(boolean isPortrait, CartoonSaleInfo saleInfo) {
        if (null == buttonContainer || getVisibility() != View.VISIBLE) {
            return;
        }
        portrait = isPortrait;
        LayoutParams titleLp = (LayoutParams) titleText.getLayoutParams();
        LayoutParams pageLp = (LayoutParams) pageText.getLayoutParams();
        RelativeLayout.LayoutParams videoRewardLp = (RelativeLayout.LayoutParams) videoRewardText.getLayoutParams();
        LinearLayout.LayoutParams feeLp = (LinearLayout.LayoutParams) feeButton.getLayoutParams();
        if (portrait) {
            layoutParams.width = screenWidth;
            layoutParams.height = screenHeight;
            titleLp.topMargin = 0;
            pageLp.bottomMargin = Util.dipToPixel(getResources(), 110);
            setGravity(Gravity.CENTER);
            buttonContainer.setOrientation(LinearLayout.VERTICAL);
            videoRewardLp.rightMargin = 0;
            feeLp.topMargin = Util.dipToPixel(getResources(), 18);
            updateVideoButton(saleInfo);
        } else {
            layoutParams.width = screenHeight;
            layoutParams.height = screenWidth;
            titleLp.topMargin = Util.dipToPixel(getResources(), 90);
            pageLp.bottomMargin = Util.dipToPixel(getResources(), 90);
            setGravity(Gravity.CENTER_HORIZONTAL);
            buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
            videoRewardLp.rightMargin = Util.dipToPixel(getResources(), 33);
            feeLp.topMargin = 0;
            updateVideoButton(saleInfo);
        }
        // The edited params are set back and a layout is requested so the new margins and
        // orientation take effect.
        titleText.setLayoutParams(titleLp);
        pageText.setLayoutParams(pageLp);
        videoRewardText.setLayoutParams(videoRewardLp);
        feeButton.setLayoutParams(feeLp);
        requestLayout();
        invalidate();
    }

    /**
     * Does nothing when saleInfo is null; otherwise the video button shows only when AdVideoHelper
     * enables video reward for this position and sale type.
     */
    private void updateVideoButton(CartoonSaleInfo saleInfo) {
        if (null != saleInfo) {
            if (AdVideoHelper.isVideoRewardEnabled(getAdPosition(), "VIDEOCARTOON", saleInfo.type)) {
                videoButton.setVisibility(View.VISIBLE);
            } else {
                videoButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * saleInfo must not be null, because refreshViews reads its type and title directly.
     */
    public void bind(OnSaleActionListener listener, CartoonSaleInfo saleInfo) {
        this.listener = listener;
        refreshViews(saleInfo);
    }

    /**
     * Applies one of two styles. With video reward enabled, the video button shows and the fee
     * button drops its background, with coloured text and a trailing icon. Without it, the video
     * button hides and the fee button takes the shared unselect background, white text and no
     * icon.
     */
    public void refreshViews(CartoonSaleInfo saleInfo) {
        pageText.setText(getResources().getString(R.string.cartoon_fee_page));
        if (AdVideoHelper.isVideoRewardEnabled(getAdPosition(), "VIDEOCARTOON", saleInfo.type)) {
            videoRewardText.setText(getContext().getString(R.string.cartoon_video_reward));
            videoButton.setVisibility(View.VISIBLE);
            feeText.setTextColor(getResources().getColor(R.color.color_FFE8554D));
            feeButton.setBackgroundDrawable(null);

            Drawable drawable = getResources().getDrawable(R.drawable.icon_cartoon_order_enter);
            feeText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            feeText.setIncludeFontPadding(false);
            feeText.setCompoundDrawablePadding(Util.dipToPixel2(4));
            // Records a video-entrance event on each refresh that shows the video button.
            ADEvent.adEvent2VideoEntrance("VIDEOCARTOON");
        } else {
            feeText.setTextColor(getResources().getColor(R.color.white));
            feeButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.shape_cartoon_sale_some_unselect));
            videoButton.setVisibility(View.GONE);
            feeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        titleText.setText(TextUtils.isEmpty(saleInfo.title) ? "" : saleInfo.title);
        // Runs last so its type-dependent label replaces the video text set above.
        updateTexts(saleInfo);
    }
}
