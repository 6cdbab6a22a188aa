/*
 * Builds its row in code: the content text takes the spare width, then the confirm and close
 * texts. notifyDayNightThemeChange sets every colour, and night mode is met either by the helper's
 * shadow or by dark colours, chosen by mCloseNightShadow. show() adds the view to the parent and
 * params given at construction, hide() takes it out of whatever parent holds it. The event methods
 * build one map from the values of setEventParams and setReadEventParams; unset, they go out as
 * null and "0".
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.read.Config.ConfigMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * A prompt floating over the reading page (e.g. "turn on notifications"): a text, a confirm and a
 * close button. It shows inside the parent it is made for, reports its exposure and clicks, and
 * takes the night colours itself when its night shadow is closed.
 */
public class PointOutFloatLayout extends LinearLayout {

    private final ViewGroup mParent;
    private final ViewGroup.LayoutParams mParams;
    private final TextView mContent;
    private final TextView mConfirm;
    private final TextView mClose;
    private final GradientDrawable mBackground = new GradientDrawable();
    private final NightShadowHelper mShadow = new NightShadowHelper(this);
    private boolean mCloseNightShadow;
    private int mEventType;
    private String mPageName;
    private String mBookId;
    private int mChapterId;

    public PointOutFloatLayout(Context context, ViewGroup parent, ViewGroup.LayoutParams params) {
        super(context);
        mParent = parent;
        mParams = params;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12dp on the left and 6dp on the other sides, e.g. 24px and 12px at density 2.
        int padding = dp(12);
        setPadding(padding, padding / 2, padding / 2, padding / 2);
        mBackground.setCornerRadius(dp(8));
        setBackground(mBackground);
        mContent = text(context, 13);
        // Width 0 with weight 1 gives the text all the width the two buttons, kept at their
        // wrapped width, leave free.
        addView(mContent, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mConfirm = text(context, 13);
        mConfirm.setText("\u7acb\u5373\u5f00\u542f");
        mConfirm.setPadding(padding, padding / 2, padding, padding / 2);
        addView(mConfirm);
        mClose = text(context, 16);
        mClose.setText("\u00d7");
        mClose.setPadding(padding / 2, 0, padding / 2, 0);
        addView(mClose);
        // Colours are set before the first draw; mCloseNightShadow is still false here, so these
        // are the day colours.
        notifyDayNightThemeChange();
    }

    /**
     * Converts dp to pixels by the display density and rounds, e.g. 8dp at density 2.75 gives
     * 22px.
     */
    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    private static TextView text(Context context, int sizeSp) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return view;
    }

    public void setContentTextView(String content) {
        mContent.setText(content);
    }

    public void setConfirmViewOnClickListener(View.OnClickListener listener) {
        mConfirm.setOnClickListener(listener);
    }

    public void setCloseViewOnClickListener(View.OnClickListener listener) {
        mClose.setOnClickListener(listener);
    }

    /** The kind of prompt and the page it shows on, for its events. */
    public void setEventParams(int type, String pageName) {
        mEventType = type;
        mPageName = pageName;
    }

    public void setReadEventParams(String bookId, int chapterId) {
        mBookId = bookId;
        mChapterId = chapterId;
    }

    /** Closed, the night shadow does not cover the prompt: it takes dark colours instead. */
    public void setCloseNightShadow(boolean close) {
        mCloseNightShadow = close;
        notifyDayNightThemeChange();
    }

    public void notifyDayNightThemeChange() {
        // Dark colours only when the shadow is closed and night mode is on; with the shadow open
        // the day colours stay and the helper's 60% black darkens them instead.
        boolean night = mCloseNightShadow && ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        mBackground.setColor(night ? 0xFF2A2A2A : 0xFFFFFFFF);
        mContent.setTextColor(night ? 0xFF8D8D8D : 0xFF333333);
        mConfirm.setTextColor(night ? 0xFF9C4A45 : 0xFFE8554D);
        mClose.setTextColor(night ? 0xFF666666 : 0xFF999999);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Mask 15 (1+2+4+8) rounds all four corners with the background's 8dp radius, so the
        // shadow matches the rounded background; setCorners also rebuilds the path for the new
        // size.
        mShadow.setCorners(dp(8), 15);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Either the shadow or the dark colours, never both, so night mode is not applied twice.
        if (!mCloseNightShadow) {
            mShadow.draw(canvas);
        }
    }

    public void show() {
        // Added only once; a repeated show only makes the view visible again.
        if (getParent() == null) {
            mParent.addView(this, mParams);
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        // The view is removed rather than hidden, so a later show adds it again to mParent with
        // mParams.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private Map<String, String> eventParams(String type) {
        // A fresh map on each call keeps the extras of one click out of later events.
        Map<String, String> params = new HashMap<>();
        params.put("page_type", "reading");
        params.put("page_name", mPageName);
        params.put("page_key", mBookId);
        params.put("cid", String.valueOf(mChapterId));
        params.put("block_type", "float");
        params.put("block_id", String.valueOf(mEventType));
        params.put("cli_res_type", type);
        return params;
    }

    public void onExpose() {
        BEvent.showEvent(eventParams("expose"), true, null);
    }

    public void onClickEvent(String button) {
        Map<String, String> params = eventParams("click");
        params.put("cli_res_name", button);
        BEvent.clickEvent(params, true, null);
    }

    /** A click, with whether what the button asked for is now on. */
    public void onClickEvent(String button, boolean enabled) {
        Map<String, String> params = eventParams("click");
        params.put("cli_res_name", button);
        // "on" or "off" tells whether what the button asked for took effect after the click.
        params.put("status", enabled ? "on" : "off");
        BEvent.clickEvent(params, true, null);
    }
}
