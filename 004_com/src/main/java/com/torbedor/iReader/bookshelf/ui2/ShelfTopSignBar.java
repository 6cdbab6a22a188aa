/*
 * Shows a bar with a read-time label, a sign-in button and an edit label added in code. The whole
 * bar is one click target: onClick passes the sign text, or a fallback, to the registered
 * OnSignClickListener and then reports the click to the analytics helper. setSignInfo stores the
 * info and binds its text. refresh binds the stored info again, and the read-time label depends on
 * login state, the read time from SignManager and the stored gold amount. setSignEnabled dims the
 * bar and turns clicks off or on.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dj.muxiang.R;
import com.dj.muxiang.sign.SignInfo;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.APPInitConfig;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.sign.SignManager;
import com.torbedor.iReader.tools.Util;

public class ShelfTopSignBar extends LinearLayout implements View.OnClickListener {

    private TextView readTimeText;
    private TextView signButton;
    private TextView editButton;
    private OnSignClickListener clickListener;
    /**
     * Last value given to setSignInfo. refresh, refreshReadTime (for goldAmount) and onClick (for
     * text) all read it, so it must be set before they can show sign data.
     */
    private SignInfo signInfo;


    public ShelfTopSignBar(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ShelfTopSignBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the layout's children to the bar, so the findViewById
        // calls below find them.
        inflate(context, R.layout.shelf_sign_bar_layout, this);

        // Fills the parent's width at a fixed 56dp height, with 20dp left and right margins and
        // 8dp top and bottom margins.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(56));
        linearLayoutParams.leftMargin = linearLayoutParams.rightMargin = Util.dipToPixel2(20);
        linearLayoutParams.topMargin = linearLayoutParams.bottomMargin = Util.dipToPixel2(8);
        setLayoutParams(linearLayoutParams);

        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);

        readTimeText = findViewById(R.id.Id_shelf_top_time);

        signButton = findViewById(R.id.Id_shelf_top_sign_btn);

        // Added after the inflated children, so the edit label comes last in the horizontal row.
        editButton = new TextView(context);
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(40));
        editParams.gravity = Gravity.RIGHT;
        editButton.setText("编辑");

        editButton.setTextColor(Color.BLACK);
        editButton.setIncludeFontPadding(false);
        editButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        editButton.setLayoutParams(editParams);
        addView(editButton);

        // The listener is set only on the bar itself; signButton and editButton get none here.
        setOnClickListener(this);

        // When the gold switch is off, the button's compound drawables are removed, so it shows
        // text only.
        if (!APPInitConfig.isGoldSwitch()) {
            signButton.setCompoundDrawables(null, null, null, null);
        }
    }

    private void setBarAlpha(float alpha) {
        setAlpha(alpha);
    }

    private void bindSignInfo(SignInfo signInfo) {
        // A null info leaves the old button text and skips the read-time refresh, so refresh()
        // does nothing until a non-null info has been set.
        if (signInfo == null) {
            return;
        }
        signButton.setText(signInfo.text);
        refreshReadTime();
    }

    /**
     * Yields one of three texts. When the user is not logged in, or the read time is -1, it shows
     * the error string. When goldAmount is above 0, it formats the read time and the gold amount
     * as HTML. Otherwise it shows the plain read-time format. For example, readTime 30 with
     * goldAmount 0 gives the plain string formatted with 30.
     */
    public void refreshReadTime() {
        if (PluginRely.isLoginSuccess()) {
            int readTime = SignManager.onLongPress().getReadTime();
            if (readTime == -1) {
                readTimeText.setText(APP.getString(R.string.shelf_digest_readtime_error));
            } else {
                // Reads the field, not the bindSignInfo argument. These are the same object
                // because setSignInfo assigns the field before it binds.
                if(null != signInfo && signInfo.goldAmount > 0) {
                    readTimeText.setText(Html.fromHtml(String.format(APP.getString(R.string.shelf_digest_readtime_gold_str),
                            readTime, signInfo.goldAmount)));
                } else {
                    readTimeText.setText(String.format(APP.getString(R.string.shelf_digest_readtime_str),
                            readTime));
                }
            }
        } else {
            readTimeText.setText(APP.getString(R.string.shelf_digest_readtime_error));
        }
    }

    public void setClickListener(OnSignClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSignInfo(SignInfo signInfo) {
        // Stored before binding so that refreshReadTime, reached through bindSignInfo, sees the
        // new gold amount.
        this.signInfo = signInfo;
        bindSignInfo(signInfo);
    }

    public void refresh() {
        bindSignInfo(signInfo);
    }

    public void setSignEnabled(boolean mEnable) {
        if (mEnable) {
            setBarAlpha(1.0f);
            setClickable(true);
        } else {
            // A disabled bar is drawn at 35% opacity and made non-clickable, so taps do not reach
            // onClick.
            setBarAlpha(0.35f);
            setClickable(false);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // A null view is still reported to the tracker before the method returns.
        if (view == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        if (view == ShelfTopSignBar.this) {

            if (clickListener != null) {
                // When no info has been set, the listener gets the fixed fallback text instead.
                clickListener.onSignClick(signInfo != null ? signInfo.text : "去赚钱");
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public interface OnSignClickListener {

        void onSignClick(String statusMsg);
    }
}
