/*
 * A horizontal bar at the top of the shelf. It shows the reported reading time, a sign/earn button
 * label and an added edit label, and it reports taps on the whole bar to a listener. The SignInfo
 * given to setSignInfo is kept, and it drives both the button text and whether the time line
 * includes unclaimed coins. refresh binds the stored value again. The bar itself is the click
 * target, so setSignEnabled controls both its opacity and whether it can be clicked.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dj.qinxian.R;
import com.dj.qinxian.qXqNNNXq.SignInfo;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.APPInitConfig;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.ReadTimeHelper;
import com.torbedor.iReader.tools.Util;

public class ShelfTopSignBar extends LinearLayout implements View.OnClickListener {
    private TextView timeText;
    private TextView signButton;
    private TextView editLabel;
    /**
     * Last value passed to setSignInfo and may stay null; while null, the button keeps its
     * inflated text and onClick sends the fallback label.
     */
    private SignInfo signInfo;
    private OnSignActionListener actionListener;


    public ShelfTopSignBar(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ShelfTopSignBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflates the layout directly into this LinearLayout, so its children come first and
        // editLabel is appended after them.
        LayoutInflater.from(context).inflate(R.layout.shelf_sign_bar_layout,this);
        // The bar is full width and 56dp tall, with 20dp side margins and 8dp top and bottom
        // margins.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,Util.dipToPixel2(56));
        params.leftMargin = params.rightMargin = Util.dipToPixel2(20);
        params.topMargin = params.bottomMargin = Util.dipToPixel2(8);
        setLayoutParams(params);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);
        timeText =(TextView) findViewById(R.id.Id_shelf_top_time);
        signButton = (TextView) findViewById(R.id.Id_shelf_top_sign_btn);

        editLabel=new TextView(context);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, Util.dipToPixel2(40));
        textParams.gravity=Gravity.RIGHT;
        editLabel.setText("编辑");
        editLabel.setTextColor(Color.BLACK);
        editLabel.setIncludeFontPadding(false);
        editLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        editLabel.setLayoutParams(textParams);
        addView(editLabel);
        // Only the bar as a whole is registered as a listener, and onClick forwards only when the
        // clicked view is this bar.
        setOnClickListener(this);

        // When the gold switch is off, the button's compound drawables are cleared so only its
        // text remains.
        if(!APPInitConfig.isGoldSwitch()){
            signButton.setCompoundDrawables(null,null,null,null);
        }
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v==this&&actionListener!=null) {
            // Sends the current button name, or the literal "去赚钱" label when no SignInfo has been
            // set yet.
            actionListener.onSignAction(signInfo!=null?signInfo.buttonName:"去赚钱");
        }
        // Click tracking runs on every delivered click, even when no listener is attached.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Binds the stored SignInfo again; it does nothing while none has been set.
     */
    public void refresh(){
        bindSignButton(signInfo);
    }

    public void updateTimeText(){
        // Being logged out and a reported value of -1 both show the error string. Otherwise the
        // minutes are formatted, and the gold template, parsed as HTML, is used only when
        // unclaimedCoin is positive. For example, 30 minutes with unclaimedCoin 0 uses the plain
        // template filled with 30.
        if(PluginRely.isLoginSuccess()){
            int readMin = ReadTimeHelper.getInstance().getReportedMinutes();
            if(readMin == -1){
                timeText.setText(APP.getString(R.string.shelf_digest_readtime_error));
            }else{
                if(signInfo != null && signInfo.unclaimedCoin>0){
                    timeText.setText(Html.fromHtml((String.format(APP.getString(R.string.shelf_digest_readtime_gold_str),readMin,signInfo.unclaimedCoin))));
                }else {
                    timeText.setText(String.format(APP.getString(R.string.shelf_digest_readtime_str),readMin));
                }
            }
        }else{
            timeText.setText(APP.getString(R.string.shelf_digest_readtime_error));
        }
    }

    public void setActionListener(OnSignActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Disabled dims the bar to 35% opacity and stops it taking clicks, so neither onClick nor the
     * listener fires.
     */
    public void setSignEnabled(boolean enabled) {
        if (enabled) {
            setBarAlpha(1f);
            setClickable(true);
        } else {
            setBarAlpha(0.35f);
            setClickable(false);
        }
    }

    public void setSignInfo(SignInfo info) {
        this.signInfo = info;
        bindSignButton(info);
    }


    private void setBarAlpha(float alpha) {
        setAlpha(alpha);
    }


    /**
     * A null info leaves both the button text and the time line unchanged. Otherwise the button
     * shows buttonName and the time line is recomputed with the new coin count.
     */
    private void bindSignButton(SignInfo info) {
        if (info == null) {
            return;
        }
        signButton.setText(info.buttonName);
        updateTimeText();
    }


    /**
     * Receives the button label that is current at the moment of the tap.
     */
    public interface OnSignActionListener {
        void onSignAction(String text);
    }


}
