/*
 * Builds and shows the privacy-consent dialogs and keeps the consent state they produce. There are
 * two dialog families, one on AlertDialog and one on ZYDialog. Each has a first-time layout that
 * lists terms in a ListView and a shorter retry layout. Both route their agree and disagree
 * buttons through one click listener, which posts a runnable that dismisses the dialog and reports
 * event 11 or 12 to the caller's IDefaultFooterListener. applyPrivacyLinks and addLinkSpan turn
 * bracketed document titles into underlined links that open pages and, for some dialogs, count
 * clicks in SPHelper. Static flags cache the agreement and network-warning state, backed by
 * SPHelper keys that the query methods read and the record methods write.
 */
package com.vellelor.iReader.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dj.qinxian.R;
import com.dj.qinxian.startup.PrivacyInitializer;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.adThird.ThirdAdInitializer;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.delivery.OceanEngineHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialogBuilder;

import org.jetbrains.annotations.NotNull;

public class PrivacyDialogHelper
{
    public static boolean privacyFlag = false;
    /**
     * In-memory cache of the stored agreement flag. isUserAgreed, onPrivacyAgreed and
     * markAgreedSilently set it to true, and this class never sets it back to false, so once it is
     * true the store is no longer consulted.
     */
    public static boolean privacyAgreed = false;
    /**
     * Combined with the stored net_warn_key in isNetWarnAccepted, so setting this to true makes
     * acceptance hold for the process without writing to storage.
     */
    public static boolean netWarnChecked = false;
    private static final String PRIVACY_KEY = "PrivacyAndAgreement";

