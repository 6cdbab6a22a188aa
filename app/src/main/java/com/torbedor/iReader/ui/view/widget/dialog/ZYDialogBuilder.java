/*
 * Collects a dialog's settings through chained setters and turns them into a ZYDialog in create.
 * Defaults mean "leave as is": animation 0, format 0 and a dim below zero keep the window's own
 * values. Gravity is centred, and width and content height wrap their content.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Builds a {@link ZYDialog}: theme, window animation, gravity, size, dim, pixel format, and the
 * content view.
 */
public class ZYDialogBuilder {

    private final Context mContext;
    private int mTheme;
    private int mAnimationId;
    private int mGravity = Gravity.CENTER;
    private boolean mTransparent;
    /**
     * Below zero means no dim is set; any value from 0 upward turns on dimming behind the window
     * with that amount.
     */
    private float mDimAmount = -1;
    private int mWindowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mContentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mWindowFormat;
    private boolean mCanceledOnTouchOutside = true;
    private View mContent;
    private OnZYShowListener mOnZYShowListener;

    ZYDialogBuilder(Context context) {
        mContext = context;
    }

    public ZYDialogBuilder setTheme(int theme) {
        mTheme = theme;
        return this;
    }

    /** A style holding the window's enter and exit animations. */
    public ZYDialogBuilder setAnimationId(int animationId) {
        mAnimationId = animationId;
        return this;
    }

    public ZYDialogBuilder setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    /** A transparent window background, so only the content view shows. */
    public ZYDialogBuilder setTransparent(boolean transparent) {
        mTransparent = transparent;
        return this;
    }

    public ZYDialogBuilder setDimAmount(float dimAmount) {
        mDimAmount = dimAmount;
        return this;
    }

    public ZYDialogBuilder setWindowWidth(int width) {
        mWindowWidth = width;
        return this;
    }

    public ZYDialogBuilder setContentHeight(int height) {
        mContentHeight = height;
        return this;
    }

    public ZYDialogBuilder setWindowFormat(int format) {
        mWindowFormat = format;
        return this;
    }

    public ZYDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
        return this;
    }

    public ZYDialogBuilder setContent(View content) {
        mContent = content;
        return this;
    }

    /** The whole view of the dialog. */
    public ZYDialogBuilder setRootView(View root) {
        // Writes the same field as setContent, so whichever of the two is called last decides the
        // content.
        mContent = root;
        return this;
    }

    public ZYDialogBuilder setOnZYShowListener(OnZYShowListener listener) {
        mOnZYShowListener = listener;
        return this;
    }

    public ZYDialog create() {
        ZYDialog dialog = new ZYDialog(mContext, mTheme);
        dialog.setOnZYShowListener(mOnZYShowListener);
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        Window window = dialog.getWindow();
        // Asked for before setContentView, since a window accepts feature requests only until
        // content is added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        if (mContent != null) {
            // A view may have only one parent, so content still attached elsewhere, such as in an
            // earlier dialog built by this builder, is detached first.
            if (mContent.getParent() instanceof ViewGroup) {
                ((ViewGroup) mContent.getParent()).removeView(mContent);
            }
            // The content always spans the window's width; its height is mContentHeight.
            dialog.setContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContentHeight));
        }
        if (mTransparent) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (mAnimationId != 0) {
            window.setWindowAnimations(mAnimationId);
        }
        if (mWindowFormat != 0) {
            window.setFormat(mWindowFormat);
        }
        // The attributes are changed in place and handed back through setAttributes, which makes
        // the window apply gravity, width and dim together.
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = mGravity;
        params.width = mWindowWidth;
        // For example ListDialogHelper's 0.45 adds the dim flag with amount 0.45, while the
        // default -1 skips both.
        if (mDimAmount >= 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            params.dimAmount = mDimAmount;
        }
        window.setAttributes(params);
        return dialog;
    }
}
