/*
 * Builds a bottom panel for syncing reading progress, with a title, a description, a back icon and
 * two buttons. It inflates its layout, gives both buttons rounded backgrounds, and routes each tap
 * through a single onClick to a DialogClickListener. Each callback receives the tapped view.
 * setTexts and setTitle fill in the text at run time, and a tap is always tracked, even when no
 * listener is set.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.DialogClickListener;

/**
 * 阅读进度同步底部视图
 */
public class ReadPercentSynchroView extends NightShadowLinearLayout implements View.OnClickListener {

    private TextView             leftButton;
    private TextView             rightButton;
    private ImageView            backImage;
    private TextView             titleText;
    /**
     * Optional; while null, taps are only tracked.
     */
    private DialogClickListener  listener;
    private TextView             descText;

    public ReadPercentSynchroView(Context context) {
        super(context);
        initView(context);
    }



    /**
     * Runs once from the constructor; the view fields are null until this finds them in the
     * inflated layout.
     */
    private void initView(Context context) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        inflate(context, R.layout.layout_read_percent_synchro_bottom, this);

        setOrientation(VERTICAL);
        setCorners(Util.dipToPixel2(20), 3);

        backImage = (ImageView) findViewById(R.id.Id_unlock_back_iv);
        titleText = (TextView) findViewById(R.id.Id_unlock_title_tv);
        descText = (TextView) findViewById(R.id.Id_desc_tv);
        leftButton = (TextView) findViewById(R.id.Id_unlock_left_btn);
        rightButton = (TextView) findViewById(R.id.Id_unlock_right_btn);

        // Both buttons get the same rounded shape with a 20 dp radius; only the fill colour
        // differs, the right one taken from a colour resource.
        leftButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), Color.parseColor("#0D333333")));
        rightButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), context.getResources().getColor(R.color.color_read_history_bg)));

        backImage.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Identity checks against the stored views pick the callback; a tap on any other child
        // triggers no callback.
        if (listener != null) {
            if (v == backImage) {
                listener.onClickClose(backImage);
            } else if (v == leftButton) {
                listener.onClickLeftBtn(leftButton);
            } else if (v == rightButton) {
                listener.onClickRightBtn(rightButton);
            }
        }
        // Runs for every click, outside the listener check.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 设置描述和按钮的文本
     *
     * @param descText  描述文本
     * @param leftText  左按钮文本
     * @param rightText 右按钮文本
     */
    public void setTexts(String descText, String leftText, String rightText) {
        if (leftButton != null) {
            leftButton.setText(leftText);
        }

        if (rightButton != null) {
            rightButton.setText(rightText);
        }

        // The parameter shadows the field of the same name, so the field needs this.
        if (this.descText != null){
            this.descText.setText(descText);
        }

    }

    /**
     * Skipped when the title view was not found in the layout.
     */
    public void setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }



    /**
     * Replaces any earlier listener; onClick reads it on each tap.
     */
    public void setListener(DialogClickListener listener) {
        this.listener = listener;
    }

}