    /**
     * 弹框：隐私协议
     */
    private static AlertDialog createPrivacyDialog(Activity activity, IDefaultFooterListener listener)
    {
        if (PluginRely.isDebuggable())
        {
            LOG.I("WelcomeActivity_DJ", "showPrivacyDialog");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_Privacy);

        @SuppressLint("InflateParams") View layout = View.inflate(activity, R.layout.layout_privacy_dialog, null);
        View view_left = layout.findViewById(R.id.Id_privacy_disagree);
        View view_right = layout.findViewById(R.id.Id_privacy_agree);
        TextView privacy_tip = layout.findViewById(R.id.tv_privacy_on_tip);
        // This source string goes to every link span here and to the list adapter. addLinkSpan
        // counts link clicks only for this value or the retry dialog's value, so changing it
        // silently stops the counting.
        String source = "隐私保护政策弹窗";
        applyPrivacyLinks(privacy_tip.getText(), privacy_tip, source);

        ListView list = layout.findViewById(R.id.id_privacy_list);
        String[] array = APP.getResources().getStringArray(R.array.privacy_list);
        // The adapter renders each privacy_list string through applyPrivacyLinks with the same
        // source, so titles inside list rows also become counted links.
        BaseAdapter adapter = new PrivacyListAdapter(array, source);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires each time the list comes to rest and always writes 1, so the key only
                // records that the user scrolled the terms list at least once.
                if (scrollState == SCROLL_STATE_IDLE) {
                    SPHelper.getInstance().setInt("privacy_dialog_one_scroll", 1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        AlertDialog dialog = setupAlertDialog(listener, builder, layout, view_left, view_right);
        dialog.show();

        // Width is adjusted after show(), once the window exists with its theme attributes. For
        // example, a 1080 px wide display gives (int)(1080*0.8) = 864 px. A null window keeps the
        // theme's width.
        Window window = dialog.getWindow();
        if(window != null){
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (DeviceInfor.DisplayWidth(activity)*0.8);
            window.setAttributes(lp);
        }
        return dialog;
    }

    /**
     * 弹框：再次展示隐私政策弹窗
     */
    private static AlertDialog createRetryPrivacyDialog(Activity activity, IDefaultFooterListener listener)
    {
        if (PluginRely.isDebuggable())
        {
            LOG.I("WelcomeActivity_DJ", "showRetryPrivacyDialog");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_Privacy);

        @SuppressLint("InflateParams") View layout = View.inflate(activity, R.layout.layout_retry_privacy_dialog, null);
        View view_left = layout.findViewById(R.id.Id_privacy_disagree);
        View view_right = layout.findViewById(R.id.Id_privacy_agree);
        TextView privacy_tip = layout.findViewById(R.id.tv_privacy_retry_tip);
        // Second-chance source value; addLinkSpan also counts link clicks for this one.
        String source = "点击同意开始阅读";
        applyPrivacyLinks(privacy_tip.getText(), privacy_tip, source);

        AlertDialog dialog = setupAlertDialog(listener, builder, layout, view_left, view_right);
        dialog.show();
        // Same 80% width rule as the first-time dialog, applied after show().
        Window window = dialog.getWindow();
        if(window != null){
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (DeviceInfor.DisplayWidth(activity)*0.8);
            window.setAttributes(lp);
        }

        return dialog;
    }




    /**
     * Shows a user-agreement dialog whose message gets clickable privacy and agreement terms
     * through linkifyPrivacyText, and returns the controller so the caller can keep or close it.
     * Button results go straight to the caller's listener.
     */
    public static AlertDialogController showUserAgreementDialog(Activity activity, String title, String message, String textYes, String textNo, IDefaultFooterListener listener) {
        AlertDialogController dialogController = new AlertDialogController();
        final ViewGroup mViewParent = (ViewGroup) LayoutInflater.from(APP.getAppContext()).inflate(R.layout.alert_user_agreement, null);

        linkifyPrivacyText(activity, mViewParent, message);

        dialogController.setListenerResult(listener);

        dialogController.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {//拦截返回键

                // Consuming the back key keeps the dialog open until a button is pressed;
                // returning false lets every other key take its default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        dialogController.showPrivacyDialog(activity, mViewParent, title, textYes, textNo, false, true);
        return dialogController;
    }

    /**
     * Picks the layout: true gives the shorter retry dialog and false gives the first-time dialog
     * with its terms list. Both are already showing when returned.
     */
    public static Dialog buildPrivacyDialog(Activity activity, boolean showDateDialog, IDefaultFooterListener listener) {
        return showDateDialog ? createRetryPrivacyDialog(activity, listener) : createPrivacyDialog(activity, listener);
    }

    /**
     * Shows the network-warning dialog with a checkbox and reports the button event through a
     * wrapper that adds the checkbox result as obj.
     */
    public static AlertDialogController showNetWarnDialog(Context activity, String title, String hint, String textYes, String textNo, IDefaultFooterListener listener) {
        AlertDialogController dialogController = new AlertDialogController();
        final ViewGroup mViewParent = (ViewGroup) LayoutInflater.from(APP.getAppContext()).inflate(R.layout.alert_net_warn, null);

        final CheckBox deleteCheckbox = mViewParent.findViewById(R.id.delete_source_checkbox);
        IDefaultFooterListener listenerWrapper = new IDefaultFooterListener()
        {
            @Override
            public void onEvent(int eventId, Object obj)
            {
                if (listener != null)
                {
                    // obj is the checkbox's checked state while the checkbox is visible and true
                    // otherwise, so a hidden checkbox reports as if ticked. It is a boxed Boolean
                    // and never null.
                    listener.onEvent(eventId, deleteCheckbox.getVisibility() == View.VISIBLE ? deleteCheckbox.isChecked() : true);
                }
            }
        };
        // A null or empty hint keeps the checkbox text that comes from the layout.
        if (!TextUtils.isEmpty(hint)) {
            deleteCheckbox.setText(hint);
        }
        dialogController.setListenerResult(listenerWrapper);
        dialogController.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {//拦截返回键
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        dialogController.showDialog(activity, mViewParent, title, textYes, textNo, false);
        return dialogController;
    }


    /**
     * Persists acceptance under the key that isNetWarnAccepted reads, so it holds across restarts,
     * then runs PrivacyInitializer.initialize.
     */
    public static void acceptNetWarn()
    {
        SPHelper.getInstance().setBoolean("net_warn_key", true);
        PrivacyInitializer.initialize(APP.getAppContext());
    }

    /**
     * True when no refusal time is stored (0 or less) or at least two days have passed since the
     * stored one. The span 1000*60*60*24*2 is 172,800,000 ms and fits in an int. For a refusal at
     * T, one day later the difference is 86,400,000, so false; 48 hours later it is true.
     */
    public static boolean isPrivacyDialogDue()
    {
        long time = SPHelper.getInstance().getLong("privacydialog_disagree_key", 0L);
        // 拒绝后两天内不再弹出
        return time <= 0 || System.currentTimeMillis() - time >= 1000 * 60 * 60 * 24 * 2;
    }

    /**
     * Either stored choice, agreement or deferral, counts as handled; the non-short-circuit |
     * reads both every time.
     */
    public static boolean isPrivacyHandled()
    {
        return PrivacyDialogHelper.isUserAgreed() | PrivacyDialogHelper.isDelayAgreePrivacy();
    }

    public static boolean isDelayAgreePrivacy()
    {
        return SPHelper.getInstance().getBoolean("user_delay_agree_privacy_dialog", false);
    }

    /**
     * Finds the first occurrence of each term. The bare words get the click spans and the
     * bracketed forms get only the colour. For example, in 阅读《隐私政策》 the bracketed title covers
     * 2..8 and the bare word 3..7, so the colour covers the brackets but only the inner four
     * characters are tappable. Returns early for a null view or empty text.
     */
    private static void linkifyPrivacyText(Activity activity, View privacyView, String agreement)
    {
        if (privacyView == null || TextUtils.isEmpty(agreement))
        {
            return;
        }
        TextView tvBottom = (TextView) privacyView.findViewById(R.id.tv_bottom);
        SpannableStringBuilder privacySpannable = new SpannableStringBuilder(agreement);

        final int startIndexPrivacy = agreement.indexOf("隐私政策");
        final int endIndexPrivacy = startIndexPrivacy + "隐私政策".length();
        final int startIndexProtocool = agreement.indexOf("用户协议");
        final int endIndexProtocool = startIndexProtocool + "用户协议".length();

        final int startIndexAgreementPrivacy = agreement.indexOf("《隐私政策》");
        final int endIndexPrivacyPrivacy = startIndexAgreementPrivacy + "《隐私政策》".length();
        final int startIndexPrivacyProtocool = agreement.indexOf("《用户协议》");
        final int endIndexProtocoolProtocool = startIndexPrivacyProtocool + "《用户协议》".length();

        // Both click spans assign this to linkColor in updateDrawState before the default drawing
        // applies it.
        final int Id_color = Color.parseColor("#FFE8554D");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View widget) {
                // A click inside the quick-click window opens nothing but is still tracked.
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    return;
                }
                // Pages open on the app's current activity, not on the activity argument. If there
                // is none, nothing opens but the click is still tracked.
                if (APP.getCurrActivity() != null) {
                    DynamicPageLauncher.openPage(APP.getCurrActivity(), URL.URL_PRIVACY_AGREEMENT, null, -1, false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.linkColor = Id_color;
                super.updateDrawState(ds);
            }
        };
        ClickableSpan clickableSpanProtocol = new ClickableSpan() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View widget) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    return;
                }
                if (APP.getCurrActivity() != null) {
                    DynamicPageLauncher.openPage(APP.getCurrActivity(), URL.URL_USE_PROTOCOL, null, -1, false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.linkColor = Id_color;
                super.updateDrawState(ds);
            }
        };
        privacySpannable.setSpan(clickableSpan, startIndexPrivacy, endIndexPrivacy, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        privacySpannable.setSpan(new ForegroundColorSpan(Id_color), startIndexAgreementPrivacy, endIndexPrivacyPrivacy, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        privacySpannable.setSpan(clickableSpanProtocol, startIndexProtocool, endIndexProtocool, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        privacySpannable.setSpan(new ForegroundColorSpan(Id_color), startIndexPrivacyProtocool, endIndexProtocoolProtocool, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // LinkMovementMethod routes touches on the text to the ClickableSpans; without it the
        // spans draw but do not respond.
        tvBottom.setText(privacySpannable);
        tvBottom.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Returns the cached flag when it is already true; otherwise reads user_agree_privacy_dialog
     * and caches the result, so a false answer is re-read from storage on every call.
     */
    public static boolean isUserAgreed()
    {
        if (privacyAgreed)
        {
            return true;
        }
        privacyAgreed = SPHelper.getInstance().getBoolean("user_agree_privacy_dialog", false);
        return privacyAgreed;
    }

    /**
     * Because | is not short-circuit, the stored key is read on every call even when the in-memory
     * flag is already true.
     */
    public static boolean isNetWarnAccepted()
    {
        return netWarnChecked | SPHelper.getInstance().getBoolean("net_warn_key", false);
    }

    /**
     * Full agreement path: the flag is cached and stored first, then device info, third-party ads,
     * the privacy-gated initializer and the launch event are started in that order.
     */
    public static void onPrivacyAgreed()
    {
        privacyAgreed = true;
        SPHelper.getInstance().commitBoolean("user_agree_privacy_dialog", true);
        DeviceInfor.initTelepone(APP.getAppContext());
        ThirdAdInitializer.init();
        PrivacyInitializer.initialize(APP.getAppContext());
        // Uses the current activity, which may differ from the one that showed the dialog.
        OceanEngineHelper.Companion.sendLaunchEvent(APP.getCurrActivity());
    }

    /**
     * Records agreement with the same key and cache as onPrivacyAgreed but runs none of its
     * initialization steps.
     */
    public static void markAgreedSilently()
    {
        privacyAgreed = true;
        SPHelper.getInstance().commitBoolean("user_agree_privacy_dialog", true);
    }


    /**
     * 再次显示隐私政策弹窗
     */
    private static Dialog createRetryZYDialog(Activity activity, IDefaultFooterListener listener) {
        if (PluginRely.isDebuggable()) {
            LOG.I("WelcomeActivity_DJ", "showRetryPrivacyDialog");
        }
        // Bottom-anchored, full-width, translucent sheet with 0.45 dim. Unlike the AlertDialog
        // variants, the width is set in the builder instead of after show().
        ZYDialogBuilder build = ZYDialog.newDialog(activity)
                .setTheme(R.style.tts_bottom_Dialog)
                .setAnimationId(R.style.animation_default_dialog_buttom)
                .setGravity(Gravity.BOTTOM)
                .setTransparent(true)
                .setDimAmount(0.45f)
                .setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        @SuppressLint("InflateParams") View layout = View.inflate(activity, R.layout.layout_retry_privacy_dialog, null);
        TextView privacy_title = layout.findViewById(R.id.privacy_title);
        // Fake bold is applied through the paint, so the title's typeface itself is unchanged.
        privacy_title.getPaint().setFakeBoldText(true);
        View view_left = layout.findViewById(R.id.Id_privacy_disagree);
        View view_right = layout.findViewById(R.id.Id_privacy_agree);
        TextView privacy_tip = layout.findViewById(R.id.tv_privacy_retry_tip);
        // Plain links pass a null source, so clicks in this dialog are not counted.
        applyPlainPrivacyLinks(privacy_tip.getText(), privacy_tip);

        Dialog privacyDialog = setupZYDialog(listener, build, layout, view_left, view_right);
        privacyDialog.show();

        return privacyDialog;
    }

    @NotNull
    private static Dialog setupZYDialog(IDefaultFooterListener listener, ZYDialogBuilder build, View layout, View view_left, View view_right) {
        build.setContent(layout);
        ZYDialog privacyDialog = build.create();
        privacyDialog.setCanceledOnTouchOutside(false);
        privacyDialog.setCancelable(false);
        ZYButtonListener l = new ZYButtonListener(view_left, privacyDialog, listener, view_right);
        view_left.setOnClickListener(l);
        view_right.setOnClickListener(l);
        return privacyDialog;
    }

    @NotNull
    private static AlertDialog setupAlertDialog(IDefaultFooterListener listener, AlertDialog.Builder builder, View layout, View view_left, View view_right) {
        builder.setView(layout);
        AlertDialog privacyDialog = builder.create();
        privacyDialog.setCanceledOnTouchOutside(false);
        privacyDialog.setCancelable(false);
        View.OnClickListener l = new AlertButtonListener(view_left, privacyDialog, listener, view_right);
        view_left.setOnClickListener(l);
        view_right.setOnClickListener(l);
        return privacyDialog;
    }


    /**
     * Click handler shared by both footer buttons of a ZYDialog. It keeps both views so the posted
     * runnable can compare the clicked view against them by reference.
     */
    static class ZYButtonListener implements View.OnClickListener {
        final IDefaultFooterListener listener;
        final ZYDialog dialog;
        final View disagreeView;
        final View agreeView;

        ZYButtonListener(View disagreeView, ZYDialog dialog, IDefaultFooterListener listener, View agreeView) {
            this.disagreeView = disagreeView;
            this.dialog = dialog;
            this.listener = listener;
            this.agreeView = agreeView;
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            if (Util.inQuickClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // A null view cannot post, so the click is only tracked.
            if (v == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Posting defers the dismissal and the callback to a later pass of the view's message
            // queue, after the current click dispatch has finished.
            v.post(new ZYButtonRunnable(this, v));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * Performs the chosen action. A view that matches neither button does nothing, and a null
         * listener means the dialog is only dismissed.
         */
        static class ZYButtonRunnable implements Runnable {
            final ZYButtonListener owner;
            final View clickedView;

            ZYButtonRunnable(ZYButtonListener owner, View view) {
                this.owner = owner;
                this.clickedView = view;
            }

            @Override
            public void run() {
                // 12: 不同意, 11: 同意
                if (owner.disagreeView == clickedView) {
                    owner.dialog.dismiss();
                    if (owner.listener != null) {
                        owner.listener.onEvent(12, null);
                    }
                } else if (owner.agreeView == clickedView) {
                    owner.dialog.dismiss();
                    if (owner.listener != null) {
                        owner.listener.onEvent(11, null);
                    }
                }
            }
        }
    }

    /**
     * AlertDialog counterpart of ZYButtonListener with the same flow: quick-click filter, null
     * check, post, then track.
     */
    static class AlertButtonListener implements View.OnClickListener {
        final AlertDialog dialog;
        final IDefaultFooterListener listener;
        final View disagreeView;
        final View agreeView;

        AlertButtonListener(View disagreeView, AlertDialog dialog, IDefaultFooterListener listener, View agreeView) {
            this.disagreeView = disagreeView;
            this.dialog = dialog;
            this.listener = listener;
            this.agreeView = agreeView;
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            if (Util.inQuickClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (v == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            v.post(new AlertButtonRunnable(this, v));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * Dismisses before calling the listener, so the callback runs with the dialog already
         * closing.
         */
        static class AlertButtonRunnable implements Runnable {
            final AlertButtonListener owner;
            final View clickedView;

            AlertButtonRunnable(AlertButtonListener owner, View view) {
                this.owner = owner;
                this.clickedView = view;
            }

            @Override
            public void run() {
                // 12: 不同意, 11: 同意
                if (owner.disagreeView == clickedView) {
                    owner.dialog.dismiss();
                    if (owner.listener != null) {
                        owner.listener.onEvent(12, null);
                    }
                } else if (owner.agreeView == clickedView) {
                    owner.dialog.dismiss();
                    if (owner.listener != null) {
                        owner.listener.onEvent(11, null);
                    }
                }
            }
        }
    }

    /*
     * 隐私协议
     */
    private static Dialog createPrivacyZYDialog(Activity activity, IDefaultFooterListener listener) {
        if (PluginRely.isDebuggable()) {
            LOG.I("WelcomeActivity_DJ", "showPrivacyDialog");
        }
        // Same bottom sheet as the retry variant, with the content height set to half the display
        // height; for example, 1920 px gives 960.
        ZYDialogBuilder build = ZYDialog.newDialog(activity)
                .setTheme(R.style.tts_bottom_Dialog)
                .setAnimationId(R.style.animation_default_dialog_buttom)
                .setGravity(Gravity.BOTTOM)
                .setTransparent(true)
                .setDimAmount(0.45f)
                .setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(DeviceInfor.DisplayHeight() / 2);
        @SuppressLint("InflateParams") View layout = View.inflate(activity, R.layout.layout_privacy_dialog, null);
        View view_left = layout.findViewById(R.id.Id_privacy_disagree);
        View view_right = layout.findViewById(R.id.Id_privacy_agree);
        TextView privacy_tip = layout.findViewById(R.id.tv_privacy_on_tip);

        applyPlainPrivacyLinks(privacy_tip.getText(), privacy_tip);

        TextView privacy_title = layout.findViewById(R.id.privacy_title);
        privacy_title.getPaint().setFakeBoldText(true);
        ListView list = layout.findViewById(R.id.id_privacy_list);
        String[] array = APP.getResources().getStringArray(R.array.privacy_list);
        // An empty footer means the rows' links do not count clicks. No scroll listener is
        // attached here, so this dialog never writes privacy_dialog_one_scroll.
        BaseAdapter adapter = new PrivacyListAdapter(array, "");
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        Dialog privacyDialog = setupZYDialog(listener, build, layout, view_left, view_right);
        privacyDialog.show();
        return privacyDialog;
    }

    /**
     * Shows each privacy_list string as its own TextView row with links applied; footer is the
     * source string forwarded to applyPrivacyLinks.
     */
    private static class PrivacyListAdapter extends BaseAdapter{
        private String[] items = null;
        private String footer = null;
        @Override
        public int getCount() {
            // A null array gives an empty list.
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            // Appends a newline to the last item so the final row gets an extra line; for example,
            // with 3 items, position 2 returns items[2] plus a newline. A null array returns an
            // empty string.
            return items != null ? position == items.length-1 ? items[position] + "\n" :  items[position] : "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String text = (String) getItem(position);

            TextView view = null;
            // New rows are styled once; recycled rows keep that styling and only receive new text
            // below.
            if(convertView == null){
                view = new TextView(parent.getContext());
                // getDimension returns pixels, so the size is set in PX to avoid scaling it a
                // second time.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getContext().getResources().getDimension(R.dimen.privacy_list_text_size));
                view.setTextColor(0xBF333333);
                view.setLineSpacing(0, 1.2F);
                convertView = view;
            }else{
                view = (TextView)convertView;
            }
            // Spans are rebuilt on every bind because a recycled view may be showing a different
            // item.
            applyPrivacyLinks(text, view, footer);
            return convertView;
        }

        private PrivacyListAdapter(String[] items, String footer){
            this.items = items;
            this.footer = footer;
        }
    }

    /**
     * Variant with a null source, used by the bottom-sheet dialogs; addLinkSpan then opens pages
     * without counting clicks.
     */
    private static void applyPlainPrivacyLinks(CharSequence agreementText, TextView tvText) {
        applyPrivacyLinks(agreementText, tvText, null);
    }

    /**
     * Builds one spannable from the text and adds a link for each of six bracketed titles it
     * contains; addLinkSpan skips any title that is absent. The transparent highlight hides the
     * tap tint, and LinkMovementMethod lets the spans receive clicks.
     */
    private static void applyPrivacyLinks(CharSequence agreementText, TextView tvText, String source) {
        SpannableStringBuilder privacySpannable = new SpannableStringBuilder(agreementText);
        addLinkSpan(privacySpannable, tvText, "《隐私政策》", URL.URL_PRIVACY_AGREEMENT, source, "privacy_dialog_click_link_privacy_agreement");
        addLinkSpan(privacySpannable, tvText, "《用户协议》", URL.URL_USE_PROTOCOL, source, "privacy_dialog_click_link_use_protocol");
        addLinkSpan(privacySpannable, tvText, "《隐私政策摘要》", URL.URL_PRIVACY_AGREEMENT_SUMMARY, source, "privacy_dialog_click_link_privacy_agreement_summary");
        addLinkSpan(privacySpannable, tvText, "《个人信息收集清单》", URL.URL_INFO_LIST, source, "privacy_dialog_click_link_info_list");
        addLinkSpan(privacySpannable, tvText, "《第三方信息共享清单》", URL.URL_INFO_SDK, source, "privacy_dialog_click_link_info_sdk");
        addLinkSpan(privacySpannable, tvText, "《儿童隐私政策》", URL.URL_PRIVACY_AGREEMENT_TEENAGERS, source, "privacy_dialog_click_link_privacy_agreement_teenagers");
        tvText.setText(privacySpannable);
        tvText.setHighlightColor(Color.TRANSPARENT);
        tvText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Links only the first occurrence of target; a second copy of the same title stays plain.
     */
    private static void addLinkSpan(SpannableStringBuilder privacySpannable, TextView tvText, String target, String url, String source, String spKey) {
        final int startIndexPrivacy = privacySpannable.toString().indexOf(target);
        final int endIndexPrivacy = startIndexPrivacy + target.length();
        int color = Color.parseColor("#C0333333");
        // indexOf returns -1 when target is absent, and then no span is added.
        if (startIndexPrivacy < 0) {
            return;
        }

        ClickableSpan clickableSpan = new ClickableSpan() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View widget) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    return;
                }
                if (APP.getCurrActivity() != null) {
                    // Only the two main AlertDialog sources increment the per-link counter stored
                    // under spKey; for example, the third tap on the privacy link stores 3.
                    if ("隐私保护政策弹窗".equals(source) || "点击同意开始阅读".equals(source)) {
                        int times = SPHelper.getInstance().getInt(spKey, 0);
                        times++;
                        SPHelper.getInstance().setInt(spKey, times);
                    }
                    DynamicPageLauncher.openPage(APP.getCurrActivity(), url, null, -1, false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The link colour follows the TextView's default text colour, and the underline is
                // set after the default drawing so it holds whatever the super call applied.
                ds.linkColor = tvText.getTextColors().getDefaultColor();
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        // The click span and the bold span cover the same range, so the whole title is both bold
        // and tappable.
        privacySpannable.setSpan(clickableSpan, startIndexPrivacy, endIndexPrivacy, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        privacySpannable.setSpan(new StyleSpan(Typeface.BOLD), startIndexPrivacy, endIndexPrivacy, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }


    /**
     * True only when agreement is not recorded and the two-day wait after a refusal has passed; a
     * stored deferral alone does not suppress the dialog.
     */
    public static boolean shouldShowPrivacyDialog() {
        return !PrivacyDialogHelper.isUserAgreed() && isPrivacyDialogDue();
    }

    /**
     * Stores the deferred choice that isDelayAgreePrivacy and isPrivacyHandled read; passing false
     * clears it.
     */
    public static void setDelayAgreePrivacy(boolean isDelay) {
        SPHelper.getInstance().setBoolean("user_delay_agree_privacy_dialog", isDelay);
    }

    /**
     * Stores the refusal time that isPrivacyDialogDue measures its two-day wait from; each call
     * restarts the wait.
     */
    public static void recordDisagree() {
        SPHelper.getInstance().setLong("privacydialog_disagree_key", System.currentTimeMillis());
    }
}
