/*
 * A pop-up window that inflates a title bar, a close button and a WindowWebView, and slides up and
 * down. It also decides how touches outside a rectangle are handled. The setters store flags that
 * dispatchTouchEvent and setOnClickListener read later. The outside-touch handling starts only
 * after initTouchRect, because touchRect stays null until then. Closing goes through
 * closeListener, from either the close button or an outside touch. The back key is always
 * consumed.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;

/**
 * 通用弹窗
 *
 */
public class CommonWindow extends AbsCommonWindow {

    protected RelativeLayout rootLayout;
    protected RelativeLayout titleBar;
    protected ImageView closeButton;
    protected WindowWebView webView;
    protected TextView titleView;
    /**
     * These initializers run after the superclass constructor has already called initView.
     * closeable, titleVisible and closeVisible start true, and touchEnabled and closeOnOutside
     * start false.
     */
    protected boolean closeable = true;
    protected boolean closeOnOutside;
    protected int animType;
    protected boolean touchEnabled;
    protected boolean titleVisible = true;
    protected boolean closeVisible = true;
    protected LayoutInflater inflater;
    private int windowFlag;
    protected Rect touchRect;

    public CommonWindow(Context context) {
        super(context);
    }

    public CommonWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Animation createEnterAnimation() {
        // Slides from one parent height below (Y from 1.0 to 0.0 of the parent) into place. The
        // duration is 300ms by default, 500ms for animType 1 and 400ms for animType 2. The exit
        // animation uses the same values.
        TranslateAnimation v = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        int i = 300;
        if (animType == 1) {
            i = 500;
        } else if (animType == 2) {
            i = 400;
        }
        v.setDuration(i);
        return v;
    }

    @Override
    protected Animation createExitAnimation() {
        // Mirrors the enter slide: Y goes from 0.0 to 1.0 of the parent, ending one parent height
        // below.
        TranslateAnimation v = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);
        int i = 300;
        if (animType == 1) {
            i = 500;
        } else if (animType == 2) {
            i = 400;
        }
        v.setDuration(i);
        return v;
    }

    /**
     * The close button only notifies closeListener and records the tap. The title's handler only
     * records the tap.
     */
    private void bindClickListeners() {
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        titleView.setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void initView(Context context) {
        setClickable(true);
        // With attachToRoot true, inflate returns the root, which is this window itself, so
        // rootLayout refers to this view.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.common_window, this, true);
        titleBar = (RelativeLayout) rootLayout.findViewById(R.id.rl_window_title);
        closeButton = rootLayout.findViewById(R.id.iv_window_close);
        titleView = rootLayout.findViewById(R.id.tv_title);
        webView = rootLayout.findViewById(R.id.window_webview);
        bindClickListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returns true for the back key so it is handled here and never reaches super.
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // A listener is installed only when touch is enabled and outside closing is on. With touch
        // enabled but outside closing off, this call fires closeListener.onClose immediately
        // instead. With touch disabled, the call is ignored.
        if (touchEnabled && !closeOnOutside) {
            if (closeListener != null) {
                closeListener.onClose();
            }
            return;
        } else if (!touchEnabled) {
            return;
        }
        super.setOnClickListener(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only once initTouchRect has set touchRect, and touches inside the rectangle
        // dispatch normally. A touch outside is consumed when touch is disabled. Otherwise
        // animation is turned off and closeListener is asked to close. The event then reaches the
        // children only when closeOnOutside is true.
        if (touchRect != null) {
            if (!touchRect.contains((int) ev.getX(), (int) ev.getY())) {
                if (!touchEnabled) {
                    return true;
                }
                if (closeOnOutside) {
                    animated = false;
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                } else if (!closeOnOutside && touchEnabled) {
                    animated = false;
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setTitleIf(boolean isChange, String title) {
        if (isChange) {
            titleView.setText(title);
        }
    }

    public void setWindowFlag(int windowFlag) {
        this.windowFlag = windowFlag;
    }

    public void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
        // INVISIBLE, unlike GONE, keeps the bar's space in the layout, so the content below does
        // not move.
        if (titleVisible) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The type also sets the durations of later enter and exit animations, and it is passed on to
     * the web view.
     */
    public void setAnimType(int animType) {
        this.animType = animType;
        webView.setAnimType(animType);
    }

    public void setCloseOnOutside(boolean closeOnOutside) {
        this.closeOnOutside = closeOnOutside;
    }

    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    public void setCloseVisible(boolean closeVisible) {
        this.closeVisible = closeVisible;
        if (!closeVisible) {
            closeButton.setVisibility(View.INVISIBLE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    public void setSwitchEnabled(boolean enabled) {
        setSwitch(enabled);
    }

    /**
     * The rectangle spans the full display width, from top down to the display height. top is
     * screenHeight, less the default title bar height when the title is visible. Example:
     * screenHeight 1920 and a 144px bar give top 1776, so touches with y below 1776 count as
     * outside. titleVisible is read here, so setTitleVisible must be called first.
     */
    public void initTouchRect(int screenHeight) {
        touchRect = new Rect();
        int top;
        if (titleVisible) {
            int defaultTitleBarHeight = (int) APP.getResources().getDimension(R.dimen.default_public_top_hei);
            top = screenHeight - defaultTitleBarHeight;
        } else {
            top = screenHeight;
        }
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        rlParams.addRule(RelativeLayout.ALIGN_BOTTOM, RelativeLayout.TRUE);
        touchRect.set(0, top, DeviceInfor.DisplayWidth(), DeviceInfor.DisplayHeight());
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setCloseListener(WindowCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public int getWindowFlag() {
        return windowFlag;
    }

    public boolean isCloseOnOutside() {
        return closeOnOutside;
    }

    public WindowWebView getWebView() {
        return webView;
    }

    public boolean isCloseable() {
        return closeable;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

}
