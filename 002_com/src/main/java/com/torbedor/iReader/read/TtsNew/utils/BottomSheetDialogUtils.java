/*
 * Shows a caller-supplied view as a bottom sheet dialog through one shared instance obtained from
 * instance(). Both public show methods go through showSheetDialog, which detaches the view from
 * any old parent, builds a fresh ZYDialog, and places the view in a cached rounded container,
 * optionally followed by a tappable close row. The dialog and the cached views live in instance
 * fields between show and dismiss. Dismissing, either through dismissDialog or the close row,
 * clears them so the next show rebuilds them with the new Context. An optional show listener, set
 * through buildOnShowListener, runs after each show.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowRoundLinearLayout;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

public class BottomSheetDialogUtils {

    /**
     * Kept across shows and never cleared here, so once set it fires for every later sheet until
     * it is replaced.
     */
    private OnShowListener mShowListener;
    /**
     * Null whenever no sheet is active; dismissDialog and isBottomDialogShowing both rely on that.
     */
    private ZYDialog mBottomDialog;
    /**
     * Reused between shows while a dialog lives, and cleared on dismiss so it is recreated with
     * the Context of the next show.
     */
    private LinearLayout llWrap;
    private LinearLayout llClose;
    private static volatile BottomSheetDialogUtils instance;

    /**
     * 创建底部圆角背景图
     */
    private Drawable getBottomSheetBg() {
        // The radius is converted from dp to pixels, and the colour is read from the application's
        // resources, not from the caller's Context.
        int radius = Util.dipToPixel2(28);
        return Util.getShapeRoundBg(0, 0, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}, IreaderApplication.getInstance().getResources().getColor(R.color.white));
    }

    private LinearLayout getCloseView(Context context) {
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        //分隔线
        View line = new View(context);
        line.setBackgroundColor(context.getResources().getColor(com.dj.qinxian.R.color.default_divider_color));
        ll.addView(line, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(0.67f)));

        TextView textView = new TextView(context);
        textView.setText("关闭");
        textView.setTextSize(15);
        textView.setTextColor(context.getResources().getColor(com.dj.qinxian.R.color.color_333333));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = Util.dipToPixel2(18);
        lp.bottomMargin = Util.dipToPixel2(18);
        ll.addView(textView, lp);
        // The listener sits on the whole row, so a tap on the divider or on the margins around the
        // text also closes the sheet.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismissDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return ll;
    }

    public static BottomSheetDialogUtils instance() {
        // Double-checked locking: because the field is volatile, a thread that skips the lock
        // still sees a fully built instance, and the second null check stops two threads that both
        // passed the first check from each creating one.
        if (instance == null) {
            synchronized (BottomSheetDialogUtils.class) {
                if (instance == null) {
                    instance = new BottomSheetDialogUtils();
                }
            }
        }
        return instance;
    }

    public void dismissDialog() {
        if (mBottomDialog != null) {
            mBottomDialog.dismiss();
            // Clearing the field here is why the dismiss callback in showSheetDialog also treats a
            // null field as its own sheet and releases the cached views.
            mBottomDialog = null;
        }
    }

    public boolean isBottomDialogShowing() {
        // Returns false as soon as dismissDialog has run, because the field is already null by
        // then.
        return mBottomDialog != null && mBottomDialog.isShowing();
    }

    public void showBottomDialog(View itemView, Context context, OnDismissListener dismissListener) {
        showSheetDialog(itemView, false, context, dismissListener);
    }

    public void showBottomDialogWithClose(View itemView, Context context) {
        showSheetDialog(itemView, true, context, null);
    }

    /**
     * dialog dismiss 回调监听
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * dialog show 回调监听
     */
    public interface OnShowListener {
        void onShow();
    }
    public BottomSheetDialogUtils buildOnShowListener(OnShowListener showListener) {
        this.mShowListener = showListener;
        return this;
    }
    /**
     * View展示到Dialog,需要移除旧父控件的引用
     */
    private void showSheetDialog(View itemView, boolean needClose, Context context, OnDismissListener dismissListener) {
        if (itemView == null || context == null) {
            return;
        }
        // A View can have only one parent, and addView throws if the view is still attached
        // elsewhere, so it is detached first; this also covers a view shown in an earlier sheet.
        if (itemView.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) itemView.getParent();
            viewGroup.removeView(itemView);
        }
        mBottomDialog = ZYDialog.newDialog(context)
                .setTheme(com.dj.qinxian.R.style.tts_bottom_Dialog)
                .setWindowFormat(PixelFormat.TRANSLUCENT)
                .setAnimationId(com.dj.qinxian.R.style.animation_default_dialog_buttom)
                .setGravity(Gravity.BOTTOM)
                .setTransparent(true)
                .setDimAmount(0.45f)
                .setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .create();
        if (llWrap == null) {
            llWrap = new NightShadowRoundLinearLayout(context);
            llWrap.setOrientation(LinearLayout.VERTICAL);
            ((NightShadowRoundLinearLayout) llWrap).setCorners(Util.dipToPixel2(12), 3);
            llWrap.setBackground(getBottomSheetBg());
        }
        // The container is emptied and detached from the previous dialog's window before reuse,
        // for the same one-parent reason as itemView; itemView is added first so the close row
        // always sits under it.
        llWrap.removeAllViews();
        if (llWrap.getParent() != null) {
            ((ViewGroup) llWrap.getParent()).removeView(llWrap);
        }
        llWrap.addView(itemView);
        if (needClose) {
            if (llClose == null) {
                // Created once per show cycle and then reused; its click handler calls
                // dismissDialog on this shared instance.
                llClose = getCloseView(context);
            }
            llWrap.addView(llClose);
        }
        mBottomDialog.setContentView(llWrap);
        mBottomDialog.show();
        // Runs synchronously right after show() on every call, including sheets without a close
        // row.
        if (mShowListener != null) {
            mShowListener.onShow();
        }
        // The caller's callback runs first. After that, unless a newer sheet has taken over, the dialog
        // and cached views are dropped, so the next show rebuilds them with its own Context.
        mBottomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                //dismiss后释放资源
                if (mBottomDialog == null || mBottomDialog == dialog) {
                    releaseResourcesOnDismiss();
                }
            }
        });
    }

    /**
     * 释放资源
     */
    private void releaseResourcesOnDismiss() {
        mBottomDialog = null;
        llWrap = null;
        llClose = null;
    }
}
